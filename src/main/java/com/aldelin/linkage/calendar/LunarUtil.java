/*
 * Converts a Gregorian date into a lunar date label and a festival name. getFestivalAndLunar
 * counts whole days since 1900-01-31 in UTC. It then walks LUNAR_INFO, using yearDays to find the
 * lunar year and monthDays to find the month slot, and the remainder is the day within that month.
 * The slot is turned into a month number and a leap flag, formatted with the name tables and
 * dayName, and looked up in the festival tables through find. All state is static and read-only.
 */
package com.aldelin.linkage.calendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 农历与节日，支持公历 1900-01-31（农历1900年正月初一）至 2101-01-28（农历2100年除夕）。
 */
public class LunarUtil {

    /**
     * One entry per lunar year from 1900 to 2100. Bits 0-12 give the months in order, leap month
     * included where it falls: set for a 30-day month, clear for a 29-day one. Bits 16-19 give the
     * leap month, 0 when the year has none. 2020 (0x4152e) has a leap 4th month after the 4th.
     * The values were computed from ICU's Chinese calendar (Beijing time).
     */
    private static final int[] LUNAR_INFO = {
            0x816d2, 0x00752, 0x00ea5, 0x5164a, 0x0064b, 0x00a9b, 0x41556, 0x0056a,
            0x00b59, 0x21752, 0x00752, 0x61b25, 0x00b25, 0x00a4b, 0x514ab, 0x002ad,
            0x0056b, 0x30b69, 0x00da9, 0x71d92, 0x00e92, 0x00d25, 0x61a4d, 0x00a56,
            0x002b6, 0x415b5, 0x006d4, 0x00ea9, 0x21e92, 0x00e92, 0x60d26, 0x0052b,
            0x00a57, 0x512b6, 0x00b5a, 0x006d4, 0x30ec9, 0x00749, 0x71693, 0x00a93,
            0x0052b, 0x60a5b, 0x00aad, 0x0056a, 0x41b55, 0x00ba4, 0x00b49, 0x21a93,
            0x00a95, 0x7152d, 0x00536, 0x00aad, 0x515aa, 0x00db2, 0x00da4, 0x31d49,
            0x00d4a, 0x80a95, 0x00a97, 0x00556, 0x60ab5, 0x00ad5, 0x006d2, 0x40ea5,
            0x00ea5, 0x0064a, 0x30c97, 0x00a9b, 0x7155a, 0x0056a, 0x00b69, 0x51752,
            0x00b52, 0x00b25, 0x4164b, 0x00a4b, 0x814ab, 0x002ad, 0x0056d, 0x60b69,
            0x00da9, 0x00d92, 0x41d25, 0x00d25, 0xa1a4d, 0x00a56, 0x002b6, 0x705b5,
            0x006d5, 0x00ea9, 0x51e92, 0x00e92, 0x00d26, 0x30a56, 0x00a57, 0x814d6,
            0x0035a, 0x006d5, 0x50ec9, 0x00749, 0x00693, 0x4152b, 0x0052b, 0x00a5b,
            0x2155a, 0x0056a, 0x71b55, 0x00ba4, 0x00b49, 0x51a93, 0x00a95, 0x0052d,
            0x40a6d, 0x00ab5, 0x915aa, 0x005d2, 0x00da5, 0x61d4a, 0x00e4a, 0x00c95,
            0x4152e, 0x00556, 0x00ab5, 0x215b2, 0x006d2, 0x60ea5, 0x00f25, 0x0064a,
            0x50c97, 0x004ab, 0x0055b, 0x30ad6, 0x00b69, 0xb1752, 0x00b52, 0x00b25,
            0x61a4b, 0x00a4b, 0x004ab, 0x5055b, 0x005ad, 0x00b6a, 0x21b52, 0x00d92,
            0x71d25, 0x00d25, 0x00a55, 0x514ad, 0x004b6, 0x005b5, 0x30daa, 0x00ec9,
            0x81e92, 0x00e92, 0x00d26, 0x60a56, 0x00a57, 0x004d6, 0x406d5, 0x00755,
            0x00749, 0x30e93, 0x00693, 0x7152b, 0x0052b, 0x00a5b, 0x5155a, 0x0056a,
            0x00b65, 0x4174a, 0x00b49, 0x81a95, 0x00a95, 0x0052d, 0x60aad, 0x00ab5,
            0x005aa, 0x40ba5, 0x00da5, 0x00d4a, 0x31c95, 0x00c96, 0x7194e, 0x00556,
            0x00ab5, 0x515b2, 0x006d2, 0x00ea5, 0x40e4a, 0x0068b, 0x80c97, 0x004ab,
            0x0055b, 0x60ad6, 0x00b6a, 0x00752, 0x41725, 0x00b45, 0x00a8b, 0x2149b,
            0x004ab
    };

    private static final int FIRST_YEAR = 1900;

    /**
     * One fixed day length is exact here because both instants are taken in UTC, which has no
     * daylight-saving shifts.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};

    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * 农历节日，按"月日"（MMdd）
     */
    private static final String[][] LUNAR_FESTIVALS = {
            {"0101", "春节"}, {"0115", "元宵节"}, {"0505", "端午节"}, {"0707", "七夕"},
            {"0715", "中元节"}, {"0815", "中秋节"}, {"0909", "重阳节"}, {"1208", "腊八节"}};

