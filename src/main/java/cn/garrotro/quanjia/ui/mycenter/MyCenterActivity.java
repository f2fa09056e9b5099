/*
 * Runs the personal-center screen: a grid of five health categories (sport, blood pressure, blood
 * glucose, sleep, slimming), a one- or two-page ViewPager with dot indicators, and shortcut
 * buttons for messages, orders, registrations, consultations and the chit page. onResume asks the
 * server for health data when logged in, and onDataChanged keeps the returned "data" object in
 * json, then rebuilds the pager and grid adapters from it. A grid tap reads that category's report
 * flag and measure_time from json and either opens a questionnaire dialog or goes straight to the
 * category's screen. Answers picked in the dialog are stored under a per-category preference key
 * and posted to the server through saveQuestionnaire. The tap handlers and dialog listeners share
 * the position, sub_id, value and *_time fields and the six wave views, so each dialog relies on
 * the values set by the tap that opened it.
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.mycenter.MyCenterGridViewAdapter;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.mycenter.GetHealthDataHelper;
import cn.garrotro.quanjia.http.request.mycenter.SaveQuestionnaireHelper;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.ui.bloodglucose.BloodGlucoseMainFgActivity;
import cn.garrotro.quanjia.ui.bloodpressure.ActBPMain;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.message.MessageActivity;
import cn.garrotro.quanjia.ui.slimming.Slimming;
import cn.garrotro.quanjia.ui.sports.ActSportsAndSleep;
import cn.garrotro.quanjia.util.MyCenterSharedPreferencesUtils;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the top buttons and for the dialog's two option rows, as the
 * grid's item listener, and as the callback for both HTTP helpers, which onDataChanged tells apart
 * by their thread tag.
 */
public class MyCenterActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DomCallbackListener {

    private ViewPager mycenter_viewpager;
    /**
     * Page count read live by MyCenterAdapter.getCount and used by initDot as the dot count: 1
     * when logged out or when the data has no services, 2 when services is non-empty.
     */
    private int VIEWPAGER_SIZE = 2;
    private LinearLayout mycenter_ll_dots;
    /**
     * Dots from the latest initDot call; onPageSelected recolours only these, so they must match
     * the views currently in mycenter_ll_dots.
     */
    private ImageView[] imageViews;
    private ImageView imageView;
    private MyCenterGridViewAdapter gridViewAdapter;
    private GridView mycenter_gridview;
    private View viewchild;
    private AlertDialog myDialog;
    private User user;
    private GetHealthDataHelper getHealthDataHelper;
    /**
     * The "data" object from the last status-200 health response; it stays null until one arrives,
     * and onItemClick waits on it for logged-in users.
     */
    private JSONObject json;
    /**
     * Grid position of the last tap, later read by onClick to decide which category a dialog
     * option row belongs to.
     */
    private int position;

    /**
     * yyyy-MM-dd strings formatted from each category's measure_time when its grid item is tapped,
     * then passed as extras to the detail screens.
     */
    private String sport_time;
    private String sleep_time;
    private String bloodpressure_time;
    private String bloodglucose_time;
    private String slimming_time;

    private ImageView mWave1;
    private ImageView mWave2;
    private ImageView mWave3;
    private ImageView mWave4;
    private ImageView mWave5;
    private ImageView mWave6;
	/**
	 * Delay in milliseconds between ring pairs: pair one starts at 0, pair two at 300, pair three
	 * at 600.
	 */
	private static final int OFFSET = 300;
    private static final int MSG_WAVE2_ANIMATION = 2;
    private static final int MSG_WAVE3_ANIMATION = 3;
    private AnimationSet mAnimationSet1;
    private AnimationSet mAnimationSet2;
    private AnimationSet mAnimationSet3;
    private AnimationSet mAnimationSet4;
    private AnimationSet mAnimationSet5;
    private AnimationSet mAnimationSet6;
    
    private SaveQuestionnaireHelper saveQuestionnaireHelper;
    
    /**
     * Questionnaire fields sent by saveQuestionnaire: sub_id is the grid position plus one (1 to
     * 5), value is 1 or 2 for the two option rows and 3 for the dismiss and third-option controls,
     * and report_id stays 1.
     */
    private int sub_id=0;
    private int value=0;
    private int report_id=1;    
    
