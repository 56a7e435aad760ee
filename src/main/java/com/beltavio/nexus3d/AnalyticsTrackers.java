/*
 * Lazily builds and caches one analytics tracker per target behind a process-wide singleton.
 * getInstance creates the single instance on its first call and stores the application context
 * rather than the passed one; later calls ignore their context argument. getTracker builds a
 * tracker from the app_tracker XML configuration the first time a target is requested and returns
 * the cached tracker afterwards. Both methods are synchronized, so concurrent first calls cannot
 * create two instances or two trackers for one target.
 */
package com.beltavio.nexus3d;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers
{
    public enum Target
    {
        APP
    }
    
    private static AnalyticsTrackers instance;
    
    private final Context appContext;
    private final Map<Target, Tracker> trackers;
    
    private AnalyticsTrackers(Context context)
    {
        trackers = new HashMap<>();
        
        appContext = context.getApplicationContext();
    }

    public static synchronized AnalyticsTrackers getInstance(Context context)
    {
        if (AnalyticsTrackers.instance ==null)
        	AnalyticsTrackers.instance=new AnalyticsTrackers(context);

        return AnalyticsTrackers.instance;
    }
    
    public synchronized Tracker getTracker(Target target)
    {
        if (!trackers.containsKey(target))
        {
            Tracker tracker;
            
            switch (target)
            {
                case APP:
                    tracker=GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
                    break;
                
                default:
                    // Reached only if a Target constant has no matching case; nothing is cached
                    // for that target then.
                    throw new IllegalArgumentException("Unhandled analytics target "+target);
            }
            
            trackers.put(target, tracker);
        }
        
        return trackers.get(target);
    }
}
