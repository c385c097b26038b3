package com.raltatia.wifi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.raltatia.wifi.R;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.login.ContextRequestTask;
import com.raltatia.wifi.login.ErrorMessages;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in form. It returns RESULT_OK with a "login_method" extra: LOGIN_BY_EMAIL once the email
 * login has stored the access token, LOGIN_BY_GPLUS when the user picks Google sign-in, which the
 * caller then runs. The caller's "calling_activity" extra is handed back with the result.
 */
public class SignInActivity extends AppCompatActivity {

    private static final String logTag = SignInActivity.class.getSimpleName();
    private Context context;
    private EditText emailField;
    private EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        context = this;
        MessageUtils.logTagged(logTag, "[onCreate]");

        BackToolbar.setUp(this, R.id.toolbarSignIn, R.string.title_activity_sign_in, false);

        emailField = (EditText) findViewById(R.id.etSignInEmail);
        passwordField = (EditText) findViewById(R.id.etSignInPassword);

        Button signInButton = (Button) findViewById(R.id.btSignInWithEmail);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiUtils.hideKeyboard(SignInActivity.this);
                signIn(emailField.getText().toString(), passwordField.getText().toString());
            }
        });

        SignInButton gAccountButton = (SignInButton) findViewById(R.id.btSigninWithGoogle);
        gAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithLoginMethod(ApiConfig.LoginMethod.LOGIN_BY_GPLUS);
            }
        });

        TextView forgotPasswordLink = (TextView) findViewById(R.id.tvForgotPassword);
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignInActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * A 200 reply carries the access token in content.token.key; the email is kept for the profile
     * screen, which loads the user with it.
     */
    private void signIn(final String email, String password) {
        if (!WifiUtils.isValidEmail(email)) {
            emailField.setError(getString(R.string.not_valid_email_address));
            return;
        }
        new ContextRequestTask(context, new TextListener() {
            @Override
            public void onText(String value) {
                if (value != null && ApiConfig.getStatusCode(value) == 200) {
                    try {
                        JSONObject content = new JSONObject(value).getJSONObject("content");
                        ApiConfig.saveAccessToken(context, content.getJSONObject("token").getString("key"));
                        ApiConfig.saveUserDetails(context, null, email, null);
                        ApiConfig.setJustLoggedOut(context, false);
                        finishWithLoginMethod(ApiConfig.LoginMethod.LOGIN_BY_EMAIL);
                        return;
                    } catch (JSONException e) {
                        MessageUtils.logError(logTag, e);
                    }
                }
                // A mapped error code first, then the server's detail, then a generic message.
                String error = ErrorMessages.getMessageOf(value);
                if (error == null) {
                    error = getString(R.string.error_authenticating);
                }
                MessageUtils.showSnackbar(context, R.id.layoutSignIn, error);
            }
        }).execute(email, password);
    }

    private void finishWithLoginMethod(ApiConfig.LoginMethod loginMethod) {
        Intent data = new Intent();
        data.putExtra("login_method", loginMethod);
        data.putExtra("calling_activity", getIntent().getStringExtra("calling_activity"));
        setResult(RESULT_OK, data);
        finish();
    }
}
