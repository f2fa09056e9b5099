/*
 * A reusable dialog with up to three PickerView wheels that runs in one of three modes: time (a
 * today/yesterday label, hour, minute), date (year, month, day) or sleep quality (one wheel of
 * three grades). Callers get the instance from getInstance with a mode, may preset values with the
 * set...Select methods, then call show, which rebuilds the wheels for that mode from the stored
 * fields. Each wheel's select listener writes the picked value back into those fields. The ok and
 * cancel buttons only forward to the registered listeners, which read the result through the
 * getters.
 */
package cn.garrotro.quanjia.ui.sports;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.PickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ActDatePicker extends Dialog {


    /**
     * Shared instance reused by getInstance. It keeps its fields, so values picked in one showing
     * become the starting selection of the next.
     */
    public static ActDatePicker act;
    private PickerView pv_01;
    private PickerView pv_02;
    private PickerView pv_03;
    private TextView tv_pv_01, tv_pv_02;
    private TextView tv_title;
    private Button btn_ok;
    private Button btn_cancel;
    private String quality;
    //天
    private int day;
    //月
    private int mon;
    //年
    private int year;
    //时
    private int hour;
    //分
    private int min;
    private String beginDay;
    /**
     * Grades for sleep-quality mode; quality holds one of these strings once the user picks.
     */
    public String[] text = {"很好", "良好", "差"};
    /**
     * Labels for the first wheel in time mode; beginDay holds the picked one.
     */
    public String[] text2 = {"今天", "昨天"};

    public static final int SHOW_TIME_POCKER = 1;
    public static final int SHOW_DATE_PICKER = 2;
    public static final int SHOW_QUALITY_PICKER = 3;
    /**
     * Static, so the mode set by the latest getInstance call applies to whichever instance is
     * shown next.
     */
    private static int currentState;
    /**
     * Context the shared instance was built for; getInstance compares it by reference to decide
     * whether to build a new dialog.
     */
    private Context ownerContext;

    public String getBeginDay() {
        return beginDay;
    }

    public String getQuality() {
        return quality;
    }

    public int getYear() {
        return year;
    }

    public int getMon() {
        return mon;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    private ActDatePicker(Context context) {
        super(context);
        initDialog();
    }

    private ActDatePicker(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // The wheels are filled after super.show and on every show, so each showing reflects the
        // current mode and the fields as they are now.
        initState();
    }

    private void initState() {
        // In time mode pv_01 gets the day labels, pv_02 the hours and pv_03 the minutes, and the
        // header over pv_01 is hidden.
        if (currentState == SHOW_TIME_POCKER) {
            tv_title.setText("时间");
            tv_pv_01.setVisibility(View.GONE);
            tv_pv_02.setVisibility(View.VISIBLE);
            pv_02.setVisibility(View.VISIBLE);
            pv_03.setVisibility(View.VISIBLE);
            initHour();
            initMiun();
            initBeginDay();

        }
        // Date and quality modes set the visibility of every wheel they use or hide, because the
        // shared dialog may last have been shown in another mode.
        if (currentState == SHOW_DATE_PICKER) {
            tv_title.setText("日期");
            Calendar calendar = Calendar.getInstance();
            int nowyear = calendar.get(Calendar.YEAR);
            pv_01.setVisibility(View.VISIBLE);
            pv_02.setVisibility(View.VISIBLE);
            pv_03.setVisibility(View.VISIBLE);
            tv_pv_01.setVisibility(View.VISIBLE);
            tv_pv_02.setVisibility(View.VISIBLE);
            // Year is set up before month and day because initBday uses year and mon to work out
            // the length of February.
            initByear(nowyear);
            initBmonth();
            initBday();
        } else if (currentState == SHOW_QUALITY_PICKER) {
            tv_title.setText("睡眠质量");
            tv_pv_01.setVisibility(View.GONE);
            tv_pv_02.setVisibility(View.GONE);
            pv_01.setVisibility(View.VISIBLE);
            pv_03.setVisibility(View.GONE);
            pv_02.setVisibility(View.GONE);
            initSleepQuality();


        }
    }

    /**
     * The dialog is built for the given context. The same instance is returned while the context
     * stays the same; a different context builds a new instance.
     */
    public static ActDatePicker getInstance(Context ctx, int state) {
        // The mode is stored even when the existing instance is returned.
        currentState = state;
        // A new instance is built on first use, or when asked for with a different context object.
        // The old instance is then replaced, not dismissed.
        if (act == null || act.ownerContext != ctx) {
            act = new ActDatePicker(ctx, R.style.ms_dialog);
            act.ownerContext = ctx;
        }
        return act;
    }

    private void initDialog() {
        setContentView(R.layout.sports_act_date_picker);
        pv_01 = (PickerView) findViewById(R.id.pv_timer_picker01);
        pv_02 = (PickerView) findViewById(R.id.pv_timer_picker02);
        pv_03 = (PickerView) findViewById(R.id.pv_timer_picker03);
        tv_pv_01 = (TextView) findViewById(R.id.tv_pv_01);
        tv_pv_02 = (TextView) findViewById(R.id.tv_pv_02);

        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, pressing a button does nothing, not even close the
                // dialog.
                if (cancelClickListener != null) {
                    cancelClickListener.onClick();
                }
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okBtnClickListener != null) {
                    okBtnClickListener.onClick();
                }
            }
        });

    }

    /**
     * 设置初始日期
     */
    public void setDateSelect(int year, int month, int day) {
        // The fields are kept as well as selected because show rebuilds each wheel's list and
        // re-selects it from these fields.
        this.year = year;
        this.mon = month;
        this.day = day;

        pv_01.setSelected(String.format("%d", year));
        // Months and days are written with two digits, e.g. 3 as "03", to match the strings in the
        // month and day lists.
        pv_02.setSelected(String.format("%02d", month));
        pv_03.setSelected(String.format("%02d", day));

    }

    /**
     * 设置初始睡眠质量
     */
    public void setQualitySelect(String data) {
        this.quality = data;
        pv_01.setSelected(data);
    }

    /**
     * 设置初始时间
     */
    public void setTimeSelect(int hour, int miute, String beginDay) {
        this.hour = hour;
        this.min = miute;
        this.beginDay = beginDay;
        pv_01.setSelected(beginDay);
        pv_02.setSelected(String.format("%02d", hour));
        pv_03.setSelected(String.format("%02d", miute));
    }

    /**
     * 初始化年份
     */
    private void initByear(int nowyear) {
        List<String> yearList = new ArrayList<>();
        // Builds 121 entries in ascending order, from 120 years before the current year up to it;
        // e.g. in 2024 the list runs "1904" to "2024".
        for (int i = 120; i >= 0; i--) {
            yearList.add(String.format("%d", nowyear - i));
        }

        pv_01.setData(yearList);
        pv_01.setSelected(String.format("%d", year));
        pv_01.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {
                    year = Integer.parseInt(text);
                    // Only February's length depends on the year, so the day wheel is rebuilt just
                    // for that month.
                    if (mon == 2) {
                        initBday();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initBmonth() {
        List<String> monthList = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            monthList.add(String.format("%02d", i));
        }
        pv_02.setData(monthList);
        pv_02.setSelected(String.format("%02d", mon));
        pv_02.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {
                    // A leading zero is dropped before parsing, e.g. "07" becomes "7". In "10" the
                    // zero is at index 1, so the text is kept whole.
                    int i = text.indexOf("0");
                    if (i == 0) {
                        text = text.substring(i + 1);
                    }
                    mon = Integer.parseInt(text);
                    // Changing the month always rebuilds the day wheel, since months differ in
                    // length.
                    initBday();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initBday() {
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};
        List<String> list_big = Arrays.asList(months_big);
        List<String> list_little = Arrays.asList(months_little);
        List<String> dayList = new ArrayList<>();
        int max;
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(mon)))
            max = 32;
        else if (list_little.contains(String.valueOf(mon)))
            max = 31;
        else {
            // Uses the Gregorian leap-year rule: divisible by 4 but not by 100, or divisible by
            // 400. For example, 2000 and 2024 give 30 (29 days) while 1900 gives 29 (28 days). Any
            // mon in neither list, including 0, is treated as February.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                max = 30;
            else
                max = 29;
        }


        // max 比当月天数多 1
        day = day > max - 1 ? max - 1 : day;

        // The day was clamped just above so the selection exists in the new list. For example, day
        // 31 with mon 4 gives max 31, so day becomes 30 and the list runs "01" to "30".
        for (int i = 1; i < max; i++) {
            dayList.add(String.format("%02d", i));
        }
        pv_03.setData(dayList);
        pv_03.setSelected(String.format("%02d", day));
        pv_03.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                try {
                    int i = text.indexOf("0");
                    if (i == 0) {
                        text = text.substring(i + 1);
                    }
                    day = Integer.parseInt(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 初始化小时
     */
    private void initHour() {
        List<String> hourList = new ArrayList<>();

        // Hours are listed in descending order, "23" down to "00". parseInt reads "08" as 8, so
        // this wheel needs no zero stripping.
        for (int i = 23; i >= 0; i--) {
            hourList.add(String.format("%02d", i));
        }

        pv_02.setData(hourList);
        pv_02.setSelected(String.format("%02d", hour));
        pv_02.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {
                    hour = Integer.parseInt(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化质量
     */
    private void initSleepQuality() {
        List<String> qualityList = new ArrayList<>();

        for (int i = 0; i < text.length; i++) {
            qualityList.add(text[i]);
        }

        pv_01.setData(qualityList);
        pv_01.setSelected(quality);
        pv_01.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {
                    quality = text;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化起始日
     */
    private void initBeginDay() {
        List<String> dayLabelList = new ArrayList<>();

        // Uses both entries of text2, in array order.
        for (int i = 0; i <= 1; i++) {
            dayLabelList.add(text2[i]);
        }

        pv_01.setData(dayLabelList);
        pv_01.setSelected(beginDay);
        pv_01.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {
                    beginDay = text;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化分钟
     */
    private void initMiun() {
        List<String> miunList = new ArrayList<>();

        // Minutes are listed "59" down to "00", in the same descending order as the hour wheel.
        for (int i = 59; i >= 0; i--) {
            miunList.add(String.format("%02d", i));
        }

        pv_03.setData(miunList);
        pv_03.setSelected(String.format("%02d", min));
        pv_03.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {
                    min = Integer.parseInt(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


      /*接口回调以及点击事件*/

    public void setOnCancelBtnClickListenter(OnClickListener listener) {
        // Each listener is a plain field: registering again replaces the previous one, and passing
        // null turns the button's action off.
        cancelClickListener = listener;
    }

    public void setOnOkBtnClickListenter(OnClickListener listener) {
        okBtnClickListener = listener;
    }

    private OnClickListener okBtnClickListener;
    private OnClickListener cancelClickListener;


    /**
     * Package-private callback with no arguments; the listener reads the picked values through the
     * getters.
     */
    interface OnClickListener {
        void onClick();
    }
}
