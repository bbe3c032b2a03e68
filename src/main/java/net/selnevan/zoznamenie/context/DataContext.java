/*
 * Reads and writes the app's stored values by fixed keys in one private shared preferences file.
 * Strings go through getString/setString, numbers through getLong/setLong, and the login flag
 * through its own pair. For each of these, storing null removes the key, so the matching getter
 * returns its default again. Long getters tell an absent key from a stored value by checking
 * contains first. Writes use apply(), which updates the in-memory values at once and saves to disk
 * in the background.
 */
package net.selnevan.zoznamenie.context;

import android.content.Context;
import android.content.SharedPreferences;

import net.selnevan.zoznamenie.SelnevanApplication;

/**
 * The app's stored state, kept in the shared preferences named SelnevanApplication.PREFERENCES_NAME.
 * Getters of objects return null when nothing is stored; dates and check times return 0.
 */
public class DataContext {

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app. Android returns the same cached instance for
        // the same name, so calling this on every access is cheap.
        return context.getSharedPreferences(SelnevanApplication.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static void setString(Context context, String key, String value) {
        // putString with null removes the key, so setUsername(context, null) and similar calls
        // clear the value.
        prefs(context).edit().putString(key, value).apply();
    }

    private static Long getLong(Context context, String key, Long defaultValue) {
        SharedPreferences p = prefs(context);
        // contains is checked first because getLong needs a primitive fallback; the 0L passed
        // there is never returned for a missing key. Example: with nothing stored, getSex0 gives
        // null while getInstallDate gives 0.
        return p.contains(key) ? Long.valueOf(p.getLong(key, 0L)) : defaultValue;
    }

    private static void setLong(Context context, String key, Long value) {
        // Removing the key instead of storing a number keeps null distinguishable, so the getter
        // returns its default rather than a stale number.
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putLong(key, value).apply();
        }
    }

    public static String getUserId(Context context) {
        return getString(context, "user_id");
    }

    public static void setUserId(Context context, String userId) {
        setString(context, "user_id", userId);
    }

    public static String getUsername(Context context) {
        return getString(context, "username");
    }

    public static void setUsername(Context context, String username) {
        setString(context, "username", username);
    }

    public static String getPassword(Context context) {
        return getString(context, "password");
    }

    public static void setPassword(Context context, String password) {
        setString(context, "password", password);
    }

    public static Long getSex0(Context context) {
        return getLong(context, "sex0", null);
    }

    public static void setSex0(Context context, Long sex0) {
        setLong(context, "sex0", sex0);
    }

    public static void setSex0(Context context, Integer sex0) {
        // Converted to long and written to the same key, so getSex0 reads it back whichever
        // overload wrote it.
        setLong(context, "sex0", sex0 == null ? null : sex0.longValue());
    }

    public static Long getSex1(Context context) {
        return getLong(context, "sex1", null);
    }

    public static void setSex1(Context context, Long sex1) {
        setLong(context, "sex1", sex1);
    }

    public static void setSex1(Context context, Integer sex1) {
        setLong(context, "sex1", sex1 == null ? null : sex1.longValue());
    }

    /** Boolean.TRUE or Boolean.FALSE as stored, null when never set. */
    public static Boolean getLoggedIn(Context context) {
        SharedPreferences p = prefs(context);
        return p.contains("logged_in") ? Boolean.valueOf(p.getBoolean("logged_in", false)) : null;
    }

    public static void setLoggedIn(Context context, Boolean loggedIn) {
        if (loggedIn == null) {
            // Passing null clears the flag back to the not-set state.
            prefs(context).edit().remove("logged_in").apply();
        } else {
            prefs(context).edit().putBoolean("logged_in", loggedIn).apply();
        }
    }

    public static String getSms_code(Context context) {
        return getString(context, "sms_code");
    }

    public static void setSms_code(Context context, String smsCode) {
        setString(context, "sms_code", smsCode);
    }

    /** Epoch seconds of the last notification check, 0 when none. */
    public static Long getLastNotificationCheck(Context context) {
        return getLong(context, "last_notification_check", 0L);
    }

    public static void setLastNotificationCheck(Context context, Long time) {
        setLong(context, "last_notification_check", time);
    }

    public static Long getLastIncomingEventDateNotified(Context context) {
        // Handled like the notification check time: 0 until a date is set, and setting null brings
        // back 0.
        return getLong(context, "last_incoming_event_date_notified", 0L);
    }

    public static void setLastIncomingEventDateNotified(Context context, Long date) {
        setLong(context, "last_incoming_event_date_notified", date);
    }

    public static Long getLastUnreadChatDateNotified(Context context) {
        return getLong(context, "last_unread_chat_date_notified", 0L);
    }

    public static void setLastUnreadChatDateNotified(Context context, Long date) {
        setLong(context, "last_unread_chat_date_notified", date);
    }

    public static Long getInstallDate(Context context) {
        return getLong(context, "install_date", 0L);
    }

    public static void setInstallDate(Context context, Long date) {
        setLong(context, "install_date", date);
    }

    public static Long getRatingDate(Context context) {
        return getLong(context, "rating_date", 0L);
    }

    public static void setRatingDate(Context context, Long date) {
        setLong(context, "rating_date", date);
    }

    public static Long getQuickSearchArea(Context context) {
        return getLong(context, "quick_search_area", null);
    }

    public static void setQuickSearchArea(Context context, Long area) {
        // Null clears the saved choice, so getQuickSearchArea returns null again.
        setLong(context, "quick_search_area", area);
    }

    public static Long getQuickSearchGoal(Context context) {
        return getLong(context, "quick_search_goal", null);
    }

    public static void setQuickSearchGoal(Context context, Long goal) {
        setLong(context, "quick_search_goal", goal);
    }

    public static Long getQuickSearchAgeMin(Context context) {
        // Min and max are stored under separate keys, and nothing here keeps min at or below max.
        return getLong(context, "quick_search_age_min", null);
    }

    public static void setQuickSearchAgeMin(Context context, Long age) {
        setLong(context, "quick_search_age_min", age);
    }

    public static Long getQuickSearchAgeMax(Context context) {
        return getLong(context, "quick_search_age_max", null);
    }

    public static void setQuickSearchAgeMax(Context context, Long age) {
        setLong(context, "quick_search_age_max", age);
    }
}
