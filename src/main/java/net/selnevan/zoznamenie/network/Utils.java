/*
 * Formats presence and time text for user views. setSeenText takes a last-seen stamp in seconds
 * and an optional last-interaction time in milliseconds. It passes them through getSeenString to
 * getAgoString to produce "online" or a relative "ago" string, then colours and weights the
 * TextView. Other helpers format millisecond dates in the device time zone, resolve relative
 * avatar paths against WEB_URL and colour names by gender code.
 */
package net.selnevan.zoznamenie.network;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.SelnevanApplication;

abstract public class Utils {

    public static void setSeenText(TextView seenTextView, Long ts, Context context, Long lastInteractionTime) {
        String seenText = getSeenString(ts, context, lastInteractionTime);
        seenTextView.setText(seenText);
        // This literal must match the "online" text that getSeenString returns and passes into
        // getAgoString.
        if (seenText.equals("online")) {
            seenTextView.setTextColor(context.getResources().getColor(R.color.colorOnline));
        } else {
            seenTextView.setTextColor(context.getResources().getColor(R.color.colorGrayDarkest));
        }

        // A lastInteractionTime of -1 marks the user as active right now and shows the text in
        // bold.
        if (Long.valueOf(-1L).equals(lastInteractionTime)) {
            seenTextView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            seenTextView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * timeStamp is in epoch seconds. The result falls into buckets: under the threshold gives the
     * status text, then minutes under one hour, hours under one day, days under 14 days, and
     * otherwise the week string. For example, 7200 s ago with a threshold of 900 gives 2 hours.
     */
    static public String getAgoString(Long timeStamp, Long thresholdBeforeIsOnline, Context context, String onlineStatusText) {
        Long currTimeSeconds = System.currentTimeMillis() / 1000;
        Long timeSinceLastSeen = currTimeSeconds - timeStamp;

        if (timeSinceLastSeen < thresholdBeforeIsOnline) {
            return onlineStatusText;
        }

        if (timeSinceLastSeen < 3600) {
            // Integer division truncates, so 899 s gives 14 minutes and anything under 60 s gives
            // 0.
            Long timeSinceLastSeenInMin = timeSinceLastSeen / 60;
            return context.getResources().getString(R.string.ago_minutes, timeSinceLastSeenInMin);
        }
        if (timeSinceLastSeen < 3600 * 24) {
            Long timeSinceLastSeenInHoures = timeSinceLastSeen / 3600;
            return (context.getResources().getString(R.string.ago_hours, timeSinceLastSeenInHoures));
        }
        if (timeSinceLastSeen < 3600 * 24 * 14) {
            Long timeSinceLastSeenInDays = timeSinceLastSeen / (3600 * 24);
            return (context.getResources().getString(R.string.ago_days, timeSinceLastSeenInDays));
        }
        return (context.getResources().getString(R.string.ago_week));
    }

    static private String getSeenString(Long ts, Context context, Long lastInteractTime) {

        // A missing stamp gives an empty string, which setSeenText shows in gray.
        if (ts == null) {
            return "";
        }
        if (Long.valueOf(-1L).equals(lastInteractTime)) {
            return "online";
        }

        Long timeStamp = ts;
        if (lastInteractTime != null) {
            // The interaction time is converted from ms to seconds and the later of the two is
            // kept. For example, ts 1000 with 1,500,000 ms uses 1500.
            timeStamp = lastInteractTime / 1000; // last interaction time is in ms, entry stamp in seconds
            timeStamp = Math.max(ts, timeStamp);
        }
        Long onlineWindow = 900L; // 15 min
        if (lastInteractTime != null) {
            // Once an interaction time is known, the 15-minute window is dropped. Only the -1
            // sentinel, or a stamp at or after the current second, then yields "online".
            onlineWindow = 0L;
        }
        return getAgoString(timeStamp, onlineWindow, context, "online");

    }

    static public String getDateCurrentTimeZone(long timestamp) {

        TimeZone tz = Calendar.getInstance().getTimeZone();
        // Unlike the helpers above, this timestamp is in milliseconds, as Date and isToday expect.
        // Dates from today show only the time.
        SimpleDateFormat sdf = new SimpleDateFormat(DateUtils.isToday(timestamp) ? "HH:mm" : "dd.MM.yyyy HH:mm");
        sdf.setTimeZone(tz);
        return sdf.format(new Date(timestamp));
    }

    static public String getAvatarUrl(String icon) {
        String url = icon;
        // Absolute http or https URLs pass through unchanged. A relative path such as "img/a.png"
        // becomes WEB_URL followed by that path.
        if (!url.startsWith("http://") && ! url.startsWith("https://") ) {
            url = SelnevanApplication.WEB_URL + url;
        }
        return url;

    }

    static public void setGenderColor(Long gender, TextView nameTextView, Context context) {
        // Only codes 1 and 2 set a colour; any other code leaves the current text colour.
        if (gender == 1) { nameTextView.setTextColor(context.getResources().getColor(R.color.colorGender1));}
        if (gender == 2) { nameTextView.setTextColor(context.getResources().getColor(R.color.colorGender2));}

    }

}
