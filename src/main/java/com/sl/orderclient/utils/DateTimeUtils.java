/*
 * Formats durations and minute counts as text with localized hour, minute and second labels from
 * string resources, and turns a minute offset from now into a formatted date; every method needs
 * context set first.
 */
package com.sl.orderclient.utils;

import android.content.Context;

import com.sl.orderclient.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class DateTimeUtils {

    protected Context context;

    /**
     * With labels h, m and s: 90000 ms formats as "0 h 1 m 30 s", hours are 0 and minutes 1 with a
     * fraction, so the hour part is cut, giving "1 m 30 s"; 120000 ms also drops " 0 s" through
     * the minus 3, giving "2 m"; 45000 ms gives "45 s"; one hour or more returns the full text.
     */
    public String getTimePart(long duration) {
        // Negative durations show as zero seconds.
        if (duration < 0) {
            duration = 0;
        }
        String hourLabel = context.getString(R.string.general_hour);
        String minuteLabel = context.getString(R.string.general_minute);
        String secondLabel = context.getString(R.string.general_second);
        String formatted = DurationFormatUtils.formatDuration(duration, String.format("H '%s' m '%s' s '%s'", hourLabel, minuteLabel, secondLabel));

        float totalMinutes = (duration / 1000F / 60F);
        int hours = (int) (totalMinutes / 60F);
        if (hours > 0) {
            return formatted;
        }
        int minutes = (int) totalMinutes;
        if (minutes > 0) {
            if (totalMinutes - minutes > 0.0f) {
                return formatted.substring(formatted.indexOf(hourLabel) + hourLabel.length() + 1);
            } else {
                return formatted.substring(formatted.indexOf(hourLabel) + hourLabel.length() + 1, formatted.indexOf(secondLabel) - 3);
            }
        }
        return formatted.substring(formatted.indexOf(minuteLabel) + minuteLabel.length() + 1);
    }

    /**
     * @param limitMinutes perc
     */
    public String getTimeStr(Integer limitMinutes) {
        StringBuilder sb = new StringBuilder();
        // 135 gives "2 h 15 m", 60 gives "1 h" and 0 gives an empty string; a null argument fails
        // on unboxing.
        if (limitMinutes >= 60) {
            sb.append((limitMinutes / 60));
            sb.append(" ");
            sb.append(context.getString(R.string.general_hour));
        }
        if ((limitMinutes % 60) > 0) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(limitMinutes % 60);
            sb.append(" ");
            sb.append(context.getString(R.string.general_minute));
        }
        return sb.toString();
    }

    /**
     * @param limitMinutes perc
     */
    public String getDateStr(Integer limitMinutes) {
        Date d = new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(limitMinutes));
        // A new formatter is built on each call, using the default time zone and locale.
        return new SimpleDateFormat(context.getString(R.string.datetimeformat)).format(d);
    }

}
