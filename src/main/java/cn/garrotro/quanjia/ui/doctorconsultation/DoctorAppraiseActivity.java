/*
 * Collects a star rating, optional comment text and two three-choice ratings (help and service)
 * for a question, posts them to the server and returns a result to the calling screen. The first
 * nonzero star rating builds both GridViews, and each later rating clears whatever faces were
 * picked. The picked cell and its position are held in view_bangzhu/bangzhuPos and
 * view_fuwu/fuwuPos, and changeItemViewStyle restyles cells from them. submit checks the rating
 * and the network, then loadData posts through DoctoAssessHelper under the tag "doctoassess", and
 * onDataChanged or onError closes the loading dialog. A successful reply finishes with RESULT_OK,
 * and the back paths finish with RESULT_CANCELED.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.doctorconsultation.DoctoAssessHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题提交后的评论，结束此次问题
 * 
 */
public class DoctorAppraiseActivity extends BaseActivity implements
		HeaderView.HeaderViewListener, DomCallbackListener {
	/**
	 * Reassigned in onStart; loadData reads the token and profile id from here at submit time.
	 */
	private AppContext app;
	private User user;
	private LoadingDialog loading;
	/**
	 * Panel holding the two grids and the comment box; shown after any nonzero rating and hidden
	 * again when the user drags the rating back to 0.
	 */
	private RelativeLayout ry_pingjia_gengduo;
	/**帮助度*/
	private GridView gv_pingjia_bangzhu;
	/**服务度*/
	private GridView gv_pingjia_fuwu;
	/**
	 * Built lazily on the first rating; each list holds three maps keyed "img" and "text", which
	 * must match the from array used by the adapters.
	 */
	private ArrayList<HashMap<String, Object>> data_pingjia_bangzhu,
			data_pingjia_fuwu;
	private SimpleAdapter adapter_pingjia_bangzhu, adapter_pingjia_fuwu;
	/**
	 * The cell currently highlighted in each grid, kept so it can be restored later; null means
	 * nothing is highlighted.
	 */
	private View view_bangzhu, view_fuwu; // 选中的某一项视图

	private RatingBar rb_pingjia; // 星星评分条
	private TextView tv_pingjia; // 评价语
	private EditText et_pingjia; // 评论
	/**
	 * 3 means "nothing chosen": it is one past the last grid item and indexes the final slot of
	 * the arrays below.
	 */
	private int bangzhuPos = 3, fuwuPos = 3; // 选中的某一项位置
	/**
	 * Maps a grid position to the value sent: position 0 sends 1, position 2 sends 3, and the
	 * default 3 sends -1. Each array must stay one longer than the item count so that index 3
	 * stays in range.
	 */
	private int[] doctor_helps = new int[] { 1, 2, 3, -1};
	private int[] doctor_services = new int[] { 1, 2, 3, -1};
	private ConnectivityManager cm; // 检查得到当前的网络状态
	/**
	 * Overwritten in onStart from the "problem_id" extra before any submit can run.
	 */
	private String problem_id = "";  //问题id
	private DoctoAssessHelper doctoAssessHelper; // 医生评价帮助类
	//判断是否是第一次评价
	private boolean isInit = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_appraise);
		app = (AppContext) getApplication();
		user = app.getLoginInfo();
		// Must follow setContentView, because iniView looks up views in that layout.
		iniView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		app = (AppContext) getApplication();
		//获取之前问题页面的问题id
		Intent intent = getIntent();
		// Read on every start, so the id is in place before the user can reach submit.
		problem_id = intent.getStringExtra("problem_id");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	/**
	 * Looks up the views and attaches the rating listener; the grids stay empty until the user
	 * first gives a nonzero rating.
	 */
	private void iniView() {
		HeaderView mHeaderView = (HeaderView) findViewById(R.id.headview); // 头标题部件
		mHeaderView.setTitleText("评论");
		mHeaderView.setHeaderViewListener(this);
		ry_pingjia_gengduo = (RelativeLayout) findViewById(R.id.ry_pingjia_gengduo);
		gv_pingjia_bangzhu = (GridView) findViewById(R.id.gv_pingjia_bangzhu);
		gv_pingjia_fuwu = (GridView) findViewById(R.id.gv_pingjia_fuwu);
		rb_pingjia = (RatingBar) findViewById(R.id.rb_pingjia);
		tv_pingjia = (TextView) findViewById(R.id.tv_pingjia);
		et_pingjia = (EditText) findViewById(R.id.et_pingjia);
		tv_pingjia.setText(""); // 在没有评分的时候，评论文字为空
		// 评分条被选中，评论显示框显示
		rb_pingjia.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// 获取是否是用户手动进行的评分，当用户手动进行评分时执行以下动作
				if (fromUser) {
					// The rating is a float and the cast truncates it, e.g. 2.5 becomes 2. A
					// result of 0 skips setup, and the switch below then hides the panel.
					if ((int) rating > 0) {
						// Only the first nonzero rating creates the adapters and click listeners;
						// later ratings take the reset branch.
						if (isInit) {
							/**首次评分时初始化两个GridView*/
							String[] from = { "img", "text" }; // 使GridView显示的视图都来自生成视图
							// SimpleAdapter binds the "img" resource id to the ImageView and the
							// "text" string to the TextView, pairing the two arrays index by
							// index.
							int[] to = { R.id.iv_gv_pingjia, R.id.tv_gv_pingjia }; // 对应的视图的id
							// 第一个GridView的事件监听
							data_pingjia_bangzhu = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> item_bangzhu_1 = new HashMap<String, Object>();
							item_bangzhu_1.put("img", R.drawable.sad);
							item_bangzhu_1.put("text", "没帮助");
							HashMap<String, Object> item_bangzhu_2 = new HashMap<String, Object>();
							item_bangzhu_2.put("img", R.drawable.yiban);
							item_bangzhu_2.put("text", "有点帮助");
							HashMap<String, Object> item_bangzhu_3 = new HashMap<String, Object>();
							item_bangzhu_3.put("img", R.drawable.happy);
							item_bangzhu_3.put("text", "很有帮助");
							data_pingjia_bangzhu.add(item_bangzhu_1);
							data_pingjia_bangzhu.add(item_bangzhu_2);
							data_pingjia_bangzhu.add(item_bangzhu_3);
							adapter_pingjia_bangzhu = new SimpleAdapter(
									DoctorAppraiseActivity.this,
									data_pingjia_bangzhu,
									R.layout.doctor_pingjia_grid_item, from, to);
							gv_pingjia_bangzhu.setAdapter(adapter_pingjia_bangzhu);
							gv_pingjia_bangzhu
									.setSelector(android.R.color.white); // 点击后背景颜色是白色
							gv_pingjia_bangzhu
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> adpterView,
												View view, int position, long id) {
											// On the first click the cell is highlighted and
											// remembered. On a different cell the old one is
											// restored using the still-unchanged bangzhuPos, then
											// the new one is highlighted. Clicking the same cell
											// restyles nothing.
											if (view_bangzhu == null) {
												view_bangzhu = view;
												changeItemViewStyle(view,
														position, true);
											} else if (view_bangzhu != view) { // 当点击的选项跟当前的选项不同时
												// 先把上一个点击后的选项还原
												changeItemViewStyle(view_bangzhu,
														bangzhuPos, false);
												// 把当前点击的选项设为选中样式
												changeItemViewStyle(view,
														position, true);
												view_bangzhu = view;
											}
											// Updated only after the restore above, because the
											// restore needs the old position to pick the plain
											// icon.
											bangzhuPos = position;
										}
									});
							// 第二个GridView的事件监听
							data_pingjia_fuwu = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> item_fuwu_1 = new HashMap<String, Object>();
							item_fuwu_1.put("img", R.drawable.sad);
							item_fuwu_1.put("text", "不好");
							HashMap<String, Object> item_fuwu_2 = new HashMap<String, Object>();
							item_fuwu_2.put("img", R.drawable.yiban);
							item_fuwu_2.put("text", "一般");
							HashMap<String, Object> item_fuwu_3 = new HashMap<String, Object>();
							item_fuwu_3.put("img", R.drawable.happy);
							item_fuwu_3.put("text", "很好");
							data_pingjia_fuwu.add(item_fuwu_1);
							data_pingjia_fuwu.add(item_fuwu_2);
							data_pingjia_fuwu.add(item_fuwu_3);
							adapter_pingjia_fuwu = new SimpleAdapter(
									DoctorAppraiseActivity.this,
									data_pingjia_fuwu,
									R.layout.doctor_pingjia_grid_item, from, to);
							gv_pingjia_fuwu.setAdapter(adapter_pingjia_fuwu);
							gv_pingjia_fuwu.setSelector(android.R.color.white); // 点击后背景颜色是白色
							gv_pingjia_fuwu
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> adpterView,
												View view, int position, long id) {
											// Same selection logic as the help grid, using
											// view_fuwu and fuwuPos.
											if (view_fuwu == null) {
												view_fuwu = view;
												changeItemViewStyle(view,
														position, true);
											} else if (view_fuwu != view) { // 当点击的选项跟当前的选项不同时
												// 先把上一个点击后的选项还原
												changeItemViewStyle(view_fuwu,
														fuwuPos, false);
												// 把当前点击的选项设为选中样式
												changeItemViewStyle(view,
														position, true);
												view_fuwu = view;
											}
											fuwuPos = position;
										}
									});
							//改变isInit状态，表明不是第一次初始化数据了
							isInit = false;
						}else {
							/**再次评分时，重置GridView选中项的背景和位置*/
							if (view_bangzhu!=null) {
								// A new star rating drops earlier face choices. Positions go back
								// to 3, so submit sends -1 for both unless the user picks again.
								changeItemViewStyle(view_bangzhu, bangzhuPos, false);
								view_bangzhu = null;
							}
							if (view_fuwu!=null) {
								changeItemViewStyle(view_fuwu, fuwuPos, false);
								view_fuwu = null;
							}
							bangzhuPos = 3;
							fuwuPos = 3;
							
						}
						ry_pingjia_gengduo.setVisibility(View.VISIBLE);
					}
					// Runs on every user change, including 0. For example, a rating of 4.0 sets
					// the fourth label.
					switch ((int) rating) {
					case 0:
						tv_pingjia.setText("");
						// Grid selections are not cleared here; the next nonzero rating clears
						// them through the reset branch.
						ry_pingjia_gengduo.setVisibility(View.GONE);
						break;
					case 1:
						tv_pingjia.setText("非常不满意");
						break;
					case 2:
						tv_pingjia.setText("不满意");
						break;
					case 3:
						tv_pingjia.setText("一般");
						break;
					case 4:
						tv_pingjia.setText("满意");
						break;
					case 5:
						tv_pingjia.setText("非常满意");
						break;
					}
				}
			}
		});
	}

	/**
	 * 设置GridView的样式
	 * 
	 * @param view
	 *            当前操作的View
	 * @param position
	 *            当前被选中GridView的项的标记，与数据显示位置相对应
	 * @param status
	 *            当前GridView中选项的选中情况 true：点击变色 false：点击消色
	 */
	private void changeItemViewStyle(View view, int position, boolean status) {
		// view is a cell inflated from doctor_pingjia_grid_item, so both ids are looked up inside
		// it.
		ImageView imageView = (ImageView) view
				.findViewById(R.id.iv_gv_pingjia);
		TextView textView = (TextView) view.findViewById(R.id.tv_gv_pingjia);
		if (status) {
			// Positions 0 to 2 pick the yellow icon. Any other position, such as 3, leaves the
			// image as it is, but the text colour still changes.
			switch (position) {
			case 0:
				imageView.setImageResource(R.drawable.sad_yellow);
				break;
			case 1:
				imageView.setImageResource(R.drawable.yiban_yellow);
				break;
			case 2:
				imageView.setImageResource(R.drawable.happy_yellow);
				break;
			}
			textView.setTextColor(Color.parseColor("#FDD000"));
		} else {
			// Deselecting also resets the cell background; selecting leaves the background
			// unchanged.
			view.setBackgroundResource(R.drawable.gv_item_pingjia);
			switch (position) {
			case 0:
				imageView.setImageResource(R.drawable.sad);
				break;
			case 1:
				imageView.setImageResource(R.drawable.yiban);
				break;
			case 2:
				imageView.setImageResource(R.drawable.happy);
				break;
			}
			textView.setTextColor(getResources().getColor(android.R.color.black));
		}
	}

	/**
	 * 回退
	 * 
	 * @param view
	 */
	public void back(View view) {
		//结束界面，返回给问题界面resultCode=0
		setResult(RESULT_CANCELED);
		// back and onKeyDown both report RESULT_CANCELED, so the caller can tell a dismissal from
		// a successful submit.
		finish();
	}

	/**
	 * 提交评论
	 * 
	 * @param view
	 */
	public void submit(View view) {
		//评论提交显示 
		loading = new LoadingDialog(this);
		loading.setTitle("正在提交……");
		// The dialog is shown before validation, so each rejecting branch below has to dismiss it.
		// On the network path, onDataChanged or onError dismisses it instead.
		loading.show();
		//用户评论数据
		int rating = (int) rb_pingjia.getRating();
		String pingjia_text = et_pingjia.getText().toString();
		// Whatever StringUtils.isEmpty reports as empty is sent as an empty content string.
		if (StringUtils.isEmpty(pingjia_text)) {
			pingjia_text = "";
		}
		// 帮助度评分
		int doctor_help = doctor_helps[bangzhuPos];
		// 服务评分
		int doctor_service = doctor_services[fuwuPos];
		if (rating >= 1) { //星星评分有值		
			//检查是否连接到网络
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no active network, hence the null
			// check.
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnectedOrConnecting()) {// 如果已联网
				//向后台发送数据，提交信息
				loadData(problem_id, pingjia_text, rating, doctor_help,
						doctor_service);
			} else {
				//先取消加载进度条
				if (loading != null) {
					loading.dismiss();
				}
				Toast.makeText(this, "无网络，请检查网络连接", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			//先取消加载进度条
			if (loading != null) {
				loading.dismiss();
			}
			Toast.makeText(this, "你还没有进行评价", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送评论数据给后台，提交评论内容
	 */
	private void loadData(final String problem_id, final String text,
			final int rating, final int doctor_help,
			final int doctor_service) {
		// 初始化网络连接
		doctoAssessHelper = new DoctoAssessHelper(this, "doctoassess");
		// 设置回调接口
		doctoAssessHelper.setUiDataListener(this);
		// Anonymous HashMap subclass filled by an instance initializer, with every value turned
		// into a string. Example: 4 stars and no faces picked gives star "4", doctor_help "-1" and
		// doctor_service "-1".
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("token", app.getLoginInfo().getToken());
				put("profile_id", "" + app.getLoginInfo().getProfile_id());
				put("content", text);
				put("problem_id", problem_id);
				put("star", "" + rating);
				put("doctor_help", "" + doctor_help);
				put("doctor_service", ""+doctor_service);
			}
		};
		// 发送POST请求
		doctoAssessHelper.sendPOSTRequest(URLs.ACTION_QUESTION_ASSESS, params);
	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {
		// Matches the tag given to DoctoAssessHelper in loadData.
		if ("doctoassess".equals(thread_tag)) {
			if (loading != null) {
				loading.dismiss();
			}
			// The cast assumes the helper delivers a JSONObject for this tag.
			JSONObject jsonObject = (JSONObject) data;
			try {
				int status = jsonObject.getInt("status");
				String msg = jsonObject.getString("msg");
				// Only an outer status of 200 combined with an inner data.status of 0 finishes the
				// screen with RESULT_OK. A 200 with any other inner status leaves the screen open
				// with no message. A non-200 status shows the server's msg.
				if (200 == status) {
					JSONObject json_dataobj = jsonObject
							.getJSONObject("data");
					int status_data = json_dataobj.getInt("status");
					if (status_data == 0) {
						//返回到问题界面
						setResult(RESULT_OK);
						finish();
					}
				} else {
					Toast.makeText(DoctorAppraiseActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A missing key is only logged; the dialog has already been dismissed above.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Network errors close the loading dialog opened by submit and show a short message.
	 */
	@Override
	public void onError(String errorCode, String errorMessage) {
		// loading is null only if submit never ran.
		if (loading != null) {
			loading.dismiss();
		}
		Toast.makeText(DoctorAppraiseActivity.this, "提交失败，请稍后重试",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key ends the screen with RESULT_CANCELED, the same as back(View).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//结束界面，返回给问题界面
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else {
			return true;
		}

	}

	@Override
	public void moreClickListener() {
	}

	@Override
	public void pressBackListener() {
		// Finishes without calling setResult, so the caller gets Android's default
		// RESULT_CANCELED.
		finish();
	}
}
