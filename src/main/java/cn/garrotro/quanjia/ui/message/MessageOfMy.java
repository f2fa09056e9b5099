/*
 * Shows the signed-in user's own messages in a pull-to-refresh list, loading them from the server
 * in pages of 20 and letting the user open, accept or reject each one. loadMsgListData stores a
 * load mode in the shared action field and sends the request. onDataChanged packs the reply into a
 * Message for mHandler, which replaces or appends rows, updates paging state and completes the
 * pull indicators. Read-state and delete requests report back through mHandler2, which can delete
 * a per-user cache file. onCreateView runs its setup steps in a fixed order because later steps
 * use the views and adapter built by earlier ones.
 */
package cn.garrotro.quanjia.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * 我的消息
 */
public class MessageOfMy extends Fragment implements DomCallbackListener {

    /**
     * Application object, cast from the context's application context in onCreateView. It supplies
     * the login uid, token, network state and cache-file deletion.
     */
    private AppContext app;
    private String TAG = "MyMessage";
    private Context context;
    private PullToRefreshListView mPullListView;
    private ListView lvMsg;
    private TextView tv_tip;
    /**
     * Backing list shared with lvMsgAdapter. It is changed only in place (clear, addAll, add,
     * remove), so the adapter keeps seeing the same list object; each change is followed by
     * notifyDataSetChanged.
     */
    private List<Message3.DataEntity> lvMsgData = new ArrayList<>();

    /**
     * Both handlers are created in initData, called from onCreateView, so their messages are
     * handled on the thread that builds the view, where view and adapter updates are made.
     */
    private Handler mHandler = null;
    private Handler mHandler2 = null;
    /**
     * Pattern for the pull-to-refresh last-updated label: month-day and 24-hour time, with no
     * year.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private int mnCurpage = 1;        //当前页号
    /**
     * Total pages from the latest server reply. Together with mnCurpage it decides whether pulling
     * up can load another page.
     */
    private int mnPageCount = 0;    //最大页号
    /**
     * Message last tapped or acted on. onActivityResult reads it after the detail screen returns,
     * then clears it.
     */
    private Message3.DataEntity msgCur = null;
    private MessageListAdapter lvMsgAdapter;
    /**
     * Mode of the most recent loadMsgListData call: 1 is the first load, 2 replaces the rows, 3
     * appends the next page. onDataChanged and onError read it, so a reply is handled in whatever
     * mode was set last.
     */
    private int action;

    /**
     * Index of the row to remove after a successful delete reply; -1 means no row is pending.
     */
    private int mnDeletePos = -1;

