/*
 * Stand-in for Splunk MINT's Mint (a crash-reporting service, not served and not reachable here):
 * keeps the session, the callback, the extra data and breadcrumbs; each report (events, handled
 * exceptions, the log the app sends) is written to the device log and kept in memory instead of
 * being sent, and the callback is told it was saved. An uncaught crash reaches the callback's
 * lastBreath.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Mint {
    private static final String TAG = "Mint";
    private static final int MAX_BREADCRUMBS = 20;

    private static String apiKey;
    private static boolean loggingEnabled;
    private static String loggingFilter;
    private static String userIdentifier;
    private static MintCallback callback;
    private static boolean crashHandlerInstalled;
    private static final Map<String, String> extraData = new LinkedHashMap<String, String>();
    private static final List<String> breadcrumbs = new ArrayList<String>();
    private static final List<String> reports = new ArrayList<String>();

    private Mint() {
    }

    public static synchronized void initAndStartSession(Context context, String key) {
        apiKey = key;
        if (!crashHandlerInstalled) {
            crashHandlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    MintCallback current = callback;
                    if (current != null) {
                        current.lastBreath(error instanceof Exception ? (Exception) error : new Exception(error));
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, error);
                    }
                }
            });
        }
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static synchronized void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }

    /** The log filter the reports would carry, e.g. "*" for every tag. */
    public static synchronized void setLogging(String filter) {
        loggingFilter = filter;
    }

    public static synchronized void setMintCallback(MintCallback mintCallback) {
        callback = mintCallback;
    }

    public static synchronized void setUserIdentifier(String id) {
        userIdentifier = id;
    }

    public static synchronized void addExtraData(String key, String value) {
        extraData.put(key, value);
    }

    /** Only the latest MAX_BREADCRUMBS are kept. */
    public static synchronized void leaveBreadcrumb(String crumb) {
        breadcrumbs.add(crumb);
        if (breadcrumbs.size() > MAX_BREADCRUMBS) {
            breadcrumbs.remove(0);
        }
    }

    public static void logEvent(String event) {
        keep("event: " + event);
    }

    public static void logException(Exception exception) {
        keep("exception: " + exception);
    }

    public static void logExceptionMessage(String key, String value, Exception exception) {
        keep(String.format("exception: %s=%s %s", key, value, exception));
    }

    public static void logExceptionMap(Map<String, String> data, Exception exception) {
        keep(String.format("exception: %s %s", data, exception));
    }

    /** The reports kept so far, oldest first. */
    public static synchronized List<String> getReports() {
        return Collections.unmodifiableList(new ArrayList<String>(reports));
    }

    private static void keep(String what) {
        String report;
        MintCallback current;
        synchronized (Mint.class) {
            report = String.format("%s user=%s extra=%s breadcrumbs=%s logging=%s",
                    what, userIdentifier, extraData, breadcrumbs, loggingEnabled ? loggingFilter : "off");
            reports.add(report);
            current = callback;
        }
        Log.i(TAG, (apiKey != null ? "" : "(no session) ") + report);
        if (current != null) {
            current.dataSaverResponse(new DataSaverResponse(report));
        }
    }
}
