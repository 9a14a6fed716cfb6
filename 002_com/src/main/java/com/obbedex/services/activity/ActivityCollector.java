/*
 * Keeps one static, process-wide list of BaseActivity instances that callers add and remove, and
 * finishes listed activities whose class matches a given name. Each add and remove is logged with
 * the list's new size.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityCollector {
    public static List<BaseActivity> activities = new ArrayList<>();

    public static void addActivity (final BaseActivity activity){
        Log.d("ActivityCollector", "addActivity: " + activity.getClass().getSimpleName());
        activities.add(activity);
        Log.d("ActivityCollector", "addActivity: size = " + activities.size());
    }

    public static void removeActivity(final BaseActivity activity){
        Log.d("ActivityCollector", "removeActivity: " + activity.getClass().getSimpleName());
        activities.remove(activity);
        Log.d("ActivityCollector", "removeActivity: size " + activities.size());

    }

    public static void finishActivitiesByName(final String name){
        Iterator<BaseActivity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            // Matches the fully qualified name from getName, not the simple name used in the logs.
            // A match that is not yet finishing is only asked to finish and stays listed. It is
            // dropped here only by a later call that finds it finishing, or through
            // removeActivity.
            if(activity.getClass().getName().equals(name)) {
                if (activity.isFinishing()) {
                    iterator.remove();
                }
                else {
                    activity.finish();
                }
            }
        }
    }
}
