/*
 * Translates TelephonyManager network and phone type codes, and ServiceState states, into display
 * names and coarse generation or radio-family enums. Every method is a plain switch on an int with
 * no shared state. Codes without a case fall to a default: UNKNOWN for the enum mappings and the
 * number's decimal text for the name mappings. The generation mappings group some codes
 * differently, so callers must pick the one whose grouping they want.
 */
package com.raltatia.datacollection.storage;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

@SuppressWarnings("MagicNumber")
public class NetworkTypes {
    /**
     * Radio family returned by getRadioTechnology.
     */
    public enum RadioGeneration {
        UNKNOWN,
        EVDO,
        GSM,
        CDMA,
        WCDMA,
        LTE,
    }

    /**
     * Scale returned by getNetworkGeneration, which puts the enhanced 2G and 3G codes into the
     * plus variants.
     */
    public enum NetworkGeneration2 {
        UNKNOWN,
        TWO_G,
        TWO_G_P, // 2G+
        THREE_G,
        THREE_G_P, // 3G+
        FOUR_G
    }

    /**
     * Returned by getDetailedNetworkType and getServiceState. The first three values come only
     * from getServiceState's state check, and IWLAN only from the IWLAN type code.
     */
    public enum NetworkGeneration {
        OUT_OF_SERVICE, // E.g. ServiceState.STATE_OUT_OF_SERVICE
        EMERGENCY_CALLS_ONLY, // E.g. ServiceState.STATE_EMERGENCY_ONLY
        CELL_RADIO_OFF, // E.g. ServiceState.STATE_POWER_OFF
        UNKNOWN,
        TWO_G,
        THREE_G,
        FOUR_G,
        THREE_POINT5_G,
        IWLAN
    }

    public enum ServiceClass {
        OUT_OF_SERVICE,
        TWO_G,
        THREE_G,
        FOUR_G
    }

    public enum RadioType {
        WCDMA,
        CDMA,
        GSM,
        UNKNOWN,
        LTE,
    }

    /**
     * NETWORK_TYPE_UNKNOWN gives the word unknown. A code without a case comes back as its decimal
     * digits, so the result is never null.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static String getNetworkTypeName(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO B";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDEN";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TD SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            default:
                return String.valueOf(type);
        }
    }

    /**
     * GPRS, CDMA, 1xRTT and iDEN are TWO_G, and EDGE alone is TWO_G_P. EVDO 0, EVDO A and UMTS are
     * THREE_G. HSDPA, HSUPA, HSPA, HSPAP, EVDO B and eHRPD are THREE_G_P, and LTE is FOUR_G. GSM,
     * TD-SCDMA and IWLAN have no case here and give UNKNOWN.
     */
    public static NetworkGeneration2 getNetworkGeneration(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NetworkGeneration2.UNKNOWN;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NetworkGeneration2.TWO_G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NetworkGeneration2.TWO_G_P;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkGeneration2.TWO_G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkGeneration2.THREE_G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NetworkGeneration2.THREE_G;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkGeneration2.TWO_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkGeneration2.THREE_G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return NetworkGeneration2.THREE_G_P;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return NetworkGeneration2.THREE_G_P;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NetworkGeneration2.THREE_G_P;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkGeneration2.TWO_G;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return NetworkGeneration2.THREE_G_P;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkGeneration2.FOUR_G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkGeneration2.THREE_G_P;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkGeneration2.THREE_G_P;
            default:
                return NetworkGeneration2.UNKNOWN;
        }
    }

    /**
     * Unlike getNetworkGeneration, EDGE stays TWO_G, and HSDPA, HSUPA, HSPA, EVDO B and eHRPD are
     * plain THREE_G. HSPAP alone is THREE_POINT5_G, and IWLAN has its own value. GSM and TD-SCDMA
     * still give UNKNOWN.
     */
    public static NetworkGeneration getDetailedNetworkType(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NetworkGeneration.UNKNOWN; // can't give us info so treat as unknown
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NetworkGeneration.TWO_G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NetworkGeneration.TWO_G;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkGeneration.TWO_G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkGeneration.TWO_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkGeneration.TWO_G;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkGeneration.FOUR_G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkGeneration.THREE_POINT5_G;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkGeneration.IWLAN;
            default:
                return NetworkGeneration.UNKNOWN;
        }
    }

    /**
     * The service state wins over the type. An LTE type with STATE_OUT_OF_SERVICE gives
     * OUT_OF_SERVICE, while STATE_IN_SERVICE with the same type falls through to
     * getDetailedNetworkType and gives FOUR_G.
     */
    public static NetworkGeneration getServiceState(int type, int state) {
        switch (state) {
            case ServiceState.STATE_OUT_OF_SERVICE:
                return NetworkGeneration.OUT_OF_SERVICE;
            case ServiceState.STATE_EMERGENCY_ONLY:
                return NetworkGeneration.EMERGENCY_CALLS_ONLY;
            case ServiceState.STATE_POWER_OFF:
                return NetworkGeneration.CELL_RADIO_OFF;
            default:
                return getDetailedNetworkType(type);
        }
    }

    /**
     * GPRS, EDGE, iDEN, 1xRTT and eHRPD are all reported as GSM. UMTS and the HSPA family are
     * WCDMA, EVDO 0, A and B are EVDO, CDMA is CDMA and LTE is LTE. GSM, TD-SCDMA and IWLAN codes
     * give UNKNOWN.
     */
    public static RadioGeneration getRadioTechnology(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return RadioGeneration.UNKNOWN;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return RadioGeneration.GSM;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return RadioGeneration.GSM;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return RadioGeneration.WCDMA;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return RadioGeneration.CDMA;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return RadioGeneration.EVDO;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return RadioGeneration.EVDO;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return RadioGeneration.GSM;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return RadioGeneration.WCDMA;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return RadioGeneration.WCDMA;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return RadioGeneration.WCDMA;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return RadioGeneration.GSM;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return RadioGeneration.EVDO;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return RadioGeneration.LTE;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return RadioGeneration.GSM;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return RadioGeneration.WCDMA;
            default:
                return RadioGeneration.UNKNOWN;
        }
    }

    /**
     * Names the GSM, CDMA, SIP and none phone types; any other value is returned as its decimal
     * text.
     */
    public static String getPhoneTypeName(int type) {
        switch (type) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            case TelephonyManager.PHONE_TYPE_NONE:
                return "None";
            default:
                return String.valueOf(type);
        }
    }
}
