/*
 * Turns a timestamp into a short relative label: just now, minutes, hours, yesterday with a time,
 * or a formatted date. formatIsoRelative and formatMillisRelative share one static formatter list,
 * rebuilt when the system language code changes, and take the first non-null answer from it. Each
 * Range answers only below its upper bound, so the list order supplies the lower bounds.
 * formatRemainingTime separately renders the time left until a future moment.
 */
package com.naver.plug.cafe.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.request.RequestHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 경과 시간에 따라 상대적인 날짜 문자열을 만든다.
 */
public class RelativeDateFormatter {

    /**
     * formatTimestampRelative formats into this single shared pattern and formatIsoRelative parses
     * back out of it, so timestamps lose their milliseconds on the way.
     */
    @SuppressLint("ConstantLocale")
    private final static SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());
    /**
     * This is the language the cached formatters were built for; their labels come from localized
     * strings.
     */
    private static String languageCode;
    private static List<RelativeFormatter> formatters;

    public static String formatTimestampRelative(long time) {
        Date date = new Date(time);
        String iso = ISO_FORMAT.format(date);
        return formatIsoRelative(iso);
    }

    public static String formatRemainingTime(@NonNull Context context, Long millis) {
        if (millis == null) return null;
        long remains = millis - System.currentTimeMillis();
        // A null deadline, or one now or in the past, returns null.
        if (remains <= 0) return null;

        long MILLISECONDS_PER_HOUR = 1000 * 60 * 60;
        long MILLISECONDS_PER_DAY = MILLISECONDS_PER_HOUR * 24;
        // Integer division gives whole days, so 50 hours gives 2 days and 30 hours gives 1 day.
        long remainingDays = remains / MILLISECONDS_PER_DAY;
        long remainingHours = remains / MILLISECONDS_PER_HOUR;
        String text = "";
        if (remains / MILLISECONDS_PER_DAY > 1) {
            text = context.getString(R.string.date_format_remain_datetime_from_current_day, String.valueOf(remainingDays));
        } else if (remains / MILLISECONDS_PER_DAY == 1) {
            text = context.getString(R.string.date_format_remain_datetime_from_current_day, String.valueOf(remainingDays));
            // Makes the unit singular only when the resource text contains "days".
            if (text.contains("days")) text = text.replace("days", "day");
        } else if (remains / MILLISECONDS_PER_HOUR > 1) {
            // Only 2 to 23 whole hours reach this branch. Anything shorter, even a few minutes,
            // shows as 1 hour.
            text = context.getString(R.string.date_format_remain_datetime_from_current_hour, String.valueOf(remainingHours));
        } else if (remains > 0) {
            text = context.getString(R.string.date_format_remain_datetime_from_current_hour, String.valueOf(1));
            if (text.contains("hours")) text = text.replace("hours", "hour");
        }
        return text;
    }

    public static String formatIsoRelative(String iso) {
        // The order matters: minutes below 1 hour, then yesterday by calendar date, then hours
        // below 24, then dates up to 30 days, then everything older. Because yesterday comes
        // before hours, an event 3 hours ago that fell before midnight reads as yesterday.
        if (!TextUtils.equals(languageCode, RequestHelper.getSystemLangCode()) || formatters == null) {
            languageCode = RequestHelper.getSystemLangCode();
            formatters = new ArrayList<>();
            formatters.add(buildMinuteRanges());
            formatters.add(new YesterdayFormatter());
            formatters.add(buildHourRanges());
            formatters.add(createFormatRange(TimeUnit.DAYS.toMillis(30), DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)));
            formatters.add(createFormatRange(Long.MAX_VALUE, DateFormat.getDateInstance(DateFormat.MEDIUM)));
        }

        try {
            // A parse failure skips to returning the input unchanged.
            Date date = ISO_FORMAT.parse(iso);
            // A future time gives a negative delta, which falls under the first minute bound and
            // reads as just now.
            long deltaMillis = new Date().getTime() - date.getTime();

            for (RelativeFormatter f : formatters) {
                String formatted = f.format(date, deltaMillis);
                if (formatted != null)
                    return formatted;
            }
        } catch (Exception e) {
        }

        return iso;
    }

    public static String formatMillisRelative(long millis) {
        if (!TextUtils.equals(languageCode, RequestHelper.getSystemLangCode()) || formatters == null) {
            languageCode = RequestHelper.getSystemLangCode();
            formatters = new ArrayList<>();
            formatters.add(buildMinuteRanges());
            formatters.add(new YesterdayFormatter());
            formatters.add(buildHourRanges());
            formatters.add(createFormatRange(TimeUnit.DAYS.toMillis(30), DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)));
            formatters.add(createFormatRange(Long.MAX_VALUE, DateFormat.getDateInstance(DateFormat.MEDIUM)));
        }

        try {
            Date date = new Date(millis);
            long deltaMillis = new Date().getTime() - date.getTime();

            for (RelativeFormatter f : formatters) {
                String formatted = f.format(date, deltaMillis);
                if (formatted != null)
                    return formatted;
            }
        } catch (Exception e) {
        }

        return "";
    }


    private static RelativeFormatter buildMinuteRanges() {
        List<Range> minuteRanges = new ArrayList<>();

        minuteRanges.add(createTextRange(TimeUnit.MINUTES.toMillis(1), GlinkSdk.getString(R.string.date_format_just_now)));

        // Range i covers elapsed time below i minutes and is labeled i-1. So 90 seconds matches i
        // = 2 and reads as 1 minute.
        for (int i = 2; i <= 60; i++) {
            String duration = GlinkSdk.getString(R.string.date_format_mins, i - 1);
            minuteRanges.add(createTextRange(TimeUnit.MINUTES.toMillis(i), duration));
        }

        return createGroupRange(minuteRanges);
    }

    private static RelativeFormatter buildHourRanges() {
        List<Range> hourRanges = new ArrayList<>();
        // Hours use the same scheme: 1.5 hours matches i = 2 and reads as 1 hour, and the group
        // ends at 24 hours.
        for (int i = 2; i <= 24; i++) {
            String duration = GlinkSdk.getString(R.string.date_format_hrs, i - 1);
            hourRanges.add(createTextRange(TimeUnit.HOURS.toMillis(i), duration));
        }

        return createGroupRange(hourRanges);
    }

    private static Range createTextRange(long maxMillis, String text) {
        return new Range(maxMillis, text, null);
    }

    private static Range createFormatRange(long maxMillis, DateFormat format) {
        return new Range(maxMillis, null, format);
    }

    private static Range createGroupRange(List<Range> ranges) {
        return new Range(ranges);
    }

    /**
     * A leaf returns its fixed text or its DateFormat output. A group returns the first non-null
     * answer from its children, which are tried in list order.
     */
    private static class Range implements RelativeFormatter {
        final long maxMillis;
        final String text;
        final DateFormat format;
        final List<Range> children;

        Range(long maxMillis, String text, DateFormat format) {
            this.maxMillis = maxMillis;
            this.text = text;
            this.format = format;
            this.children = Collections.emptyList();
        }

        Range(List<Range> children) {
            // The group's bound is its last child's bound, so the list must be non-empty and end
            // with its largest bound.
            this.maxMillis = children.get(children.size() - 1).maxMillis;
            this.text = null;
            this.format = null;
            this.children = children;
        }

        @Override
        public String format(Date date, long milliseconds) {
            // The bound is exclusive and there is no lower bound, so smaller deltas, including
            // negative ones, also match.
            if (milliseconds >= maxMillis)
                return null;
            if (children.isEmpty()) {
                if (text != null)
                    return text;
                if (format != null)
                    return format.format(date);
                return null;
            }
            for (Range r : children) {
                String formatted = r.format(date, milliseconds);
                if (formatted != null)
                    return formatted;
            }
            return null;
        }
    }

    private interface RelativeFormatter {
        String format(Date date, long milliseconds);
    }

    /**
     * 어제 날짜인 경우 '어제' 문자열과 시간을 함께 표시한다.
     */
    private static class YesterdayFormatter implements RelativeFormatter {
        final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        @Override
        public String format(Date date, long milliseconds) {
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(date);

            Calendar yesterdayCal = Calendar.getInstance();
            // This compares year, month and day with the day before today, ignoring the elapsed
            // milliseconds entirely.
            yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);

            if (dateCal.get(Calendar.YEAR) == yesterdayCal.get(Calendar.YEAR)
                    && dateCal.get(Calendar.MONTH) == yesterdayCal.get(Calendar.MONTH)
                    && dateCal.get(Calendar.DAY_OF_MONTH) == yesterdayCal.get(Calendar.DAY_OF_MONTH)) {
                return GlinkSdk.getString(R.string.date_format_yesterday) + " " + timeFormat.format(date);
            } else {
                return null;
            }
        }
    }
}
