package com.raltatia.wifi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.models.LeaderboardItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheProfileAndTheLeaderboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.signUp(context, "Hedy Lamarr", "secret-password");
        Backend.addHotspot(context, "HarbourNet", "free");

        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        TextView name = profile.findViewById(R.id.tvProfileName);
        Backend.waitFor(() -> name.getText().toString().equals("Hedy Lamarr"));
        assertEquals("Hedy Lamarr", name.getText().toString());
        // With no picture the placeholder shows on the white screen.
        ImageView picture = profile.findViewById(R.id.ivProfilePicture);
        Backend.waitFor(() -> picture.getBackground() instanceof GradientDrawable);
        assertNotEquals(Color.WHITE, ((GradientDrawable) picture.getBackground()).getColor().getDefaultColor());

        // With a picture, the profile shows it.
        File png = new File(context.getCacheDir(), "me.png");
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        ApiConfig.updateProfilePicture(context, "file://" + png.getPath(), ApiConfig.getAccessToken(context));
        MyProfileActivity withPicture = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        ImageView loaded = withPicture.findViewById(R.id.ivProfilePicture);
        Backend.waitFor(() -> loaded.getDrawable() != null);
        assertEquals(View.VISIBLE, loaded.getVisibility());
        assertNotNull(loaded.getDrawable());

        LeaderboardActivity leaderboard = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        TextView me = leaderboard.findViewById(R.id.tvUserName);
        ListView list = leaderboard.findViewById(R.id.listLeaderboard);
        Backend.waitFor(() -> ranked(me, list, "Hedy Lamarr"));
        assertTrue(ranked(me, list, "Hedy Lamarr"));
    }

    /** The user heads the board (the is_me row), or stands in its list. */
    private static boolean ranked(TextView me, ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((LeaderboardItem) list.getItemAtPosition(i)).name)) {
                return true;
            }
        }
        return name.equals(me.getText().toString());
    }

    @Test
    public void changesThePasswordAndSignsOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String email = Backend.signUp(context, "Barbara Liskov", "secret-password");

        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("Barbara Liskov", ((TextView) activity.findViewById(R.id.tvEditProfileName)).getText().toString());
        ((EditText) activity.findViewById(R.id.etOldPassword)).setText("secret-password");
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText("short");
        activity.findViewById(R.id.btChangePassword).performClick();
        assertEquals(context.getString(R.string.password_need_to_be_8),
                ((EditText) activity.findViewById(R.id.etNewPassword)).getError().toString());

        ((EditText) activity.findViewById(R.id.etNewPassword)).setText("another-password");
        activity.findViewById(R.id.btChangePassword).performClick();
        Backend.waitFor(() -> ((EditText) activity.findViewById(R.id.etOldPassword)).getText().length() == 0);
        String login = ApiConfig.loginWithEmail(context, email, "another-password");
        assertEquals(200, new JSONObject(login).getJSONObject("meta").getInt("status_code"));

        activity.findViewById(R.id.btSignOutProfile).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1000, shadowOf(activity).getResultCode());
    }

    @Test
    public void renamesTheUserFromTheProfileEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.signUp(context, "Ada Byron", "secret-password");

        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        editor.findViewById(R.id.tvEditProfileName).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        ChangeProfileDetailsActivity details = Robolectric.buildActivity(ChangeProfileDetailsActivity.class, next).setup().get();
        ((EditText) details.findViewById(R.id.etFullNameEditScreen)).setText("Ada Lovelace");
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept_profile_details));
        Backend.waitFor(details::isFinishing);

        JSONObject user = Backend.get(context, ApiConfig.getBaseUrl() + "auth/user/");
        assertEquals("Ada Lovelace", user.getJSONObject("content").getString("fullname"));
    }
}
