package com.raltatia.wifi.models;

import com.raltatia.wifi.R;

/**
 * A country shown in the country and leaderboard lists: its name, ISO code and flag drawable
 * (0 when it has none).
 */
public class CountryItem {
    private String name;
    private String code;
    private int icon;

    public CountryItem(String name, String code, int icon) {
        this.name = name;
        this.code = code;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * The flag drawable as a resource URL for the image loader, or null without a flag.
     */
    public String getFlagUrl() {
        return icon == 0 ? null : "android.resource://" + R.class.getPackage().getName() + "/" + icon;
    }

    @Override
    public String toString() {
        return name;
    }
}
