package com.raltatia.wifi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.login.ContextPairRequestTask;
import com.raltatia.wifi.login.ErrorMessages;
import com.raltatia.wifi.login.LoginRequestTask;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;

/**
 * The signed-in user's profile: name and email, country, password and picture, and signing out.
 * It returns 1000 when the user signs out, 9999 when it was opened right after the account was
 * created ("justCreated"), and RESULT_OK otherwise.
 */
public class EditProfileActivity extends AppCompatActivity {

    private static final String logTag = EditProfileActivity.class.getSimpleName();
    private Context context;
    private TextView nameText;
    private TextView emailText;
    private TextView countryText;
    private ImageView pictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        context = this;
        MessageUtils.logTagged(logTag, "[onCreate]");

        setResult(getIntent().getBooleanExtra("justCreated", false) ? 9999 : RESULT_OK);

        BackToolbar.setUp(this, R.id.toolbarEditProfile, R.string.title_activity_edit_profile, false);

        nameText = (TextView) findViewById(R.id.tvEditProfileName);
        emailText = (TextView) findViewById(R.id.tvEditProfileEmail);
        countryText = (TextView) findViewById(R.id.tvEditProfileCountry);
        pictureView = (ImageView) findViewById(R.id.ivEditProfilePicture);

        View.OnClickListener detailsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ChangeProfileDetailsActivity.class));
            }
        };
        nameText.setOnClickListener(detailsListener);
        emailText.setOnClickListener(detailsListener);

        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ChangeCountryActivity.class));
            }
        });

        // The picked image is uploaded as the new profile picture.
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, 500);
            }
        });

        final EditText oldPasswordField = (EditText) findViewById(R.id.etOldPassword);
        final EditText newPasswordField = (EditText) findViewById(R.id.etNewPassword);
        findViewById(R.id.btChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newPasswordField.getText().toString();
                if (!WifiUtils.hasMinimumLength(newPassword)) {
                    newPasswordField.setError(getString(R.string.password_need_to_be_8));
                    return;
                }
                WifiUtils.hideKeyboard(EditProfileActivity.this);
                new LoginRequestTask(new TextListener() {
                    @Override
                    public void onText(String value) {
                        if (ApiConfig.getStatusCode(value) == 200) {
                            oldPasswordField.setText("");
                            newPasswordField.setText("");
                            MessageUtils.showSnackbar(context, R.id.layoutEditProfile, getString(R.string.user_details_updated));
                        } else {
                            showError(value);
                        }
                    }
                }).execute(oldPasswordField.getText().toString(), newPassword, ApiConfig.getAccessToken(context));
            }
        });

        findViewById(R.id.btSignOutProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1000);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sub-screens save what they change, so the texts are read again on return.
        nameText.setText(ApiConfig.getFullname(context));
        emailText.setText(ApiConfig.getEmail(context));
        countryText.setText(ApiConfig.getCountryCode(context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            pictureView.setImageURI(data.getData());
            new ContextPairRequestTask(context, new TextListener() {
                @Override
                public void onText(String value) {
                    MessageUtils.logTagged(logTag, "Picture upload: " + value);
                    if (value != null && value.contains("\"error\"")) {
                        MessageUtils.showSnackbar(context, R.id.layoutEditProfile, getString(R.string.bad_server_message));
                    } else {
                        MessageUtils.showSnackbar(context, R.id.layoutEditProfile, getString(R.string.user_details_updated));
                    }
                }
            }).execute(data.getData().toString(), ApiConfig.getAccessToken(context));
        }
    }

    private void showError(String value) {
        String error = ErrorMessages.getMessageOf(value);
        if (error == null) {
            error = getString(R.string.bad_server_message);
        }
        MessageUtils.showSnackbar(context, R.id.layoutEditProfile, error);
    }
}
