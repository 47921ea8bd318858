/*
 * A singleton built when the class loads: INSTANCE and its reporter exist before init runs. init
 * only hands the reporter the application context and the stored user map, so that it can upload.
 */
package cn.com.evsano.statistics;

import android.content.Context;

import cn.com.evsano.common.prefs.PrefsProvider;
import cn.com.evsano.statistics.events.EventReporter;

/**
 * Holds the app's one EventReporter. The reporter keeps its start times (launch, content, event)
 * in fields, so every report must go through getReporter().
 */
public class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    private final EventReporter reporter = new EventReporter();

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called once at start, after Realm is set up. Uploads what earlier runs left stored: launch
     * and exit reports are stored without an upload of their own, and failed uploads are kept.
     */
    public void init(Context context) {
        // Only the application context is passed on, so an activity given to init never reaches
        // the reporter.
        Context appContext = context.getApplicationContext();
        reporter.startUpload(appContext, PrefsProvider.getPrefs().getMessage(appContext));
    }

    /**
     * Always the same reporter object, which is what lets its stored start times carry from one
     * report to the next.
     */
    public EventReporter getReporter() {
        return reporter;
    }
}
