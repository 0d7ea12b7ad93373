package com.parse;

import android.content.Context;

/**
 * Stand-in for Parse's crash reporting, which no served Parse SDK holds any more. It reports
 * nothing: enable() only lets the app start as it calls it.
 */
public class ParseCrashReporting {

    public static void enable(Context context) {
    }
}
