/*
 * Raw Comparator implementations that order Hotspot2 results for display, each casting both
 * arguments to Hotspot2, so any other element type throws ClassCastException. Every class reads
 * one value per hotspot, from the hotspot itself or from its usage stats, and compares with
 * relational tests rather than subtraction, so no result can overflow. Every class except ByLabel
 * puts the larger value first; ByLabel sorts SSIDs in ascending String order.
 */
package com.raltatia.wifi.comparators;

import com.raltatia.wifi.data.Hotspot2;

import java.util.Comparator;

public class ResultOrderComparators {
    public static class ByRank implements Comparator {
        @Override
        public int compare(Object c1, Object c2) {
            return compareRank((Hotspot2) c1, (Hotspot2) c2);
        }

        /**
         * A higher level sorts first. For levels -50 and -70, lev2 < lev1 gives -1, so the -50
         * hotspot comes before the -70 one. Equal levels give 0 and keep their relative order
         * under a stable sort such as Collections.sort.
         */
        public int compareRank(Hotspot2 h1, Hotspot2 h2) {
            int res = 0;

            int lev1 = h1.getLevel();
            int lev2 = h2.getLevel();
            if (lev2 < lev1) {
                res = -1;
            } else if (lev2 > lev1) {
                res = 1;
            } else {
                res = 0;
            }

            return res;
        }
    }

    public static class ByLabel implements Comparator {
        @Override
        public int compare(Object c1, Object c2) {
            return compareLabel((Hotspot2) c1, (Hotspot2) c2);
        }

        public int compareLabel(Hotspot2 h1, Hotspot2 h2) {
            int res;

            String l1 = h1.getSsid();
            String l2 = h2.getSsid();
            // Both SSIDs must be non-null: a null first SSID throws from equals, and a null second
            // one throws from compareTo. The order is String.compareTo's, so it is case-sensitive
            // and upper-case letters sort before lower-case ones.
            if (l1.equals(l2)) {
                res = 0;
            } else {
                res = l1.compareTo(l2);
            }

            return res;
        }
    }

    public static class ByLastSeenTime implements Comparator {
        @Override
        public int compare(Object c1, Object c2) {
            return compareLastSeenTime((Hotspot2) c1, (Hotspot2) c2);
        }

        public int compareLastSeenTime(Hotspot2 h1, Hotspot2 h2) {
            int res;

            long time1 = h1.getUsageStats().getLastSeenTime();
            long time2 = h2.getUsageStats().getLastSeenTime();

            if (time1 == time2) {
                res = 0;
            } else {
                // The later last-seen time comes first: time1 < time2 returns 1, which moves h1
                // after the more recent h2.
                res = (time1 < time2) ? 1 : -1;
            }

            return res;
        }
    }

    public static class ByFirstSeen implements Comparator {
        @Override
        public int compare(Object c1, Object c2) {
            return compareFirstSeen((Hotspot2) c1, (Hotspot2) c2);
        }

        public int compareFirstSeen(Hotspot2 h1, Hotspot2 h2) {
            int res;

            // getUsageStats() is dereferenced directly, so each hotspot needs non-null usage
            // stats. The most recently first-seen hotspot sorts first.
            long time1 = h1.getUsageStats().getFirstSeenTime();
            long time2 = h2.getUsageStats().getFirstSeenTime();

            if (time1 == time2) {
                res = 0;
            } else {
                res = (time1 < time2) ? 1 : -1;
            }

            return res;
        }
    }

    public static class ByLastSeen implements Comparator {
        @Override
        public int compare(Object c1, Object c2) {
            return compareLastSeen((Hotspot2) c1, (Hotspot2) c2);
        }

        /**
         * Produces the same order as ByLastSeenTime, with the newest last-seen time first.
         */
        public int compareLastSeen(Hotspot2 h1, Hotspot2 h2) {
            int res;

            long time1 = h1.getUsageStats().getLastSeenTime();
            long time2 = h2.getUsageStats().getLastSeenTime();

            if (time1 == time2) {
                res = 0;
            } else {
                res = (time1 < time2) ? 1 : -1;
            }

            return res;
        }
    }

    public static class ByCount implements Comparator {
        @Override
        public int compare(Object c1, Object c2) {
            return compareCount((Hotspot2) c1, (Hotspot2) c2);
        }

        public int compareCount(Hotspot2 h1, Hotspot2 h2) {
            int res;

            // Orders by computeDistance with the larger value first, e.g. 12 before 5, which is
            // the reverse of ScanComparators.byLevel.
            long count1 = h1.computeDistance();
            long count2 = h2.computeDistance();

            if (count1 == count2) {
                res = 0;
            } else {
                res = (count1 < count2) ? 1 : -1;
            }

            return res;
        }
    }

    public static class ByDataUsed implements Comparator {
        @Override
        public int compare(Object c1, Object c2) {
            return compareDataUsed((Hotspot2) c1, (Hotspot2) c2);
        }

        public int compareDataUsed(Hotspot2 h1, Hotspot2 h2) {
            int res;

            // A larger total byte count sorts first, and equal totals compare as 0.
            long count1 = h1.getUsageStats().getTotalBytes();
            long count2 = h2.getUsageStats().getTotalBytes();

            if (count1 == count2) {
                res = 0;
            } else {
                res = (count1 < count2) ? 1 : -1;
            }

            return res;
        }
    }
}
