/*
 * Reads SIM values from TelephonyManager on each call, with no caching.
 */
package com.ak.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ak.common.AppContext;

/**
 * SIM card values. Values that cannot be read come back as "".
 */
public final class CarrierUtil {

    private CarrierUtil() {
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImsi() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * MCC+MNC of the SIM.
     */
    public static String getCarrier() {
        try {
            String op = telephony().getSimOperator();
            return op == null ? "" : op;
        } catch (Throwable e) {
            return "";
        }
    }
}
