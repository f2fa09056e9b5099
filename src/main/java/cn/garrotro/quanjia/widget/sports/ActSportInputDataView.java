/*
 * Backs a manual sport-record screen with three inputs (steps, distance, calories) capped at five
 * characters, plus a date row set through year, month and day pickers. initInputDate seeds the row
 * and pickers, and the picker listeners then update the year, month and day fields. A change of
 * month, or of year while the month is February, rebuilds the day list from shouldShowNum. The ok
 * button joins the parts into a date, rejects one later than today, and otherwise hides the
 * pickers and shows the date.
 */
package cn.garrotro.quanjia.widget.sports;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.PickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActSportInputDataView extends AppView implements View.OnClickListener{
	
	private HeadView header;
	private EditText et_input_step, et_input_kcal, et_input_distance;
	private PickerView	pv_timer_picker01,pv_timer_picker02,pv_timer_picker03;
	
	private LinearLayout ll_picker_group;
	private TextView btn_ok, tv_item04_mid;
	
	/**
	 * Parts of the picked date as zero-padded strings, with selectDate as their "yyyy-MM-dd" join;
	 * year and month stay null until setTimerSelect runs.
	 */
	private String year,month,day,selectDate;
	
	private RelativeLayout rl_item04;
	
	private Button btn_submit;
	
	@Override
	public void setRootView(View v) {
		
	}
	
	@Override
	public int getRootLayoutId() {
		return R.layout.sports_act_sport_input_data;
	}
	
	@Override
	public void create(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.create(inflater, container, savedInstanceState);
		// The header binds inside this screen's own root view, so create must run before
		// initWidget, whose initHeader uses it.
		header = new HeadView();
		header.setRootView(rootView);
	}
	
	@Override
	public void initWidget() {
		initHeader();
		btn_ok = (TextView) bindView(R.id.btn_ok);
		rl_item04 = (RelativeLayout) bindView(R.id.rl_item04);
		btn_submit = (Button) bindView(R.id.btn_submit);
		tv_item04_mid = (TextView) bindView(R.id.tv_item04_mid);
		et_input_step = (EditText) bindView(R.id.et_item01_mid);
		et_input_kcal = (EditText) bindView(R.id.et_item03_mid);
		et_input_distance = (EditText) bindView(R.id.et_item02_mid);
		
		ll_picker_group = (LinearLayout) bindView(R.id.ll_picker_group);
		pv_timer_picker01 = (PickerView) bindView(R.id.pv_timer_picker01);
		pv_timer_picker02 = (PickerView) bindView(R.id.pv_timer_picker02);
		pv_timer_picker03 = (PickerView) bindView(R.id.pv_timer_picker03);
		
		InputFilter[] fArray = new InputFilter[1];
		// One shared LengthFilter caps each input at 5 characters, so steps can be at most 99999.
		fArray[0] = new InputFilter.LengthFilter(5);
		et_input_step.setFilters(fArray);
		et_input_kcal.setFilters(fArray);
		et_input_distance.setFilters(fArray);
		btn_ok.setOnClickListener(this);
	}
	
	private void initHeader(){
		
	    header.initWidget();
        header.setText(HeadView.TV_MID,"手动记录");
        header.showHeaderView(HeadView.TV_MID);
        header.showHeaderView(HeadView.IV_LEFT);
	}
	
	public void initInputDate(String date){
		selectDate = date;
		tv_item04_mid.setText(date);
		setTimerSelect(date);
	}
	
	
	/**
	 * Returns "" for an unknown id or null text; et_item02_mid is the distance field and
	 * et_item03_mid the calorie field.
	 */
	public String getText(int id){
		String text = "";
		switch (id) {
		case R.id.et_item01_mid:
			if(et_input_step.getText() != null){
				text = et_input_step.getText().toString();
			}
			break;
		case R.id.tv_item04_mid:
			if(tv_item04_mid.getText() != null){
				text = tv_item04_mid.getText().toString();
			}
			break;
		case R.id.et_item02_mid:
			if(et_input_distance.getText() != null){
				text = et_input_distance.getText().toString();
			}
			break;
		case R.id.et_item03_mid:
			if(et_input_kcal.getText() != null){
				text = et_input_kcal.getText().toString();
			}
			break;
		}
		return text;
	}
	
	@SuppressWarnings("unchecked")
	public void setTimerPickerData(List<String>... lists){
		if(lists != null){
			// Lists go by position, with 0 to year, 1 to month and 2 to day; a shorter array
			// leaves later pickers unchanged and entries past the third are ignored.
			for(int i = 0; i < lists.length; i++){
				switch (i) {
				case 0:
					pv_timer_picker01.setData(lists[0]);
					break;
				case 1:
					pv_timer_picker02.setData(lists[1]);
					break;
				case 2:
					pv_timer_picker03.setData(lists[2]);
					break;	
				}
			}
		}
	}
	
	public void setTimerSelect(String date){
		// Expects zero-padded "yyyy-MM-dd": "2023-07-05" gives "2023", "07" and "05", and a string
		// shorter than 10 characters throws StringIndexOutOfBoundsException.
		pv_timer_picker01.setSelected(date.substring(0, 4));
		year = date.substring(0, 4);
		pv_timer_picker02.setSelected(date.substring(5, 7));
		month = date.substring(5, 7);
		pv_timer_picker03.setSelected(date.substring(8, 10));
		day = date.substring(8, 10);
		selectDate = year + "-" + month + "-" + day;
	}
	public void changeTimerPickerState(){
		// isShown is also false when an ancestor is hidden, and then this makes the group visible.
		ll_picker_group.setVisibility(ll_picker_group.isShown() ? View.INVISIBLE : View.VISIBLE);
	}
	
	public void setTimperPickerSelectListener(){
		pv_timer_picker01.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				year = text;
				// Only February's length depends on the year; parsing month needs setTimerSelect
				// to have run first.
				if(Integer.parseInt(month) == 2){
					changeDayPickerState();
				}
			}
		});
		pv_timer_picker02.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				month = text;
				changeDayPickerState();
			}
		});
		pv_timer_picker03.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				day = text;
			}
		});
	}
	
	private void changeDayPickerState(){
		List<String> list03 = new ArrayList<String>();
		// m is the day count plus one, so the loop lists each day: February 2024 gives 30, so "01"
		// to "29".
		int m = shouldShowNum(Integer.parseInt(year), Integer.parseInt(month));
		for (int i = 1; i < m; i++) {
			list03.add(String.format("%02d", i));
		}
		pv_timer_picker03.setData(list03);
	}
	
	public String getTimerPickerSelectDate(){
		return selectDate;
	}
	@Override
	public void onClick(View view) {
	    selectDate = year+"-"+month+"-"+day;
	    // String comparison orders zero-padded dates of one format by time, so a negative result
	    // means the picked date is after today.
	    if(TimeUtil.getTodayDate().compareTo(selectDate)<0){
	        MyToast.showToast("当时间不能为未来时间");
	    }else{
            changeTimerPickerState();
            tv_item04_mid.setText(selectDate);
	    }
	}

	
	/**
	 * Gives the day count plus one: 32 for 31-day months, 31 for 30-day months, and for February
	 * 30 in a leap year (divisible by 4 but not 100, or by 400) and otherwise 29, so 1900 gives 29
	 * and 2000 gives 30.
	 */
	public int shouldShowNum(int year, int mon) {
	        int max = 32;
	        String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	        String[] months_little = { "4", "6", "9", "11" };

	        final List<String> list_big = Arrays.asList(months_big);
	        final List<String> list_little = Arrays.asList(months_little);

	        if (list_big.contains(String.valueOf(mon)))
	            return max;

	        if (list_little.contains(String.valueOf(mon)))
	            return max - 1;

	        // 是否为闰年
	        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
	            return max - 2;
	        else
	            return max - 3;
	}
}
