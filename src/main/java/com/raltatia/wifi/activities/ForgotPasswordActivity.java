/*
 * Collects an email address and submits a password-reset request for it. Each edit copies the
 * field text into email and re-checks whether the accept menu item should show. That item and the
 * keyboard's Go, Send or Done action both lead to submitRequest, which locks the field and starts
 * a SingleParamRequestTask. A 200 status shows a confirmation and closes the screen after one
 * second, while other statuses re-enable the field. The toolbar arrow, the text link and Back all
 * close the screen with the same slide animation.
 */
package com.raltatia.wifi.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.login.SingleParamRequestTask;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;

public class ForgotPasswordActivity extends AppCompatActivity implements TextView.OnEditorActionListener {
    private static final String logTag = ForgotPasswordActivity.class.getSimpleName();

    private MenuItem acceptMenuItem;
    private Context context;
    private EditText emailField;
    /**
     * Latest text of the email field, written on every edit and read by the validity check and by
     * both submit paths.
     */
    private String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        /* Toolbar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarForgotPassword);
        toolbar.setTitle(R.string.forgot_password_question);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
            }
        });

        context = this;
        TextView textView = (TextView) findViewById(R.id.tvLoginToWifimapper);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets a cancelled result for the caller before closing with the usual slide
                // animation.
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
            }
        });


        emailField = (EditText) findViewById(R.id.etEmailEmail);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    email = editable.toString();
                } else {
                    email = null;
                }
                // This does nothing until onPrepareOptionsMenu has stored acceptMenuItem, so early
                // edits only update email.
                updateAcceptButton();
            }
        });
        emailField.setFocusableInTouchMode(true);
        emailField.requestFocus();
        emailField.setOnEditorActionListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forgot_password, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is hidden first and then shown again by updateAcceptButton if the current text
        // is already a valid address. Storing the reference here lets text edits and submitRequest
        // reach the item later.
        acceptMenuItem = menu.findItem(R.id.action_accept_password_request);
        acceptMenuItem.setVisible(false);
        updateAcceptButton();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the accept item was handled. Every other item, such as home, goes to
        // the superclass.
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_accept_password_request) {
            submitRequest();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void sendPasswordReset(String email) {
        SingleParamRequestTask passwordResetRequestTask = new SingleParamRequestTask(context, new TextListener() {
            @Override
            public void onText(String result) {
                // The switch treats -1 as a response that could not be parsed. It logs the raw
                // text and tells the user before unlocking the field.
                int statusCode = ApiConfig.getStatusCode(result);

                switch (statusCode) {
                    case -1:
                        emailField.setEnabled(true);
                        MessageUtils.logTagged(logTag, "Error parsing server response: " + result);
                        MessageUtils.showSnackbar(context, R.id.section_data,
                                getString(R.string.bad_server_message));
                        break;

                    case 200:
                        MessageUtils.showSnackbar(context, R.id.forgotPasswordLayout,
                                getString(R.string.password_reset_email_sent));
                        // The one-second delay keeps the confirmation visible before the screen
                        // slides away.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                finish();
                                overridePendingTransition(R.anim.anim_slide_to_right,
                                        R.anim.anim_slide_from_left);
                            }
                        }, 1000);
                        break;

                    default:
                        // Any other status only unlocks the field. The accept item stays hidden
                        // until the text changes or the menu is prepared again, because only
                        // updateAcceptButton shows it.
                        emailField.setEnabled(true);
                        break;
                }

            }
        });
        passwordResetRequestTask.execute(email);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        MessageUtils.logTagged(logTag, "^^ onEditorAction()");

        // Accepts a soft-keyboard action, which arrives with a null event, or only the key-up half
        // of a key event, so one press submits once.
        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_DONE:
                    // An invalid address drops through and returns false, leaving the editor's
                    // default handling in place.
                    if (WifiUtils.isValidEmail(email)) {
                        submitRequest();
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    private void submitRequest() {
        // The item is hidden and the field disabled before sending, so a second tap or key press
        // cannot start a duplicate request while the task runs.
        acceptMenuItem.setVisible(false);
        emailField.setEnabled(false);
        WifiUtils.hideKeyboard(this);
        sendPasswordReset(email);
    }

    private void updateAcceptButton() {
        // acceptMenuItem is null until the menu has been prepared, so text changes before that
        // point are ignored here.
        if ((acceptMenuItem != null) && (emailField != null)) {
            if (WifiUtils.isValidEmail(email)) {
                acceptMenuItem.setVisible(true);
                // Clears any error shown on the field once the address is valid.
                emailField.setError(null);
            } else {
                acceptMenuItem.setVisible(false);
            }
        }
    }
}
