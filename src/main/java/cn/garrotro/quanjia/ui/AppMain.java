/*
 * Home screen activity with three parts. A draggable grid of feature shortcuts keeps its order and
 * its removed items in the "IndexPageCoutom" preferences. A banner ViewPager is filled from a GET
 * request, and a Timer posting to a Handler advances it every 5 seconds. A level-track animation
 * appears once the logged-in user has claimed the task entry, which is a per-uid flag in the
 * "Task" preferences. Network results return through onDataChanged, keyed by request tag. onCreate
 * runs init and then initeViews, onResume reloads the grid and refreshes the task area, and
 * onWindowFocusChanged replays the level animation.
 */
package cn.garrotro.quanjia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.BannerPagerAdapter;
import cn.garrotro.quanjia.bean.MainBanner;
import cn.garrotro.quanjia.common.StatisticsConstant;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.MainAdRequestHelper;
import cn.garrotro.quanjia.http.request.bloodpress.BPRequestHelper;
import cn.garrotro.quanjia.stepsensor.StepUtils;
import cn.garrotro.quanjia.ui.bloodglucose.BloodGlucoseMainFgActivity;
import cn.garrotro.quanjia.ui.bloodpressure.ActBPMain;
import cn.garrotro.quanjia.ui.careold.OldMainActivity;
import cn.garrotro.quanjia.ui.child.AttentionChildActivity;
import cn.garrotro.quanjia.ui.doctorconsultation.DoctorConsultationActivity;
import cn.garrotro.quanjia.ui.drugtest.DrugTestActivity;
import cn.garrotro.quanjia.ui.healthassessment.HealthassessmentActivity;
import cn.garrotro.quanjia.ui.ipartment.Ipartment;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.message.MessageActivity;
import cn.garrotro.quanjia.ui.miaomoment.MiaoNewsActivity;
import cn.garrotro.quanjia.ui.mycenter.MyCenterActivity;
import cn.garrotro.quanjia.ui.registeringservice.RegisteringWebviewActivity;
import cn.garrotro.quanjia.ui.slimming.Slimming;
import cn.garrotro.quanjia.ui.sports.ActSportsAndSleep;
import cn.garrotro.quanjia.ui.task.CPoint;
import cn.garrotro.quanjia.ui.task.FllowerAnimation;
import cn.garrotro.quanjia.ui.task.MyUtil;
import cn.garrotro.quanjia.ui.task.TaskActivity;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.NotifyUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.MyGridView;
import cn.garrotro.quanjia.widget.MyGridView_Item;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 首页
 */
public class AppMain extends BaseActivity implements View.OnClickListener,DomCallbackListener {

    /**
     * Rebuilt by initPopWindow every time the task view is set up, replacing the previous
     * instance; onPause dismisses it when it is non-null.
     */
    public static PopupWindow popupWindow;
    /**
     * Set to true when the task area is tapped to open TaskActivity; while it is true, onResume
     * skips initTasks. This class only ever sets it to true.
     */
    public static boolean isTaskActivityStart = false;
    /**
     * True between onResume and onPause of this activity.
     */
    public static boolean isResume = false;
    private AppContext app;
    private MyGridView mg;
    /**
     * Scratch buffer that CreatePoint hands to getLocationOnScreen on each call.
     */
    int[] location = new int[2];// 采用int数组存放点的坐标
    private RelativeLayout rl_bg, grade_view, rlt_animation_layout;
    private ImageView iv_icon, rl_get_task;
    private ImageButton ib_mailbox;
    private ImageView set;
    private FllowerAnimation fllowerAnimation;
    private LinearLayout ll_grade_icon;
    private TextView tv_grade1, tv_grade2, tv_grade3, tv_grade4, tv_pop_content, tv_grade;
    private RotateAnimation animation;
    private View popupWindow_view;
    private LinearLayout ll_pop;
    private PowerManager pm;

    // viewpager
    ViewPager mViewPager = null;

    // 轮播图点数组
    private ImageView[] imageViews;
    // 存放轮播图点的容器
    private ViewGroup group;

