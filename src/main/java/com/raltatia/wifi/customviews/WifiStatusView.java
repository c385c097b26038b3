/*
 * Drives a status card made of three overlapping layouts for Wi-Fi off, on and connected, fading
 * one in and the other two out. The constructor looks up every child view from a root layout once,
 * and later calls only update those views. showConnectedLayout also fills the card from a
 * Hotspot2: venue name, access type, time-limit and registration icons, user count, and a password
 * state icon. Because the view references are set only in the constructor, the root passed in must
 * stay the card that is on screen.
 */
package com.raltatia.wifi.customviews;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.utils.AnimationHelper;
import com.raltatia.wifi.utils.MessageUtils;

public class WifiStatusView {
    public static final String TAG = WifiStatusView.class.getSimpleName();

    private RelativeLayout connectedLayout, onLayout, offLayout;
    private TextView statusText, ssidText;

    private CustWifiTypeLayout wifiTypeLayout;
    private ImageView passwordIcon, timeLimitedIcon, registrationIcon, connectedUsersIcon;

    private TextView usersCountText;

    private View.OnClickListener cardClickListener;
    /**
     * Kept for the fade animations, which need a context.
     */
    private Context context;

    public WifiStatusView(Context context, View rootLayout) {
        this.context = context;
        connectedLayout = (RelativeLayout) rootLayout.findViewById(R.id.rlWifiConnected);
        onLayout = (RelativeLayout) rootLayout.findViewById(R.id.rlWifiOn);
        offLayout = (RelativeLayout) rootLayout.findViewById(R.id.rlWifiOff);
        statusText = (TextView) rootLayout.findViewById(R.id.tvConnectionStatus);
        ssidText = (TextView) rootLayout.findViewById(R.id.tvCurrentSsid);
        wifiTypeLayout = (CustWifiTypeLayout) rootLayout.findViewById(R.id.vWifiType);
        passwordIcon = (ImageView) rootLayout.findViewById(R.id.ivPasswordHeaderIcon);
        timeLimitedIcon = (ImageView) rootLayout.findViewById(R.id.ivTimeLimited);
        registrationIcon = (ImageView) rootLayout.findViewById(R.id.ivRegistrationRequired);
        connectedUsersIcon = (ImageView) rootLayout.findViewById(R.id.ivConnectedUsersIcon);
        usersCountText = (TextView) rootLayout.findViewById(R.id.tvNrUsers);
    }

    public void showOffLayout() {
        MessageUtils.logTagged(TAG, "showOffLayout");
        AnimationHelper.fadeIn(offLayout, context);
        AnimationHelper.fadeOut(onLayout, context);
        AnimationHelper.fadeOut(connectedLayout, context);
    }

    public void showOnLayout() {
        MessageUtils.logTagged(TAG, "showOnLayout");
        AnimationHelper.fadeOut(offLayout, context);
        AnimationHelper.fadeIn(onLayout, context);
        AnimationHelper.fadeOut(connectedLayout, context);
    }

    public void showConnectedLayout(Hotspot2 hotspot2) {
        AnimationHelper.fadeOut(offLayout, context);
        AnimationHelper.fadeOut(onLayout, context);
        AnimationHelper.fadeIn(connectedLayout, context);
        // A null hotspot still switches to the connected layout but leaves its contents as set by
        // the last update.
        if (hotspot2 != null) {
            // A null venue name keeps the previous SSID text instead of clearing it.
            if (hotspot2.getVenueName() != null) {
                ssidText.setText(hotspot2.getVenueName());
            }
            setWifiType(hotspot2.getType());
            if (hotspot2.getTimeLimited()) {
                timeLimitedIcon.setVisibility(View.VISIBLE);
            } else {
                timeLimitedIcon.setVisibility(View.GONE);
            }
            if (hotspot2.getRegistration()) {
                registrationIcon.setVisibility(View.VISIBLE);
            } else {
                registrationIcon.setVisibility(View.GONE);
            }
            // Visibility follows the connection count while the text comes from getNrUsers; with
            // no connections both views are hidden and the text is reset to "0".
            if (hotspot2.getNrConnections() > 0) {
                connectedUsersIcon.setVisibility(View.VISIBLE);
                usersCountText.setVisibility(View.VISIBLE);
                usersCountText.setText(hotspot2.getNrUsers());
            } else {
                connectedUsersIcon.setVisibility(View.GONE);
                usersCountText.setVisibility(View.GONE);
                usersCountText.setText("0");
            }
            // Unsecured gives NOT_REQUIRED; secured with passwords known to exist gives
            // REQUIRED_AVAILABLE; secured with no passwords or an unknown (null) answer gives
            // REQUIRED_NOT_AVAILABLE.
            if (hotspot2.isSecure()) {
                if (hotspot2.getHasPasswords() != null) {
                    if (hotspot2.getHasPasswords()) {
                        setPasswordState(WifiStatusView.PasswordRequirement.REQUIRED_AVAILABLE);
                    } else {
                        setPasswordState(WifiStatusView.PasswordRequirement.REQUIRED_NOT_AVAILABLE);
                    }
                } else {
                    setPasswordState(WifiStatusView.PasswordRequirement.REQUIRED_NOT_AVAILABLE);
                }
            } else {
                setPasswordState(WifiStatusView.PasswordRequirement.NOT_REQUIRED);
            }
        }
    }


    public void setStatus(String status) {
        statusText.setText(status);
    }

    public void setSsid(String ssid) {
        ssidText.setText(ssid);
    }

    public void clearSsid() {
        ssidText.setText("");
    }

    public void setSsidColor(int color) {
        ssidText.setTextColor(color);
    }

    /**
     * The listener is attached only to the connected layout, so taps on the on and off layouts are
     * not handled here.
     */
    public void setClickListener(View.OnClickListener listener) {
        cardClickListener = listener;
        connectedLayout.setOnClickListener(cardClickListener);
    }

    /**
     * A null or empty type falls back to "unknown", so the type layout always receives a non-empty
     * value.
     */
    public void setWifiType(String wifiType) {
        if (wifiType != null && wifiType.length() > 0) {
            wifiTypeLayout.setType(wifiType);
        } else {
            wifiTypeLayout.setType("unknown");
        }
    }

    public enum PasswordRequirement {
        REQUIRED_AVAILABLE,
        REQUIRED_NOT_AVAILABLE,
        NOT_REQUIRED
    }

    public void setPasswordState(PasswordRequirement passwordState) {
        // Does nothing when the root had no password icon; otherwise the foreground drawable is
        // cleared so that only the background chosen below is seen.
        if (passwordIcon != null) {
            passwordIcon.setImageDrawable(null);
            switch (passwordState) {
                case REQUIRED_AVAILABLE:
                    passwordIcon.setBackgroundResource(R.drawable.ic_password_required_yes);
                    break;
                case REQUIRED_NOT_AVAILABLE:
                    passwordIcon.setBackgroundResource(R.drawable.ic_password_required_no);
                    break;
                case NOT_REQUIRED:
                    passwordIcon.setBackgroundResource(R.drawable.ic_password_not_required);
                    break;
            }
        }
    }
}
