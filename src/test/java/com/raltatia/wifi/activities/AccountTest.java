/*
 * Drives the account screens against the backend: creating an account, signing in by e-mail with a
 * wrong and then the right password, signing in with a Google account found on the device, and
 * asking for a password reset. Each test fills fields, clicks or selects a menu action, then waits
 * with Backend.waitFor until the sign-in state or the screen's finishing shows that the reply was
 * handled.
 */
package com.raltatia.wifi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.raltatia.wifi.R;
import com.raltatia.wifi.login.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void createsAnAccountAndOpensTheProfileEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etEmailFullName)).setText("Katherine Johnson");
        ((EditText) activity.findViewById(R.id.etEmailEmail)).setText("k" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example");
        ((EditText) activity.findViewById(R.id.etEmailPassword)).setText("secret-password");
        // A RoboMenuItem with the accept id is passed in directly, as a toolbar tap would be, with
        // no menu inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept_account_creation));

        // waitFor tries up to 400 rounds, each advancing the looper 50 ms and sleeping 50 ms, then
        // returns even if the condition never held; the next line is what fails.
        Backend.waitFor(() -> ApiConfig.isLoggedIn(context));
        assertTrue(ApiConfig.isLoggedIn(context));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("justCreated", false));
    }

    @Test
    public void signsInWithEmailAndRefusesAWrongPassword() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String email = Backend.signUp(context, "Margaret Hamilton", "secret-password");
        // The account stays on the server while the app is signed out, so the screen must sign in
        // itself.
        ApiConfig.clearAccessToken(context);

        // calling_activity must come back unchanged in the result intent.
        Intent intent = new Intent(context, SignInActivity.class).putExtra("calling_activity", "WifiDetailsActivity");
        SignInActivity wrong = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        ((EditText) wrong.findViewById(R.id.etSignInEmail)).setText(email);
        ((EditText) wrong.findViewById(R.id.etSignInPassword)).setText("not-the-password");
        wrong.findViewById(R.id.btSignInWithEmail).performClick();
        // The refused sign-in changes nothing to wait for: its reply gets two seconds.
        Backend.waitFor(() -> false, 40);
        assertFalse(ApiConfig.isLoggedIn(context));
        assertFalse(wrong.isFinishing());

        // A fresh activity is built for the right password, with the same intent, since the first
        // one stays open.
        SignInActivity right = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        ((EditText) right.findViewById(R.id.etSignInEmail)).setText(email);
        ((EditText) right.findViewById(R.id.etSignInPassword)).setText("secret-password");
        right.findViewById(R.id.btSignInWithEmail).performClick();
        // A successful sign-in finishes the screen with RESULT_OK and a result intent naming the
        // e-mail login method.
        Backend.waitFor(right::isFinishing);
        assertTrue(ApiConfig.isLoggedIn(context));
        ShadowActivity shadow = shadowOf(right);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(ApiConfig.LoginMethod.LOGIN_BY_EMAIL, shadow.getResultIntent().getSerializableExtra("login_method"));
        assertEquals("WifiDetailsActivity", shadow.getResultIntent().getStringExtra("calling_activity"));
    }

    @Test
    public void signsInWithTheGoogleAccountFromTheCreateAccountScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String email = "g" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        // The device holds one account of type com.google, and GET_ACCOUNTS is granted so the app
        // may list it.
        shadowOf(AccountManager.get(context)).addAccount(new Account(email, "com.google"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.GET_ACCOUNTS");

        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        profile.findViewById(R.id.btCreateAccount).performClick();
        Intent create = shadowOf(profile).getNextStartedActivity();
        CreateAccountActivity createAccount = Robolectric.buildActivity(CreateAccountActivity.class, create).setup().get();
        createAccount.findViewById(R.id.btSigninWithGoogle).performClick();
        // The create screen's result code and intent are handed to the profile screen as the
        // answer to the create intent, as the system would after that screen finished.
        shadowOf(profile).receiveResult(create, shadowOf(createAccount).getResultCode(), shadowOf(createAccount).getResultIntent());

        Backend.waitFor(() -> ApiConfig.isLoggedIn(context));
        assertTrue(ApiConfig.isLoggedWithGooglePlus(context));
        // The server's own user record must carry the Google account's e-mail.
        assertEquals(email, Backend.get(context, ApiConfig.getBaseUrl() + "auth/user/").getJSONObject("content").getString("email"));
    }

    @Test
    public void asksForAPasswordResetFromTheSignInScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String email = Backend.signUp(context, "Frances Allen", "secret-password");
        ApiConfig.clearAccessToken(context);

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.tvForgotPassword).performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        ((EditText) forgot.findViewById(R.id.etEmailEmail)).setText(email);
        // The request counts as done once the screen finishes; nothing else is checked.
        forgot.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept_password_request));

        Backend.waitFor(forgot::isFinishing);
        assertTrue(forgot.isFinishing());
    }
}