    private AppContext app;
    private TextView my_chit;
    private MyCenterPager1Fragment pager1Fragment;
    private MyCenterPager2Fragment pager2Fragment;

    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WAVE2_ANIMATION:
                    mWave2.startAnimation(mAnimationSet2);
                    mWave5.startAnimation(mAnimationSet5);
                    break;
                case MSG_WAVE3_ANIMATION:
                    mWave3.startAnimation(mAnimationSet3);
                    mWave6.startAnimation(mAnimationSet6);
                    break;
                default:
                    break;
            }
        }
    };
    
	/**
	 * The dialog is built once here and reused; showMyCenterDialog swaps in a different layout on
	 * each call.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter);
		app = (AppContext) getApplication();
    	myDialog = new AlertDialog.Builder(this, R.style.mycenter_dialog).create();
		user = app.getLoginInfo();
		initView();
	}
	
	/**
	 * The grid first gets an adapter without json. initDot runs while VIEWPAGER_SIZE is still 2,
	 * so two dots exist from the start but stay hidden until a response with services arrives.
	 */
	private void initView() {
		mycenter_viewpager = (ViewPager) findViewById(R.id.mycenter_viewpager);
		mycenter_ll_dots = (LinearLayout) findViewById(R.id.mycenter_ll_dots);
		mycenter_viewpager.setOnPageChangeListener(new MyPageChangeListener());
		mycenter_gridview = (GridView) findViewById(R.id.mycenter_gridview);
		mycenter_gridview.setOnItemClickListener(this);
		mycenter_gridview.setAdapter(new MyCenterGridViewAdapter(this));
		findViewById(R.id.mycenter_message).setOnClickListener(this);
		findViewById(R.id.my_order).setOnClickListener(this);
		findViewById(R.id.my_registration).setOnClickListener(this);
		findViewById(R.id.my_consultation).setOnClickListener(this);
		findViewById(R.id.my_chit).setOnClickListener(this);
        initDot();
        mycenter_ll_dots.setVisibility(View.INVISIBLE);
	}
	
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Highlights the dot whose index equals the selected page and resets the rest; the
            // null check covers a page change before any dots have been built.
            if (imageViews != null) {
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[i].setBackgroundResource(arg0 == i ? R.drawable.mycenter_dot_focused : R.drawable.mycenter_dot_normal);
                }
            }
        }
    }
	
	/**
	 * Does nothing when logged out; otherwise the GET response comes back through onDataChanged
	 * under the tag "gethealthdata", with token and profile_id taken from the stored login info.
	 */
	private void loadData() {
		if (app.isLogin()) {
			getHealthDataHelper = new GetHealthDataHelper(this, "gethealthdata");
			getHealthDataHelper.setUiDataListener(this);
			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("token", app.getLoginInfo().getToken());
					put("profile_id", app.getLoginInfo().getProfile_id());
				}
			};
			getHealthDataHelper.sendGETRequest(URLs.ACTION_USER_HEALTHDATA, params);
		}

	}
	
    /**
     * Reloads on every return to the screen, so data refreshes after login or after a detail
     * screen closes. When logged out it drops to one page, resets the grid to its json-less form
     * and removes the dots; when logged in, the current adapters stay until the response arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        if (!app.isLogin()) {
            VIEWPAGER_SIZE = 1;
            mycenter_viewpager.setAdapter(new MyCenterAdapter(getSupportFragmentManager()));
            gridViewAdapter = new MyCenterGridViewAdapter(this);
            mycenter_gridview.setAdapter(gridViewAdapter);
            mycenter_ll_dots.removeAllViews();
        }
	}

	/**
	 * Order, registration, consultation and chit send logged-out users to UserLogin, while the
	 * message button only shows a toast. keyid keeps the clicked id for the nested option-row
	 * switch.
	 */
	@Override
	public void onClick(View view) {
		int keyid = view.getId();
		switch (view.getId()) {
		case R.id.mycenter_message:
			if (app.isLogin()) {
				Intent intent = new Intent(this, MessageActivity.class);
				startActivity(intent);
			} else {
				MyToast.showToast("请先登录");
			}
			break;
		// Option rows inside the questionnaire dialog, registered by showMyCenterDialog. Row 1
		// stores value 1 and row 2 stores value 2 under the category's preference key, then the
		// answer is posted, the category screen opens and the dialog closes. Example: position 1
		// and row 2 give sub_id 2, value 2, "bloodpressure_value" = 2, and ActBPMain opens.
		case R.id.mycenter_tv1:
		case R.id.mycenter_tv2:
		   switch(position){
		    case 0:
                if (R.id.mycenter_tv1 == keyid) {
                    sub_id=1;
                    value=1;
                    MyCenterSharedPreferencesUtils.setParam(this, "sport_value", 1);
                } else {
                    sub_id=1;
                    value=2;
                    MyCenterSharedPreferencesUtils.setParam(this, "sport_value", 2);
                }
                saveQuestionnaire(report_id,sub_id, value);
                Intent intent = new Intent(this, ActSportsAndSleep.class);
                // When no formatted time is available, the extra carries its own key name in place
                // of a date.
                if (!StringUtils.isEmpty(sport_time)) {
                    intent.putExtra("movementmain", sport_time);
                } else {
                    intent.putExtra("movementmain", "movementmain");
                }
                startActivity(intent);
                myDialog.dismiss();
		        break;
		    case 1:
                if (R.id.mycenter_tv1 == keyid) {
                    sub_id=2;
                    value=1;
                    MyCenterSharedPreferencesUtils.setParam(this, "bloodpressure_value", 1);
                } else {
                    sub_id=2;
                    value=2;
                    MyCenterSharedPreferencesUtils.setParam(this, "bloodpressure_value", 2);
                }
                saveQuestionnaire(report_id,sub_id, value);
                Intent intent2 = new Intent(this, ActBPMain.class);
                if (!StringUtils.isEmpty(bloodpressure_time)) {
                    intent2.putExtra("bloodpressure", bloodpressure_time);
                } else {
                    intent2.putExtra("bloodpressure", "bloodpressure");
                }
                startActivity(intent2);
                myDialog.dismiss();
                break;
            case 2:
                if (R.id.mycenter_tv1 == keyid) {
                    sub_id=3;
                    value=1;
                    MyCenterSharedPreferencesUtils.setParam(this, "bloodglucose_value", 1);
                } else {
                    sub_id=3;
                    value=2;
                    MyCenterSharedPreferencesUtils.setParam(this, "bloodglucose_value", 2);
                }
                saveQuestionnaire(report_id,sub_id, value);
                // The blood glucose screen is opened without any time extra.
                Intent intent3 = new Intent(this, BloodGlucoseMainFgActivity.class);
                startActivity(intent3);
                myDialog.dismiss();
                break;
            case 3:
                if (R.id.mycenter_tv1 == keyid) {
                    sub_id=4;
                    value=1;
                    MyCenterSharedPreferencesUtils.setParam(this, "sleep_value", 1);
                } else {
                    sub_id=4;
                    value=2;
                    MyCenterSharedPreferencesUtils.setParam(this, "sleep_value", 2);
                }
                saveQuestionnaire(report_id,sub_id, value);
                // Sleep uses the same activity as sport, but with its own extra key and a "flag"
                // of "sleep" so the two cases can be told apart.
                Intent intent4 = new Intent(this, ActSportsAndSleep.class);
                if (!StringUtils.isEmpty(sleep_time)) {
                    intent4.putExtra("movementmainsleep", sleep_time);
                } else {
                    intent4.putExtra("movementmainsleep", "movementmainsleep");
                }
                intent4.putExtra("flag", "sleep");
                startActivity(intent4);
                myDialog.dismiss();
                break;
            case 4:
                if (R.id.mycenter_tv1 == keyid) {
                    sub_id=5;
                    value=1;
                    MyCenterSharedPreferencesUtils.setParam(this, "slimming_value", 1);
                } else {
                    sub_id=5;
                    value=2;
                    MyCenterSharedPreferencesUtils.setParam(this, "slimming_value", 2);
                }
                saveQuestionnaire(report_id,sub_id, value);
                Intent intent5 = new Intent(this, Slimming.class);
                // Slimming compares the formatted time with a fixed string instead of testing for
                // empty; when they match, the extra carries its key name.
                if (!slimming_time.equals("1970-01-01")) {
                    intent5.putExtra("slimming", slimming_time);
                } else {
                    intent5.putExtra("slimming", "slimming");
                }
                startActivity(intent5);
                myDialog.dismiss();
                break;
		    }
		    break;
		case R.id.my_order:
			if (app.isLogin()) {
				// WebviewActivity picks its page from page_type: 1 here for orders, 4 for the chit
				// page below.
				Intent intent = new Intent(this, WebviewActivity.class);
				intent.putExtra("page_type", 1);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserLogin.class);
				startActivity(intent);
			}
			break;
		case R.id.my_registration:
			if (app.isLogin()) {
				Intent intent = new Intent(this, MyRegisteringActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserLogin.class);
				startActivity(intent);
			}
			break;
		case R.id.my_consultation:
			if (app.isLogin()) {
				Intent zixun = new Intent(this, MyDoctorPageActivity.class);
				startActivity(zixun);
			} else {
				Intent intent = new Intent(this, UserLogin.class);
				startActivity(intent);
			}
			break;
		case R.id.my_chit:
			if (app.isLogin()) {
				Intent intent = new Intent(this, WebviewActivity.class);
				intent.putExtra("page_type", 4);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserLogin.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		this.position = position;
		// A logged-in user whose health data has not arrived yet waits for it here.
		if (app.isLogin() && json == null) return;
		switch (position) {
		case 0:
			// 运动
			if (app.isLogin() && json!=null) {
				// optInt returns 0 when "report" is missing, which counts as "no report" and leads
				// to the direct-open branch.
				int sport_report = json.optJSONObject("sport").optInt("report");
				long measure_time_sport = json.optJSONObject("sport").optLong("measure_time");
				// The formatted date is kept in a field because the dialog's option rows read it
				// later in onClick, after this method has returned.
				sport_time = TimeUtil.getFormatTimeFromTimestamp(measure_time_sport, "yyyy-MM-dd");
				if (1 == sport_report) {
					showMyCenterDialog(R.layout.mycenter_dialog_sport, position);
				} else {
					Intent intent = new Intent(this, ActSportsAndSleep.class);
					if (!StringUtils.isEmpty(sport_time)) {
						intent.putExtra("movementmain", sport_time);
					} else {
						intent.putExtra("movementmain", "movementmain");
					}
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(this, UserLogin.class);
				intent.putExtra("login", "miao");
				startActivity(intent);
			}
			break;
		case 1:
			// 血压
			if (app.isLogin() && json!=null) {
				int bloodpressure_report = json.optJSONObject("bloodpressure").optInt("report");
				long measure_time_bloodpressure = json.optJSONObject("bloodpressure").optLong("measure_time");
				bloodpressure_time = TimeUtil.getFormatTimeFromTimestamp(measure_time_bloodpressure, "yyyy-MM-dd");
				if (1 == bloodpressure_report) {
					showMyCenterDialog(R.layout.mycenter_dialog_bloodpressure, position);
				} else {
					Intent intent = new Intent(this, ActBPMain.class);
					if (!StringUtils.isEmpty(bloodpressure_time)) {
						intent.putExtra("bloodpressure", bloodpressure_time);
					} else {
						intent.putExtra("bloodpressure", "bloodpressure");
					}
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(this, UserLogin.class);
				intent.putExtra("login", "miao");
				startActivity(intent);
			}
			break;
		case 2:
			// 血糖
			if (app.isLogin() && json!=null) {
				int bloodglucose_report = json.optJSONObject("bloodglucose").optInt("report");
				long measure_time_bloodglucose = json.optJSONObject("bloodglucose").optLong("measure_time");
				bloodglucose_time = TimeUtil.getFormatTimeFromTimestamp(measure_time_bloodglucose, "yyyy-MM-dd");
				if (1 == bloodglucose_report) {
					showMyCenterDialog(R.layout.mycenter_dialog_bloodglucose, position);
				} else {
					Intent intent = new Intent(this, BloodGlucoseMainFgActivity.class);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(this, UserLogin.class);
				intent.putExtra("login", "miao");
				startActivity(intent);
			}
			break;
		case 3:
			// 睡眠
			if (app.isLogin() && json!=null) {
				int sleep_report = json.optJSONObject("sleep").optInt("report");
				long measure_time_sleep = json.optJSONObject("sleep").optLong("measure_time");
				sleep_time = TimeUtil.getFormatTimeFromTimestamp(measure_time_sleep, "yyyy-MM-dd");
				if (1 == sleep_report) {
					showMyCenterDialog(R.layout.mycenter_dialog_sleep, position);
				} else {
					Intent intent = new Intent(this, ActSportsAndSleep.class);
					if (!StringUtils.isEmpty(sleep_time)) {
						intent.putExtra("movementmainsleep", sleep_time);
					} else {
						intent.putExtra("movementmainsleep", "movementmainsleep");
					}
					intent.putExtra("flag", "sleep");
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(this, UserLogin.class);
				intent.putExtra("login", "miao");
				startActivity(intent);
			}
			break;
		case 4:
			// 减脂
			if (app.isLogin() && json!=null) {
				int slimming_report = json.optJSONObject("slimming").optInt("report");
				long measure_time_slimming = json.optJSONObject("slimming").optLong("measure_time");
				slimming_time = TimeUtil.getFormatTimeFromTimestamp(measure_time_slimming, "yyyy-MM-dd");
				if (1 == slimming_report) {
					showMyCenterDialog(R.layout.mycenter_dialog_slimming, position);
				} else {
					Intent intent = new Intent(this, Slimming.class);
					if (!slimming_time.equals("1970-01-01")) {
						intent.putExtra("slimming", slimming_time);
					} else {
						intent.putExtra("slimming", "slimming");
					}
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(this, UserLogin.class);
				intent.putExtra("login", "miao");
				startActivity(intent);
			}
			break;
		}
	}
	
  //保存风险评估问题报告
    private void  saveQuestionnaire(final int report_id,final int sub_id,final int value) {
        if (app.isLogin()) {
            saveQuestionnaireHelper = new SaveQuestionnaireHelper(this, "savequestionnaire");
            saveQuestionnaireHelper.setUiDataListener(this);
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("token", app.getLoginInfo().getToken());
                    put("profile_id", app.getLoginInfo().getProfile_id() + "");
                    put("report_id", report_id + "");
                    put("sub_id", sub_id + "");
                    put("value", value + "");
                }
            };
            saveQuestionnaireHelper.sendPOSTRequest(URLs.ACTION_REPORT_SAVE, params);
        }
       
    }
    
	@Override
	public void onDataChanged(String thread_tag, Object data) {
		if ("gethealthdata".equals(thread_tag)) {
			JSONObject jsonObject = (JSONObject) data;
			int status = jsonObject.optInt("status");
			String msg = jsonObject.optString("msg");
			if (200 == status) {
				json = jsonObject.optJSONObject("data");
				// The services array sets the page count: non-empty gives two pages and visible
				// dots, while missing or empty gives one page and leaves the dot row as it already
				// was.
				JSONArray services = json.optJSONArray("services");
				if (services != null && services.length() > 0) {
					VIEWPAGER_SIZE = 2;
					mycenter_ll_dots.removeAllViews();
					// After removeAllViews the child count is 0, so the first initDot call adds
					// VIEWPAGER_SIZE dots and the loop ends after a single pass.
					while (mycenter_ll_dots.getChildCount() < VIEWPAGER_SIZE) {
	                    initDot();	
					}
					mycenter_ll_dots.setVisibility(View.VISIBLE);
				} else {
					VIEWPAGER_SIZE = 1;
				}
				// FragmentPagerAdapter reattaches a fragment it finds in the FragmentManager
				// instead of calling getItem. Removing pager2Fragment and running the removal at
				// once makes the new adapter build a fresh page two from the new json.
				if (pager2Fragment != null) {
					getSupportFragmentManager().beginTransaction().remove(pager2Fragment).commitAllowingStateLoss();
					getSupportFragmentManager().executePendingTransactions();
					pager2Fragment = null;
				}
				// Both the pager and the grid get new adapters carrying json, so the grid can
				// reflect the latest data.
				mycenter_viewpager.setAdapter(new MyCenterAdapter(getSupportFragmentManager(), json));
				gridViewAdapter = new MyCenterGridViewAdapter(this, json);
				mycenter_gridview.setAdapter(gridViewAdapter);
			} else if (10008 == status || 40008 == status) {
				app.Logout();
				startActivity(new Intent(this, UserLogin.class));
			} else {
				TLog.d("健康数据网络返回信息", msg);
			}
		}else if("savequestionnaire".equals(thread_tag)){
		    JSONObject jsonObject = (JSONObject) data;
            int status = jsonObject.optInt("status");
            String msg = jsonObject.optString("msg");
            if (200 == status) {
                jsonObject.optJSONObject("data").optInt("status");
            } else {
                TLog.d("保存网络返回信息", msg);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
		}
		
	}


    @Override
    public void onError(String errorCode, String errorMessage) {
    }
    

	
    /**
     * The content is set after show() because AlertDialog installs its own layout when first
     * shown, which would replace a layout set earlier. Every findViewById below depends on that
     * order. Touches outside are disabled, so only the dialog's own controls close it.
     */
    private void showMyCenterDialog(int layoutId, final int position) {
        myDialog.show();
        myDialog.getWindow().setContentView(layoutId);
        myDialog.setCanceledOnTouchOutside(false);
        
        // The dismiss control records value 3 for the tapped category and saves it, then stops the
        // rings and closes the dialog without opening a detail screen.
        myDialog.getWindow().findViewById(R.id.dialog_miss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               switch (position) {
                    case 0:
                         sub_id=1;
                         value=3;
                         MyCenterSharedPreferencesUtils.setParam(MyCenterActivity.this, "sport_value", 3);
                           break;
                    case 1:
                        sub_id=2;
                        value=3;
                        MyCenterSharedPreferencesUtils.setParam(MyCenterActivity.this, "bloodpressure_value", 3);
                        break;
                    case 2:
                        sub_id=3;
                        value=3;
                        MyCenterSharedPreferencesUtils.setParam(MyCenterActivity.this, "bloodglucose_value", 3);
                        break;
                    case 3:
                        sub_id=4;
                        value=3;
                        MyCenterSharedPreferencesUtils.setParam(MyCenterActivity.this, "sleep_value", 3);
                        break;
                    case 4:
                        sub_id=5;
                        value=3;
                        MyCenterSharedPreferencesUtils.setParam(MyCenterActivity.this, "slimming_value", 3);
                        break;               
                   }
               saveQuestionnaire(report_id,sub_id, value);
               clearWaveAnimation();
               myDialog.dismiss();
            }
        });
        final RelativeLayout mycenter_tv1 = (RelativeLayout) myDialog.getWindow().findViewById(R.id.mycenter_tv1);
        final RelativeLayout mycenter_rl_gesture1 = (RelativeLayout) myDialog.getWindow().findViewById(R.id.mycenter_rl_gesture1);
        final View view1 = myDialog.getWindow().findViewById(R.id.view1);
        final RelativeLayout mycenter_tv2 = (RelativeLayout) myDialog.getWindow().findViewById(R.id.mycenter_tv2);
        final RelativeLayout mycenter_rl_gesture2 = (RelativeLayout) myDialog.getWindow().findViewById(R.id.mycenter_rl_gesture2);
        final View view2 = myDialog.getWindow().findViewById(R.id.view2);
        final CheckBox mycenter_cb1 = (CheckBox) myDialog.getWindow().findViewById(R.id.mycenter_cb1);
        final CheckBox mycenter_cb2 = (CheckBox) myDialog.getWindow().findViewById(R.id.mycenter_cb2);
        final CheckBox mycenter_cb3 = (CheckBox) myDialog.getWindow().findViewById(R.id.mycenter_cb3);
        // Views and animation sets are fetched again on every dialog, since each category uses its
        // own layout and the previous views belong to the content just replaced.
        mWave1 = (ImageView) myDialog.getWindow().findViewById(R.id.wave1);
        mWave2 = (ImageView) myDialog.getWindow().findViewById(R.id.wave2);
        mWave3 = (ImageView) myDialog.getWindow().findViewById(R.id.wave3);
        mWave4 = (ImageView) myDialog.getWindow().findViewById(R.id.wave4);
        mWave5 = (ImageView) myDialog.getWindow().findViewById(R.id.wave5);
        mWave6 = (ImageView) myDialog.getWindow().findViewById(R.id.wave6);
        mAnimationSet1 = initAnimationSet();
        mAnimationSet2 = initAnimationSet();
        mAnimationSet3 = initAnimationSet();
        mAnimationSet4 = initAnimationSet();
        mAnimationSet5 = initAnimationSet();
        mAnimationSet6 = initAnimationSet();
        // The two option rows go through the activity's onClick, which finds the category from the
        // position field set by the same grid tap.
        mycenter_tv1.setOnClickListener(this);
        mycenter_tv2.setOnClickListener(this);
        // The three checkboxes behave as one radio group. Checking cb1 shows option row 1 with its
        // gesture hint, hides row 2 and starts the rings. Unchecking cb2 here fires cb2's own
        // listener, whose else branch hides row 2 again.
        mycenter_cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mycenter_tv1.setVisibility(View.VISIBLE);
                    mycenter_rl_gesture1.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.INVISIBLE);
                    mycenter_tv2.setVisibility(View.GONE);
                    mycenter_rl_gesture2.setVisibility(View.GONE);
                    view2.setVisibility(View.VISIBLE);
                    mycenter_cb2.setChecked(false);
                    mycenter_cb3.setChecked(false);
                    showWaveAnimation();
                } else {
                    mycenter_tv1.setVisibility(View.GONE);
                    mycenter_rl_gesture1.setVisibility(View.GONE);
                    view1.setVisibility(View.VISIBLE);
                }
            }
        });
        mycenter_cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mycenter_tv2.setVisibility(View.VISIBLE);
                    mycenter_rl_gesture2.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.INVISIBLE);
                    mycenter_tv1.setVisibility(View.GONE);
                    mycenter_rl_gesture1.setVisibility(View.GONE);
                    view1.setVisibility(View.VISIBLE);
                    mycenter_cb1.setChecked(false);
                    mycenter_cb3.setChecked(false);
                    showWaveAnimation();
                } else {
                    mycenter_tv2.setVisibility(View.GONE);
                    mycenter_rl_gesture2.setVisibility(View.GONE);
                    view2.setVisibility(View.VISIBLE);
                }
            }
        });
        // Checking cb3 hides both option rows and clears the other two boxes, but does not start
        // the rings.
        mycenter_cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mycenter_tv2.setVisibility(View.GONE);
                    mycenter_tv1.setVisibility(View.GONE);
                    mycenter_cb1.setChecked(false);
                    mycenter_cb2.setChecked(false);
                }

            }
        });
        // Tapping the first or second area only selects its checkbox; the checkbox listeners above
        // then do the showing and hiding.
        myDialog.getWindow().findViewById(R.id.mycenter_linearlayout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mycenter_cb1.setChecked(true);
                mycenter_cb2.setChecked(false);
                mycenter_cb3.setChecked(false);
            }
        });
        myDialog.getWindow().findViewById(R.id.mycenter_linearlayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mycenter_cb2.setChecked(true);
                mycenter_cb1.setChecked(false);
                mycenter_cb3.setChecked(false);
            }
        });
        // The third area records value 3 and saves it, like the dismiss control, then checks cb3,
        // stops the rings and closes the dialog.
        myDialog.getWindow().findViewById(R.id.mycenter_linearlayout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (position) {
                case 0:
                    sub_id=1;
                    value=3;
                    MyCenterSharedPreferencesUtils.setParam(MyCenterActivity.this, "sport_value", 3);
                    break;
                case 1:
                    sub_id=2;
                    value=3;
                    MyCenterSharedPreferencesUtils.setParam(MyCenterActivity.this, "bloodpressure_value", 3);
                    break;
                case 2:
                    sub_id=3;
                    value=3;
                    MyCenterSharedPreferencesUtils.setParam(MyCenterActivity.this, "bloodglucose_value", 3);
                    break;
                case 3:
                    sub_id=4;
                    value=3;
                    MyCenterSharedPreferencesUtils.setParam(MyCenterActivity.this, "sleep_value", 3);
                    break;
                case 4:
                    sub_id=5;
                    value=3;
                    MyCenterSharedPreferencesUtils.setParam(MyCenterActivity.this, "slimming_value", 3);
                    break;

                }
                saveQuestionnaire(report_id,sub_id, value);
                mycenter_cb3.setChecked(true);
                mycenter_cb2.setChecked(false);
                mycenter_cb1.setChecked(false);
                 clearWaveAnimation();
                 myDialog.dismiss();                 
            }
        });
    }
    
    /**
     * Builds VIEWPAGER_SIZE dots of 10x10 pixels with the first one focused, appends them to
     * mycenter_ll_dots and replaces imageViews. It never clears the row, so callers must remove
     * old dots first or the row will hold more dots than imageViews.
     */
    private void initDot() {
        imageViews = new ImageView[VIEWPAGER_SIZE];
        for (int i = 0; i < VIEWPAGER_SIZE; i++) {
            imageView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
            lp.setMargins(10, 0, 10, 5);
            imageView.setLayoutParams(lp);
            imageView.setPadding(40, 0, 40, 0);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.mycenter_dot_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.mycenter_dot_normal);
            }
            mycenter_ll_dots.addView(imageViews[i]);
        }
    }
    
    /**
     * Each set scales 1.0 to 2.3 about the view's centre while fading from 1 to 0.1 over 900 ms,
     * repeating forever; the true argument makes both parts share one interpolator.
     */
    private AnimationSet initAnimationSet() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 2.3f, 1.0f, 2.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa.setDuration(900);
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aa = new AlphaAnimation(1, 0.1f);
        aa.setDuration(900);
        aa.setRepeatCount(Animation.INFINITE);
        as.addAnimation(sa);
        as.addAnimation(aa);
        return as;
    }

    /**
     * Starts rings 1 and 4 now, then 2 and 5 after 300 ms and 3 and 6 after 600 ms through
     * mHandler, so the pulses ripple outward.
     */
    private void showWaveAnimation() {
        mWave1.startAnimation(mAnimationSet1);
        mWave4.startAnimation(mAnimationSet4);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE2_ANIMATION, OFFSET);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE3_ANIMATION, OFFSET * 2);
    }

    /**
     * Stops all six rings of the current dialog.
     */
    private void clearWaveAnimation() {
        mWave1.clearAnimation();
        mWave2.clearAnimation();
        mWave3.clearAnimation();
        mWave4.clearAnimation();
        mWave5.clearAnimation();
        mWave6.clearAnimation();
    }
    
    
    /**
     * The first constructor leaves json null; it is used in the logged-out case, where
     * VIEWPAGER_SIZE is 1, so page two is not requested from that adapter.
     */
    private class MyCenterAdapter extends FragmentPagerAdapter {
        public JSONObject json;

        public MyCenterAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyCenterAdapter(FragmentManager fm, JSONObject json) {
            super(fm);
            this.json = json;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
            case 0:
                // The fragments live in activity fields, not in the adapter. pager1Fragment is
                // reused by every new MyCenterAdapter. onDataChanged drops pager2Fragment first,
                // so it is built again with the json that has just arrived.
                if (pager1Fragment == null) {
                    pager1Fragment = new MyCenterPager1Fragment();
                }
                fragment = pager1Fragment;
                break;
            case 1:
                if (pager2Fragment == null) {
                    pager2Fragment = new MyCenterPager2Fragment(MyCenterActivity.this, json);
                }
                fragment = pager2Fragment;
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Reads the activity's field live; callers change VIEWPAGER_SIZE before installing a
            // new adapter so the new count is picked up.
            return VIEWPAGER_SIZE;
        }
    }
}
