/*
 * Keeps a set of date keys and lets a day be picked only when its key is in that set.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.content.Context;
import android.util.AttributeSet;

import cn.garrotro.quanjia.widget.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * 血压历史日历：月历控件，只有有测量记录的日期（setDatelist, "yyyy-M-d"）可以点选。
 */
public class DrawCalendar extends CalendarView {

    private HashSet<String> dates = new HashSet<String>();

    public DrawCalendar(Context context) {
        super(context);
    }

    public DrawCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 有数据的日期列表，格式 "yyyy-M-d" */
    public void setDatelist(ArrayList<String> list) {
        // Replaces the previous dates instead of adding to them, then redraws so the new set takes
        // effect.
        dates.clear();
        dates.addAll(list);
        invalidate();
    }

    @Override
    protected boolean canSelect(Calendar day) {
        // The key uses the 1-based month with no zero padding, because Calendar.MONTH counts from
        // 0. For example, 5 March 2024 becomes "2024-3-5", and a list holding "2024-03-05" would
        // never match.
        return dates.contains(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-"
                + day.get(Calendar.DAY_OF_MONTH));
    }
}
