package com.raltatia.wifi.models;

import com.raltatia.wifi.R;

/**
 * One leaderboard row: the user's name, points, rank, picture and country flag. highlighted marks
 * the signed-in user's own row.
 */
public class LeaderboardItem {
    public String name;
    public int classificationsCount;
    public int rank;
    public boolean highlighted;
    public String pictureUrl;
    public String flagUrl;

    public LeaderboardItem(String name, int points, int rank, boolean isMe, String pictureUrl, int flagResId) {
        this.name = name;
        this.classificationsCount = points;
        this.rank = rank;
        this.highlighted = isMe;
        this.pictureUrl = pictureUrl;
        // The flag drawable as a resource URL for the image loader; none without a flag.
        this.flagUrl = flagResId == 0 ? null : "android.resource://" + R.class.getPackage().getName() + "/" + flagResId;
    }
}
