/*
 * Health-assessment screen showing an overall risk label, up to four tiles that open
 * WebUrlActivity pages, and a pull-to-refresh list of per-disease results. Each onResume calls
 * initData, which creates mHandler and starts loadlistData on a background thread. That thread
 * fetches the assessment JSON through getHealthList, posts the top risk label back with
 * runOnUiThread, and sends a Message to mHandler. The handler fills lvpingguData, appends a
 * completion-progress row, reads the tile flags and calls showview. It also records the footer
 * state in the list's tag: 1 more, 2 loading, 3 full, 4 empty. Every request URL carries the
 * logged-in user's token and profile_id.
 */
package cn.garrotro.quanjia.ui.healthassessment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.Doc;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.bean.healthassessment.JSONString;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthassessmentActivity extends BaseActivity implements HeaderView.HeaderViewListener{
	private AppContext app;
	private LoadingDialog loading;
	private LinearLayout fenxiangguanli,yundongzhidao,shanshizhidao,wanchengdu;
	/**
	 * Tile flags, all starting at -1: -1 hides a tile, 0 shows it without its "new" marker, and 1
	 * shows it as it is. They are replaced from each response in the handler.
	 */
	private int health=-1,nutrition=-1,sport=-1,progress=-1;
	private HeaderView mHeaderView;
	private ImageView fenxiangguanli_new,yundongzhidao_new,shanshizhidao_new;
	private TextView wanchengdu_text;
	TextView risk;
	/**
	 * intrisk is written on the loader thread and read later inside the runnable posted to the UI
	 * thread.
	 */
	private User user;int intrisk;

	private HealthAssessmentAdapter lvpingguAdapter;
	private List<Doc> lvpingguData = new ArrayList<Doc>();

	private View lvpinggu_footer;
	private TextView lvpinggu_foot_more;
	private ProgressBar lvpinggu_foot_progress;
	private Handler mHandler;
	private PullToRefreshListView lvpinggu;
	/**
	 * Base of every API request URL built on this screen.
	 */
	private final String baseurl="http://health-api.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthassessment);
		this.app = (AppContext)this.getApplication();
		user=app.getLoginInfo();
		loading=new LoadingDialog(HealthassessmentActivity.this);
		// The dialog stays up until the handler dismisses it on the first result message.
		loading.show();
		initview();		
	}

	private void initview(){
		risk = (TextView) findViewById(R.id.risk);
		fenxiangguanli_new = (ImageView) findViewById(R.id.fenxiangguanli_new);
		yundongzhidao_new = (ImageView) findViewById(R.id.yundongzhidao_new);
		shanshizhidao_new = (ImageView) findViewById(R.id.shanshizhidao_new);
		wanchengdu_text = (TextView) findViewById(R.id.wanchengdu_text);
		fenxiangguanli=(LinearLayout) findViewById(R.id.fenxiangguanli);
		// Each tile starts WebUrlActivity with three extras: an action, a title under "disease",
		// and the page URL under "http".
		fenxiangguanli.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent(); 
				intent.putExtra("action","riskmanage");
				intent.putExtra("disease","风险管理"); 
				intent.putExtra("http",baseurl+"v1/assessment/risk"+"?token="+user.getToken()+"&profile_id="+user.getProfile_id());
				intent.setClass(HealthassessmentActivity.this, WebUrlActivity.class); 		
				startActivity(intent);
			}
		});

		mHeaderView = (HeaderView) findViewById(R.id.health_headview);
		mHeaderView.setTitleText("健康评估");
		mHeaderView.setHeaderViewListener(this);
		mHeaderView.setMoreButtonVisible();
		mHeaderView.setMoreButtonBackground(this, R.drawable.waring_black);

		yundongzhidao=(LinearLayout) findViewById(R.id.yundongzhidao);
		yundongzhidao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent(); 
				intent.putExtra("action","foodmanage");
				intent.putExtra("disease","运动指导"); 
				intent.putExtra("http",baseurl+"v1/assessment/sport"+"?token="+user.getToken()+"&profile_id="+user.getProfile_id());
				intent.setClass(HealthassessmentActivity.this, WebUrlActivity.class); 		
				startActivity(intent);
			}
		});
		shanshizhidao=(LinearLayout) findViewById(R.id.shanshizhidao);
		shanshizhidao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent(); 
				intent.putExtra("action","sportmanage");
				intent.putExtra("disease","膳食指导"); 
				intent.putExtra("http",baseurl+"v1/assessment/food"+"?token="+user.getToken()+"&profile_id="+user.getProfile_id());
				intent.setClass(HealthassessmentActivity.this, WebUrlActivity.class); 		
				startActivity(intent);

			}
		});
		wanchengdu=(LinearLayout) findViewById(R.id.wanchengdu);
		wanchengdu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent(); 
				intent.putExtra("action","questioninfo");
				intent.putExtra("disease","问卷完成度");
				intent.putExtra("http",baseurl+"v1/assessment/progress"+"?token="+user.getToken()+"&profile_id="+user.getProfile_id());
				intent.setClass(HealthassessmentActivity.this, WebUrlActivity.class); 		
				startActivity(intent);
			}
		});

		lvpingguAdapter = new HealthAssessmentAdapter(this,lvpingguData,R.layout.healthment_item);
		lvpinggu_footer = getLayoutInflater().inflate(R.layout.listview_footer,null);
		lvpinggu_foot_more = (TextView) lvpinggu_footer.findViewById(R.id.listview_foot_more);
		lvpinggu_foot_progress = (ProgressBar)lvpinggu_footer.findViewById(R.id.listview_foot_progress);
		lvpinggu = (PullToRefreshListView)findViewById(R.id.health_listview);
		lvpinggu.addFooterView(lvpinggu_footer);
		lvpinggu.setAdapter(lvpingguAdapter);
		lvpinggu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Clicks at position 0 are ignored. The row's Doc comes from the disease
				// TextView's tag set by the adapter, not from indexing lvpingguData by position.
				if(position!=0){
					Doc post =null;
					if(view instanceof TextView){
						post = (Doc)view.getTag();
					}else{
						TextView tv = (TextView)view.findViewById(R.id.disease);
						// If the lookup or cast fails, the exception is caught and post stays
						// null, so no page opens.
						try {
							post = (Doc)tv.getTag();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(post!=null){
						if(post.getB("progress")){
							Intent intent=new Intent(); 
							intent.putExtra("action","questioninfo");
							intent.putExtra("disease","问卷完成度");
							intent.putExtra("http",baseurl+"v1/assessment/progress"+"?token="+user.getToken()+"&profile_id="+user.getProfile_id());
							intent.setClass(HealthassessmentActivity.this, WebUrlActivity.class); 		
							startActivity(intent);
						}else{
							Intent intent=new Intent(); 
							intent.putExtra("action","questioninfo");
							// A negative risk other than -2 opens the question page and every
							// other value opens the result page. For example, -1 opens the
							// question page, while -2 or 3 open the result page. diseaseId must be
							// numeric text for Integer.parseInt.
							if(post.getIn("risk")<0&&post.getIn("risk")!=-2){
								intent.putExtra("http",baseurl+"v1/assessment/question"+"/?"+"token="+user.getToken()+"&profile_id="+user.getProfile_id()+"&disease_id="+Integer.parseInt(post.get("diseaseId")));
							}else{
								intent.putExtra("http",baseurl+"v1/assessment/result"+"?"+"token="+user.getToken()+"&profile_id="+user.getProfile_id()+"&disease_id="+Integer.parseInt(post.get("diseaseId")));
							}
							intent.putExtra("disease",post.get("disease")+"评估");
							intent.setClass(HealthassessmentActivity.this, WebUrlActivity.class); 			
							startActivity(intent);
						}

					}
				}
			}
		});

		lvpinggu.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvpinggu.onScrollStateChanged(view, scrollState);

				// With no rows loaded, the end-of-list check is skipped.
				if(lvpingguData.size() == 0) return;

				boolean scrollEnd = false;
				// Any exception while locating the footer counts as not being at the end.
				try {
					if(view.getPositionForView(lvpinggu_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// list tag: 1 = more data, 2 = loading
				int lvDataState = StringUtils.toInt(lvpinggu.getTag());
				// When the footer is the last visible item and the state is 1, the state becomes 2
				// and the footer shows its loading text and spinner.
				if(scrollEnd && lvDataState==1) {
					lvpinggu.setTag(2);
					lvpinggu_foot_more.setText(R.string.load_ing);
					lvpinggu_foot_progress.setVisibility(View.VISIBLE);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lvpinggu.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		lvpinggu.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// A pull refresh reloads with action 2, so the handler replaces the data and then
				// calls onRefreshComplete.
				loadlistData("jiankangdatalist", 0, mHandler, 2);
			}
		});
	}

	/**
	 * Shows or hides the tiles from the flags. For example, progress 75 shows "75%", progress -1
	 * hides the completion tile, and flag values not matched leave visibility as it is.
	 */
	private void showview() {
		if (health==-1) {
			fenxiangguanli.setVisibility(View.GONE);
		}
		if (health==0) {
			fenxiangguanli_new.setVisibility(View.GONE);
			fenxiangguanli.setVisibility(View.VISIBLE);
		}
		if (health==1) {
			fenxiangguanli.setVisibility(View.VISIBLE);
		}
		if (sport==-1) {
			yundongzhidao.setVisibility(View.GONE);
		}
		if (sport==1) {
			yundongzhidao.setVisibility(View.VISIBLE);
		}
		if (sport==0) {
			yundongzhidao_new.setVisibility(View.GONE);
			yundongzhidao.setVisibility(View.VISIBLE);
		}
		if (nutrition==-1) {
			shanshizhidao.setVisibility(View.GONE);
		}
		if (nutrition==1) {
			shanshizhidao.setVisibility(View.VISIBLE);
		}
		if (nutrition==0) {
			shanshizhidao_new.setVisibility(View.GONE);
			shanshizhidao.setVisibility(View.VISIBLE);
		}
		if (progress==-1) {
			wanchengdu.setVisibility(View.GONE);
		}else{
			wanchengdu_text.setText(String.valueOf(progress)+"%");
		}
	}

	private void initData(){
		// The handler is created on the main thread in onResume, so handleMessage runs there, and
		// each resume replaces it before starting a new load.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				// loadlistData sends what 0 on success and -1 on failure.
				if(msg.what >= 0){		
					if(loading!=null) loading.dismiss();//关闭背景
					JSONString jtList = (JSONString)msg.obj;
					List<Doc> list = new ArrayList<Doc>();
					try{
						if(!app.isNetworkConnected()){
							Toast.makeText(HealthassessmentActivity.this, "无法连接网络！", Toast.LENGTH_SHORT).show();
							if(loading!=null) loading.dismiss();
						}
						if(jtList!=null){
							// Rows come from the "data" string of the first array element. The
							// four flags are read from the response object, each through
							// AjaxXml.getInt with 0 as its fallback argument.
							list = (List<Doc>)JSONString.getlist(jtList.getArrry().getJSONObject(0).getString("data"));
							health= AjaxXml.getInt(jtList.getObject().getString("health"), 0);
							nutrition= AjaxXml.getInt(jtList.getObject().getString("nutrition"), 0);
							sport= AjaxXml.getInt(jtList.getObject().getString("sport"), 0);
							progress= AjaxXml.getInt(jtList.getObject().getString("progress"), 0);
							showview();
						}
					}catch (JSONException e){
						e.printStackTrace();
						if(loading!=null) loading.dismiss();
					}
					//数据处理
					switch (msg.arg1) {
					case 1:
					case 2:
					case 3:
						lvpingguData.clear();//先清除原有数据
						lvpingguData.addAll(list);
						Doc doc = new Doc();
						doc.putB("progress", true);
						doc.put("left", "问卷完成度");
						doc.put("right", String.valueOf(progress)+"%");
						if(app.isNetworkConnected())
							lvpingguData.add(doc);
						break;
					}					
					//判断是否有下一页
					// list tag: 1 = more data, 3 = full
					if (msg.what < 20) {
						lvpinggu.setTag(3);
						lvpingguAdapter.notifyDataSetChanged();
						lvpinggu_foot_more.setText(R.string.load_full);
					}else if (msg.what == 20) {
						lvpinggu.setTag(1);
						lvpingguAdapter.notifyDataSetChanged();
						lvpinggu_foot_more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					//有异常--显示加载出错
					if(loading!=null) loading.dismiss();
					lvpinggu.setTag(1);
					lvpinggu_foot_more.setText(R.string.load_error);
				}
				// list tag: 4 = empty
				if(lvpingguData.size()==0){
					lvpinggu.setTag(4);
					lvpinggu_foot_more.setText(R.string.network_not_connected);
				}

				lvpinggu_foot_progress.setVisibility(View.GONE);
				//是否是点击刷新
				if(msg.arg1 == 2)
				{
					lvpinggu.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					lvpinggu.setSelection(0);
				}
			}
		};

		loadlistData("jiankangdatalist", 0, mHandler, 2);
	}

	/**
	 * Runs on a new thread. Actions 2 and 3 fetch and parse the assessment; any other action sends
	 * the message with Message.obtain's default what of 0 and a null obj.
	 */
	private void loadlistData(final String tag,final int pageIndex, final Handler handler, final int action){		
		new Thread(){
			public void run() {
				Message msg = Message.obtain();
				// action: 2 = refresh, 3 = scroll
				if(action==2||action==3){
					try {
						String url=baseurl+"v1/assessment/healthassessment"+"?token="+user.getToken()+"&profile_id="+user.getProfile_id()+"&sex="+user.getSex();
						String json= getHealthList(url);
						// getHealthList returns null on any I/O failure, so that case is turned
						// into a JSONException and follows the what -1 path.
						if(json==null) throw new JSONException("no response");
						JSONString assessmentResponse = new JSONString(json);
						JSONObject jo= assessmentResponse.getArrry().getJSONObject(0);
						if(jo.has("risk")){
							intrisk=Integer.parseInt(jo.getString("risk"));
							// TextView updates must run on the main thread, so the label change is
							// posted there.
							runOnUiThread(new Runnable() { public void run() {
							if(intrisk==-2){
								risk.setText("报告异常");
							}else if(intrisk==-1){
								risk.setText("未做评估");
							}else if(intrisk==0){
								risk.setText("风险较低 ");
							}else if(intrisk==1){
								risk.setText("风险一般 ");
							}else if(intrisk==2){
								risk.setText("风险偏高 ");
							}else if(intrisk==3){
								risk.setText("风险较高  ");
							}
							}});
						}						
						msg.what = 0;
						msg.obj = assessmentResponse;
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;				
					}
				}	
				// arg1 is set on every path so the handler can tell a refresh from other loads.
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Issues a GET with a 5-second read timeout and copies the body in 512-byte chunks into
	 * memory. ByteArrayOutputStream.toString() decodes it with the platform default charset. A
	 * malformed URL or any IOException is printed and gives null.
	 */
	private String getHealthList(String url) {	
		String json=null;
		try {
			URL http=new URL(url);
			//建立连接
			HttpURLConnection connection=(HttpURLConnection)http.openConnection();
			//设置请求属性
			connection.setRequestMethod("GET");
			connection.setReadTimeout(5000);
			//连接
			connection.connect();
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int len = -1;
			while((len=is.read(buf))!=-1){
				baos.write(buf, 0, len);
				baos.flush();
			}
			json=baos.toString();		
			connection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Opens a bundled asset page whose query string carries the tips and status values.
	 */
	public void showAssessmentHelp()
	{
		Intent intent=new Intent(); 
		intent.putExtra("disease","评估说明"); 
		String tips = "";
		int status = 1 ;
		intent.putExtra("http","file:///android_asset/healthment/healthshow.html?tips=" + tips + "&status=" + status);
		intent.setClass(this, WebUrlActivity.class);
		startActivity(intent);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		// Data is reloaded every time the screen resumes. showview then applies the current flags
		// before the new response arrives.
		initData();
		showview();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back finishes the activity, and true is returned for every key, so all key-down events stop
	 * here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	public void moreClickListener() {
		// The header's more button opens the assessment help page.
		showAssessmentHelp();
	}

	@Override
	public void pressBackListener() {
		finish();
	}
}
