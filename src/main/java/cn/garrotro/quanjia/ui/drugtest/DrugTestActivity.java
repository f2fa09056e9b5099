/*
 * Builds a self-test medication screen of nine collapsible sections. Each section has a header
 * row, an arrow image, a title text and a content layout. Tapping a header flips that section's
 * Boolean flag, and refreshView then redraws every section from the flags. onCreate must call
 * initView before refreshView, because refreshView uses the views that initView looks up. initView
 * also gives each disease tile an id and a title, and a tap on a tile opens its web page. The
 * activity reports pause and resume to two analytics libraries.
 */
package cn.garrotro.quanjia.ui.drugtest;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class DrugTestActivity extends BaseActivity implements View.OnClickListener,HeaderView.HeaderViewListener {

	/**
	 * These are the content layouts that refreshView shows or hides. Each one pairs with the
	 * header row, the jiantou arrow and the textView of the same section, from the same position
	 * in the comments below.
	 */
	private LinearLayout ll_richang,ll_women,ll_men,ll_children,ll_piwei,ll_pifu,ll_guke,ll_eye,ll_miniao;
	// 日常病
	private ImageView jiantou1;
	private TextView textView1;
	// 妇科病
	private ImageView jiantou2;
	private TextView textView2;
	// 男科病
	private ImageView jiantou3;
	private TextView textView3;
	// 儿科病
	private ImageView jiantou4;
	private TextView textView4;
	// 脾胃疾病
	private ImageView jiantou5;
	private TextView textView5;
	// 皮肤疾病
	private ImageView jiantou6;
	private TextView textView6;
	// 骨科疾病
	private ImageView jiantou7;
	private TextView textView7;
	// 眼科疾病
	private ImageView jiantou8;
	private TextView textView8;
	// 泌尿疾病
	private ImageView jiantou9;
	private TextView textView9;

	/**
	 * These are the expansion flags, one per section, indexed like the jiantou and textView
	 * fields. Only the first section starts expanded, so the screen opens with that list visible.
	 * refreshView unboxes every flag, so each one must stay non-null.
	 */
	private Boolean isshow1 = true;
	private Boolean isshow2 = false;
	private Boolean isshow3 = false;
	private Boolean isshow4 = false;
	private Boolean isshow5 = false;
	private Boolean isshow6 = false;
	private Boolean isshow7 = false;
	private Boolean isshow8 = false;
	private Boolean isshow9 = false;
	private int items[] = { R.id.kesou, R.id.fuxie, R.id.weichang, R.id.shimian};

	/** 初始化控件 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated before initView runs, because every findViewById call there
		// searches this content view.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.selftest_medication);
        // The order matters: refreshView dereferences the arrow, text and content fields that
        // initView assigns. Called here, it applies the starting flags, so that only the first
        // section's content is visible.
        initView();
		refreshView();
	}

	private void initView() {
        // Registering this activity as the header listener routes the header's back and more
        // actions to pressBackListener and moreClickListener.
        HeaderView mHeaderView = (HeaderView)findViewById(R.id.headview);
        mHeaderView.setTitleText("自测用药");
        mHeaderView.setHeaderViewListener(this);

		// All nine header rows share this activity as their click listener. onClick tells them
		// apart by view id, so each id here needs a matching case there.
		findViewById(R.id.rl_richang).setOnClickListener(this);
		findViewById(R.id.rl_women).setOnClickListener(this);
		findViewById(R.id.rl_men).setOnClickListener(this);
		findViewById(R.id.rl_children).setOnClickListener(this);
		findViewById(R.id.rl_piwei).setOnClickListener(this);
		findViewById(R.id.rl_pifu).setOnClickListener(this);
		findViewById(R.id.rl_guke).setOnClickListener(this);
		findViewById(R.id.rl_eye).setOnClickListener(this);
		findViewById(R.id.rl_miniao).setOnClickListener(this);

		// 文本
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView7 = (TextView) findViewById(R.id.textView7);
		textView8 = (TextView) findViewById(R.id.textView8);
		textView9 = (TextView) findViewById(R.id.textView9);
		// 箭头
		jiantou1 = (ImageView) findViewById(R.id.jiantou1);
		jiantou2 = (ImageView) findViewById(R.id.jiantou2);
		jiantou3 = (ImageView) findViewById(R.id.jiantou3);
		jiantou4 = (ImageView) findViewById(R.id.jiantou4);
		jiantou5 = (ImageView) findViewById(R.id.jiantou5);
		jiantou6 = (ImageView) findViewById(R.id.jiantou6);
		jiantou7 = (ImageView) findViewById(R.id.jiantou7);
		jiantou8 = (ImageView) findViewById(R.id.jiantou8);
		jiantou9 = (ImageView) findViewById(R.id.jiantou9);
		//内容区层
		ll_richang = (LinearLayout) findViewById(R.id.ll_richang);
		ll_women = (LinearLayout) findViewById(R.id.ll_women);
		ll_men = (LinearLayout) findViewById(R.id.ll_men);
		ll_pifu = (LinearLayout) findViewById(R.id.ll_pifu);
		ll_children = (LinearLayout) findViewById(R.id.ll_children);
		ll_piwei = (LinearLayout) findViewById(R.id.ll_piwei);
		ll_guke = (LinearLayout) findViewById(R.id.ll_guke);
		ll_eye = (LinearLayout) findViewById(R.id.ll_eye);
		ll_miniao = (LinearLayout) findViewById(R.id.ll_miniao);

		// Each tile gets a disease id and a title. The tile sends both on when tapped: the id goes
		// into the query string of the page it opens, and the title goes to the opened screen.
		// Each id passed to findViewById must exist in selftest_medication. Otherwise the lookup
		// returns null and the following setDisease call throws a NullPointerException.
		MyLinearLayout kesou = (MyLinearLayout) findViewById(R.id.kesou);
		kesou.setDisease(146,"咳嗽");
		MyLinearLayout fuxie = (MyLinearLayout) findViewById(R.id.fuxie);
		fuxie.setDisease(165,"腹泻");
		MyLinearLayout weichang = (MyLinearLayout) findViewById(R.id.weichang);
		weichang.setDisease(182,"胃肠不适");
		MyLinearLayout shimian = (MyLinearLayout) findViewById(R.id.shimian);
		shimian.setDisease(224,"失眠");
		MyLinearLayout bianmi = (MyLinearLayout) findViewById(R.id.bianmi);
		bianmi.setDisease(205,"便秘");
		MyLinearLayout yanyan = (MyLinearLayout) findViewById(R.id.yanyan);
		yanyan.setDisease(298,"咽炎");
		MyLinearLayout zhichuang = (MyLinearLayout) findViewById(R.id.zhichuang);
		zhichuang.setDisease(469,"痔疮");
		MyLinearLayout biyan = (MyLinearLayout) findViewById(R.id.biyan);
		biyan.setDisease(300,"鼻炎");
		MyLinearLayout toutong = (MyLinearLayout) findViewById(R.id.toutong);
		toutong.setDisease(381,"头痛");
		MyLinearLayout ganmao = (MyLinearLayout) findViewById(R.id.ganmao);
		ganmao.setDisease(22,"感冒");
		MyLinearLayout mouth_ulcer = (MyLinearLayout) findViewById(R.id.mouth_ulcer);
		mouth_ulcer.setDisease(372,"口腔溃疡");
		MyLinearLayout pinxie = (MyLinearLayout) findViewById(R.id.pinxie);
		pinxie.setDisease(510,"缺铁性贫血");
		MyLinearLayout cuochuang = (MyLinearLayout) findViewById(R.id.cuochuang);
		cuochuang.setDisease(343,"痤疮");
		MyLinearLayout biantaoti = (MyLinearLayout) findViewById(R.id.biantaoti);
		biantaoti.setDisease(303,"扁桃体炎");
		MyLinearLayout yatong = (MyLinearLayout) findViewById(R.id.yatong);
		yatong.setDisease(447,"牙痛");
		MyLinearLayout yindao = (MyLinearLayout) findViewById(R.id.yindao);
		yindao.setDisease(123,"阴道炎");
		MyLinearLayout yuejing = (MyLinearLayout) findViewById(R.id.yuejing);
		yuejing.setDisease(231,"月经不调");
		MyLinearLayout gengnianqi = (MyLinearLayout) findViewById(R.id.gengnianqi);
		gengnianqi.setDisease(230,"更年期综合征");
		MyLinearLayout tongjing = (MyLinearLayout) findViewById(R.id.tongjing);
		tongjing.setDisease(228,"痛经");
		MyLinearLayout huangheban = (MyLinearLayout) findViewById(R.id.huangheban);
		huangheban.setDisease(490,"黄褐斑");
		MyLinearLayout gongjingyan = (MyLinearLayout) findViewById(R.id.gongjingyan);
		gongjingyan.setDisease(691,"宫颈炎");
		MyLinearLayout penqiangyan = (MyLinearLayout) findViewById(R.id.penqiangyan);
		penqiangyan.setDisease(701,"慢性盆腔炎");
		MyLinearLayout qianliexian = (MyLinearLayout) findViewById(R.id.qianliexian);
		qianliexian.setDisease(233,"前列腺炎");
		MyLinearLayout bushen = (MyLinearLayout) findViewById(R.id.bushen);
		bushen.setDisease(265,"补肾益精");
		MyLinearLayout tuofa = (MyLinearLayout) findViewById(R.id.tuofa);
		tuofa.setDisease(242,"脱发");
		MyLinearLayout etganmao = (MyLinearLayout) findViewById(R.id.etganmao);
		etganmao.setDisease(610,"儿童感冒");
		MyLinearLayout etyanshi = (MyLinearLayout) findViewById(R.id.etyanshi);
		etyanshi.setDisease(629,"儿童厌食");
		MyLinearLayout etjishi = (MyLinearLayout) findViewById(R.id.etjishi);
		etjishi.setDisease(634,"儿童积食");
		MyLinearLayout etkesou = (MyLinearLayout) findViewById(R.id.etkesou);
		etkesou.setDisease(671,"儿童咳嗽");
		MyLinearLayout weiyan = (MyLinearLayout) findViewById(R.id.weiyan);
		weiyan.setDisease(635,"慢性胃炎");
		MyLinearLayout weikuiyang = (MyLinearLayout) findViewById(R.id.weikuiyang);
		weikuiyang.setDisease(652,"胃溃疡");
		MyLinearLayout zuxuan = (MyLinearLayout) findViewById(R.id.zuxuan);
		zuxuan.setDisease(428,"足癣（脚气）");
		MyLinearLayout piyan = (MyLinearLayout) findViewById(R.id.piyan);
		piyan.setDisease(421,"皮炎湿疹");
		MyLinearLayout xunmazhen = (MyLinearLayout) findViewById(R.id.xunmazhen);
		xunmazhen.setDisease(411,"荨麻疹");
		MyLinearLayout yaojilaosun = (MyLinearLayout) findViewById(R.id.yaojilaosun);
		yaojilaosun.setDisease(568,"腰肌劳损");
		MyLinearLayout jianzhouyan = (MyLinearLayout) findViewById(R.id.jianzhouyan);
		jianzhouyan.setDisease(588,"肩周炎");
		MyLinearLayout jingzhuibing = (MyLinearLayout) findViewById(R.id.jingzhuibing);
		jingzhuibing.setDisease(597,"颈椎病");
		MyLinearLayout shipilao = (MyLinearLayout) findViewById(R.id.shipilao);
		shipilao.setDisease(546,"视疲劳");
		MyLinearLayout jiemoyan = (MyLinearLayout) findViewById(R.id.jiemoyan);
		jiemoyan.setDisease(525,"结膜炎");
		MyLinearLayout niaolu = (MyLinearLayout) findViewById(R.id.niaolu);
		niaolu.setDisease(660,"尿路感染");
	}
	
	/**
	 * The header's more action has no effect on this screen.
	 */
	@Override
	public void moreClickListener() {
		
	}

	@Override
	public void pressBackListener() {
		// The header's back action simply closes this activity.
		finish();
	}
	
	/**
	 * A tap changes only the flag of the tapped section, so several sections can be open at once.
	 * For example, tapping rl_women while isshow2 is false sets it to true. refreshView then shows
	 * ll_women, switches jiantou2 to shang and colours textView2 with #FCBA1E. A second tap
	 * reverses all three.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_richang:
			if (isshow1 != null) {
				// Flips the flag; true becomes false and false becomes true.
				isshow1 = isshow1 ? false : true;
				refreshView();
			}
			break;
		case R.id.rl_women:
			if (isshow2 != null) {
				isshow2 = isshow2 ? false : true;
				refreshView();
			}
			break;
		case R.id.rl_men:
			if (isshow3 != null) {
				isshow3 = isshow3 ? false : true;
				refreshView();
			}
			break;
		case R.id.rl_children:
			if (isshow4 != null) {
				isshow4 = isshow4 ? false : true;
				refreshView();
			}
			break;
		case R.id.rl_piwei:
			if (isshow5 != null) {
				isshow5 = isshow5 ? false : true;
				refreshView();
			}
			break;
		case R.id.rl_pifu:
			if (isshow6 != null) {
				isshow6 = isshow6 ? false : true;
				refreshView();
			}
			break;
		case R.id.rl_guke:
			if (isshow7 != null) {
				isshow7 = isshow7 ? false : true;
				refreshView();
			}
			break;
		case R.id.rl_eye:
			if (isshow8 != null) {
				isshow8 = isshow8 ? false : true;
				refreshView();
			}
			break;
		case R.id.rl_miniao:
			if (isshow9 != null) {
				isshow9 = isshow9 ? false : true;
				refreshView();
			}
			break;
		}
	}

	/**
	 * Applies every flag to its section on each call, not only the one that changed, so the views
	 * always match the nine flags. An expanded section shows the shang arrow, makes its content
	 * VISIBLE and colours its title #FCBA1E. A collapsed section shows xia, sets its content to
	 * GONE and colours its title #656565.
	 */
	private void refreshView() {
		if (isshow1) {
			jiantou1.setImageResource(R.drawable.shang);
			ll_richang.setVisibility(View.VISIBLE);
			textView1.setTextColor(Color.parseColor("#FCBA1E"));
		} else {
			jiantou1.setImageResource(R.drawable.xia);
			// GONE rather than INVISIBLE removes the collapsed content from layout, so the
			// sections below move up into its space.
			ll_richang.setVisibility(View.GONE);
			textView1.setTextColor(Color.parseColor("#656565"));
		}
		if (isshow2) {
			jiantou2.setImageResource(R.drawable.shang);
			ll_women.setVisibility(View.VISIBLE);
			textView2.setTextColor(Color.parseColor("#FCBA1E"));
		} else {
			jiantou2.setImageResource(R.drawable.xia);
			ll_women.setVisibility(View.GONE);
			textView2.setTextColor(Color.parseColor("#656565"));
		}
		if (isshow3) {
			jiantou3.setImageResource(R.drawable.shang);
			ll_men.setVisibility(View.VISIBLE);
			textView3.setTextColor(Color.parseColor("#FCBA1E"));
		} else {
			jiantou3.setImageResource(R.drawable.xia);
			ll_men.setVisibility(View.GONE);
			textView3.setTextColor(Color.parseColor("#656565"));
		}
		if (isshow4) {
			jiantou4.setImageResource(R.drawable.shang);
			ll_children.setVisibility(View.VISIBLE);
			textView4.setTextColor(Color.parseColor("#FCBA1E"));
		} else {
			jiantou4.setImageResource(R.drawable.xia);
			ll_children.setVisibility(View.GONE);
			textView4.setTextColor(Color.parseColor("#656565"));
		}
		if (isshow5) {
			jiantou5.setImageResource(R.drawable.shang);
			ll_piwei.setVisibility(View.VISIBLE);
			textView5.setTextColor(Color.parseColor("#FCBA1E"));
		} else {
			jiantou5.setImageResource(R.drawable.xia);
			ll_piwei.setVisibility(View.GONE);
			textView5.setTextColor(Color.parseColor("#656565"));
		}
		if (isshow6) {
			jiantou6.setImageResource(R.drawable.shang);
			ll_pifu.setVisibility(View.VISIBLE);
			textView6.setTextColor(Color.parseColor("#FCBA1E"));
		} else {
			jiantou6.setImageResource(R.drawable.xia);
			ll_pifu.setVisibility(View.GONE);
			textView6.setTextColor(Color.parseColor("#656565"));
		}
		if (isshow7) {
			jiantou7.setImageResource(R.drawable.shang);
			ll_guke.setVisibility(View.VISIBLE);
			textView7.setTextColor(Color.parseColor("#FCBA1E"));
		} else {
			jiantou7.setImageResource(R.drawable.xia);
			ll_guke.setVisibility(View.GONE);
			textView7.setTextColor(Color.parseColor("#656565"));
		}
		if (isshow8) {
			jiantou8.setImageResource(R.drawable.shang);
			ll_eye.setVisibility(View.VISIBLE);
			textView8.setTextColor(Color.parseColor("#FCBA1E"));
		} else {
			jiantou8.setImageResource(R.drawable.xia);
			ll_eye.setVisibility(View.GONE);
			textView8.setTextColor(Color.parseColor("#656565"));
		}
		if (isshow9) {
			jiantou9.setImageResource(R.drawable.shang);
			ll_miniao.setVisibility(View.VISIBLE);
			textView9.setTextColor(Color.parseColor("#FCBA1E"));
		} else {
			jiantou9.setImageResource(R.drawable.xia);
			ll_miniao.setVisibility(View.GONE);
			textView9.setTextColor(Color.parseColor("#656565"));
		}

	}

	/**
	 * super.onPause runs first, then both analytics libraries are told the page paused. This pairs
	 * with the onResume calls below.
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
		// Each resume starts the analytics page tracking that onPause ends. Keeping the two
		// methods symmetric keeps both libraries' sessions balanced.
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}
}