    // 等级轨迹点
    private View point0, point1, point2, point3, point4, point5, point6, point7, point8, point9;
    private View point10, point11, point12, point13, point14;
    /**
     * The array copies the field values at construction, when they are all still null, so its
     * slots are filled by initAnimition through findViewById and not through point0..point14. A
     * slot keeps whatever the deepest earlier call stored in it.
     */
    private View[] pointViews = {point0, point1, point2, point3, point4, point5, point6, point7, point8, point9, point10, point11, point12, point13, point14};
    /**
     * Fifteen view ids; index i is the track point for place i as computed in gradeToShow, so
     * valid places run from 0 to 14.
     */
    private int[] pointIds = {R.id.iv_test0, R.id.iv_test1, R.id.iv_test2, R.id.iv_test3, R.id.iv_test4, R.id.iv_test5, R.id.iv_test6, R.id.iv_test7, R.id.iv_test8, R.id.iv_test9, R.id.iv_test10, R.id.iv_test11, R.id.iv_test12, R.id.iv_test13, R.id.iv_test14};
    /**
     * Set by gradeToShow when it is called with i == 0, which happens through getJifenJingyan.
     */
    private boolean isAlreadyRun;//判断是否已经执行gradeToShow(,)方法

    /**
     * The activity itself, used as the Context in the task-area click listeners.
     */
    private Context mSelf = this;
    private TextView tvMore;
    private LinearLayout guanzhulaoren, guanzhuertong;

    /**
     * Issues the banner request tagged "main_ad_request"; this activity is its data listener.
     */
    private RequestHelper mainAdRequestHelper;
    /**
     * Last banner list received; the adapter and the indicator dots are both sized from it.
     */
    private List<MainBanner> list;
    private BannerPagerAdapter pagerAdapter;

