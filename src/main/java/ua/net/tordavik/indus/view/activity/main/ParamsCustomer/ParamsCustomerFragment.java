/*
 * Customer profile screen. initViews finds the name, phone and picture views and routes clicks on
 * the save, exit and picture buttons to onClick. Only then is ParamsCustomerP attached, so the
 * presenter can reach those views through the View getters when showData fills them. Button taps
 * and media results all go on to the presenter. The host context must implement
 * OnParamsCustomerInteractionListener, or onAttach throws.
 */
package ua.net.tordavik.indus.view.activity.main.ParamsCustomer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import ua.net.tordavik.indus.R;

public class ParamsCustomerFragment extends Fragment implements ParamsCustomerI.View, View.OnClickListener {

    private OnParamsCustomerInteractionListener  mListener;
    private ParamsCustomerI.Presenter            mvpPresenter;
    private EditText                             etLastName;
    private EditText                             etFirstName;
    private EditText                             etMiddleName;
    private EditText                             etPhone;
    private ImageView                            ivPicture;
    private Button                               btnSave;
    private Button                               btnExitProfile;
    private ImageButton                          ibPicture;

    public ParamsCustomerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read but not used.
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_params_customer, container, false);
        initViews(view);
        // Runs after initViews because showData reaches the views through the getters, and they
        // return null until initViews has set the fields.
        initPresenter();
        return view;
    }

    private void initPresenter() {
        mvpPresenter = new ParamsCustomerP();
        mvpPresenter.attachView(this);
        // The result is discarded, so this call makes no decision here.
        mvpPresenter.isViewAttached();
        mvpPresenter.showData();
    }

    private void initViews(View view) {
        etLastName       = view.findViewById(R.id.etLastName);
        etFirstName      = view.findViewById(R.id.etFirstName);
        etMiddleName     = view.findViewById(R.id.etMiddleName);
        etPhone          = view.findViewById(R.id.etPhone);
        ivPicture        = view.findViewById(R.id.ivPicture);
        btnSave          = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnExitProfile   = view.findViewById(R.id.btnExitProfile);
        btnExitProfile.setOnClickListener(this);
        ibPicture        = view.findViewById(R.id.ibPicture);
        ibPicture.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ParamsCustomerFragment.OnParamsCustomerInteractionListener) {
            mListener = (ParamsCustomerFragment.OnParamsCustomerInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnParamsCustomerInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Needs onCreateView to have run first, since mvpPresenter is only set in initPresenter.
     */
    public void mediaResult(int requestCode, int resultCode, Intent data) {
        mvpPresenter.mediaResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Each of the three buttons maps to one presenter action; other view ids are ignored.
        switch (view.getId()) {
            case R.id.btnSave:{
                mvpPresenter.saveProfile();
                break;
            }
            case R.id.btnExitProfile:{
                mvpPresenter.exitProfile();
                break;
            }
            case R.id.ibPicture:{
                // The tapped picture button itself is passed on to popUpMenu.
                mvpPresenter.popUpMenu(view);
                break;
            }
        }
    }

    /**
     * Each getter returns the field set in initViews, so each returns null before onCreateView has
     * run.
     */
    @Override
    public EditText etLastName() {
        return this.etLastName;
    }

    @Override
    public EditText etFirstName() {
        return this.etFirstName;
    }

    @Override
    public EditText etMiddleName() {
        return this.etMiddleName;
    }

    @Override
    public EditText etPhone() {
        return this.etPhone;
    }

    @Override
    public ImageView ivPicture() {
        return this.ivPicture;
    }

    public interface OnParamsCustomerInteractionListener {
    }
}