    /**
     * Registered for "ACTION_SYSMSG" in init and unregistered in onDestroy, so it lives from the
     * first onCreateView until the fragment is destroyed.
     */
    private final BroadcastReceiver mJPushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_SYSMSG".equals(action)){
                // A system message push reloads from page 1 in replace mode, as a pull-down does.
                mnCurpage = 1;
                loadMsgListData(mnCurpage, 2);
            }
        }
    };

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static MessageOfMy newInstance() {
        MessageOfMy fragment = new MessageOfMy();
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, null);
        context = inflater.getContext();
        app= (AppContext) context.getApplicationContext();
        // Order matters: initView finds the list views, initMsgListView builds the adapter on
        // them, init registers the push receiver, and initData creates the handlers and starts the
        // first load, whose reply uses the adapter.
        initView(view);
        initMsgListView();
        init();
        initData();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in init on the same context.
        context.unregisterReceiver(mJPushReceiver);
    }

    private void init(){
        IntentFilter intent = new IntentFilter();
        intent.addAction("ACTION_SYSMSG");
        context.registerReceiver(mJPushReceiver, intent);
    }


    private void initView(View view) {
        mPullListView = (PullToRefreshListView) view.findViewById(R.id.mPullListView);
        lvMsg = mPullListView.getRefreshableView();
        tv_tip= (TextView) view.findViewById(R.id.tv_tip);
    }
    private void initData() {
        mHandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 131073:
                        // Delete reply from Delmsg. On success the pending row is removed, the
                        // index reset to -1 and a pull-down refresh started, which reloads page 1
                        // in mode 2. Otherwise the server's message is shown as a toast.
                        Result result = (Result) msg.obj;
                        if (result.OK()) {
                            lvMsgData.remove(mnDeletePos);
                            mnDeletePos = -1;
                            lvMsgAdapter.notifyDataSetChanged();
                            mPullListView.doPullRefreshing(true, 100);
                        } else{
                            Util.toastS(context, result.getMessage());
                        }
                        break;
                    case 131081:
                        // Read-state reply from setMsgReaded: arg1 is the message id and arg2 the
                        // status inside the reply's data object. The per-user cache file is
                        // deleted only when that status is 0 and the matching row has msg_type 1.
                        if(msg.arg2 == 0){
                            Message3.DataEntity message2 = lvMsgAdapter.getItemFromID(msg.arg1);
                            if(message2 != null && message2.getMsg_type() ==  1){  //index状态改变操作
                                app.deleteDatafile("sterloveindex" + app.getLoginUid());
                            }
                        }
                        break;
                    case 131087:
                        result = (Result) msg.obj;
                        if(result.OK() && msg.arg1 == 103){   //回复成功，index文件状态修改，需要更新缓存
                            app.deleteDatafile("sterloveindex" + app.getLoginUid());
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what carries the total page count from onDataChanged, so any value of zero or
                // more is a data reply. A value of -1 carries an AppException, which shows its own
                // toast.
                if (msg.what >= 0) {
                    List<Message3.DataEntity> msgList = (List<Message3.DataEntity>) msg.obj;
                    mnPageCount = msg.what;
                    switch (msg.arg1) {
                        case 1:
                        case 2:  //新数据加载
                            // A null list, which onDataChanged sends when the page is empty,
                            // leaves the current rows unchanged in modes 1 and 2.
                            if(msgList != null){
                                lvMsgData.clear();
                                lvMsgData.addAll(msgList);
                            }
                            break;
                        // Appending deduplicates by id, because the server pages can shift between
                        // requests. The check is O(n·m), which is fine for pages of 20. A null
                        // page adds nothing.
                        case 3:  //过滤掉已经存在的数据
                            if (msgList == null) {
                                break;
                            }
                            if (lvMsgData.size() > 0) {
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
                            } else {
                                lvMsgData.addAll(msgList);
                            }
                            break;
                    }

                    lvMsgAdapter.notifyDataSetChanged();
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    // Loading more stays enabled only while pages remain; for example, page 2 of 3
                    // enables it and page 3 of 3 disables it.
                    mPullListView.setPullLoadEnabled(mnCurpage < mnPageCount);
                    setLastUpdateTime();

                    //首次加载后，网络正常则再刷新一次
                    if(msg.arg1 == 1 && app.isNetworkConnected()){
                        loadMsgListData(mnCurpage, 2);
                    }
                } else if (msg.what == -1) {
                    ((AppException) msg.obj).makeToast(context);
                }
            }
        };

        loadMsgListData(mnCurpage, 1);
    }

    private void initMsgListView() {
        // Transparent selector, no cache colour hint and no dividers, so the row layout alone
        // draws each item.
        lvMsg.setSelector(R.color.transparent);
        lvMsg.setCacheColorHint(0);
        lvMsg.setDividerHeight(0);

        lvMsgAdapter = new MessageListAdapter(context, lvMsgData,
                R.layout.message_item);
        lvMsgAdapter.setOnClickListener(new MessageListAdapter.OnClickListener() {
            @Override
            public void onBtnClick(int position, int action) {
                // The position comes from the adapter, so it indexes lvMsgData directly.
                msgCur = (Message3.DataEntity) lvMsgAdapter.getItem(position);
                // The button action is stored as the read state before the server confirms it, so
                // the row updates at once. Action 1 (accept) maps to server type 1 and action 2
                // (reject) to type 2.
                msgCur.setRead(action);
                msgCur.getExtra().setAgree(action);
                if(action == 1){
                    setMsgReaded(app, app.getLoginUid(), msgCur.getId(), 1);
                }else if(action == 2){
                    setMsgReaded(app, app.getLoginUid(), msgCur.getId(), 2);
                }
                lvMsgAdapter.notifyDataSetChanged();
            }
        });
        lvMsg.setAdapter(lvMsgAdapter);

        //刷新
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1 in replace mode.
                mnCurpage = 1;
                loadMsgListData(mnCurpage, 2);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up advances the page only while pages remain. The increment happens before
                // the request, so onError and the offline path in loadMsgListData take it back in
                // mode 3.
                if (mnCurpage < mnPageCount) {
                    mnCurpage++;
                    loadMsgListData(mnCurpage, 3);
                }
            }
        });

        //添加点击单条信息处理事件
        lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                msgCur = (Message3.DataEntity) lvMsgAdapter.getItem(position);

                // Messages of type 100 and 103 do nothing when tapped. Other types are marked read
                // locally and on the server if still unread (read state 0), then open their
                // target.
                if (msgCur.getMsg_type() != 100 && msgCur.getMsg_type() != 103) {
                    if (msgCur != null) {
                        if(msgCur.getRead() == 0){
                            msgCur.setRead(1);
                            setMsgRead(msgCur.getId(), 1);
                        }
                        lvMsgAdapter.notifyDataSetChanged();
                        if (msgCur.getMsg_type() == 1000) {  //跳转网页
                            // Type 1000 opens a web page built from the push-message URL plus the
                            // message id, through a chooser so the user picks the app.
                            Intent it = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(URLs.ACTION_PUSHMSG + "?id=" + msgCur.getId()));
                            it = Intent.createChooser(it, null);
                            startActivity(it);
                        } else {
                            Intent intent = new Intent(context, SysmsgDetailsActivity.class);
                            intent.putExtra("message",msgCur);
                            intent.putExtra("msg_type", "mine");
                            // Request code 1 is matched in onActivityResult, which updates
                            // msgCur's read state from the detail screen's result.
                            startActivityForResult(intent,1);
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        Message msg = Message.obtain();
        // The request helper is expected to deliver a Message3 here; the page count goes in what,
        // the rows in obj, and the current load mode in arg1 for mHandler.
        Message3 msg3 = (Message3) data;
        String s = "getxiaoxi"+app.getLoginUid()+"_1";
        List<Message3.DataEntity> list = msg3.getData();
        msg.what = msg3.getTotal_pages();
        if(list != null && list.size() > 0){
            msg.obj =list;
            // The empty-list tip is hidden when the page has rows and shown when it is empty.
            tv_tip.setVisibility(View.GONE);
        }else{
            tv_tip.setVisibility(View.VISIBLE);
        }
        msg.arg1 = action;
        msg.arg2 = 5;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        MyToast.showToast(errorMessage);
        if (action == 3) {
            // Takes back the page increment from onPullUpToRefresh, so the failed page is
            // requested again on the next pull-up.
            mnCurpage--;
        }
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
    }


    private void Delmsg(AppContext appContext, int userid, int msgId) {

        // Nothing is sent while offline, and no feedback is given then.
        if(app.isNetworkConnected()){
            final HashMap<String, Object> params = new HashMap<>();
            params.put("action", "delmessage");
            params.put("userid", userid);
            params.put("mid", msgId);
            MessageChangedRequestHelper change = new MessageChangedRequestHelper(context, "Delmsg");
            change.setUiDataListener(new DomCallbackListener() {
                @Override
                public void onDataChanged(String thread_tag, Object data) {
                    Result result = (Result) data;
                    Message msg = Message.obtain();
                    // Routes the result to mHandler2, where the row at mnDeletePos is removed on
                    // success.
                    msg.what = 131073;
                    msg.obj = result;
                    mHandler2.sendMessage(msg);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    if(errorMessage!=null){
                    Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_SHORT).show();}
                }
            });
            change.sendGETRequest(URLs.ACTION_USER_DATA,params);
        }

    }


    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time gives an empty label instead of a formatted one.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }


    /**
     * 加载消息列表数据
     *
     * @param pageIndex 当前页数索引
     */
    private void loadMsgListData(int pageIndex, int action) {
        this.action = action;
        boolean canLoad = false;
        // Modes 1 to 3 all require a connection; when offline, nothing is sent, the pull
        // indicators are completed and a next page is taken back.
        if (action == 2 || action == 3 || action == 1) {  //刷新或下一页
            canLoad = app.isNetworkConnected();
        }
        if (canLoad) {
            MessageCenterRequestHelper request = new MessageCenterRequestHelper(context,"LoadMessage");
            request.setUiDataListener(this);
            HashMap<String, Object> params = new HashMap<>();
            // Page requests are authenticated with the login token and profile id; page_no is
            // 1-based, matching mnCurpage.
            params.put("token", app.getLoginInfo().getToken());
            params.put("profile_id", app.getLoginUid());
            params.put("page_no", pageIndex);
            params.put("page_size", 20);
            request.sendGETRequest(URLs.MESSAGE_LIST_MY,params);

        } else {
            if (action == 3) {
                mnCurpage--;
            }
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
        }
    }

    /**
     * On a first back press, with no key repeat, opens HomePage and finishes the host activity,
     * returning true to consume the key. Every other key returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(context, HomePage.class);
            context.startActivity(intent);
            getActivity().finish();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Result code 1 from the detail screen sets the message's read state to 2. msgCur
                // is cleared whatever the result.
                if (resultCode == 1) {
                    if(msgCur != null)
                        msgCur.setRead(2);
                }
                msgCur = null;
                break;
            default:
                break;
        }
    }

    private void setMsgRead(int msgid, int action) {
        // Only sends the read update while online. setMsgReaded itself does not check the
        // connection.
        if (app.isNetworkConnected()) {
            setMsgReaded(app, app.getLoginUid(), msgid, action);
        }
    }


    /**
     * POSTs the message id and the new type with the token and profile id. Only a reply whose
     * status is 200 is forwarded to mHandler2 as what 131081, with the id in arg1 and the status
     * inside the reply's data in arg2.
     */
    public void setMsgReaded(AppContext appContext, final int uid, final int msgid, final int type) {

        HashMap params = new HashMap<>();
        params.put("token", app.getLoginInfo().getToken());
        params.put("profile_id", uid);
        params.put("id", msgid);
        params.put("type",type);

        MessageChangedRequestHelper change = new MessageChangedRequestHelper(context,"setMsgReaded");
        change.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object response) {
                JSONObject object = (JSONObject) response;
                if(200==object.optInt("status")){
                    Message msg = mHandler2.obtainMessage(131081);
                    msg.arg1 = msgid;
                    msg.arg2 = object.optJSONObject("data").optInt("status");
                    mHandler2.sendMessage(msg);
                }

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // Prefixing with an empty string turns a null message into the text "null" instead
                // of passing null to the toast.
                MyToast.showToast(""+errorMessage);
            }
        });
        change.sendPOSTRequest(URLs.MESSAGE_OPERATE,params);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so both analytics libraries record this page's time from resume to
        // pause.
        StatService.onPause(this);
        MobclickAgent.onPageEnd("MessageOfMy");
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart("MessageOfMy");
    }
}
