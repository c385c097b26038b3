/*
 * Provides three raw Comparators for sorting Hotspot2 scan results: by venue name, by computed
 * distance, and by favourited date with the newest first. Each one casts its arguments in compare
 * and hands them to a helper whose body runs inside a try block. Any exception raised there, such
 * as from a null hotspot or an unparseable date, is logged under tag and the pair compares as
 * equal (0). A ClassCastException from the casts happens before that try block and is not caught.
 */
package com.raltatia.wifi.comparators;

import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.utils.MessageUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ScanComparators {
    public static final String tag = ScanComparators.class.getSimpleName();

    public static Comparator byName = new Comparator() {
        @Override
        public int compare(Object c1, Object c2) {
            return compareName((Hotspot2) c1, (Hotspot2) c2);
        }

        public int compareName(Hotspot2 h1, Hotspot2 h2) {
            int res = 0;

            try {
                // Case-sensitive ordering; hotspots with a null venue name sort last.
                String n1 = h1.getVenueName();
                String n2 = h2.getVenueName();
                if (n1 == null || n2 == null) {
                    // Only reached when at least one name is null. A null first name against
                    // "Cafe" gives 1 - 0 = 1, so the null one sorts after; two nulls give 1 - 1 =
                    // 0.
                    res = (n1 == null ? 1 : 0) - (n2 == null ? 1 : 0);
                } else {
                    res = n1.compareTo(n2);
                }
            } catch (Exception e) {
                MessageUtils.logError(tag, e);
            }

            return res;
        }
    };

    public static Comparator byLevel = new Comparator() {
        @Override
        public int compare(Object c1, Object c2) {
            return compareLevel((Hotspot2) c1, (Hotspot2) c2);
        }

        public int compareLevel(Hotspot2 h1, Hotspot2 h2) {
            int res = 0;

            try {
                int levelD1 = h1.computeDistance();
                int levelD2 = h2.computeDistance();
                if (levelD1 != levelD2) {
                    // The smaller computed distance sorts first, e.g. 3 against 7 gives -1.
                    res = (levelD1 < levelD2) ? -1 : 1;
                }
            } catch (Exception e) {
                MessageUtils.logError(tag, e);
            }

            return res;
        }
    };

    public static Comparator byDate = new Comparator() {
        @Override
        public int compare(Object c1, Object c2) {
            return compareDate((Hotspot2) c1, (Hotspot2) c2);
        }

        public int compareDate(Hotspot2 h1, Hotspot2 h2) {
            int res = 0;

            try {
                String date1 = h1.getFavouritedDate();
                String date2 = h2.getFavouritedDate();
                // The trailing 'Z' is a quoted literal, so the offset is not read and the text is
                // parsed in this formatter's default time zone. A new formatter is built on every
                // comparison.
                DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                // A null or malformed date string throws here, and the pair falls back to 0.
                Date p1 = simpleDateFormat.parse(date1);
                Date p2 = simpleDateFormat.parse(date2);
                // Newest first.
                res = p2.compareTo(p1);
            } catch (Exception e) {
                MessageUtils.logError(tag, e);
            }

            return res;
        }
    };
}
