/*
 * Runs the sign-up screen, which collects a full name, an email and a password. Each field is
 * checked when it loses focus, and the accept icon in the toolbar is dimmed or brightened after
 * every edit. Pressing accept sends the three values and the device locale's lowercase country
 * code to a background request. A 201 reply stores the returned access token and the user details,
 * then opens profile editing under request code 1000. The Google button, or a RESULT_OK from the
 * sign-in screen (request code 666), finishes this screen with RESULT_OK and a "login_method"
 * extra for whichever activity launched it.
 */
package com.raltatia.wifi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.raltatia.wifi.R;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.login.ContextQuadRequestTask;
import com.raltatia.wifi.login.ErrorMessages;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends AppCompatActivity {

    private static final String logTag = CreateAccountActivity.class.getSimpleName();
    private Context context;
    private EditText emailField;
    private EditText nameField;
    private EditText passwordField;
    private TextView signInLink;

    /**
     * Cached copies of the three inputs, written by both the focus and the text listeners. They
     * start as empty strings so updateAcceptButton can call length() on them before the user has
     * typed anything.
     */
    private String name = "";
    private String email = "";
    private String password = "";

    /**
     * Stored by onPrepareOptionsMenu and null until then. While it is null, updateAcceptButton
     * returns before touching the icon.
     */
    private Menu optionsMenu;
    private MenuItem acceptMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        context = this;
        MessageUtils.logTagged(logTag, "[onCreate]");

        // The toolbar takes the place of the action bar. Its back arrow finishes without calling
        // setResult, so the caller receives the default RESULT_CANCELED.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarCreateAccount);
        toolbar.setTitle(R.string.title_activity_email_registration_details);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameField = (EditText) findViewById(R.id.etEmailFullName);
        emailField = (EditText) findViewById(R.id.etEmailEmail);
        passwordField = (EditText) findViewById(R.id.etEmailPassword);
        signInLink = (TextView) findViewById(R.id.tvSignInLink);
        SignInButton gAccountButton = (SignInButton) findViewById(R.id.btSigninWithGoogle);

        // The Google option does no sign-in here. It hands LOGIN_BY_GPLUS back to the launching
        // activity as the "login_method" extra and closes.
        gAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("login_method", ApiConfig.LoginMethod.LOGIN_BY_GPLUS);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        signInLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(CreateAccountActivity.this, SignInActivity.class);
                // Request code 666 is matched in onActivityResult, which forwards the sign-in
                // screen's login method back to this activity's own caller.
                startActivityForResult(loginIntent, 666);
            }
        });

        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // All three cached values are re-read from the views so they agree with what is on
                // screen. The error is only set when focus leaves the field, so no message appears
                // while the user is still typing. An empty name fails this check and any non-empty
                // name passes.
                name = nameField.getText().toString();
                password = passwordField.getText().toString();
                email = emailField.getText().toString();

                if (!hasFocus) {
                    if (name.length() == 0) {
                        nameField.setError("Name too short.");
                    } else {
                        nameField.setError(null);
                    }
                }
            }
        });

        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke updates the cached name and re-evaluates the accept icon, so the
                // icon follows the current text rather than the last focus change.
                name = s.toString();
                updateAcceptButton();
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                name = nameField.getText().toString();
                password = passwordField.getText().toString();
                email = emailField.getText().toString();

                if (!hasFocus) {
                    // The length rule lives in WifiUtils.hasMinimumLength. The same check is used
                    // in updateAcceptButton, so the field error and the icon state always agree.
                    if (!WifiUtils.hasMinimumLength(password)) {
                        passwordField.setError("Password too short.");
                    } else {
                        passwordField.setError(null);
                    }
                }
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
                updateAcceptButton();
            }
        });

        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                name = nameField.getText().toString();
                password = passwordField.getText().toString();
                email = emailField.getText().toString();

                if (!hasFocus) {
                    // This uses the same WifiUtils.isValidEmail check as updateAcceptButton. The
                    // message comes from string resources, unlike the name and password messages,
                    // which are literals.
                    if (!WifiUtils.isValidEmail(email)) {
                        emailField.setError(getString(R.string.not_valid_email_address));
                    } else {
                        emailField.setError(null);
                    }
                }
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                email = s.toString();
                updateAcceptButton();
            }
        });
    }


    /**
     * Brightens the accept icon to alpha 255 only when the name is non-empty, the email is valid
     * and the password meets the minimum length; otherwise the icon is set to 70. Only the icon's
     * look changes: the item stays enabled, so onOptionsItemSelected submits whatever the state.
     * Any exception is logged instead of thrown.
     */
    private void updateAcceptButton() {
        boolean isNameOk = name.length() > 0;
        boolean isEmailOk = WifiUtils.isValidEmail(email);
        boolean isPwOk = WifiUtils.hasMinimumLength(password);
        try {
            // The menu item is looked up lazily, on the first call after the menu exists.
            if (acceptMenuItem == null) {
                if (optionsMenu == null) {
                    return;
                } else {
                    acceptMenuItem = optionsMenu.findItem(R.id.action_accept_account_creation);
                }
            }
            if (isNameOk && isEmailOk && isPwOk) {
                if (acceptMenuItem != null && acceptMenuItem.getIcon() != null) {
                    acceptMenuItem.getIcon().setAlpha(255);
                }
                // Once every field is valid, errors left by earlier focus-loss checks are cleared
                // together.
                nameField.setError(null);
                emailField.setError(null);
                passwordField.setError(null);
            } else {
                if (acceptMenuItem != null && acceptMenuItem.getIcon() != null) {
                    acceptMenuItem.getIcon().setAlpha(70);
                }
            }
        } catch (Exception e) {
            MessageUtils.logError(logTag, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MessageUtils.logTagged(logTag, "onActivityResult: " + resultCode);

        // For 666, only RESULT_OK is acted on: the login method is passed through, or a bare
        // RESULT_OK is sent if the sign-in screen returned no data. For 1000, the profile editor's
        // RESULT_OK or 9999 is passed through and this screen closes. Any other code or result
        // leaves this screen open.
        switch (requestCode) {
            case 666:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ApiConfig.LoginMethod loginMethod = (ApiConfig.LoginMethod) data.getSerializableExtra("login_method");

                        Intent result = new Intent();
                        result.putExtra("login_method", loginMethod);

                        setResult(RESULT_OK, result);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
                break;
            case 1000:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                } else if (resultCode == 9999) {
                    setResult(9999);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageUtils.logTagged(logTag, "[onPause]");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageUtils.logTagged(logTag, "[onResume]");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_email_registration_details, menu);
        return true;
    }

    /**
     * Each time the menu is prepared, the accept icon is set back to alpha 70 no matter what the
     * fields hold. It stays dimmed until the next edit runs updateAcceptButton.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        try {
            acceptMenuItem = menu.findItem(R.id.action_accept_account_creation);
            if (acceptMenuItem != null && acceptMenuItem.getIcon() != null) {
                acceptMenuItem.getIcon().setAlpha(70);
            }
        } catch (Exception e) {
            MessageUtils.logError(logTag, e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        // Values are read straight from the views, not from the cached fields. The country code is
        // lowercased with Locale.US so the result does not depend on the default locale's case
        // rules; for example, "US" becomes "us".
        if (id == R.id.action_accept_account_creation) {
            WifiUtils.hideKeyboard(this);
            String countryCode = Locale.getDefault().getCountry();
            MessageUtils.logTagged(logTag, "countryCode = " + countryCode);
            createAccount(nameField.getText().toString(), emailField.getText().toString(), passwordField.getText().toString(), countryCode.toLowerCase(Locale.US));
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The task receives name, email, password and country in that order. The reply is passed to
     * onText as a raw string, and ApiConfig extracts its status and error code. The error text is
     * resolved in three steps: the ErrorMessages text for the error code, then the server's error
     * detail, then a fixed apology.
     */
    private void createAccount(String name, final String email, String password, String country) {
        new ContextQuadRequestTask(context, new TextListener() {
            @Override
            public void onText(String value) {
                int status = ApiConfig.getStatusCode(value);
                String error = ErrorMessages.getMessage(ApiConfig.getErrorCode(value));
                if (error == null) {
                    error = ApiConfig.getErrorDetail(value);
                }
                if (error == null) {
                    error = "We're sorry, there was some problem on our end. Try later.";
                }
                switch (status) {
                    // A JSON failure while reading content.token.key is only printed. The user
                    // details are still saved and profile editing still opens, even though no
                    // token was stored.
                    case 201:
                        try {
                            //save access-token
                            JSONObject response = new JSONObject(value);
                            JSONObject content = response.getJSONObject("content");
                            JSONObject token = content.getJSONObject("token");
                            String access_token = token.getString("key");
                            ApiConfig.saveAccessToken(context, access_token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        MessageUtils.logTagged(logTag, "Is logged: " + ApiConfig.isLoggedIn(context));

                        //save user details
                        ApiConfig.saveUserDetails(context, name, email, country);

                        // open profile editing for the new account
                        Intent editIntent = new Intent(context, EditProfileActivity.class);
                        // The justCreated flag is passed to EditProfileActivity, and request code
                        // 1000 routes its result into the second branch of onActivityResult.
                        editIntent.putExtra("justCreated", true);
                        startActivityForResult(editIntent, 1000);

                        MessageUtils.showSnackbar(context, R.id.section_data, getString(R.string.account_created));

                        break;
                    // A 400 or a 500 shows the resolved error text. Any other status falls to the
                    // default branch, which shows a fixed message instead.
                    case 400: // bad request
                        MessageUtils.showSnackbar(context, R.id.section_data, error);
                        break;
                    case 500: // server error
                        MessageUtils.showSnackbar(context, R.id.section_data, error);
                        break;
                    default:
                        MessageUtils.showSnackbar(context, R.id.section_data, "Oops! Account not created.");
                        break;
                }
            }
        }).execute(name, email, password, country);
    }

}
