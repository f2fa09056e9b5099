/*
 * Shows the family members the logged-in user follows, fetched again each time the screen resumes,
 * and lets the user open, add or unfollow one. onResume either sends the user to login or issues a
 * GET tagged GET_ATTENTION_CHILD_ACTION_TAG. onDataChanged then replaces the children list and
 * refreshes ChildAdapter, which draws one row per ChildUser. A long press stores the member in
 * tempChild and opens a confirm dialog whose delete button posts an unfollow request. When that
 * reply reports 1, the member is removed from the list. The children list, tempChild and
 * delete_dialog are shared between the listeners and the response callback.
 */
package cn.garrotro.quanjia.ui.child;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.ChildUser;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.StatusRequestHelper;
import cn.garrotro.quanjia.http.request.child.GetAttentionChildRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.bloodpressure.BPCustomDialog;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.CircleImageView;
import cn.garrotro.quanjia.widget.HeaderView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：关注的家人列表
 */
public class AttentionChildActivity extends BaseActivity implements HeaderView.HeaderViewListener,View.OnClickListener,DomCallbackListener {

    private HeaderView header;

    private AppContext app;
    private User user;
    private LayoutInflater inflater;
    private ListView lv_child;
    private ChildAdapter adapter;

    private ImageLoader imageLoader;

