/*
 * Date helpers that take 1-based months and convert to the 0-based months used by Calendar.
 * Calendar is lenient by default, so an out-of-range day or month rolls over. For example,
 * getMonth(2020, 13) returns 1.
 */
package com.aldelin.linkage.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {
    public static int getWeekDay(int year, int month, int day){
        Calendar c = Calendar.getInstance();
        // Only the date fields are set, so the instance keeps the current time of day.
        c.set(year, month - 1, day);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static int getDaysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        return daysInMonth;
    }

    public static int getMonth(int year, int month){
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        return c.get(Calendar.MONTH) + 1;
    }

    public static int[] getYearMonthDay(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int []day=new int[3];
        day[0]= c.get(Calendar.YEAR);
        day[1]=c.get(Calendar.MONTH)+1;
        day[2]=c.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    /**
     * 某一天的那个周一开始，周日结束，包括周末
     */
    public  static List<Date> getWeekDates(int year, int month, int day){
        int weekDay = getWeekDay(year,month,day);
        //DAY_OF_WEEK 星期天 ~ 星期六  对应 1-7
        //换算为 星期一 ~ 星期天 对应 1-7
        if(weekDay == 1){
            weekDay = 7;
        } else {
            weekDay = weekDay - 1;
        }
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        List<Date> dates=new ArrayList<Date>();
        // Days are renumbered so that Monday is 1 and Sunday is 7. The loop then steps back that
        // many days and forward 1 to 7 days. For a Wednesday, DAY_OF_WEEK gives 4, which becomes
        // 3, so the start point is 3 days back and the first added date is Monday. The largest
        // product, 7 * 86400000, still fits in an int.
        Long t=c.getTimeInMillis()-weekDay*24*3600*1000;
        for (int m=1; m<=7; m++){
            Date d=new Date();
            d.setTime(t+m*24*3600*1000);
            dates.add(m-1, d);
        }
        return dates;
    }
}
