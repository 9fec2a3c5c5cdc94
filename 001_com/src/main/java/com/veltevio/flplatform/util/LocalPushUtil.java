/*
 * setAlarm schedules a one-shot RTC_WAKEUP alarm and adds the id to a string set in shared
 * preferences. removeAllAlarm cancels every stored id and then clears the set. Both methods
 * rebuild the PendingIntent through pendingIntent, so each id maps to a single alarm.
 */
package com.veltevio.flplatform.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Local push: an alarm per message id that LocalPushReceiver turns into a notification. The ids
 * are kept so that removeAllAlarm can cancel them.
 */
public class LocalPushUtil {
    static final String EXTRA_CONTENT = "msgContent";
    static final String EXTRA_ID = "msgId";
    private static final String PREFS_NAME = "local_push";
    private static final String PREF_IDS = "ids";

    /**
     * @param interval seconds from now until the notification shows
     */
    public static void setAlarm(Context context, String timeZoneStr, String msgContent, int interval, int msgId) {
        LogUtil.log("setAlarm timeZone=" + timeZoneStr + " id=" + msgId);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 1000L makes the product a long; an interval of 3,000,000 seconds times int 1000 would
        // overflow int.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 1000L,
                pendingIntent(context, msgId, msgContent));
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back.
        Set<String> ids = new HashSet<String>(prefs.getStringSet(PREF_IDS, new HashSet<String>()));
        ids.add(String.valueOf(msgId));
        prefs.edit().putStringSet(PREF_IDS, ids).apply();
    }

    public static void removeAllAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (String id : prefs.getStringSet(PREF_IDS, new HashSet<String>())) {
            // Cancelling matches on request code and intent, not on extras, so a null content
            // still finds the alarm.
            am.cancel(pendingIntent(context, Integer.parseInt(id), null));
        }
        prefs.edit().remove(PREF_IDS).apply();
    }

    private static PendingIntent pendingIntent(Context context, int msgId, String msgContent) {
        Intent intent = new Intent(context, LocalPushReceiver.class);
        intent.putExtra(EXTRA_ID, msgId);
        intent.putExtra(EXTRA_CONTENT, msgContent);
        // Using msgId as the request code gives each id its own PendingIntent. With
        // FLAG_UPDATE_CURRENT, setting an id again swaps the extras and replaces that id's earlier
        // alarm.
        return PendingIntent.getBroadcast(context, msgId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
