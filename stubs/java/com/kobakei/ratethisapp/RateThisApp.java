// Stand-in for RateThisApp (com.kobakei.ratethisapp): only stopRateDialog, which stores the flag
// that keeps the rate dialog from being shown again.
package com.kobakei.ratethisapp;

import android.content.Context;

public class RateThisApp {

    public static final String PREF_NAME = "RateThisApp";
    public static final String KEY_OPT_OUT = "rta_opt_out";

    public static void stopRateDialog(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_OPT_OUT, true)
                .apply();
    }
}