    /**
     * Starts empty, so the adapter shows no rows until the first fetch returns. Each fetch
     * replaces the list rather than adding to it.
     */
    private ArrayList<ChildUser> children = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attention_child_activity);
        app = (AppContext)getApplicationContext();
        user = app.getLoginInfo();
        imageLoader = MyImageLoader.createImgLoader(this, imageLoader);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = (HeaderView) findViewById(R.id.header);
        header.setTitleText("呵护宝贝");
        header.setHeaderViewListener(this);

        initChildListView();


    }

    @Override
    protected void onResume() {
        // When nobody is logged in (the banner opens this list without a check), the login screen
        // is opened instead; after a login it reopens this list.
        if(!app.isLogin()) {
            startActivity(new Intent(this, UserLogin.class).putExtra("from_attention_child", true));
            finish();
        } else {
            // Read again on each resume, so a login made meanwhile is used.
            user = app.getLoginInfo();
            // The fetch runs on every resume, so coming back from AddChildActivity or a detail
            // screen reloads the list.
            getAttentionChildRequestHelper = new GetAttentionChildRequestHelper(this,GET_ATTENTION_CHILD_ACTION_TAG);
            getAttentionChildRequestHelper.setUiDataListener(this);
            HashMap<String, Object> params = new HashMap<String, Object>() {{
                put("token",user.getToken());
                put("profile_id",user.getProfile_id());
                // The same relation type AddChildActivity posts when adding a follow.
                put("relation_type","2");
            }};
            getAttentionChildRequestHelper.sendGETRequest(URLs.ACTION_SELECT_ATTENTION_USER,params);
        }
        super.onResume();
    }

    private void initChildListView() {
        adapter = new ChildAdapter(this);
        lv_child = (ListView) findViewById(R.id.lv_child);
        // The footer is the add entry: a tap opens AddChildActivity, and returning from it
        // triggers the onResume refresh.
        View footer = inflater.inflate(R.layout.attention_child_lv_footer,null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AttentionChildActivity.this,AddChildActivity.class);
                startActivity(intent);
            }
        });
        // No header view is added, so list positions 0 to size-1 map straight onto children and
        // the footer sits after them.
        lv_child.addFooterView(footer);
        lv_child.setDividerHeight(0);
        lv_child.setAdapter(adapter);


        lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(AttentionChildActivity.this,ChildMainActivity.class);
                // putExtra takes this object only as a Serializable or Parcelable, so ChildUser
                // has to be one of them.
                intent.putExtra("child",children.get(position));
                startActivity(intent);
            }
        });

        lv_child.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Kept in a field because the unfollow result arrives later in onDataChanged,
                // which removes this same object.
                tempChild = children.get(position);
                // Each long press makes a new dialog and overwrites the field, and the response
                // callback dismisses whichever one is current.
                delete_dialog = new BPCustomDialog(AttentionChildActivity.this,R.layout.delete_attention_child_dialog);
                delete_dialog.show();
                Button delete = (Button) delete_dialog.findViewById(R.id.delete);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog stays open until the unfollow reply arrives; onDataChanged
                        // dismisses it on success or failure.
                        removeAttentionChild();
                    }
                });

                Button cancel = (Button) delete_dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete_dialog.dismiss();
                    }
                });
                // The long press is consumed, so no item click follows it.
                return true;
            }
        });
    }

    /**
     * The member chosen by the last long press, used to build the unfollow request and to drop the
     * row on success.
     */
    private ChildUser tempChild;
    private void removeAttentionChild() {
        cancelAttentionChildRequestHelper = new StatusRequestHelper(this,CANCEL_ATTENTION_CHILD_ACTION_TAG);
        cancelAttentionChildRequestHelper.setUiDataListener(this);
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("token",user.getToken());
            put("profile_id",user.getProfile_id()+"");
            // The follow to cancel is named by the member's relation_id, not by a profile id.
            put("relation_id",tempChild.getRelation_id()+"");
        }};
        cancelAttentionChildRequestHelper.sendPOSTRequest(URLs.ACTION_CANCEL_ATTENTION_USER, params);
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }

    private BPCustomDialog delete_dialog;
    /**
     * A tap on add_layout opens AddChildActivity, just as the list footer does.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_layout:
                Intent intent = new Intent();
                intent.setClass(this,AddChildActivity.class);
                startActivity(intent);

                break;
        }
    }

    /**
     * Reads the outer children field on every call, so the list swapped in by onDataChanged shows
     * up after notifyDataSetChanged.
     */
    public class ChildAdapter extends BaseAdapter {

        private Context context;

        public ChildAdapter(Context context) {
            this.context=context;
        }

        @Override
        public int getCount() {
            return children.size();
        }

        @Override
        public Object getItem(int position) {
            return children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view and holder are built on every call, whatever convertView holds.
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.child_account_item, null);

            holder.name = (TextView) convertView.findViewById(R.id.child_name);
            holder.bind= (TextView) convertView.findViewById(R.id.tv_bind);
            holder.portrait = (CircleImageView)convertView.findViewById(R.id.child_portrait);
            holder.forward = (ImageView) convertView.findViewById(R.id.iv_forward);
            convertView.setTag(holder);

            holder.name.setText(children.get(position).getRelation_name());
            // An image request is made only when a head picture URL exists.
            if(!TextUtils.isEmpty(children.get(position).getHeadpic())) {
                imageLoader.displayImage(children.get(position).getHeadpic(),holder.portrait);
            }

            // A tap on the portrait opens ChildInfoActivity, while a tap on the rest of the row
            // opens ChildMainActivity.
            holder.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AttentionChildActivity.this,ChildInfoActivity.class);
                    intent.putExtra("child",children.get(position));
                    startActivity(intent);
                }
            });
           return convertView;
        }

        class ViewHolder {
            private TextView name;//名字
            private TextView bind;
            private CircleImageView portrait;//头像
            private ImageView forward;
        }
    }

    private static final String CANCEL_ATTENTION_CHILD_ACTION_TAG = "cancel_attention_child_action";
    private RequestHelper cancelAttentionChildRequestHelper;

    private static final String GET_ATTENTION_CHILD_ACTION_TAG = "get_attention_child_action";
    private RequestHelper getAttentionChildRequestHelper;
    @Override
    public void onDataChanged(String thread_tag, Object data) {
        if(thread_tag.equalsIgnoreCase(GET_ATTENTION_CHILD_ACTION_TAG)) {
            // An unchecked cast: the fetch helper must deliver an ArrayList of ChildUser, and the
            // whole list is replaced.
            children = (ArrayList<ChildUser>) data;
            adapter.notifyDataSetChanged();
        } else if(thread_tag.equalsIgnoreCase(CANCEL_ATTENTION_CHILD_ACTION_TAG)) {
            // Status 1 means the unfollow succeeded on the server.
            if ((int)data == 1) {
                // tempChild was taken from this list, so ArrayList.remove finds it by equals and
                // only that row goes away.
                children.remove(tempChild);
                adapter.notifyDataSetChanged();
                delete_dialog.dismiss();
            } else {
                // On failure the row stays in place and only the dialog closes.
                MyToast.showToast("取消关注失败，请稍后重试");
                delete_dialog.dismiss();
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        MyToast.showToast(errorMessage);
        // Any other code only shows the message and keeps the user logged in.
        if(errorCode.equals("40008") || errorCode.equals("10008")) {//判断登陆状态
            app.Logout();
            startActivity(new Intent(this, UserLogin.class));
        }
    }
}
