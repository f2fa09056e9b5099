/*
 * Collects free-text feedback and posts it as a single "content" parameter to URLs.FEEDBACK
 * through a StatusRequestHelper, with the activity as its callback listener. A publish click shows
 * a progress dialog and starts the request. The result comes back through onDataChanged or
 * onError, which close the dialog or the screen. The header back button and the hardware back key
 * both just finish the activity, and Umeng analytics is paused and resumed with the lifecycle.
 */
package cn.garrotro.quanjia.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.StatusRequestHelper;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 反馈意见界面
 *
 */
public class FeedBackActivity extends BaseActivity implements
        View.OnClickListener, HeaderView.HeaderViewListener, DomCallbackListener {

    // title
    HeaderView mHeaderView;

    private EditText mEditer;
    private Button mPublish;
    private Button mService;
    private AppContext app;
    private User user;
    /**
     * Created only by a publish click; onError and the failure branch of onDataChanged dereference
     * it, so they rely on that click having happened first.
     */
    private ProgressDialog progressDialog;

    private ImageButton bt_fanhui;

    /**
     * A new helper is built on every publish, so each submission has its own request and tag
     * "feedback".
     */
    private RequestHelper statusRequestHelper;

    private static int loginRespond;
    private Boolean type;

    private View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String content = mEditer.getText().toString();// 反馈信息
            // Blank input never reaches the network; only a toast is shown.
            if (StringUtils.isEmpty(content)) {
                MyToast.showToast("反馈信息不能为空");
            } else {
                // Back can dismiss this dialog, but the cancel listener is empty, so the request
                // keeps running and its callback still fires.
                progressDialog = ProgressDialog.show(FeedBackActivity.this, null, "加载中...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                progressDialog.setCanceledOnTouchOutside(false);
                //提交请求
                statusRequestHelper = new StatusRequestHelper(FeedBackActivity.this, "feedback");
                statusRequestHelper.setUiDataListener(FeedBackActivity.this);
                // Double-brace initialisation creates an anonymous HashMap subclass holding the
                // one key "content".
                HashMap<String, String> params = new HashMap<String, String>() {
                    {
                        put("content", content);
                    }
                };
                // The outcome arrives later in onDataChanged or onError, through the listener
                // registered just above.
                statusRequestHelper.sendPOSTRequest(URLs.FEEDBACK, params);


            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for every key, so keys other than back are consumed here and never reach the
        // default handling.
        boolean rv = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return rv;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        app = (AppContext) getApplication();
        user = app.getLoginInfo();
        // Lifts all StrictMode thread checks on API 10 and above, so disk or network work on the
        // main thread is not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        initView();
    }


    private void initView() {
        mEditer = (EditText) findViewById(R.id.feedback_content);
        mPublish = (Button) findViewById(R.id.feedback_publish);
        mService = (Button) findViewById(R.id.feedback_contact);
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("客服与反馈");

        mHeaderView.setHeaderViewListener(this);
        mService.setOnClickListener(this);
        mPublish.setOnClickListener(publishClickListener);
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // Only the integer 1 counts as success and closes the screen; any other value, such as 0,
        // shows a failure toast and leaves the form open for another try.
        if ((Integer) data == 1) {
            MyToast.showToast("反馈成功");
            this.finish();
        } else {
            MyToast.showToast("反馈失败");
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        MyToast.showToast(errorMessage);
    }

    /**
     * 转UTF8
     */
    public static String urlEncodeUtf8(String xml) {
        // A StringBuffer Object
        StringBuffer sb = new StringBuffer();
        // The UTF-8 bytes are turned back into a String with the platform default charset, then
        // percent-encoded as UTF-8; "a b" becomes "a+b", and an encoding exception yields "".
        sb.append(xml);
        String xmlUTF8 = "";
        try {
            xmlUTF8 = URLEncoder.encode(
                    new String(sb.toString().getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return xmlUTF8;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.feedback_contact:
                // The contact button only reports a missing network; when connected it does
                // nothing further.
                if (!app.isNetworkConnected()) {
                    MyToast.showToast("无法连接网络");
                }

                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with MobclickAgent.onResume in onResume so the analytics session matches the time
        // the screen is visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Cancelling its dialog calls cancel(true), so AsyncTask skips onPostExecute; a false result
     * picks between an offline toast and a general failure toast based on connectivity.
     */
    private class FeedbackAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected void onPostExecute(Boolean result) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if (result) {
                MyToast.showToast("提交成功");
                FeedBackActivity.this.finish();
            } else {
                progressDialog.dismiss();
                if (!app.isNetworkConnected()) {
                    MyToast.showToast("无法连接网络！");
                } else {
                    MyToast.showToast("加载失败");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            progressDialog = ProgressDialog.show(FeedBackActivity.this, null, "加载中...", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return false;
        }
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        // Header back arrow behaves like the hardware back key handled in onKeyDown.
        finish();
    }
}
