/*
 * Shows the signed-in user's system messages in a pull-to-refresh list, paged 20 at a time from
 * the server. Every load goes through loadSystemMsgListData, which records a mode in action: 1 for
 * the first load, 2 to replace from page 1 and 3 to append the next page. The network callback
 * onDataChanged packs the page and the total page count into a Message for mHandler, which merges
 * it into lvMsgData, refreshes the adapter and ends the pull indicators. A broadcast, a pull-down
 * and a pull-up all feed that same path, while read and agree/refuse changes go out through
 * setMsgReaded and their replies reach mHandler2.
 */
package cn.garrotro.quanjia.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.message.MessageListAdapter;
import cn.garrotro.quanjia.api.AppException;
import cn.garrotro.quanjia.bean.Result;
import cn.garrotro.quanjia.bean.message.Message3;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.message.MessageCenterRequestHelper;
import cn.garrotro.quanjia.http.request.message.MessageChangedRequestHelper;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.WebpageView;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MessageOfSystem extends Fragment implements DomCallbackListener{
	private String TAG="SystemMessage";
	private LinearLayout linerlist;
	private PullToRefreshListView mPullListView;
	private TextView tv_tip;
	private ListView lvMsg;
	private MessageListAdapter lvMsgAdapter;
	/**
	 * Backing list shared with the adapter; it is changed in place rather than replaced, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<Message3.DataEntity> lvMsgData = new ArrayList<Message3.DataEntity>();
	private Handler mHandler = null;
	private Handler mHandler2 = null;
	private AppContext app;
	private Context context;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * mnCurpage is the last page requested, starting at 1; mnPageCount is the total page count
	 * from the latest response, 0 until one arrives, and together they decide whether pull-up may
	 * load more.
	 */
	int mnCurpage = 1;
	int mnPageCount = 0;
	/**
	 * Message last tapped or acted on; onActivityResult updates it when the details screen returns
	 * and then clears it.
	 */
	Message3.DataEntity msgCur = null;
	int mnDeletePos = -1;
    public static MessageOfSystem  newInstance()
    {
    	MessageOfSystem fragment = new MessageOfSystem();
        return fragment;
    }

	/**
	 * Mode of the most recently started load, read back by onDataChanged and onError to choose
	 * replace, append or page rollback.
	 */
	private int action;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		context = inflater.getContext();
		app = (AppContext) context.getApplicationContext();
		View view = inflater.inflate(R.layout.messageofsystem, null);
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.mPullListView);
		lvMsg = mPullListView.getRefreshableView();
		// The adapter is attached before any data arrives, and initData runs last because it
		// creates mHandler and starts the first load that mHandler receives.
		initView(view);
		initMsgListView();
		init();
		initData();
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in init during view creation; the receiver is removed
		// only here.
		context.unregisterReceiver(mJPushReceiver);
	}




	private void init() {
		IntentFilter intent = new IntentFilter();
		// Both this filter and onReceive match the same literal action string.
		intent.addAction("ACTION_SYSMSG");
		context.registerReceiver(mJPushReceiver, intent);
	}

	/**
	 * Reloads from page 1 in replace mode, as a pull-down does.
	 */
	private final BroadcastReceiver mJPushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("ACTION_SYSMSG".equals(action)) {
				mnCurpage = 1;
				loadSystemMsgListData(mnCurpage, mHandler,2);
			}
		}
	};

	private void initView(View view){
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.mPullListView);
		lvMsg = mPullListView.getRefreshableView();
		tv_tip=(TextView)view.findViewById(R.id.tv_tip);
	}

	private void initData() {
		mHandler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Reply to Delmsg: on success the entry at mnDeletePos is dropped locally and
					// a pull-down refresh reloads from the server; on failure the server's message
					// is shown.
					case 131073: {
						Result result = (Result) msg.obj;
						if (result.OK()) {
							lvMsgData.remove(mnDeletePos);
							mnDeletePos = -1;
							lvMsgAdapter.notifyDataSetChanged();
							mPullListView.doPullRefreshing(true, 100);
						} else {
							Util.toastS(context, result.getMessage());
						}
						break;
					}
					// Reply to setMsgReaded: arg1 is the message id and arg2 the status nested in
					// the response's data object; a status of 1 on a message of type 1 deletes the
					// user's cached data file.
					case 131081: {
						if (msg.arg2 == 1){
							Message3.DataEntity message3=lvMsgAdapter.getItemFromID(msg.arg1);
							if(null!= message3 && message3.getMsg_type()== 1){
								app.deleteDatafile("sterloveindex"+app.getLoginUid());
							}
						}
						break;
					}
					// Deletes the same cached file when the result is OK and arg1 is 103.
					case 131087:{
						Result result = (Result) msg.obj;
						if (result.OK()){
							if(msg.arg1==103)
							app.deleteDatafile("sterloveindex"+app.getLoginUid());
						}
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what carries the total page count (0 or more) for a page result, and -1 for an
				// exception carried in obj.
				if(msg.what >= 0){
				List<Message3.DataEntity> msgList = (List<Message3.DataEntity>)msg.obj;
					mnPageCount = msg.what;
				switch(msg.arg1)
				{
				case 1:
				case 2:
					// A null list means the page came back empty, so the rows already shown are
					// kept instead of being cleared.
					if(msgList != null)
					{
						lvMsgData.clear();
					    lvMsgData.addAll(msgList);
					}
					break;
				case 3:
					if(msgList == null)
						break;
					// Append mode skips any incoming entry whose id is already listed, so a page
					// that overlaps the shown rows adds nothing twice; when the list is empty,
					// everything is added directly.
					if(lvMsgData.size() > 0) {
						for (Message3.DataEntity incoming : msgList) {
							boolean alreadyListed = false;
							for (Message3.DataEntity existing : lvMsgData) {
								if (incoming.getId() == existing.getId()) {
									alreadyListed = true;
									break;
								}
							}
							if (!alreadyListed) {
								lvMsgData.add(incoming);
							}
						}
					}
					else
					{
						lvMsgData.addAll(msgList);
					}
					break;
				}
				lvMsgAdapter.notifyDataSetChanged();
				
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// Pull-up stays enabled only while pages remain, e.g. on page 2 of 5 it is on and
				// on page 5 of 5 it is off.
				mPullListView.setPullLoadEnabled(mnCurpage < mnPageCount);
				setLastUpdateTime();
				// After the first load, a second replace-mode load of page 1 starts when the
				// network is up.
				if (msg.arg1 == 1){
					if(app.isNetworkConnected())
					loadSystemMsgListData(mnCurpage, mHandler,2);
				}
					}
				else if(msg.what == -1){
					// 有异常--显示加载出错
				((AppException)msg.obj).makeToast(context);
				}
			}

		};
		loadSystemMsgListData(mnCurpage, mHandler,1);
	}

	private void initMsgListView() {
		lvMsg.setSelector(R.color.transparent);
		lvMsg.setCacheColorHint(0);
		lvMsg.setDividerHeight(0);

		lvMsgAdapter = new MessageListAdapter(context, lvMsgData, R.layout.message_item);
		lvMsgAdapter.setOnClickListener(new MessageListAdapter.OnClickListener() {
			@Override
			public void onBtnClick(int position, int action) {
				// When offline, nothing changes locally and only a toast is shown.
				if (app.isNetworkConnected()) {
					msgCur = (Message3.DataEntity) lvMsgAdapter.getItem(position);
					// The row is updated locally before the request goes out, so the list shows
					// the choice at once.
					msgCur.setRead(2);
					if (action == 1) {  //同意
						msgCur.getExtra().setAgree(1);
						// The button's action code is passed on as the request type.
						MessageOfSystem.this.setMsgReaded(app, app.getLoginUid(), msgCur.getId(), 1);
					} else if (action == 2) { //拒绝
						msgCur.getExtra().setAgree(2);
						MessageOfSystem.this.setMsgReaded(app, app.getLoginUid(), msgCur.getId(), 2);
					}
					lvMsgAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context,R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		lvMsg.setAdapter(lvMsgAdapter);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新，重新加载第一页
				mnCurpage = 1;
				loadSystemMsgListData(mnCurpage, mHandler, 2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up advances mnCurpage before requesting; onError or the offline branch
				// rolls it back. For example, 2 becomes 3 and returns to 2 on failure, so the next
				// pull-up asks for page 3 again.
				if (mnCurpage < mnPageCount) {
					mnCurpage++;
					loadSystemMsgListData(mnCurpage, mHandler, 3);
				}
			}
		});

		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				msgCur = (Message3.DataEntity) lvMsgAdapter.getItem(position);
                if (msgCur!=null){
					// Only an unread (0) message is marked read both locally and on the server; a
					// message already read skips the request.
					if (msgCur.getRead()==0){
						msgCur.setRead(1);
						MessageOfSystem.this.setMsgRead(msgCur.getId(), 1);
					}
					lvMsgAdapter.notifyDataSetChanged();
					// Type 1000 opens a web page for the message id; any other type opens the
					// details screen with request code 1, which onActivityResult handles.
					if (msgCur.getMsg_type()==1000)
					{
						Toast.makeText(context, "1！", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(context, WebpageView.class);
						intent.putExtra("http", URLs.ACTION_PUSHMSG + "?id=" + msgCur.getId());
						intent.putExtra("title", "示例应用");
						context.startActivity(intent);
					}
					else {
						Intent intent=new Intent(context,SysmsgDetailsActivity.class);
						// Read back by the details activity through
						// getSerializableExtra("message"), where msg_type "system" picks its
						// header title.
						intent.putExtra("message",msgCur);
						intent.putExtra("msg_type","system");
						startActivityForResult(intent,1);
					}
				}
			}
		});
	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {
          Message msg=Message.obtain();
		Message3 msg3=(Message3)data;
		String s="getxiaoxi"+app.getLoginUid()+"_"+1;
		List<Message3.DataEntity> list=msg3.getData();
		// The total page count rides in what, so a response with 0 pages still takes the page path
		// in mHandler.
		msg.what=msg3.getTotal_pages();
		// An empty or missing list leaves obj null and shows the empty-state tip.
		if (list != null && list.size() > 0) {
			msg.obj=list;
			tv_tip.setVisibility(View.GONE);
		}
		else {
			tv_tip.setVisibility(View.VISIBLE);
		}
		// Tags the message with the mode of the load that started this request.
		msg.arg1=action;
		msg.arg2=5;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		Util.toastS(context, errorMessage);
		// Only an append load moved mnCurpage forward, so only that mode rolls it back.
		if (action == 3) {
			mnCurpage--;
		}
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
	}

	/**
	 * Sends a delmessage request for one message and forwards the Result to mHandler2 as what
	 * 131073; when offline it does nothing.
	 */
	private void Delmsg(AppContext appContext, int userid, int msgId) {
		if (app.isNetworkConnected()) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "delmessage");
			params.put("userid", userid);
			params.put("mid", msgId);
			MessageChangedRequestHelper change = new MessageChangedRequestHelper(context, "Delmsg");
			change.setUiDataListener(new DomCallbackListener() {
				@Override
				public void onDataChanged(String thread_tag, Object data) {
					Result result = (Result)data;
					Message msg = Message.obtain();
					msg.what = 131073;
					msg.obj = result;
					mHandler2.sendMessage(msg);
				}

				@Override
				public void onError(String errorCode, String errorMessage) {
					MyToast.showToast("" + errorMessage);
				}
			});
			change.sendGETRequest(URLs.ACTION_USER_DATA, params);
		}
	}

	private void setLastUpdateTime()
	{
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
		
	}
	
	private String formatDateTime(long time) {
		// A zero time gives an empty label, but setLastUpdateTime always passes the current time.
		if (0 == time) {
			return "";
		} else {

			return mDateFormat.format(new Date(time));
		}
	}

	/**
	 * Requests are sent only when connected; otherwise no handler message follows, the pull
	 * indicators are ended and a next page is taken back. The page size is fixed at 20.
	 */
	private void loadSystemMsgListData(int pageIndex, Handler handler, int action) {
		this.action=action;
		boolean canLoad = false;
		// Only modes 1, 2 and 3 can load; any other mode is handled as if offline.
		if(action==2||action==3||action==1){
			canLoad=app.isNetworkConnected();
		}
		if (canLoad) {
			MessageCenterRequestHelper request = new MessageCenterRequestHelper(context, "LoadMessage");
			request.setUiDataListener(this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", app.getLoginInfo().getToken());
			params.put("profile_id", app.getLoginUid());
			params.put("page_no", pageIndex);
			params.put("page_size", 20);

			request.sendGETRequest(URLs.MESSAGE_LIST_SYSTEM, params);
		} else {
			if (action == 3) {
				mnCurpage--;
			}
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		}
	}

	/**
	 * Fragment declares no onKeyDown, so this runs only when called directly; on a first back
	 * press it opens the home page and finishes the host activity.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		//当按下返回键
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			Intent intent=new Intent(context, HomePage.class);
			context.startActivity(intent);
			getActivity().finish();
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch(requestCode)
		{
			case 1:
				// Result code 1 from the details screen marks the message as agreed; msgCur is
				// cleared whatever the result.
				if(resultCode == 1 && msgCur != null){
					msgCur.getExtra().setAgree(1);
				}
				msgCur = null;
				break;
		}
	}

	/**
	 * When offline, no request is sent, even though the caller has already marked the row read
	 * locally.
	 */
	private void setMsgRead(int msgid,int action){
		if(app.isNetworkConnected()){
			setMsgReaded(app, app.getLoginUid(),msgid,action);
		}
	}

	/**
	 * Values are sent as strings in a POST; only a reply whose status is 200 reaches mHandler2,
	 * carrying the message id and the nested status.
	 */
	public void setMsgReaded(AppContext appContext,int uid,final int msgid,int type){
		HashMap params=new HashMap<>();
		params.put("token",app.getLoginInfo().getToken());
		params.put("profile_id",""+uid);
		params.put("id",""+msgid);
		params.put("type",""+type);
		MessageChangedRequestHelper change = new MessageChangedRequestHelper(context, "setMsgReaded");
		change.setUiDataListener(new DomCallbackListener() {
			@Override
			public void onDataChanged(String thread_tag, Object response) {
				JSONObject object= (JSONObject) response;
				if (200==object.optInt("status")){
					Message msg = mHandler2.obtainMessage(131081);
					msg.arg1 = msgid;
					msg.arg2 = object.optJSONObject("data").optInt("status");
					mHandler2.sendMessage(msg);
				}

			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				MyToast.showToast("" + errorMessage);
			}
		});
		change.sendPOSTRequest(URLs.MESSAGE_OPERATE, params);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both analytics page sessions end here and restart in onResume under the same page name.
		StatService.onPause(this);
		MobclickAgent.onPageEnd("MessageOfSystem");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("MessageOfSystem");
	}
	
}
