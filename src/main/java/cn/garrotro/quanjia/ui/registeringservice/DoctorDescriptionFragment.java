/*
 * Shows the doctor's specialty and introduction taken from the hosting DoctorInformation
 * activity's public fields, falling back to "暂无" when either is empty. The text is read once, when
 * the view is created.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.StringUtils;

//医生介绍
public class DoctorDescriptionFragment extends Fragment implements OnClickListener{

	private View view;
	private TextView tv_shanchang,tv_doctor_introduction;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; init must run after this because it looks the text views up
		// in this view.
		view=inflater.inflate(R.layout.doctor_description_fragment, null);
		init();
		return view;
	}

	private void init() {
		tv_shanchang  =(TextView) view.findViewById(R.id.tv_shanchang);
		tv_doctor_introduction =(TextView) view.findViewById(R.id.tv_doctor_introduction);
		// Assumes the host is DoctorInformation; expert and detail hold whatever that activity's
		// doctor reply set before this view was created.
		DoctorInformation da=(DoctorInformation) getActivity();
		if (!StringUtils.isEmpty(da.expert)) {
			tv_shanchang.setText(da.expert);
		}else {
			tv_shanchang.setText("暂无");
		}
		
		if (!StringUtils.isEmpty(da.detail)) {
			tv_doctor_introduction.setText(da.detail);
		}else{
			tv_doctor_introduction.setText("暂无");
		}
	}
	@Override
	public void onClick(View v) {
		
	}
}
