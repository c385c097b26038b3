package com.raltatia.wifi;

import com.raltatia.wifi.data.Comment;
import com.raltatia.wifi.datareception.WifiSimple;

import java.util.ArrayList;

/**
 * Receives the comments loaded for a hotspot (WifiDetail).
 */
public interface VoidCommentsReceiver {
    void receiveCommentsForWifi(WifiSimple from, ArrayList<Comment> comments, int nrOfUsernames,
                                boolean hasMoreComments);
}
