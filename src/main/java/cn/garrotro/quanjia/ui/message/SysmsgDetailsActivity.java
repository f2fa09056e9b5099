/*
 * Shows one message's title, time and content on a read-only screen, taking the message entity
 * from the "message" extra and the header title from the "msg_type" extra ("system" or "mine").
 * onCreate runs init, initView and initData in that order, because the view setup reads msg_type
 * and the data step needs both the message and the views. It also sends a details request for the
 * message's id.
 */
package cn.garrotro.quanjia.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.message.Message3;
import cn.garrotro.quanjia.bean.message.MessageDetail;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.message.MessageDetailsRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

public class SysmsgDetailsActivity extends BaseActivity implements HeaderView.HeaderViewListener{
    Message3.DataEntity msg = null;
    private int fs_id = 0;
    private Handler mHandler = null;
    TextView tvTitle,tvDatetime,editText;
    private HeaderView mHeaderView;
    private AppContext app;
	private Intent intentRet = new Intent();
    private  String msg_type;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysmsg_details);
		init();
		initView();
        initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    private void init(){
        app=(AppContext)getApplication();
        msg = (Message3.DataEntity)getIntent().getSerializableExtra("message");
        msg_type=getIntent().getStringExtra("msg_type");
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };
    }
	private void initView() {
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        // Any other type leaves the header title unchanged.
        if (msg_type.equals("system")){
            mHeaderView.setTitleText("系统消息");
        }
        else if (msg_type.equals("mine")){
            mHeaderView.setTitleText("我的消息");
        }
        mHeaderView.setHeaderViewListener(this);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvDatetime=(TextView)findViewById(R.id.tvDatetime);
        editText=(TextView)findViewById(R.id.editText1);
        // Disabled so that the content field only displays text.
        editText.setEnabled(false);
	}

    private void initData() {
        tvTitle.setText(msg.getTitle());
        tvDatetime.setText(msg.getFormatDatatime());
        editText.setText(msg.getContent());
        getMsgDetails(app,msg.getId());
	}
    public void getMsgDetails(AppContext appContext, int msgid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The request carries the login token, the user id and the message id.
        params.put("token", app.getLoginInfo().getToken());
        params.put("profile_id", app.getLoginUid());
        params.put("id", msgid);

        MessageDetailsRequestHelper requestHelper = new MessageDetailsRequestHelper(this, "getMsgDetails");
        requestHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object data) {
                MessageDetail detail=(MessageDetail)data;
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
        requestHelper.sendGETRequest(URLs.MESSAGE_DETAILS, params);
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }

}
