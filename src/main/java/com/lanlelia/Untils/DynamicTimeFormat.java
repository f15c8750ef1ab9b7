/*
 * Formats a Date by picking a pattern on each call from how far it is from now. It then wraps the
 * text with String.format using the stored template, which needs one %s for the time.
 */
package com.lanlelia.Untils;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新的更新时间：今天只显示时分，今年显示月日，更早的带上年份，再套进给定的格式（如"更新于 %s"）
 */
public class DynamicTimeFormat extends SimpleDateFormat {
    private final String format;

    public DynamicTimeFormat(String format) {
        super("HH:mm", Locale.CHINA);
        this.format = format;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Year is compared first, so a date from another year always shows the year. A date in the
        // same year on a different DAY_OF_YEAR shows month and day, and a date today shows the
        // time alone; for example, yesterday gives 'MM-dd HH:mm' before wrapping.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR))
            applyPattern("yyyy-MM-dd HH:mm");
        else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR))
            applyPattern("MM-dd HH:mm");
        else
            applyPattern("HH:mm");
        String time = super.format(date, new StringBuffer(), pos).toString();
        return toAppendTo.append(String.format(format, time));
    }
}
