package com.parse;

/** Reaches Parse's package-private reset, so each test's MyApplication can initialise Parse again. */
public class ParseTestHelper {

    public static void destroy() {
        Parse.destroy();
    }

    /** Failed requests are retried after this delay, doubling each time. */
    public static void setRetryDelay(long millis) {
        ParseRequest.setDefaultInitialRetryDelay(millis);
    }
}
