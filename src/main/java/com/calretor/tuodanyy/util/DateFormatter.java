/*
 * Turns a timestamp or a "yyyy-MM-dd HH:mm:ss" string into a Chinese relative label. Dates within
 * two days of today become words such as 今天 or 昨天. Other dates show month and day, with the year
 * added when it is not the current year. Both Long overloads format the value to the same text
 * pattern and go through the String path, which also appends HH:mm unless dateOnly is set.
 */
package com.calretor.tuodanyy.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateFormatter {

    /**
     * 对离当前时间距离为一定天数的日期进行友好化
     * 若传入的日期在当前日期前后两天以内（前天 昨天 今天 明天 后天） 使用对应的字符串显示，
     * 若传入的日期为其他，则转换为xx月xx日的时间
     *
     * @param dateText
     * @return
     */
    public static String formatRelativeTime(String dateText) {
        return formatRelativeTime(dateText, false);
    }

    public static String formatRelativeTime(Long date) {
        return formatRelativeTime(date, false);
    }

    public static String formatRelativeTime(Long date, boolean dateOnly) {
        SimpleDateFormat pf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The millisecond value is formatted in the device time zone, then parsed back by the
        // String overload.
        String dateText = pf.format(new Date(date));
        return formatRelativeTime(dateText, dateOnly);
    }

    public static String formatRelativeTime(String dateText, boolean dateOnly) {
        String rt = "";
        Date resultdate;
        String today;
        Date d1; // date
        Date d2; // today

        // 日期时间格式
        SimpleDateFormat pf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // 当前日期
        try {
            // Unparseable text returns an empty string.
            resultdate = pf.parse(dateText);
            today = pf.format(new Date(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
            return rt;
        }

        // Both dates are reparsed with only the day part, so both fall at midnight and the
        // difference counts calendar days rather than elapsed hours.
        pf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            d1 = pf.parse(dateText);
            d2 = pf.parse(today);
        } catch (Exception e) {
            e.printStackTrace();
            return rt;
        }
        long diff = d2.getTime() - d1.getTime();
        // Example: a date one calendar day before today gives a diff of 86,400,000 ms, so days is
        // 1 and the label is 昨天. Future dates give negative values.
        long days = diff / 1000 / 60 / 60 / 24;
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(resultdate);

        if (days == -2) {
            rt = "后天";
        } else if (days == -1) {
            rt = "明天";
        } else if (days == 0) {
            rt = "今天";
        } else if (days == 1) {
            rt = "昨天";
        } else if (days == 2) {
            rt = "前天";
        } else if (resultdate.getYear() == d2.getYear()) {
            // getYear is years since 1900 on both sides, so the comparison is still a same-year
            // check.
            rt = resultdate.getMonth() + 1 + "月" + resultdate.getDate() + "日";
        } else {
            rt = (calendar.get(Calendar.YEAR) + "年"
                    + (resultdate.getMonth() + 1) + "月" + resultdate.getDate() + "日");
        }

        // When dateOnly is true the time is left off. When it is false, HH:mm is appended.
        if (!dateOnly) {
            // 时间显示
            String hours = Integer.toString(resultdate.getHours());
            // Hours and minutes are zero-padded to two digits, so 9:05 becomes "09:05".
            if (resultdate.getHours() < 10) {
                hours = "0" + resultdate.getHours();
            }
            String min = Integer.toString(resultdate.getMinutes());
            if (resultdate.getMinutes() < 10) {
                min = "0" + resultdate.getMinutes();
            }
            rt += " " + hours + ":" + min;
        }
        return rt;
    }
}
