/*
 * Supplies home-screen banner pages to a ViewPager. Each page is an ImageView filled from the
 * banner's image URL by Universal Image Loader, and tapping it routes by the banner's jump type.
 * Jump type 1 opens the banner URL in BannerWebActivity; jump type 2 maps the child type to an
 * in-app screen, first checking AppContext.isLogin() for screens that need an account and opening
 * UserLogin instead when logged out. Pages are attached in instantiateItem and removed in
 * destroyItem, with the view itself serving as the page key.
 */
package cn.garrotro.quanjia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.bean.MainBanner;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.BannerWebActivity;
import cn.garrotro.quanjia.ui.Settings;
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
import cn.garrotro.quanjia.ui.mycenter.MyDoctorPageActivity;
import cn.garrotro.quanjia.ui.mycenter.MyRegisteringActivity;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;
import cn.garrotro.quanjia.ui.registeringservice.RegisteringWebviewActivity;
import cn.garrotro.quanjia.ui.slimming.Slimming;
import cn.garrotro.quanjia.ui.sports.ActSportsAndSleep;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Viewpagers适配器 主页广告轮询
 * 
 */
public class BannerPagerAdapter extends PagerAdapter {

	/**
	 * Held by reference; getCount reads its size directly, so after changing the list the caller
	 * must call notifyDataSetChanged.
	 */
	private List<MainBanner> list;
	private Context mContext;
	/**
	 * Used only to check login state when a banner is tapped.
	 */
	private AppContext app;

