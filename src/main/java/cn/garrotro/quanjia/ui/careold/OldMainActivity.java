/*
 * Lists the logged-in user's family members and lets the user rename them through a Handler that
 * the adapter posts to. initData shows the spinner and sends a GET request tagged
 * "get_family_number". onDataChanged routes that reply to setFamilylist, which refills lvFmData
 * and, based on member count, switches between the empty state, the list and an "add more" prompt.
 * Rename requests arrive as CHANGE_FAMILYNAME messages. They are validated, stored in newName and
 * editFamilyItem, and POSTed with the tag "change_family_name". setChangeNameResult then updates
 * the adapter entry when the server accepts the change. Coming back from any started activity with
 * RESULT_OK reloads the list.
 */
package cn.garrotro.quanjia.ui.careold;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.FamilyListAdapter;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.bean.careold.FamilyItem;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述:关爱老人的首页<br/>
 */
public class OldMainActivity extends BaseActivity implements View.OnClickListener,HeaderView.HeaderViewListener, DomCallbackListener {
    // 关爱老人的Header
    private HeaderView mHeaderView;
    /**
     * A single helper field reused by both requests; each call replaces it with a new instance
     * bound to its own action tag.
     */
    private RequestHelper mOldRequestHelper;
    private User user;
    private AppContext app;
    private LinearLayout add_layout,list_add;
    /**
     * The last successfully parsed list, also used by the item click handler to look up the tapped
     * member. Null until the first success.
     */
    private List<FamilyItem> familylist;
    private LinearLayout layoutNodata,less_family_add,concernold_layout;
    private ProgressDialog loading;
    private ListView mFimilymebers;
    private FamilyListAdapter lvFmAdapter;
    private View lvFm_footer;
    /**
     * newName and editFamilyItem are set by the Handler before the rename request and read back in
     * setChangeNameResult. A second rename sent before the first result arrives overwrites both.
     */
    private String newName;
    private FamilyItem editFamilyItem;
    private List<FamilyItem> lvFmData = new ArrayList<FamilyItem>();
    /**
     * CHANGE_FAMILYNAME is the Message.what value handled by mHandler. GETDATATYPE is sent as the
     * "type" field of the rename request.
     */
    private final int CHANGE_FAMILYNAME = 111;
    private final int GETDATATYPE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_main);
        // initView must run first: initData uses app and the loading dialog, which are both
        // created there.
        initView();
        initData();
    }

    private void initView() {
        app = (AppContext) this.getApplication();
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText(getResources().getString(R.string.careold));
        mHeaderView.setHeaderViewListener(this);
        initFamilymembersListView();
        add_layout = (LinearLayout) findViewById(R.id.add_layout);
        list_add = (LinearLayout) findViewById(R.id.btnAdd);
        add_layout.setOnClickListener(this);
        list_add.setOnClickListener(this);
        layoutNodata = (LinearLayout) findViewById(R.id.layoutNodata);
        less_family_add = (LinearLayout) findViewById(R.id.less_family_add);
        concernold_layout = (LinearLayout) findViewById(R.id.concernold_layout);
        loading= new ProgressDialog(this);
        loading.setIcon(null);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle(null);
        loading.setMessage(getResources().getString(R.string.pushmsg_center_load_more_ongoing_text));
        // The dialog cannot be dismissed by touching outside it; it is closed in onDataChanged or
        // onError.
        loading.setCanceledOnTouchOutside(false);
    }

    /**
     * 家庭成员list view
     */
    private void initFamilymembersListView() {
        lvFmAdapter = new FamilyListAdapter(this, lvFmData);
        lvFm_footer = this.getLayoutInflater().inflate(R.layout.concernold_listview_footer, null);
        lvFm_footer.setOnClickListener(this);
        mFimilymebers = (ListView) findViewById(R.id.lv_family_list);
        mFimilymebers.setDividerHeight(0);
        // The footer is added before setAdapter; on older Android versions, adding a footer after
        // the adapter is set throws.
        mFimilymebers.addFooterView(lvFm_footer);
        mFimilymebers.setAdapter(lvFmAdapter);
        // Gives the adapter the Handler it uses to post CHANGE_FAMILYNAME messages.
        lvFmAdapter.setHandler(mHandler);
        mFimilymebers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the position indexes familylist directly. The item is
                // passed as a Serializable under "familyItem".
                FamilyItem familyItem = familylist.get(position);
                Intent intent = new Intent(OldMainActivity.this, FamilyItemActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("familyItem", familyItem);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * 初始化数据
     */
    public void initData() {
        user = app.getLoginInfo();
        // When offline, only a toast is shown; no request is sent and the current list stays as it
        // is.
        if (!app.isNetworkConnected()) {
            MyToast.showToast(getResources().getString(R.string.network_not_connected));
            return;
        } else {
            loading.show();
            getFamilyMember("get_family_number");
        }
    }

    /**
     * 获取家庭成员;
     */
    private void getFamilyMember(String action) {
        mOldRequestHelper = new CareOldRequestHelper(this, action);
        mOldRequestHelper.setUiDataListener(this);
        Log.i("test","app.getLoginInfo().getProfile_id()=="+app.getLoginInfo().getProfile_id());
        HashMap<String,Object> params = new HashMap<String,Object>(){
            {
                put("token", app.getLoginInfo().getToken());
                // profile_id is put in as its raw type here, whereas setNewName converts it to a
                // string.
                put("profile_id", app.getLoginInfo().getProfile_id());
                put("relation_type", 1);
            }
        };
        mOldRequestHelper.sendGETRequest(URLs.ACTION_GETFAMILYNUMBER,params);

    }

    /**
     * 设置家庭成员的姓名
     */
    private void setNewName(String action, final int type, final String relation_id, final String value) {
        mOldRequestHelper = new CareOldRequestHelper(this, action);
        mOldRequestHelper.setUiDataListener(this);
        // Declared as String-to-String, so type and profile_id are converted to strings before
        // they are put in.
        HashMap<String,String> params = new HashMap<String,String>(){
            {
                put("token", app.getLoginInfo().getToken());
                put("profile_id", "" + app.getLoginInfo().getProfile_id());
                put("type", ""+type);
                put("relation_id", relation_id);
                put("value", value);
            }
        };
        mOldRequestHelper.sendPOSTRequest(URLs.ACTION_CHANGE_FAMILY_INFO,params);
    }

    /**
     * 设置子女list
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setFamilylist(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject != null && jsonObject.optInt("status") == 200) {
                // The whole response text is passed to the parser, not just the data object.
                familylist = FamilyItem.myServicefromJSON(response);
                // The list is refilled in place so the adapter, which holds lvFmData, sees the new
                // members.
                lvFmData.clear();
                lvFmData.addAll(familylist);
                lvFmAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even when parsing failed or the status was not 200; familylist then keeps its
        // previous value, and while it is still null the empty state is shown.
        if (familylist == null || familylist.size() == 0) {
            add_layout.setVisibility(View.VISIBLE);
            mFimilymebers.setVisibility(View.GONE);
            layoutNodata.setVisibility(View.VISIBLE);
        } else {
            add_layout.setVisibility(View.GONE);
            mFimilymebers.setVisibility(View.VISIBLE);
            layoutNodata.setVisibility(View.GONE);

        }
        // Example: 2 members show the "add more" prompt on a white background; 3 or more hide it
        // and use a gray background; 0 hides it and returns early without changing the background.
        if(familylist!=null&&familylist.size()>0&&familylist.size()<3){
            less_family_add.setVisibility(View.VISIBLE);
            concernold_layout.setBackground(getResources().getDrawable(R.color.white));
        }
        else{
            less_family_add.setVisibility(View.GONE);
            if(familylist==null||familylist.size()==0)
                return;
            concernold_layout.setBackground(getResources().getDrawable(R.color.bg_careold_gray));
        }
    }

    /**
     * 设置家庭成员姓名更改结果
     */
    public void setChangeNameResult(String response) {
        try{
            JSONObject jsonObject = new JSONObject(response);
            // An outer status of 200 shows the server msg. Only an inner data.status of 1 counts
            // as the rename being applied.
            if (jsonObject.optInt("status") == 200) {
                JSONObject obj = jsonObject.optJSONObject("data");
                String strRet = jsonObject.optString("msg");
                MyToast.showToast(strRet);
                if (obj.optInt("status") == 1) {
                    // Renames the member in the adapter locally instead of reloading the whole
                    // list.
                    lvFmAdapter.updataFsname(editFamilyItem.getMemuseid(), newName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Created in a field initializer on the UI thread, so messages are handled there. Each message
     * carries the new name in its Bundle under "name" and the FamilyItem in obj.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_FAMILYNAME://改变家庭成员昵称
                    Bundle bundle = msg.getData();
                    newName = bundle.getString("name");
                    try {
                        // A blank or whitespace-only name is rejected with a toast before any
                        // network check.
                        if ((newName == null) || (newName.trim().length() <= 0)) {
                            MyToast.showToast(getResources().getString(R.string.nickname_cannot_null));
                            return;
                        }
                        if(!app.isNetworkConnected()){
                            MyToast.showToast(getResources().getString(R.string.network_not_connected));
                            return;
                        }
                        // The edited item is stored so that setChangeNameResult can find it when
                        // the reply arrives.
                        editFamilyItem = (FamilyItem) msg.obj;
                        setNewName("change_family_name", GETDATATYPE, "" + editFamilyItem.getFsmemid(), newName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Switches on resultCode, not requestCode, so any RESULT_OK result triggers a reload, not
        // just request 4.
        switch (resultCode) {
            case RESULT_OK:
                initData();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_layout:
            case R.id.btnAdd:
                Intent intent = new Intent(this, FamilyAddpersonActivity.class);
                // Request code 4; the reload on return is triggered by RESULT_OK in
                // onActivityResult.
                startActivityForResult(intent, 4);
                break;
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        Log.i("test","data==="+thread_tag+"  "+(String)data);
        if (loading != null) {
            loading.dismiss();
        }
        // These tags are the action strings given to CareOldRequestHelper in getFamilyMember and
        // setNewName.
        if (thread_tag.equals("get_family_number")) {
            setFamilylist(data + "");
        } else if (thread_tag.equals("change_family_name")) {
            setChangeNameResult(data + "");
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (loading != null) {
            loading.dismiss();
        }
        Util.toastS(this, errorMessage);
    }
}
