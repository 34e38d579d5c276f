package com.aldelin.linkage.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the fixed 42-cell (6 weeks by 7 days) grid for a month, with the first row starting on
 * Monday.
 */
public class MonthGridBuilder {

    /**
     * A static, unsynchronised cache that never evicts and is shared by all callers. Returned
     * lists are the cached instances, so a caller that edits one changes it for every later call.
     */
    private static HashMap<String, List<CalendarDay>> cache =new HashMap<String,List<CalendarDay>>();

    public static List<CalendarDay> getMonthDays(int year, int month) {
        // The key joins year and month digits with no separator, so 2011 with month 11 and 201
        // with month 111 both give "201111". This stays distinct only while month is 1 to 12 and
        // year has a fixed width.
        String key = "" + year + month;
        if(cache.containsKey(key)){
            List<CalendarDay> list = cache.get(key);
            if(list!=null){
                return list;
            }else{
                cache.remove(key);
            }
        }

        List<CalendarDay> days=new ArrayList<CalendarDay>();
        // The list is cached before it is filled, so a throw during filling leaves a partly built
        // list cached.
        cache.put(key,days);

        int weekDay = DateUtil.getWeekDay(year, month, 1);
        int daysInMonth = DateUtil.getDaysInMonth(year, month);

        //对应到周一
        if(weekDay == 1){
            // DAY_OF_WEEK counts Sunday as 1, so a month starting on Sunday gets 8. That puts six
            // leading days of the previous month in front to keep Monday first.
            weekDay = 8;
        }

        // There are weekDay - 2 leading cells, which for a Wednesday start (weekDay 4) is 2. Day
        // values 0, -1 and so on are rolled back into the previous month by Calendar.
        for (int i = weekDay - 2; i > 0; i--) {
            CalendarDay day = getDay(year, month, 1 - i);
            day.monthOffset = -1;
            days.add(day);
        }

        for (int i = 0; i < daysInMonth; i++) {
            days.add(getDay(year, month, i + 1));
        }

        // The trailing count fills the grid to 42. For a 31-day month starting Wednesday, 42 - 2 -
        // 31 = 9 cells of the next month.
        for (int i = 0; i < 7 * 6 - (weekDay - 2) - daysInMonth; i++) {
            CalendarDay day =getDay(year, month, daysInMonth + i + 1);
            day.monthOffset = 1;
            days.add(day);
        }
        return days;
    }

    /**
     * day may be out of range, for example 0 or 32. Calendar's lenient set() normalises it, and
     * the returned CalendarDay holds the real date.
     */
    public static CalendarDay getDay(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        CalendarDay cd=new CalendarDay(year, month, day);
        cd.weekDay =DateUtil.getWeekDay(year, month, day);
        String[] temp=LunarUtil.getFestivalAndLunar(year, month, day);
        cd.festival=temp[0];
        cd.lunarDate=temp[1];
        return cd;
    }

}