    // 轮播图定时切换
    private Handler mHandlerAd = new Handler() {
        // The Handler is created on the main thread with the activity, so the ViewPager is only
        // touched here and never from the timer thread. For what == 1 it advances mnCurad by one
        // and wraps at the dot count, so with 3 dots the pages go 0, 1, 2, 0. With no dots, or
        // only one, nothing moves.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (imageViews == null || imageViews.length <= 1)
                        return;
                    // mnCurad changes only through this timer. onPageSelected restyles the dots
                    // and does not touch it, so after a manual swipe the next tick continues from
                    // the timer's own index.
                    ++mnCurad;
                    if (mnCurad >= imageViews.length)
                        mnCurad = 0;
                    mViewPager.setCurrentItem(mnCurad, true);
                    break;
            }
        }
    };
    /**
     * Created in init and cancelled in onDestroy.
     */
    private Timer mTimerAd = null;
    /**
     * Index of the banner page the timer last selected.
     */
    private int mnCurad = 0;
    FrameLayout layoutAd = null;
    /**
     * Badge count for system messages. Opening the mailbox while logged in resets it to 0 and
     * hides tvMore.
     */
    private int m_nSysmsgCount = 0;
    /**
     * Passed as the "msgCount" extra to Ipartment and to IndexPageCustom.
     */
    private int m_nMiaoMsgCount = 0;

    /**
     * Registered for "ACTION_SYSMSG" in init and unregistered in onDestroy, so those two calls
     * must stay paired.
     */
    private final BroadcastReceiver mJPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_SYSMSG".equals(action)) {
            }
        }
    };

    /**
     * The app field is cast from getApplication() here, and every later method relies on it being
     * set. The step service starts before any view is looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miao_new);
        app = (AppContext)getApplication();

        StepUtils.startStepService(app);

        init();
        initeViews();
    }

    //上传Registration_ID到服务器
    private void postJPush(String registrationID) {
        // Without a network connection the ID is dropped and nothing is queued. When it is sent,
        // the reply reaches onDataChanged under the tag "push_upload", with reg_id and type "1" as
        // the POST fields.
        if (app.isNetworkConnected()) {
            BPRequestHelper baseResult = new BPRequestHelper(this, "push_upload");
            baseResult.setUiDataListener(this);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("reg_id", registrationID);
            params.put("type", "1");
            baseResult.sendPOSTRequest(URLs.POST_PUSH_UPLOAD, params);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Must run before onDestroy can run cleanly, because it creates both the receiver registration
     * and the timer that onDestroy releases. It also looks up the grade and task views that the
     * animation code uses later.
     */
    public void init() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("ACTION_SYSMSG");
        registerReceiver(mJPushReceiver, intent);

        // set and ib_mailbox are the same R.id.set view, looked up once as an ImageView and once
        // as an ImageButton.
        set = (ImageView) findViewById(R.id.set);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Logged in: opens the message list, clears the badge and dismisses the
                // notification through NotifyUtil. Logged out: shows a toast and opens the login
                // screen instead.
                if (app.isLogin()) {
                    Intent intent = new Intent(AppMain.this, MessageActivity.class);
                    startActivity(intent);
                    if (m_nSysmsgCount > 0) {
                        m_nSysmsgCount = 0;
                        tvMore.setVisibility(View.GONE);
                    }
                    NotifyUtil.dismissNotification(app);
                } else {
                    Toast.makeText(AppMain.this, R.string.please_login, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(AppMain.this, UserLogin.class));
                }
            }
        });

        // 5s后启动轮播图
        TimerTask task = new TimerTask() {
            // Runs on the Timer's own thread, so it only posts message 1 to mHandlerAd and leaves
            // the ViewPager alone.
            public void run() {
                Message message = new Message();
                message.what = 1;
                mHandlerAd.sendMessage(message);
            }
        };
        // A daemon timer with a 5000 ms first delay and a 5000 ms period, so the banner first
        // moves 5 s after init.
        mTimerAd = new Timer(true);
        mTimerAd.schedule(task, 5000, 5000);


        rlt_animation_layout = (RelativeLayout) findViewById(R.id.rlt_animation_layout);
        grade_view = (RelativeLayout) findViewById(R.id.ll_grade_view);
        ll_grade_icon = (LinearLayout) findViewById(R.id.ll_grade_icon);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        ib_mailbox = (ImageButton) findViewById(R.id.set);
        rl_get_task = (ImageView) findViewById(R.id.rl_get_task);
        iv_icon.setImageResource(R.drawable.head_logo);
        ib_mailbox.setImageResource(R.drawable.msg_icon);
        tv_grade1 = (TextView) findViewById(R.id.tv_graded1);
        tv_grade2 = (TextView) findViewById(R.id.tv_graded10);
        tv_grade3 = (TextView) findViewById(R.id.tv_graded15);
        tv_grade4 = (TextView) findViewById(R.id.tv_graded30);

        rl_get_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The claim flag key is "isReceive" plus the login uid, so each account claims
                // once. The first tap writes true, swaps the claim button for the animation area
                // and calls initTasks. initTasks re-reads this same flag, so the flag must be
                // written before that call. Later taps find the flag already set and do nothing. A
                // logged-out user is sent to the login screen.
                if (app.isLogin()) {
                    SharedPreferences sp = getSharedPreferences("Task", MODE_PRIVATE);
                    Boolean isReceive = sp.getBoolean("isReceive" + app.getLoginUid(), false);
                    if (!isReceive) {
                        SharedPreferences.Editor e = sp.edit();
                        e.putBoolean("isReceive" + app.getLoginUid(), true);
                        e.commit();
                        rl_get_task.setVisibility(View.INVISIBLE);
                        rlt_animation_layout.setVisibility(View.VISIBLE);
                        initTasks();
                    }
                } else {
                    startActivity(new Intent(app, UserLogin.class));
                }

            }
        });
    }

    private void initeViews() {
        mg = (MyGridView) this.findViewById(R.id.mygridview);
        // Sets the grid's drag mode before the items are loaded.
        mg.setDragType(1);
        // Builds the grid from the saved layout; the first onResume rebuilds it again through
        // Reload.
        this.initGridViewDate();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // 获得屏幕宽度
        int width = wm.getDefaultDisplay().getWidth();

        // 设置广告位显示尺寸
        layoutAd = (FrameLayout) this.findViewById(R.id.layoutAd);
        ViewGroup.LayoutParams lpad = layoutAd.getLayoutParams();
        lpad.width = width;
        // The banner area is 30% of the screen width; for example, 1080 px wide gives (1080 / 10)
        // * 3 = 324 px high.
        lpad.height = (int) (((double) width / 10) * 3);
        layoutAd.setLayoutParams(lpad);


        // 事件监听器
        mg.setOnMyItemPosChangedListener(new MyGridView.OnMyItemPosChangedListener() {
            @Override
            public void onPosChanged() {
                // Saves the grid in its new order as code_i and img_i for i from 0 to size - 1,
                // plus size. Keys above the new size stay in storage, but every reader stops at
                // size. The "x_" list of removed items is not touched.
                ArrayList<HashMap<String, String>> arlist = mg.getArrayList();
                SharedPreferences settings = getSharedPreferences(
                        "IndexPageCoutom", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                int nIndex = 0;
                int size = arlist.size();
                for (int i = 0; i < size; ++i) {
                    HashMap<String, String> map2 = arlist.get(i);
                    editor.putString("code_" + nIndex, map2.get("code"));
                    editor.putString("img_" + nIndex, map2.get("img"));
                    ++nIndex;
                }
                editor.putInt("size", arlist.size());

                editor.commit();
            }
        });

        mg.setOnMyItemDeleteListener(new MyGridView.OnMyItemDeleteListener() {
            @Override
            public boolean onDelete(int num) {
                // Deletion is refused, returning false, when num is past the end or when fewer
                // than 3 items remain, so the grid never drops below 2 items through this path.
                boolean blRet = false;
                Log.i("", "delete:" + num);

                ArrayList<HashMap<String, String>> arlist = mg.getArrayList();
                if (num >= arlist.size())
                    return blRet;
                if (arlist.size() < 3)
                    return blRet;

                HashMap<String, String> map = arlist.get(num);

                // 保存数据
                SharedPreferences settings = getSharedPreferences(
                        "IndexPageCoutom", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // 添加到备删除数据列表
                int size = settings.getInt("x_size", 0);
                editor.putInt("x_size", ++size);
                editor.putString("x_code_" + (size - 1), map.get("code"));
                editor.putString("x_img_" + (size - 1), map.get("img"));
                // 重置首页设置
                editor.putInt("size", arlist.size() - 1);
                // Rewrites the remaining items without gaps. Removing index 1 from [A, B, C, D]
                // writes code_0 = A, code_1 = C, code_2 = D, and sets size to 3.
                int nIndex = 0;
                size = arlist.size();
                for (int i = 0; i < size; ++i) {
                    if (i != num) {
                        HashMap<String, String> map2 = arlist.get(i);
                        editor.putString("code_" + nIndex, map2.get("code"));
                        editor.putString("img_" + nIndex, map2.get("img"));
                        ++nIndex;
                    }
                }
                editor.commit();
                blRet = true;
                Toast.makeText(AppMain.this, "已移至[更多]", Toast.LENGTH_SHORT)
                        .show();
                return blRet;
            }
        });

        // 正常状态下点击事件监听
        mg.setOnMyItemZHENGCHANGClickListener(new MyGridView.OnMyItemZHENGCHANGClickListener() {
            // Chooses the target screen from the item's code text. The "我的健康", "爱情公寓", "血压" and
            // "血糖" items go to UserLogin when logged out, and the last three add "login" = "miao".
            // The "健康评估" item opens for everyone, but first logs an event to both analytics
            // libraries with the account name, or "游客" for guests.
            @Override
            public void onClick(String code) {
                Intent intent = null;
                // 我的健康
                if (code.equals("我的健康")) {
                    if (app.isLogin()) {// 已经登录
                        intent = new Intent(AppMain.this, MyCenterActivity.class);
                    } else {// 未登录
                        intent = new Intent(AppMain.this, UserLogin.class);
                    }
                } else if (code.equals("爱情公寓")) {
                    if (app.isLogin()) {// 已经登录
                        intent = new Intent(AppMain.this, Ipartment.class);
                        intent.putExtra("msgCount", m_nMiaoMsgCount);
                    } else {// 未登录
                        intent = new Intent(AppMain.this, UserLogin.class);
                        intent.putExtra("login", "miao");
                    }

                } else if (code.equals("健康评估")) {
                    if (app.isLogin()) {
                        MobclickAgent.onEvent(AppMain.this, StatisticsConstant.SHOU_YE_JIANKANG_PINGGU, app.getLoginInfo().getAccount_name());
                        StatService.onEvent(AppMain.this, StatisticsConstant.SHOU_YE_JIANKANG_PINGGU, app.getLoginInfo().getAccount_name(), 1);
                    } else {
                        MobclickAgent.onEvent(AppMain.this, StatisticsConstant.SHOU_YE_JIANKANG_PINGGU, "游客");
                        StatService.onEvent(AppMain.this, StatisticsConstant.SHOU_YE_JIANKANG_PINGGU, "游客", 1);

                    }
                    intent = new Intent(AppMain.this, HealthassessmentActivity.class);
                } else if (code.equals("医生咨询")) {
                    intent = new Intent(AppMain.this, DoctorConsultationActivity.class);
                } else if (code.equals("自测用药")) {
                    intent = new Intent(AppMain.this, DrugTestActivity.class);
                } else if (code.equals("挂号服务")) {
                    intent = new Intent(AppMain.this, RegisteringWebviewActivity.class);
                } else if (code.equals("运动与睡眠")) {
                    intent = new Intent(AppMain.this, ActSportsAndSleep.class);
                    intent.putExtra("movementmain", "movementmain");
                } else if (code.equals("瘦身")) {
                    intent = new Intent(AppMain.this, Slimming.class);
                    intent.putExtra("slimming", "slimming");

                } else if (code.equals("血压")) {
                    if (app.isLogin()) {// 已经登录

                        intent = new Intent(AppMain.this, ActBPMain.class);
                    } else {// 未登录
                        intent = new Intent(AppMain.this, UserLogin.class);
                        intent.putExtra("login", "miao");
                    }
                } else if (code.equals("血糖")) {
                    if (app.isLogin()) {// 已经登录
                        intent = new Intent(AppMain.this, BloodGlucoseMainFgActivity.class);
                        intent.putExtra("userid", app.getLoginUid() + "");
                    } else {// 未登录
                        intent = new Intent(AppMain.this, UserLogin.class);
                        intent.putExtra("login", "miao");
                    }
                } else if (code.equals("资讯")) {
                    intent = new Intent(AppMain.this, MiaoNewsActivity.class);
                    intent.putExtra("url", URLs.NEWS_HOME);
                }
                startActivity(intent);
            }
        });

        // 空白状态下点击事件监听
        mg.setKONGBAIListener(new MyGridView_Item.OnClickWhenStateIsKONGBAI() {
            // An empty grid cell opens IndexPageCustom for result with request code 1. The grid
            // picks up any change through Reload in onResume when this activity comes back.
            @Override
            public void onClick() {
                Intent intent = new Intent(AppMain.this, IndexPageCustom.class);
                intent.putExtra("msgCount", m_nMiaoMsgCount);
                AppMain.this.startActivityForResult(intent, 1);
            }
        });

        guanzhulaoren = (LinearLayout) findViewById(R.id.guanzhulaoren);
        // Both care entries open their screens only when logged in and otherwise send the user to
        // login.
        guanzhulaoren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.isLogin()) {
                    Intent intent = new Intent(AppMain.this, OldMainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AppMain.this, UserLogin.class);
                    startActivity(intent);
                }
            }
        });

        guanzhuertong = (LinearLayout) findViewById(R.id.guanzhuertong);
        guanzhuertong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.isLogin()) {
                    Intent intent = new Intent(AppMain.this, AttentionChildActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AppMain.this, UserLogin.class);
                    startActivity(intent);
                }
            }
        });

        // 查看更多
        tvMore = (TextView) this.findViewById(R.id.notification);

        // 查找ViewPager组件
        mViewPager = (ViewPager) this.findViewById(R.id.viewpager);
        // Keeps the indicator dots in step with the visible banner page.
        mViewPager.setOnPageChangeListener(new GuidePageChangeListener());

        // 定义轮播图点的容器
        group = (ViewGroup) this.findViewById(R.id.viewGroup);

        // The banner GET carries type "1". Its reply arrives in onDataChanged, which creates the
        // adapter and the dots, so until then the pager has no adapter and imageViews stays null.
        mainAdRequestHelper = new MainAdRequestHelper(this, "main_ad_request");
        mainAdRequestHelper.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                put("type", "1");
            }
        };
        mainAdRequestHelper.sendGETRequest(URLs.ACTION_MAIN_AD, params);
    }

    /**
     * Reads size, then code_i and img_i, from "IndexPageCoutom"; missing keys come back as "".
     * str1 holds the code, and str2 to str4 hold a single space each. With no saved layout the
     * size is 0, so the grid gets an empty list.
     */
    private void initGridViewDate() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        SharedPreferences settings = getSharedPreferences("IndexPageCoutom",
                MODE_PRIVATE);
        int size = settings.getInt("size", 0);
        for (int i = 0; i < size; ++i) {
            HashMap<String, String> map = new HashMap<String, String>();
            String code = settings.getString("code_" + i, "");

            map.put("str1", code);
            map.put("str2", " ");
            map.put("str3", " ");
            map.put("str4", " ");
            map.put("code", code);
            map.put("img", settings.getString("img_" + i, ""));


            list.add(map);
        }
        mg.setItemText(list);
    }

    /**
     * Same preferences and keys as initGridViewDate, but each map holds only str1, code and img,
     * with no str2 to str4 entries. This version is used on every resume.
     */
    private void Reload() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        SharedPreferences settings = getSharedPreferences("IndexPageCoutom",
                MODE_PRIVATE);
        int size = settings.getInt("size", 0);
        for (int i = 0; i < size; ++i) {
            HashMap<String, String> map = new HashMap<String, String>();
            String str1 = settings.getString("code_" + i, "");

            String code = settings.getString("code_" + i, "");
            String img = settings.getString("img_" + i, "");

            map.put("str1", str1);
            map.put("code", code);
            map.put("img", img);
            list.add(map);
        }
        mg.setItemText(list);
    }

    @Override
    protected void onResume() {
        // Reloads the grid, so layout edits saved by other screens show up on return. The task
        // area is refreshed unless TaskActivity was opened from here.
        super.onResume();
        isResume = true;

        Reload();
        if (isTaskActivityStart == false) {
            initTasks();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the task popup so it does not outlive the visible screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver and the banner timer that init created.
        unregisterReceiver(mJPushReceiver);
        mTimerAd.cancel();
    }

    private void getSysmsgCount(Handler handler) {
    }

    private void getMiaoMsgCount(Handler handler) {
    }

    //---------------------------轮播 start--------------------------
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // imageViews is null until the first banner reply, so page changes before that have no
            // effect. Otherwise the dot at the selected index gets the focused drawable and every
            // other dot the normal one.
            if(imageViews==null) return;
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[i].setBackgroundResource((arg0 == i) ? R.drawable.dot_focused : R.drawable.dot_normal);
            }
        }
    }
    //---------------------------轮播 end--------------------------


    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // Dispatches on the request tag. For banners, the pager background is cleared only when
        // the list has entries. The adapter is replaced each time, and the dot row is emptied and
        // rebuilt with one 10 x 10 px dot per banner, the first marked focused. The timer wraps on
        // imageViews.length, so it follows the new banner count.
        if(thread_tag.equals("main_ad_request")){
            list = (List)data;
            if (list != null && list.size() > 0) {
                mViewPager.setBackgroundResource(0);
            }
            pagerAdapter = new BannerPagerAdapter(this, list);
            mViewPager.setAdapter(pagerAdapter);

            imageViews = null;
            group.removeAllViews();
            int count = list.size();
            imageViews = new ImageView[count];
            for (int i = 0; i < count; i++) {
                imageViews[i] = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
                lp.setMargins(10, 0,
                        10, 5);
                imageViews[i].setLayoutParams(lp);
                imageViews[i].setPadding(40,0,40,0);
                // 默认选中第一张图片
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.dot_focused);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.dot_normal);
                }

                group.addView(imageViews[i]);
            }
        }

        if(thread_tag.equals("push_upload")){
            // The upload counts as successful only when the nested "data" object has a "status" of
            // 1.
            boolean uploadSuccess = 1 == ((JSONObject)data).optJSONObject("data").optInt("status");
            if(uploadSuccess){
                Log.i("jp", "推送上报成功！");
            }else{
                Log.i("jp","推送上报失败！");
            }
        }
    }
    @Override
    public void onError(String errorCode, String errorMessage) {
        // Errors from any tag are only logged, so a failed banner request leaves the pager and
        // dots unchanged.
        TLog.d("cjy",""+errorMessage);
    }

    /**
     * Reads the same per-uid claim flag as the claim button. The animation area is shown and built
     * only when the flag is true and the user is logged in; otherwise the claim button is shown
     * and the animation area is hidden.
     */
    private void initTasks(){
        SharedPreferences sp = getSharedPreferences("Task", MODE_PRIVATE);
        Boolean isReceive = sp.getBoolean("isReceive"+app.getLoginUid(), false);
        if (isReceive && app.isLogin()) {
            rl_get_task.setVisibility(View.GONE);
            rlt_animation_layout.setVisibility(View.VISIBLE);
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            intTaskView();
        } else {
            rlt_animation_layout.setVisibility(View.INVISIBLE);
            rl_get_task.setVisibility(View.VISIBLE);
        }
    }

    private void intTaskView(){

        // Opening TaskActivity from here sets isTaskActivityStart, which stops onResume from
        // rebuilding the task view afterwards. The popup's own click handler does not set this
        // flag.
        rlt_animation_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelf.startActivity(new Intent(mSelf, TaskActivity.class));
                isTaskActivityStart = true;
                AppMain.this.overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);

            }
        });
        initPopWindow();
        // The grade animation runs only for a logged-in user, because it reads the level from the
        // login info.
        if (app.isLogin()) {
            getJifenJingyan(1);
        }

    }

    /**
     * 任务提醒弹出框
     */
    private void initPopWindow() {
        // Inflates a fresh popup view each time; its text comes from MyUtil.popWindowTextShow().
        // The final false makes the PopupWindow non-focusable.
        popupWindow_view = getLayoutInflater().inflate(R.layout.task_pop_item, null, false);
        ll_pop = (LinearLayout) popupWindow_view.findViewById(R.id.ll_pop);
        ll_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelf.startActivity(new Intent(mSelf, TaskActivity.class));
            }
        });
        tv_pop_content = (TextView) popupWindow_view.findViewById(R.id.tv_pop_content);
        tv_pop_content.setText(MyUtil.popWindowTextShow());
        popupWindow = new PopupWindow(popupWindow_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
    }

    //********************************************************等级动画*********************************************************************
    /**
     * 获取级别经验
     */
    private void getJifenJingyan(int action) {
        // Starts the animation with i = 0 and shows the level as "V" followed by the level string.
        gradeToShow(0, app.getLoginInfo().getLevel());
        tv_grade.setText("V"+app.getLoginInfo().getLevel());
    }

    /**
     * 等级升级显示
     */
    private void gradeToShow(int i, String mGrade) {

        // Apart from setting isAlreadyRun, i has no effect on the result.
        if (i == 0) {
            isAlreadyRun = true;
        }
        // A level that is not a plain integer shows no animation.
        int grade;
        try {
            grade = Integer.parseInt(mGrade);
        } catch (NumberFormatException e) {
            return;
        }
        TLog.e("niujunjieTest", "grade" + grade);
        int place = 0;
        // This maps a level to the last track point the flower moves to, for example level 10
        // gives place 5 and level 30 or above gives place 14.
        if (grade <= 1) place = 1;
        else if (grade <= 3) place = 2;
        else if (grade <= 7) place = 3;
        else if (grade <= 9) place = 4;
        else if (grade == 10) place = 5;
        else if (grade <= 11) place = 6;
        else if (grade <= 12) place = 7;
        else if (grade <= 13) place = 8;
        else if (grade <= 14) place = 9;
        else if (grade <= 15) place = 10;
        else if (grade <= 19) place = 11;
        else if (grade <= 25) place = 12;
        else if (grade <= 29) place = 13;
        else if (grade >= 30) place = 14;

        // The track is rebuilt before the place check.
        initAnimition(place);
        if (place <1 ) return;

        // The animation starts only while the activity is not finishing.
        if (!AppMain.this.isFinishing()) {
            fllowerAnimation.startAnimation(ll_grade_icon, animation);
        }
    }

    /**
     * 等级升级的动画轨迹图
     */
    private void initAnimition(int place) {
        // Collects points from index 0 up to and including place; place 5, for example, uses the
        // six views iv_test0 to iv_test5. A new FllowerAnimation is made from these points on
        // every call.
        List<CPoint> points = new ArrayList<CPoint>();

        for (int i = 0; i <= place; i++) {
            pointViews[i] = findViewById(pointIds[i]);
            CreatePoint(pointViews[i], points);
        }

        fllowerAnimation = new FllowerAnimation(this, points);
        fllowerAnimation.setXyChange(new FllowerAnimation.XYChange() {
            @Override
            public void currentXY(float X, float Y) {
                // Keeps the level badge offset from the animated point by 13 dp on x and 26 dp on
                // y as the flower moves.
                grade_view.setX(X - DensityUtil.dip2px(app, 13));
                grade_view.setY(Y - DensityUtil.dip2px(app, 26));
            }
        });
        // Milestones 5, 10 and 14 are first reset to the small 7 dp style. Only slots that some
        // call has already looked up are reset, because the others are still null.
        if (pointViews[5] != null) {
            pointViews[5].setBackgroundResource(R.drawable.grade_point_2);
            tv_grade2.setTextColor(5855063);
            tv_grade2.setTextSize(10);
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) pointViews[5].getLayoutParams();
            para.height = dip2px(7);
            para.width = dip2px(7);
            pointViews[5].setLayoutParams(para);
        }
        if (pointViews[10] != null) {
            pointViews[10].setBackgroundResource(R.drawable.grade_point_2);
            tv_grade3.setTextColor(5855063);
            tv_grade3.setTextSize(10);
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) pointViews[10].getLayoutParams();
            para.height = dip2px(7);
            para.width = dip2px(7);
            pointViews[10].setLayoutParams(para);
        }
        if (pointViews[14] != null) {
            pointViews[14].setBackgroundResource(R.drawable.grade_point_2);
            tv_grade4.setTextColor(5855063);
            tv_grade4.setTextSize(10);
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) pointViews[14].getLayoutParams();
            para.height = dip2px(7);
            para.width = dip2px(7);
            pointViews[14].setLayoutParams(para);
        }
        // gradeToShow always passes a place of at least 1, so index 1 has just been looked up and
        // is always styled as reached, at 10 dp.
        pointViews[1].setBackgroundResource(R.drawable.grade_point_1);
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) pointViews[1].getLayoutParams();
        para.height = dip2px(10);
        para.width = dip2px(10);
        pointViews[1].setLayoutParams(para);
        tv_grade1.setTextColor(-16384);
        tv_grade1.setTextSize(13);

        // Highlights each milestone the level reaches. Level 12 gives place 7, so points 1 and 5
        // are large while 10 and 14 stay small.
        if (place >= 5) {
            pointViews[5].setBackgroundResource(R.drawable.grade_point_1);
            tv_grade2.setTextColor(-16384);
            tv_grade2.setTextSize(13);
            para = (RelativeLayout.LayoutParams) pointViews[5].getLayoutParams();
            para.height = dip2px(10);
            para.width = dip2px(10);
            pointViews[5].setLayoutParams(para);
        }

        if (place >= 10) {
            pointViews[10].setBackgroundResource(R.drawable.grade_point_1);
            tv_grade3.setTextColor(-16384);
            tv_grade3.setTextSize(13);
            para = (RelativeLayout.LayoutParams) pointViews[10].getLayoutParams();
            para.height = dip2px(10);
            para.width = dip2px(10);
            pointViews[10].setLayoutParams(para);
        }

        if (place >= 14) {
            pointViews[14].setBackgroundResource(R.drawable.grade_point_1);
            tv_grade4.setTextColor(-16384);
            tv_grade4.setTextSize(13);
            para = (RelativeLayout.LayoutParams) pointViews[14].getLayoutParams();
            para.height = dip2px(10);
            para.width = dip2px(10);
            pointViews[14].setLayoutParams(para);
        }


        // The animation view fills the animation layout, so the point coordinates and the badge
        // share one coordinate space.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        fllowerAnimation.setLayoutParams(params);
        rlt_animation_layout.removeView(fllowerAnimation);
        rlt_animation_layout.addView(fllowerAnimation);

    }


    /**
     * 创建点坐标位置
     */
    private void CreatePoint(View pointView, List<CPoint> points) {
        // The point uses getX and getY, which are relative to the parent view, and not the screen
        // coordinates written into location. Before the first layout pass both are 0.
        pointView.getLocationOnScreen(location);
        CPoint point = new CPoint(pointView.getX(), pointView.getY());
        Log.e("niujunjie", "pointView.X:" + pointView.getX() + "pointView.Y:" + pointView.getY());
        points.add(point);
    }

    public int dip2px(float dpValue) {
        // Rounds to the nearest pixel; for example, 7 dp at density 1.5 gives (int) (10.5 + 0.5) =
        // 11 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, both gained and lost, so the animation restarts each time
        // while the claim flag is set and the user is logged in. By then layout has run, so the
        // track points have real positions. Passing i = 1 leaves isAlreadyRun unchanged.
        super.onWindowFocusChanged(hasFocus);
        SharedPreferences sp = getSharedPreferences("Task", MODE_PRIVATE);
        Boolean isReceive = sp.getBoolean("isReceive"+app.getLoginUid(), false);
        if (isReceive && app.isLogin()) {
            gradeToShow(1, app.getLoginInfo().getLevel());
        }
    }
}
