/*
 * Shows a user's weight history for the current month and the two months before it, with one
 * History_Tizhong fragment per month in a ViewPager. onCreate runs init, initview and initData in
 * that order. init reads the intent extras and picks the user id, initview binds the views and the
 * ViewPager, and initData needs both of those before it builds the month list and the adapter.
 * initData then sends one history request per month, and each response is passed to the fragment
 * at that month's index. Arrow buttons step through the pages, and the header's more menu offers
 * ranking, sharing and a switch between chart and list.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.FragmentViewPagerAdapter;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.bean.slimming.SlimmingHistoryBean;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.slimming.SlimmingHistoryRequestHelper;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.util.AjaxDate;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.DateUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.CalendarView;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.ShareDialog;

import com.baidu.mobstat.StatService;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the header listener and handles clicks on the title, which toggle the calendar.
 */
public class SlimmingHistory extends BaseFragmentActivity implements
		HeaderView.HeaderViewListener,View.OnClickListener {
	private static final String TAG = "SlimmingHistory";
	private History_PopupWindow menuWindow;
	private MyPagerAdapter adapter;
	public static final int MAX_NAME = 6;
	public static final int TIZHONG_DEST = 9;
	private IWXAPI api;
	private static final String IMAGE_FILE_NAME = "faceImagelogo";
	private static final int THUMB_SIZE = 150;
	private FragmentViewPagerAdapter mPagerAdapter;
	private AppContext app;
	private int type;
	private User user;
	private int userid;
	/**
	 * Holds this activity as an Activity reference.
	 */
	private Activity context = this;
	/**
	 * onAttachFragment stores the most recently attached fragment that implements this interface.
	 */
	public static interface IFragmentDataListener {
		/**
		 * 传达数据道Fragment
		 */
		public void transferMessage(String message);
	}

	private HeaderView mHeaderView;
	private SimpleDateFormat format;
	/**
	 * Updated with the selected position in onPageSelected.
	 */
	private int nowpage = 0;
	private boolean isEvent = false;
	private ImageButton btn_left, btn_right;
	private TextView tt_title;
	private ProgressDialog loading;
	private ArrayList<Fragment> dayFragments = new ArrayList<Fragment>();
	private ArrayList<Fragment> newDayFragments = new ArrayList<Fragment>();
	private IFragmentDataListener mIFragmentDataListener;
	private String healthdate = null;// 指定日期
	private ArrayList<String> list = new ArrayList<>();

	private CalendarView calendar;
	public Handler ccHandler;
	private boolean isCalendarShow = false;
	/**
	 * While this is false, the arrow buttons only page the ViewPager and never move the calendar.
	 */
	private boolean isInXueYaPage = false;// 是否在血压界面

	/**
	 * The type value that makes getType, getTag and MyPagerAdapter.setMode act. Any other type
	 * gives empty strings and no mode forwarding.
	 */
	public static final int TIZHONG = 2;
	private boolean debug = true;//////////// 调试开关
	public Boolean istabcheck;
	private Boolean family;

	/**
	 * Holds three "YYYY-MM" strings, oldest first. Each index equals the ViewPager position and
	 * the adapter index for that month.
	 */
	private String[] months;

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Returns true for every key, so no key reaches the default handling. Back closes the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off automatic activity duration tracking. onResume and onPause report the page
		// manually instead.
		MobclickAgent.openActivityDurationTrack(false);
		setContentView(R.layout.history_main);
		init();
		initview();
		initData();
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		// Logs the month array that initData has just built.
		TLog.e("WH_His","---> " + Arrays.toString(months));
	}

    /**
     * The progress dialog is only created when missing, so calling this again reuses the existing
     * dialog.
     */
    public void initview() {
		isInXueYaPage = false;
		if(loading == null){
			loading = new ProgressDialog(this);
			loading.setIcon(null);
			loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loading.setTitle(null);
			loading.setMessage("正在努力加载请稍候...");
			loading.setCanceledOnTouchOutside(false);
		}
		btn_left = (ImageButton) findViewById(R.id.left);
		btn_right = (ImageButton) findViewById(R.id.right);
		btn_left.setOnClickListener(new View_Listener());
		btn_right.setOnClickListener(new View_Listener());
		tt_title = (TextView) findViewById(R.id.tt_title);
		// This date title is temporary. It is replaced by the calendar's year-month below and then
		// by the month string on each page selection.
		tt_title.setText(AjaxXml.Get_Date("now", "YY04-MM-DD"));
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setHeaderViewListener(this);
		mHeaderView.setMoreButtonVisible();
		radio_layout = (LinearLayout)findViewById(R.id.radio_layout);
		// The chart/list radio row starts hidden. Its buttons are still wired to toggle the
		// adapter mode, and the menu keeps them in sync.
		radio_layout.setVisibility(View.GONE);
		shape_show = (RadioButton)findViewById(R.id.shape_show);
		shape_show.setChecked(true);
		shape_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// adapter is assigned in initData, which runs after initview, so the adapter
				// exists by the time a user can click.
				adapter.setMode();
			}
		});
		list_show = (RadioButton)findViewById(R.id.list_show);
		list_show.setChecked(false);
		list_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adapter.setMode();
			}
		});
		mHeaderView.setTitleText("体重历史数据");
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// With three pages, a limit of 2 keeps every page alive from any position, so all month
		// fragments stay instantiated to receive their data.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						nowpage = position;
						// The bounds check protects the months lookup. The button branches below
						// assume three pages: position 0 greys left, position 2 greys right, and
						// position 1 enables both.
						if (position >= 0 && position < months.length) {
							tt_title.setText(months[position]);
						}
						if (position <= 0) {
							// 灰色
							btn_left.setBackgroundResource(R.drawable.zuo1_lishi);
							btn_left.setClickable(false);
						} else if (position >= months.length - 1) {
							// 灰色
							btn_right
									.setBackgroundResource(R.drawable.you_lishi);
							btn_right.setClickable(false);
						} else {
							btn_right
									.setBackgroundResource(R.drawable.you1_lishi);
							btn_right.setClickable(true);

							btn_left.setBackgroundResource(R.drawable.zuo_lishi);
							btn_left.setClickable(true);

						}
					}

					@Override
					public void onPageScrolled(int position,
											   float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setSelectMore(false);
		calendar.setVisibility(View.GONE);
		try {
			// The calendar starts at a fixed first day of a month. Its year and month then drive
			// the title.
			Date date = format.parse("2015-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Assumes getYearAndmonth returns at least two dash-separated parts, year then month.
		String[] ya = calendar.getYearAndmonth().split("-");
		tt_title.setText(ya[0] + "-" + ya[1]);
		calendar.setYearAndMonth(ya[0], ya[1]);

	}

	/**
	 * Requires intent extras to be present, because bundle is used without a null check. getInt
	 * gives 0 when "type" is missing.
	 */
	public void init() {
		app = (AppContext) getApplication();
		user = app.getLoginInfo();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		type = bundle.getInt("type");
		healthdate = bundle.getString("healthdate");
		// A positive login uid is preferred. Otherwise the logged-in user's profile id is
		// used.
		int userid = app.getLoginUid();
		if (userid > 0) {
			this.userid = userid;
		} else {
			this.userid = user.getProfile_id();
		}
		family = bundle.getBoolean("family");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float width = dm.widthPixels;
		float hight = dm.heightPixels;
	}
	/**
	 * DateAdd shifts the current time by ni months. ni = -2 fills months[0], ni = -1 fills
	 * months[1] and ni = 0 fills months[2], so the last entry is the current month.
	 */
	private void initData(){
		AjaxDate dd=new AjaxDate();
		DateUtil now=new DateUtil();
		now.set(AjaxXml.Get_Date("now", "YY04-MM-DD HH:MI:SS"));
		months = new String[3];
		for(int ni=-2;ni<=0;ni++){
			String nowdate = dd.DateAdd("m",ni,AjaxXml.Get_Date("now", "YY04-MM-DD HH:MI:SS"));
			months[ni+2] = AjaxXml.Get_Date(nowdate, "YY04-MM");
		}

		adapter = new MyPagerAdapter(getSupportFragmentManager(), months);
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (mViewPager != null) {
			// Opens on the last page, which is the current month.
			mViewPager.setCurrentItem(months.length - 1);
		}
		// Each month page is filled from its own history request.
		for (String month : months) {
			loadData(month);
		}
	}
	/**
	 * Builds the query parameters token, profile_id and month, using an anonymous HashMap subclass
	 * whose instance initializer runs the puts.
	 */
	private void loadData(final String month){
		HashMap<String, Object> cansu = new HashMap<String, Object>() {
			{
				put("token", user.getToken());
				// A family member's history (old_id from the elder care screen) is read by that id.
				String old_id = getIntent().getStringExtra("old_id");
				// An empty or missing old_id falls back to the activity's userid as a decimal
				// string.
				put("profile_id", TextUtils.isEmpty(old_id) ? "" + userid : old_id);
				put("month",month);
			}
		};

		SlimmingHistoryRequestHelper request = new SlimmingHistoryRequestHelper(this, TAG);
		request.setUiDataListener(new DomCallbackListener() {
			@Override
			public void onDataChanged(String thread_tag, Object data) {
				if (data != null) {
					SlimmingHistoryBean bean = (SlimmingHistoryBean)data;
					((History_Tizhong) adapter.getItem(Arrays.asList(months).indexOf(month))).onDataChanged(thread_tag, bean);
				}
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				// On a request error the progress dialog is dismissed, if one was created.
				if(loading!=null){
					loading.dismiss();
				}
			}
		});
		request.sendGETRequest(URLs.SLIMMING_HISTORY, cansu);
	}
	/**
	 * When the adapter exists, the menu gets the current display mode and type so it can reflect
	 * them.
	 */
	public void showMoreMenu(Activity context) {
		if (adapter != null) {
			menuWindow = new History_PopupWindow(this, itemsOnClick,
					adapter.getMode(), type);
		} else {
			menuWindow = new History_PopupWindow(this, itemsOnClick);
		}

		View view = findViewById(R.id.header_more);
		// Shifts the popup left so its right edge lines up with the anchor plus 10 px. For
		// example, a 300 px menu under a 60 px button is shifted 250 px left.
		int xoffInPixels = menuWindow.getWidth() - view.getWidth() + 10;
		menuWindow.showAsDropDown(view, -xoffInPixels, 0);
	}

	/**
	 * 页面跳转
	 */
	private View.OnClickListener Gotherpage(final int type) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					finish();
				} else if (type == 2) {

				} else if (type == 3) {

				}
			}
		};
	}

	/**
	 * Maps the history type to a string key. Only TIZHONG gives "tizhong", and every other value
	 * gives "".
	 */
	protected String getType() {
		String type = "";
		switch (this.type) {
			case TIZHONG: {
				type = "tizhong";
				break;
			}
			default:
				break;
		}
		return type;
	}

	/**
	 * Same mapping as getType, giving "physicallist" for TIZHONG.
	 */
	protected String getTag() {
		String tag = "";
		switch (this.type) {
			case TIZHONG: {
				tag = "physicallist";
				break;
			}
			default:
				break;
		}

		return tag;
	}

	public void setIFragmentDataListener(IFragmentDataListener listener) {
		mIFragmentDataListener = listener;
	}

	/**
	 * The cast throws for fragments that do not implement the interface. That exception is
	 * swallowed, so the previous listener is kept.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		try {
			mIFragmentDataListener = (IFragmentDataListener) fragment;
		} catch (Exception e) {
		}
		super.onAttachFragment(fragment);
	}

	/**
	 * Arguments carry month, userid as a string and waibao_id "0". The mode argument does not go
	 * into the bundle.
	 */
	public History_Tizhong newInstance(String month, int userid, int mode) {
		History_Tizhong f = new History_Tizhong();
		Bundle ab = new Bundle();
		ab.putString("month", month);
		ab.putString("userid", "" + userid);
		ab.putString("waibao_id", "0");
		f.setArguments(ab);
		return f;
	}

	/**
	 * Zero-pads each dash-separated part shorter than two characters. For example, "2015-3-7"
	 * becomes "2015-03-07", and an empty string gives "0".
	 */
	private String formatDate(String date) {
		String[] values = date.split("-");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (values[i].length() < 2) {
				sb.append("0");
			}
			sb.append(values[i]);

			if (i != values.length - 1) {
				sb.append("-");
			}
		}
		return sb.toString();
	}

	/**
	 * The analytics pause calls pair with the resume calls in onResume to measure time on this
	 * screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private ViewPager mViewPager;
	private LinearLayout radio_layout; //图表/列表布局
	private RadioButton shape_show;//图表查看
	private RadioButton list_show;//列表查看

	@Override
	public void moreClickListener() {
		showMoreMenu(this);
	}

	@Override
	public void pressBackListener() {
		finish();
	}
	/**
	 * Only the title id is handled. Showing the calendar enables both arrows and installs a touch
	 * listener that returns true, which swallows swipes on the pager. Hiding the calendar installs
	 * one that returns false, so paging works again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.tt_title:
				if (!isCalendarShow) {
					isCalendarShow = true;
					calendar.setVisibility(View.VISIBLE);

					btn_right.setBackgroundResource(R.drawable.you1_lishi);
					btn_right.setClickable(true);
					btn_left.setBackgroundResource(R.drawable.zuo_lishi);
					btn_left.setClickable(true);
					mViewPager.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
				} else {
					isCalendarShow = false;
					calendar.setVisibility(View.GONE);
					mViewPager.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
				}
				break;
		}
	}
	// fragmentPagerAdapter适配器
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public List<String> titles = new ArrayList<String>();
		public List<Object> fragments = new ArrayList<Object>();
		/**
		 * 0 means chart view and 1 means list view, as the menu handler shows by checking
		 * shape_show for 0.
		 */
		public int mode;

		public MyPagerAdapter(FragmentManager fm,String[] months) {
			super(fm);
			for (int i = 0; i < months.length; i++) {
				TLog.e("WH_Months", "----> " + months[i] + " == " + months[months.length - i - 1]);
				titles.add(new String(months[i]));
				History_Tizhong tizhong = newInstance(months[i],
						app.getLoginUid(), mode);
				fragments.add(tizhong);
			}
			TLog.e("WH_ARRAY", " ---> " +titles);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		public int getMode() {
			return mode;
		}

		/**
		 * Flips the mode between 0 and 1. Any other value becomes 1. The toggle reaches the
		 * fragments only when type is TIZHONG.
		 */
		public void setMode() {
			if (mode == 1) {
				mode = 0;
			} else {
				mode = 1;
			}
			for (Object fragment : fragments) {
				if (fragment != null) {
					switch (type) {
						case TIZHONG: {
							((History_Tizhong) fragment).setMode();
							break;
						}
						default:
							break;
					}
				}
			}

		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may return a fragment restored by the FragmentManager rather than the one
			// built in the constructor. Storing it keeps getItem, setMode and the data callbacks
			// aimed at the live instance.
			Object f = super.instantiateItem(container, position);
			fragments.set(position, f);
			return f;
		}
	}

	/**
	 * Handles the popup menu items, but only when the user is logged in. The menu is dismissed
	 * only in that case, so when logged out a tap leaves it open.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		private AlertDialog myDialog;
		private Bitmap bitmap;
		private String strPath;
		private SendMessageToWX.Req req;
		private WXMediaMessage msg;

		public void onClick(View v) {
			if (app.isLogin()) {
				switch (v.getId()) {
				case R.id.history_ll_ranking: {
					Intent intent = new Intent(SlimmingHistory.this,
							SlimmingRanking.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", type);
					intent.putExtras(bundle);
					startActivity(intent);
					// Closes the history screen after opening the ranking screen, which carries
					// the same type.
					finish();
				}
					break;
				case R.id.history_ll_share:

					ShareDialog sd = new ShareDialog(SlimmingHistory.this,true,TIZHONG,5);

					// Opens the share dialog with its second row hidden.
					sd.setSecond_rowGone();
					sd.show();
					break;
				case R.id.history_ll_list: {
					adapter.setMode();
					// Checks the radio button that matches the new mode, so the hidden radio row
					// stays consistent with the menu toggle.
					if (adapter.getMode() == 0) {
						shape_show.setChecked(true);
					} else {
						list_show.setChecked(true);
					}
				}
					break;
				default:
					break;
				}
				menuWindow.dismiss();
			}

		}
	};


	/**
	 * Handles the arrows. The pager moves only between 0 and months.length - 1. When isInXueYaPage
	 * is true and the calendar is showing, the arrows step the calendar month and update the title
	 * instead.
	 */
	class View_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			int cur = mViewPager.getCurrentItem();
			if (btn_left == v) {// 点击左箭头
				if (!isInXueYaPage) {// 血糖，血压以外
					if (cur > 0) {
						mViewPager.setCurrentItem(cur - 1, true);
					}
				} else {// 血压
					if (!isCalendarShow) {
						if (cur > 0) {
							mViewPager.setCurrentItem(cur - 1, true);
						}
					} else {
						String[] ya = calendar.clickLeftMonth().split(
								"-");
						tt_title.setText(ya[0] + "-" + ya[1]);
						calendar.setYearAndMonth(ya[0], ya[1]);
					}

				}

			} else if (btn_right == v) {// 点击右箭头
				if (!isInXueYaPage) {// 血糖，血压以外
					if (cur < months.length-1) {
						mViewPager.setCurrentItem(cur + 1, true);
					}
				} else {// 血压界面
					if (!isCalendarShow) {
						if (cur < months.length-1) {
							mViewPager.setCurrentItem(cur + 1, true);
						}
					} else {
						String[] ya = calendar.clickRightMonth().split(
								"-");
						tt_title.setText(ya[0] + "-" + ya[1]);
						calendar.setYearAndMonth(ya[0], ya[1]);
					}

				}
			}
		}
	}

}
