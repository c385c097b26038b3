/*
 * Lets the user edit the stored full name and email and send both to the server. setupViews fills
 * the two fields from ApiConfig and keeps a saved copy and an edited copy of each value. The text
 * watchers update the edited copies and call updateSaveItem, which brightens the save icon while
 * either field differs from its saved copy and dims it otherwise. Choosing save hides the keyboard
 * and runs saveProfile. Its QuadRequestTask result either shows a failure snackbar or, on status
 * 200, promotes the edited values to saved, stores them locally and closes with RESULT_OK after
 * one second.
 */
package com.raltatia.wifi.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.raltatia.wifi.R;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.login.QuadRequestTask;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;

public class ChangeProfileDetailsActivity extends AppCompatActivity {
    private static final String TAG = ChangeProfileDetailsActivity.class.getSimpleName();

    private Context context;

    /* menu items */
    private MenuItem saveItem;

    private EditText fullNameEdit;
    private EditText emailEdit;

    /**
     * Saved values are the ones read at setup or last accepted by the server, while edited values
     * track the text fields; comparing the two pairs drives the save icon.
     */
    private String savedFullName = "";
    private String savedEmail = "";

    private String editedFullName = "";
    private String editedEmail = "";

    /**
     * Holds the value ApiConfig.getCountryCode returned in setupViews; it is written back as the
     * last argument of saveUserDetails after a successful save.
     */
    private String password = "";

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_profile_details);
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_change_profile_details);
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

        setupViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_profile_details, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        saveItem = menu.findItem(R.id.action_accept_profile_details);
        // Starts dimmed at alpha 70 out of 255, or hidden if the item has no icon. This runs on
        // each menu preparation, so a refresh dims the icon again after edits until the next text
        // change.
        if (saveItem != null)
            if (saveItem.getIcon() != null)
                saveItem.getIcon().setAlpha(70);
            else
                saveItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()) {
            case R.id.action_accept_profile_details:
                WifiUtils.hideKeyboard(this);
                // Dimming does not disable the item, so save still runs when nothing differs from
                // the saved values.
                saveProfile();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setupViews() {
        fullNameEdit = (EditText) findViewById(R.id.etFullNameEditScreen);
        emailEdit = (EditText) findViewById(R.id.etEmailEditScreen);
        progressBar = (ProgressBar) findViewById(R.id.pbChangingDetails);

        savedFullName = ApiConfig.getFullname(this);
        savedEmail = ApiConfig.getEmail(this);
        password = ApiConfig.getCountryCode(this);

        // Edited copies start equal to the saved ones, so the icon stays dim until a field
        // actually changes.
        editedFullName = savedFullName;
        editedEmail = savedEmail;

        // setText runs before the watchers are added, so filling the fields does not call
        // updateSaveItem; a null stored value leaves the field with its layout text.
        if (savedFullName != null)
            fullNameEdit.setText(savedFullName);
        if (savedEmail != null)
            emailEdit.setText(savedEmail);

        fullNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                MessageUtils.logTagged(TAG, "beforeTextChanged()");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MessageUtils.logTagged(TAG, "onTextChanged()");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // afterTextChanged receives the field's full current text, so editedFullName
                    // mirrors the whole field rather than a single change.
                    editedFullName = s.toString();
                }
                updateSaveItem();
            }

        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    editedEmail = s.toString();
                }
                updateSaveItem();
            }
        });
    }

    private void updateSaveItem() {
        try {
            // Brightens when the name differs while saveItem exists, or whenever the email
            // differs. For example, with saved name "Ann", typing "Anna" gives alpha 255, and
            // deleting the last letter makes the names equal again and gives 70. TextUtils.equals
            // treats two nulls as equal.
            if ((saveItem != null && !TextUtils.equals(editedFullName, savedFullName)) || !TextUtils.equals(editedEmail, savedEmail)) {
                if (saveItem != null)
                    if (saveItem.getIcon() != null)
                        saveItem.getIcon().setAlpha(255);
                    else
                        saveItem.setVisible(true);
            } else {
                if (saveItem != null)
                    if (saveItem.getIcon() != null)
                        saveItem.getIcon().setAlpha(70);
                    else
                        saveItem.setVisible(false);
            }
        }
        catch (Exception e) {
            // Any exception from the icon or visibility calls is logged and leaves the item as it
            // was.
            MessageUtils.logError(TAG, e);
        }
    }

    private void saveProfile() {
        // Sends the edited name, the edited email, the country code and the access token; the
        // progress bar is hidden as soon as any response arrives.
        QuadRequestTask requestTask = new QuadRequestTask(new TextListener() {
            @Override
            public void onText(String result) {
                MessageUtils.logMessage("Server response for updating user: " + result);
                progressBar.setVisibility(View.GONE);
                switch (ApiConfig.getStatusCode(result)) {
                    case -1: {
                        MessageUtils.showSnackbar(context, R.id.root, "Oh no, can't update right now.");
                        break;
                    }
                    case 200: {
                        MessageUtils.showSnackbar(context, R.id.root, getString(R.string.user_details_updated));
                        fullNameEdit.clearFocus();
                        emailEdit.clearFocus();

                        // After this promotion a later updateSaveItem sees no difference and dims
                        // the icon.
                        savedFullName = editedFullName;
                        savedEmail = editedEmail;
                        ApiConfig.saveUserDetails(context, editedFullName, editedEmail, password);

                        // Sets RESULT_OK and closes 1000 ms later, keeping the success snackbar
                        // visible for that second.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setResult(Activity.RESULT_OK);
                                finish();
                                overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
                            }
                        }, 1000);
                        break;
                    }
                    default: {
                        MessageUtils.showSnackbar(context, R.id.root, "No luck. Something's wrong.");
                        break;
                    }
                }
            }
        });
        requestTask.execute(editedFullName, editedEmail, ApiConfig.getCountryCode(context), ApiConfig.getAccessToken(context));
    }
}
