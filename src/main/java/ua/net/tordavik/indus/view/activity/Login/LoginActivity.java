/*
 * Login screen with a phone field, a code field and one button; every press of the button is
 * handed to LoginP. The code field starts hidden. The presenter reads the widgets through the
 * accessor methods and calls getCode to move the screen to the code step. initViews must run
 * before initPresenter so the widgets already exist when the presenter is attached.
 */
package ua.net.tordavik.indus.view.activity.Login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ua.net.tordavik.indus.Base.BaseActivity;
import ua.net.tordavik.indus.R;

public class LoginActivity extends BaseActivity implements LoginI.View, View.OnClickListener {

    private LoginI.Presenter mvpPresenter;

    private TextView    tvInfo;

    private EditText    etLogin, etPassw;
    private Button      btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initPresenter();
    }

    void initViews() {
        tvInfo  = findViewById(R.id.tvInfo);
        etLogin = findViewById(R.id.etLogin);
        etPassw = findViewById(R.id.etPassw);
        // LoginP reads this field's visibility to tell the phone step (hidden) from the code step
        // (visible), so it must start out GONE.
        etPassw.setVisibility(View.GONE);
        btnLogin   = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
    }

    void initPresenter(){
        mvpPresenter = new LoginP();
        mvpPresenter.attachView(this);
        mvpPresenter.isViewAttached();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnLogin:
                // The presenter validates the fields and disables the button before it sends any
                // request.
                mvpPresenter.LoginUser();
                break;

        }
    }

    @Override
    public EditText etLogin() {
        return etLogin;
    }

    @Override
    public EditText etPassw() {
        return etPassw;
    }

    @Override
    public Button btnLogin() {
        return btnLogin;
    }

    @Override
    public void getCode() {
        tvInfo.setText(R.string.sms_send);
        etPassw.setVisibility(View.VISIBLE);
        btnLogin.setText(R.string.confirm_button);
        btnLogin.setEnabled(true);
    }

}
