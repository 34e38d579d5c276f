/*
 * A calendar grid cell with a 1-based month, the offset of that month from the displayed month, a
 * weekday, a festival and lunar text.
 */
package com.aldelin.linkage.calendar;

public class CalendarDay {
    public int year;
    public int month;
    public int day;
    //0 当前月，-1 上一个月，1 下一个月
    public int monthOffset;
    //1-7
    public int weekDay;

    public String festival;

    public String lunarDate;

    public CalendarDay(int year, int month, int day){
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Only year, month and day are compared, and hashCode uses the same three fields. Cells for
     * the same date therefore match in lists and hash maps even when their offset or text differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarDay that = (CalendarDay) o;

        return this.year == that.year && this.month == that.month && this.day == that.day;
    }

    @Override
    public int hashCode() {
        int result = year;
        result = 31 * result + month;
        result = 31 * result + day;
        return result;
    }
}
