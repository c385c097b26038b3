/*
 * Sends one hotspot-password request, chosen by an action string, to the server off the main
 * thread and passes the JSON reply, as text, to a TextListener. A Details object carries all
 * inputs. performPasswordAction maps its action to the matching ApiConfig call: add, get, upvote,
 * downvote, or a connection success or failure report.
 */
package com.raltatia.wifi.tasks;

import android.os.AsyncTask;

import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.models.Details;
import com.raltatia.wifi.utils.MessageUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HotspotPasswordTask extends AsyncTask<Void, Void, String> {

	private static final String tag = HotspotPasswordTask.class.getSimpleName();
	private TextListener listener;
	private Details request;

	public HotspotPasswordTask(Details request, TextListener listener) {
		this.request = request;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... voids) {
		return performPasswordAction(voids);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	/**
	 * The Details fields are reused as a carrier: name holds the action, email the hotspot id,
	 * phone the access token, address the password and website the password id.
	 */
	protected String performPasswordAction(Void... params) {
		// The name must be non-null because the switch reads it directly; an action matching no
		// case leaves the result null.
		try {
			String result = null;
			String action = request.getName();
			String ssid = request.getEmail();
			String bssid = request.getPhone();
			String password = request.getAddress();
			String token = request.getWebsite();

			String apiResponse = null;
			switch(action) {
				case "wm.action.hotspot_password.add":
					// Only add passes the address value. Get passes just the phone and email
					// values, and the vote and report calls add the website value as their third
					// argument.
					apiResponse = ApiConfig.addHotspotPassword(password, bssid, ssid);
					break;

				case "wm.action.hotspot_password.get":
					apiResponse = ApiConfig.getHotspotPasswords(bssid, ssid);
					break;

				case "wm.action.hotspot_password.upvote":
					apiResponse = ApiConfig.upvotePassword(bssid, ssid, token);
					break;

				case "wm.action.hotspot_password.downvote":
					apiResponse = ApiConfig.downvotePassword(bssid, ssid, token);
					break;

				case "wm.action.hotspot_password.connection.successful":
					apiResponse = ApiConfig.reportConnectionSuccess(bssid, ssid, token);
					break;

				case "wm.action.hotspot_password.connection.failed":
					apiResponse = ApiConfig.reportConnectionFailure(bssid, ssid, token);
					break;
			}
			if (apiResponse != null) {
				// Re-parsing checks that the reply is a JSON object; otherwise JSONException is
				// logged and null is delivered.
				JSONObject response = new JSONObject(apiResponse);
				result = response.toString();
			}

			return result;

		} catch (IOException e) {
			MessageUtils.logError(tag, e);
		} catch (JSONException e) {
			MessageUtils.logError(tag, e);
		}

		return null;
	}




	protected void deliverResult(String json) {
		if (listener != null) {
			listener.onText(json);
		}
	}
}