	public BannerPagerAdapter(Context context, List<MainBanner> list) {
		this.mContext = context;
		this.list = list;
		// The cast requires the application object to be an AppContext, otherwise construction
		// throws ClassCastException.
		app = (AppContext)mContext.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		int pos = position;
		// Positions larger than the list size are wrapped into range: with 3 banners, position 7
		// becomes 7 % 3 = 1. Smaller positions are used unchanged.
		if (position > list.size()) {
			pos = position % list.size();
		}
		// Captured as final so the click listener acts on the banner this page was built for.
		final MainBanner ad = this.list.get(pos);
		ImageView image = new ImageView(mContext);
		// Loading is asynchronous, so the ImageView stays blank until the bitmap arrives.
		ImageLoader.getInstance().displayImage(this.list.get(pos).getImage(),
				image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 广告跳转方式 1 跳转web 2 跳转app内部
				if (ad.getJump_type() == 1) {
					// 如果是跳转web则打开web路径
					Intent intent = new Intent(mContext, BannerWebActivity.class);
					intent.putExtra("http", ad.getUrl());
					intent.putExtra("title", "全嘉健康");
					mContext.startActivity(intent);
				} else if (ad.getJump_type() == 2) {
					// 如果是跳转到则跳转到app的指定界面 几乎都是功能
					Intent intent = new Intent();
					// Child type codes choose the target screen. Codes 6 and 7 both open
					// ActSportsAndSleep. Codes with no case here, such as 14, 15 and 17, reach
					// default and do nothing.
					switch (ad.getChild_type()) {
						case 2:
							intent.setClass(mContext, DoctorConsultationActivity.class);
							mContext.startActivity(intent);
							break;
						case 3:
							intent.setClass(mContext, HealthassessmentActivity.class);
							mContext.startActivity(intent);
							break;
						case 4:
							intent.setClass(mContext, DrugTestActivity.class);
							mContext.startActivity(intent);
							break;
						case 5:
							intent.setClass(mContext, RegisteringWebviewActivity.class);
							mContext.startActivity(intent);
							break;
						case 6:
							intent.setClass(mContext, ActSportsAndSleep.class);
							mContext.startActivity(intent);
							break;
						case 7:
							intent.setClass(mContext, ActSportsAndSleep.class);
							mContext.startActivity(intent);
							break;
						case 8:
							//囍血量
							if (app.isLogin()) {
								Intent intent1 = new Intent(mContext,ActBPMain.class);
								mContext.startActivity(intent1);
							} else {
								Intent intent1 = new Intent(mContext,UserLogin.class);
								intent1.putExtra("login", "miao");
								mContext.startActivity(intent1);
							}
							break;
						case 9:
							//囍糖圈
							if (app.isLogin()) {
								Intent intent1 = new Intent(mContext,BloodGlucoseMainFgActivity.class);
								mContext.startActivity(intent1);
							} else {
								Intent intent1 = new Intent(mContext,UserLogin.class);
								intent1.putExtra("login", "miao");
								mContext.startActivity(intent1);
							}
							break;
						case 10:
							if (app.isLogin()) {
								Intent intent1 = new Intent(mContext,OldMainActivity.class);
								mContext.startActivity(intent1);
							} else {
								// A fresh Intent replaces the empty one built before the switch,
								// because the login screen needs none of its settings.
								intent = new Intent(mContext, UserLogin.class);
								mContext.startActivity(intent);
							}
							break;
						case 11:
							// 一路相伴
							intent.setClass(mContext, AttentionChildActivity.class);
							mContext.startActivity(intent);
							break;
						case 12:
							intent.setClass(mContext, Slimming.class);
							intent.putExtra("slimming", "slimming");
							mContext.startActivity(intent);
							break;
						case 13:
							if (app.isLogin()) {
								Intent intent1 = new Intent(mContext, Ipartment.class);
								// Opens Ipartment with an unread-message count of zero.
								intent1.putExtra("msgCount", 0);
								mContext.startActivity(intent1);
							} else {
								intent = new Intent(mContext, UserLogin.class);
								intent.putExtra("login", "miao");
								mContext.startActivity(intent);
							}
							break;
						case 16:
							// 消息
							if (app.isLogin()) {
								intent.setClass(mContext, MessageActivity.class);
								mContext.startActivity(intent);
							} else {
								intent = new Intent(mContext, UserLogin.class);
								mContext.startActivity(intent);
							}
							break;
						case 18:
							if (app.isLogin()) {
								intent.setClass(mContext, WebviewActivity.class);
								// WebviewActivity is also the target of code 21; only the
								// page_type extra (1 here, 4 there) tells the two apart.
								intent.putExtra("page_type", 1);
								mContext.startActivity(intent);
							} else {
								intent = new Intent(mContext, UserLogin.class);
								mContext.startActivity(intent);
							}
							break;
						case 19:
							// 我的预约
							if (app.isLogin()) {
								intent.setClass(mContext, MyRegisteringActivity.class);
								mContext.startActivity(intent);
							} else {
								intent = new Intent(mContext, UserLogin.class);
								mContext.startActivity(intent);
							}
							break;
						case 20:
							if (app.isLogin()) {
								intent.setClass(mContext, MyDoctorPageActivity.class);
								mContext.startActivity(intent);
							} else {
								intent = new Intent(mContext, UserLogin.class);
								mContext.startActivity(intent);
							}
							break;
						case 21:
							if (app.isLogin()) {
								intent.setClass(mContext, WebviewActivity.class);
								intent.putExtra("page_type", 4);
								mContext.startActivity(intent);
							} else {
								intent = new Intent(mContext, UserLogin.class);
								mContext.startActivity(intent);
							}
							break;
						case 22:
							// 设置
							intent.setClass(mContext, Settings.class);
							mContext.startActivity(intent);
							break;

						case 23:
							// 新闻
							intent.setClass(mContext, MiaoNewsActivity.class);
							// Passes the news home address from URLs so the news screen has a page
							// to load.
							intent.putExtra("url", URLs.NEWS_HOME);
							mContext.startActivity(intent);
							break;

						// Unknown codes are ignored, so a tap on such a banner does nothing.
						default:
							break;
					}
				}
			}
		});
		// ViewPager expects instantiateItem to attach the page itself; returning the view without
		// adding it would leave the page empty.
		container.addView(image);
		return image;
	}

	@Override
	public int getItemPosition(Object object) {
		// The PagerAdapter default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps pages
		// that already exist instead of rebuilding them.
		return super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the ImageView itself as the
		// page key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast holds because every page key is the View that instantiateItem added.
		container.removeView((View) object);
	}

}
