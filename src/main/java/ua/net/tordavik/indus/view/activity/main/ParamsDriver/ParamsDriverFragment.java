/*
 * Fragment for the driver settings screen: it inflates the layout, binds the widgets and creates a
 * ParamsDriverP presenter that reads and fills those widgets through the getters of
 * ParamsDriverI.View. Clicks on save, picture and exit, and changes to the push, night and screen
 * switches, are passed to the presenter by view id. The host activity must implement
 * OnParamsDriverInteractionListener and forward activity results to mediaResult. Turning on night
 * mode also restarts the activity.
 */
package ua.net.tordavik.indus.view.activity.main.ParamsDriver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

/**
 * Acts as its own click and switch listener, so each handler picks its action by view id.
 */
public class ParamsDriverFragment extends Fragment implements
        ParamsDriverI.View, View.OnClickListener, Switch.OnCheckedChangeListener {

    /**
     * The host activity, held only between onAttach and onDetach.
     */
    private OnParamsDriverInteractionListener mListener;

    private ParamsDriverI.Presenter mvpPresenter;

    private EditText etLastName;
    private EditText etFirstName;
    private EditText etMiddleName;
    private EditText etPhone;
    private EditText etCarMark;
    private EditText etCarNumber;
    private EditText etCarColor;
    private TextView tvAccess;
    private TextView tvVersion;
    private ImageView ivPicture;
    private Button btnSave;
    private Button btnExitProfile;
    private ImageButton ibPicture;
    private Switch swPush;
    private Switch swNight;
    private Switch swScreen;


    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public ParamsDriverFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_params_driver, container, false);
        // Widgets must be bound before the presenter is created, because showData fills them
        // through the view's getters.
        initViews(view);
        initPresenter();
        try {
            PackageInfo pInfo = IntaxApp.getAppContext().getPackageManager().getPackageInfo(IntaxApp.getAppContext().getPackageName(), 0);
            // The label is a fixed prefix followed by versionName, a dot and versionCode.
            String version = "Версия " + pInfo.versionName + "." + Integer.toString(pInfo.versionCode);
            tvVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * The view is attached before showData so the presenter can reach the widgets.
     */
    private void initPresenter() {
        mvpPresenter = new ParamsDriverP();
        mvpPresenter.attachView(this);
        mvpPresenter.isViewAttached();
        mvpPresenter.showData();
    }

    /**
     * Looks up every widget in the inflated layout and registers this fragment as the listener for
     * the buttons and switches.
     */
    private void initViews(View view) {
        etLastName = view.findViewById(R.id.etLastName);
        etFirstName = view.findViewById(R.id.etFirstName);
        etMiddleName = view.findViewById(R.id.etMiddleName);
        etPhone = view.findViewById(R.id.etPhone);
        etCarMark = view.findViewById(R.id.etCarMark);
        etCarNumber = view.findViewById(R.id.etCarNumber);
        etCarColor = view.findViewById(R.id.etCarColor);
        tvAccess = view.findViewById(R.id.tvAccess);
        tvVersion = view.findViewById(R.id.tvVersion);
        ivPicture = view.findViewById(R.id.ivPicture);

        btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnExitProfile = view.findViewById(R.id.btnExitProfile);
        btnExitProfile.setOnClickListener(this);
        ibPicture = view.findViewById(R.id.ibPicture);
        ibPicture.setOnClickListener(this);

        swPush = view.findViewById(R.id.swPush);
        swPush.setOnCheckedChangeListener(this);
        swNight = view.findViewById(R.id.swNight);
        swNight.setOnCheckedChangeListener(this);
        swScreen = view.findViewById(R.id.swScreen);
        swScreen.setOnCheckedChangeListener(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener interface causes a RuntimeException at
        // attach time.
        if (context instanceof OnParamsDriverInteractionListener) {
            mListener = (OnParamsDriverInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnParamsDriverInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The host must call this with results from the camera or gallery activities; the presenter
     * decodes the picture.
     */
    public void mediaResult(int requestCode, int resultCode, Intent data) {
        mvpPresenter.mediaResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                mvpPresenter.saveProfile();
                break;
            case R.id.ibPicture:
                mvpPresenter.popUpMenu(view);
                break;
            case R.id.btnExitProfile:
                mvpPresenter.exitProfile();
                break;
            default:
                break;
        }
    }

    /**
     * The getters return the widgets bound in initViews; before onCreateView they return null.
     */
    @Override
    public EditText etLastName() {
        return etLastName;
    }

    @Override
    public EditText etFirstName() {
        return etFirstName;
    }

    @Override
    public EditText etMiddleName() {
        return etMiddleName;
    }

    @Override
    public EditText etPhone() {
        return etPhone;
    }

    @Override
    public EditText etCarMark() {
        return etCarMark;
    }

    @Override
    public EditText etCarNumber() {
        return etCarNumber;
    }

    @Override
    public EditText etCarColor() {
        return etCarColor;
    }

    @Override
    public ImageView ivPicture() {
        return ivPicture;
    }

    @Override
    public TextView tvAccess() {
        return tvAccess;
    }

    @Override
    public Switch swPush() {
        return swPush;
    }

    @Override
    public Switch swNight() {
        return swNight;
    }

    @Override
    public Switch swScreen() {
        return swScreen;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // While onCreateView runs, the fragment is not yet visible, so switch states set during
        // showData are not saved back and do not restart the activity.
        if(!isVisible()) { return; }
        switch (compoundButton.getId()){
            case R.id.swPush:
                mvpPresenter.savePush(b);
                break;
            case R.id.swNight:
                mvpPresenter.saveNight(b);
                // restart the activity so the new theme is applied
                Intent intent = getActivity().getIntent();
                // Relaunches the activity's own intent in a cleared task so the current instance
                // is replaced.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The relaunched activity receives PREFERENCES_NIGHT set to true in its extras.
                intent.putExtra("PREFERENCES_NIGHT", true);
                getActivity().startActivity(intent);
                getActivity().finish();
                break;
            case R.id.swScreen:
                mvpPresenter.saveScreen(b);
                break;
            default:
                break;
        }

    }

    /**
     * No methods; onAttach uses it only to require that the host implements it.
     */
    public interface OnParamsDriverInteractionListener {
    }
}
