/*
 * Switches one content container between two fragments, not-yet-visited and visited registrations,
 * using a two-button radio group. Each fragment is created and added with a tag the first time its
 * button is selected, and after that it is only shown or hidden. initView looks both tags up in
 * the fragment manager first, so fragments the manager already holds are reused rather than added
 * a second time. Checking the default button at the end of initView fires the listener, which
 * displays the first fragment.
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.widget.HeaderView;

public class MyRegisteringActivity extends BaseFragmentActivity implements HeaderView.HeaderViewListener {

	private FragmentManager fragmentManager;
	private HeaderView mHeaderView;
	private RadioGroup myregistering_radiogroup;
	private NoClinicalVisitFragment noclinicalvisitfragment;//未就诊
	private ClinicalVisitedFragment clinicalvisitedfragment;//已就诊

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_registration);
		initView();
	}

	private void initView() {
		fragmentManager = getSupportFragmentManager();
		// Either lookup returns null when the manager has no fragment under that tag, and
		// showFragment then creates one.
		noclinicalvisitfragment = (NoClinicalVisitFragment) fragmentManager.findFragmentByTag("noclinicalvisit");
		clinicalvisitedfragment = (ClinicalVisitedFragment) fragmentManager.findFragmentByTag("clinicalvisited");
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("我的挂号");
		mHeaderView.setHeaderViewListener(this);//左边的响应
		myregistering_radiogroup = (RadioGroup) findViewById(R.id.myregistering_radiogroup);
		//选择radiobtn显示相应内容
		myregistering_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int check_id) {
				switch (check_id) {
					case R.id.myregistering_rb_no:
						showFragment(1);
						break;
					case R.id.myregistering_rb_yes:
						showFragment(2);
						break;
					default:
						break;
				}
			}
		});
		// The listener is already attached at this point, so this check runs showFragment(1)
		// straight away.
		myregistering_radiogroup.check(R.id.myregistering_rb_no);//默认是未就诊选中
	}

	@Override
	public void moreClickListener() {

	}

	@Override
	public void pressBackListener() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * 根据position的值来显示相应的Fragment
	 *
	 * @param position
	 */
	public void showFragment(int position) {
		//实例化Fragment 的事物管理器
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Hiding both fragments first ensures only the selected one ends up visible.
		hideFragments(ft);
		// A position other than 1 or 2 only hides, which leaves the container blank.
		switch (position) {
			case 1:
				if (noclinicalvisitfragment != null) {
					ft.show(noclinicalvisitfragment);
				} else {
					noclinicalvisitfragment = new NoClinicalVisitFragment();
					// This tag is the same one initView searches for, which is how an existing
					// fragment is found again.
					ft.add(R.id.myregistering_content, noclinicalvisitfragment, "noclinicalvisit");
				}
				break;
			case 2:
				if (clinicalvisitedfragment != null) {
					ft.show(clinicalvisitedfragment);
				} else {
					clinicalvisitedfragment = new ClinicalVisitedFragment();
					ft.add(R.id.myregistering_content, clinicalvisitedfragment, "clinicalvisited");
				}
				break;
		}
		// Hides, shows and adds all take effect together in this single commit.
		ft.commit();
	}

	/**
	 * 影藏上次fragment
	 *
	 * @param ft
	 */
	public void hideFragments(FragmentTransaction ft) {
		// A fragment that has never been created is null and is skipped.
		if (noclinicalvisitfragment != null) {
			ft.hide(noclinicalvisitfragment);

		}
		if (clinicalvisitedfragment != null) {
			ft.hide(clinicalvisitedfragment);
		}
	}

}