    /**
     * 公历节日，按"月日"（MMdd）
     */
    private static final String[][] SOLAR_FESTIVALS = {
            {"0101", "元旦"}, {"0214", "情人节"}, {"0308", "妇女节"}, {"0312", "植树节"},
            {"0501", "劳动节"}, {"0504", "青年节"}, {"0601", "儿童节"}, {"0701", "建党节"},
            {"0801", "建军节"}, {"0910", "教师节"}, {"1001", "国庆节"}, {"1225", "圣诞节"}};

    /**
     * Festival and lunar date of a Gregorian date, month 1-based.
     *
     * @return [0] the festival, lunar before solar, or "" when none; [1] the lunar date, such as
     * "初五", or the month name on the first day, such as "正月" or "闰四月". Both are "" outside
     * the supported range.
     */
    public static String[] getFestivalAndLunar(int year, int month, int day) {
        // UTC keeps the two midnights a whole number of days apart, and clear() zeroes the time
        // fields so the clock time of the call does not leak into the difference.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(FIRST_YEAR, Calendar.JANUARY, 31);
        long base = c.getTimeInMillis();
        c.set(year, month - 1, day);
        int offset = (int) ((c.getTimeInMillis() - base) / DAY_MILLIS);
        if (offset < 0) {
            return new String[]{"", ""};
        }

        // Subtracts whole lunar years; afterwards index is the lunar year minus FIRST_YEAR and
        // offset is the 0-based day within that year.
        int index = 0;
        while (index < LUNAR_INFO.length && offset >= yearDays(index)) {
            offset -= yearDays(index);
            index++;
        }
        if (index >= LUNAR_INFO.length) {
            return new String[]{"", ""};
        }

        int info = LUNAR_INFO[index];
        // Entries stay below 0x100000, so the shift leaves only bits 16-19, the leap month number.
        int leapMonth = info >> 16;
        int monthCount = leapMonth > 0 ? 13 : 12;
        int slot = 0;
        // No bound check is needed: the year loop left offset below yearDays(index), the sum of
        // the month lengths, so slot stops before monthCount.
        while (offset >= monthDays(info, slot)) {
            offset -= monthDays(info, slot);
            slot++;
        }
        int lunarDay = offset + 1;
        boolean leap = leapMonth > 0 && slot == leapMonth;
        // With a leap month L, slots 0..L-1 are months 1..L, slot L is the leap copy of month L,
        // and later slots shift down by one; for L = 4, slot 3 is the 4th month, slot 4 the leap
        // 4th and slot 5 the 5th.
        int lunarMonth = leapMonth > 0 && slot >= leapMonth ? slot : slot + 1;

        String lunarDate;
        if (lunarDay == 1) {
            lunarDate = (leap ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月";
        } else {
            lunarDate = dayName(lunarDay);
        }

        String festival = "";
        // Leap months repeat a month number, so they never take that month's festival.
        if (!leap) {
            festival = find(LUNAR_FESTIVALS, lunarMonth, lunarDay);
        }
        // New Year's Eve is the last day of the last slot, 29 or 30 depending on that month's bit,
        // and applies only when no lunar festival matched.
        if (festival.length() == 0 && slot == monthCount - 1 && lunarDay == monthDays(info, slot)) {
            festival = "除夕";
        }
        // Solar festivals are checked last, so a lunar festival or New Year's Eve on the same day
        // takes precedence.
        if (festival.length() == 0) {
            festival = find(SOLAR_FESTIVALS, month, day);
        }
        return new String[]{festival, lunarDate};
    }

    /**
     * Each month counts 29 days plus its bit: a 12-month year with 7 long months has 29 * 12 + 7 =
     * 355 days.
     */
    private static int yearDays(int index) {
        int info = LUNAR_INFO[index];
        int monthCount = (info >> 16) > 0 ? 13 : 12;
        int days = 29 * monthCount;
        for (int slot = 0; slot < monthCount; slot++) {
            days += (info >> slot) & 1;
        }
        return days;
    }

    private static int monthDays(int info, int slot) {
        return ((info >> slot) & 1) == 1 ? 30 : 29;
    }

    /**
     * 初一 to 初十, 十一 to 十九, 二十, 廿一 to 廿九, 三十.
     */
    private static String dayName(int day) {
        // The general formula would give 十十 for 20 and 廿十 for 30, so those two days are handled
        // first.
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // Day 11 gives DAY_TENS[1] + DAY_UNITS[0] = 十一, day 10 gives 初十 and day 25 gives 廿五.
        return DAY_TENS[(day - 1) / 10] + DAY_UNITS[(day - 1) % 10];
    }

    private static String find(String[][] festivals, int month, int day) {
        // Zero-padded to match the MMdd keys, so month 5 day 5 becomes "0505"; the first matching
        // entry wins, and "" means none.
        String key = String.format("%02d%02d", month, day);
        for (String[] festival : festivals) {
            if (festival[0].equals(key)) {
                return festival[1];
            }
        }
        return "";
    }
}
