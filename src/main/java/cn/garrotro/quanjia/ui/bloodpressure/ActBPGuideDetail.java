/*
 * Shows one blood pressure guide entry handed over through the launching intent: the "title" extra
 * becomes the header title, "tip" goes into the subtitle text view, and "content" is rendered as
 * HTML in a WebView. init() stores the application, login user and extras bundle, and initViews()
 * then fills the widgets straight from the intent. Both the header's back button and the hardware
 * back key close the screen.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.Doc;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.BitmapManager;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.List;

/**
 * 血压详情
 * 
 */

public class ActBPGuideDetail extends BaseActivity implements HeaderView.HeaderViewListener {
	private Bundle bundle;
	private AppContext app;
	private ListView mMovementRinkingMonthList;
	List<Doc> guidelist;
	private HeaderView mHeaderView;
	private Handler mHandler;
	private int firstViewItem;
	private BitmapManager bmpManager;
	private User user;
	WebView tv_guide_content;
	private TextView tt_texttitle;
	private boolean debug = true;
	private static final String TAG = "Direct_Description2";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity; because true is returned after the switch, every
		// other key is also reported as handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();

		}
		return true;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_act_guide_detail);
		init();
		initViews();
	}

	public void init() {
		this.app = (AppContext) this.getApplication();
		user = app.getLoginInfo();

		Intent intent = getIntent();

		/* 取出Bundle */
		if (intent.getExtras() != null) {
			bundle = intent.getExtras();
		}

	}

	/**
	 * 初始化视图
	 */
	public void initViews() {
		Intent intent = getIntent();
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		// A missing "title" extra arrives as null here.
		mHeaderView.setTitleText(intent.getStringExtra("title"));
		mHeaderView.setHeaderViewListener(this);

		tt_texttitle = (TextView) findViewById(R.id.tt_texttitle);
		tt_texttitle.setText(intent.getStringExtra("tip"));

		tv_guide_content = (WebView) findViewById(R.id.tv_guide_content);
		// With a null base URL, relative links in the HTML have no page to resolve against; the
		// content string is taken as UTF-8 encoded HTML.
		tv_guide_content.loadDataWithBaseURL(null, intent.getStringExtra("content"), "text/html", "UTF-8", null);

	}

	public void showView() {
		if (guidelist.size() > 0) {
			tv_guide_content.loadDataWithBaseURL(null, guidelist.get(0).get("content"), "text/html", "utf-8", null);
			mHeaderView.setTitleText(guidelist.get(0).get("newstitle"));
			tt_texttitle.setText(guidelist.get(0).get("classnavicontent"));

		}

	}

	@Override
	public void moreClickListener() {

	}

	@Override
	public void pressBackListener() {
		// The header back arrow has the same effect as the hardware back key.
		finish();
	}

}
