/*
 * Pops up a full-width calendar that marks the given history days and lets the user pick one. It
 * opens on the month of the list's last entry and treats the first entry as the earliest. The
 * arrows step one month at a time, limited to the range between those two months, and keep the
 * title in year-MM form. Tapping a day broadcasts it as yyyy-MM-dd to the app's own package and
 * closes the popup.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*历史数据popu日历*/
public class PopBPHistoryCalendar extends PopupWindow implements View.OnClickListener,DrawCalendar.OnItemClickListener{
    private Context mContext;
    private LinearLayout ll_date;
    private TextView tv_date;
    private ImageView iv_left;
    private ImageView iv_right;
    private final View mCalendarPop;
    private DrawCalendar calendar;
    /**
     * Handed to the calendar as is; the code expects ascending order, the first entry earliest and
     * the last latest.
     */
    private ArrayList<String> historyDayList;
    /**
     * `beginDay` and `endDay` are set only when the list is non-empty; `currentDay` holds the last
     * tapped day.
     */
    private String beginDay, endDay,end00,begin00,currentDay;
    private String[] beginYearAndMonth,endYearAndMonth;
    private SimpleDateFormat format;

    PopBPHistoryCalendar(Activity context, ArrayList<String> dayList) {
        super(context);
        this.historyDayList=dayList;
        this.mContext=context;
        mCalendarPop = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.bp_calendar_popup, null);
        context.getWindowManager().getDefaultDisplay().getHeight();
        // The popup width is set to the display width, so it spans the full screen.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(mCalendarPop);
        // 设置弹出窗体的宽
        this.setWidth(w);
        // 设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
       // `initView` must run first because `initCalendar` writes the title into `tv_date`.
       initView(mCalendarPop);
       initCalendar(mCalendarPop);
    }


    private void initView(View v) {
        ll_date = (LinearLayout) v.findViewById(R.id.ll_date);
        tv_date = (TextView) v.findViewById(R.id.tv_date);
        iv_left = (ImageView) v.findViewById(R.id.iv_left);
        iv_right = (ImageView) v.findViewById(R.id.iv_right);
        tv_date.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    private void initCalendar(View v) {
        format=new SimpleDateFormat("yyyy-MM-dd");
        calendar = (DrawCalendar)v. findViewById(R.id.calendar);
        calendar.setSelectMore(false); //单选
        calendar.setOnItemClickListener(this);//监听日历上的点击
        calendar.setDatelist(historyDayList);
        // With an empty list, beginDay and endDay stay null, and the arrow buttons then do
        // nothing.
        if (historyDayList.size() != 0) {
            // The last entry's year and month open the calendar; e.g. a month part "7" appears in
            // the title as "07".
            endDay = historyDayList.get(historyDayList.size() - 1);
            endYearAndMonth = endDay.split("-");
            beginDay = historyDayList.get(0);
            calendar.setYearAndMonth(endYearAndMonth[0], endYearAndMonth[1]);
            tv_date.setText(endYearAndMonth[0]+ "-" +add00(endYearAndMonth[1]));

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_date:
                dismiss();
                break;
            case R.id.iv_left:
                if (beginDay == null) break;
                // Month keys are year plus two-digit month, so plain string comparison follows
                // calendar order; going back stops once the shown month equals the first entry's
                // month.
                String shownMonth = makeDate(calendar.getYearAndmonth());
                String firstMonth = makeDate(beginDay);
                if (shownMonth.compareTo(firstMonth) > 0) {
                    calendar.clickLeftMonth();
                    // The calendar's new year and month are read back after moving, so the title
                    // follows whatever the calendar itself now shows.
                    String[] prevYearMonth = calendar.getYearAndmonth().split("-");
                    tv_date.setText(prevYearMonth[0] + "-" + add00(prevYearMonth[1]));
                    calendar.setYearAndMonth(prevYearMonth[0], prevYearMonth[1]);
                }
                break;
            case R.id.iv_right:
                if (endDay == null) break;
                String currentMonth = makeDate(calendar.getYearAndmonth());
                String lastMonth = makeDate(endDay);
                // Mirrors the left arrow: going forward stops once the shown month reaches the
                // last entry's month.
                if (currentMonth.compareTo(lastMonth) < 0) {
                    calendar.clickRightMonth();
                    String[] nextYearMonth = calendar.getYearAndmonth().split("-");
                    tv_date.setText(nextYearMonth[0] + "-" + add00(nextYearMonth[1]));
                    calendar.setYearAndMonth(nextYearMonth[0], nextYearMonth[1]);
                }
                break;
        }
    }
    /**
     * Keeps only the first two dash-separated parts and pads the month, e.g. a "-7-15" tail
     * becomes "07"; the string needs at least one dash.
     */
    public  String makeDate(String string) {
        String[] arr = string.split("-");

        return arr[0] + add00(arr[1]);
    }

    @Override
    public void OnItemClick(Date selectedStartDate,
                            Date selectedEndDate, Date downDate) {
        Log.i("mmm", "什么格式？"+format.format(downDate));
        // The tapped day is formatted as yyyy-MM-dd, stored, sent as the "data" extra on a
        // "changeData" broadcast, and the popup is then closed.
        currentDay=format.format(downDate);
        //点击某日期传出该日期用广播形式
        Intent intent =new Intent();
        intent.setAction("changeData");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("data", format.format(downDate));
        mContext.sendBroadcast(intent);
        dismiss();
    }

    @Override
    public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate, boolean isClickToday) {

    }

    private String add00(String s) {
        // Pads only one-character values, so "7" becomes "07" and "12" is unchanged.
        return s.length() == 1 ? "0" + s : s;
    }
}
