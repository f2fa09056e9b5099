/*
 * Binds a list of friend records into rows that show a profile and an invite button; each record
 * is a string map with keys such as nickname, sex, age, headpic and profile_id. Pressing the
 * button posts an invite through the shared request helper and records the friend's profile_id in
 * a set. Every later bind of that friend reads the set, so the button stays disabled and
 * relabelled even after the row view is recycled.
 */
package cn.garrotro.quanjia.adapter.ipartment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.request.ipartment.InviteRequestHelper;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class InviteFriendAdapterNew extends BaseAdapter {

    public static final String SEND_INVITE = "sendInvite";


    private InviteRequestHelper requestHelper;

    /**
     * Profile ids already invited from this adapter; the set lives only as long as the adapter, so
     * a new adapter starts with every button active.
     */
    private HashSet<String> invitedIds = new HashSet<>();


    private List<HashMap<String, String>> lists;// 好友列表


    private Context context;
    private User user;
    private AppContext app;
    private ImageLoader imageLoader;

    public InviteFriendAdapterNew(Context context, List<HashMap<String, String>> lists, User user) {
        this.context = context;
        this.app = (AppContext) context.getApplicationContext();
        // The loader comes from the helper, and the field passed in is still null at this point.
        this.imageLoader = MyImageLoader.createImgLoader(context, imageLoader);
        this.lists = lists;
        this.user = user;
        this.requestHelper = new InviteRequestHelper(context, SEND_INVITE);
    }


    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.invite_friend_list_item, null);
            viewHolder.tv_name = ((TextView) convertView.findViewById(R.id.invite_listitem_txt_nick));
            viewHolder.tv_sex = ((TextView) convertView.findViewById(R.id.invite_listitem_txt_sex));
            viewHolder.tv_age = ((TextView) convertView.findViewById(R.id.invite_listitem_txt_age));
            viewHolder.iv_photo = ((ImageView) convertView.findViewById(R.id.invite_listitem_img_icon));
            viewHolder.tv_invite = ((TextView) convertView.findViewById(R.id.invite_listitem_txt_invite));
            // The button's text as inflated from the layout is kept once per view, so a recycled
            // row that showed the invited label can be reset to it.
            viewHolder.inviteLabel = viewHolder.tv_invite.getText();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final HashMap<String, String> hashMap = lists.get(position);

        //--- 添加昵称 ---
        viewHolder.tv_name.setText(hashMap.get("nickname"));

        //--- 添加性别 ---
        String userSex = hashMap.get("sex");
        // Sex codes map "1" to 男 and "2" to 女; anything else, including null or empty, maps to 保密,
        // and the final else covers the empty case as well.
        if (userSex == null || userSex.equals("")) {
            userSex = "保密";
        }
        if ("2".equals(userSex)) {
            userSex = "女";
        } else if ("1".equals(userSex)) {
            userSex = "男";
        } else {
            userSex = "保密";
        }
        viewHolder.tv_sex.setText(userSex);

        //--- 添加年龄 ---
        if ((hashMap.get("age")).equals("0")) {  //年龄不显示0
            viewHolder.tv_age.setText("");
        } else {
            viewHolder.tv_age.setText(hashMap.get("age") + "岁");
        }

        //--- 添头像 ---
        String imgUrl = hashMap.get("headpic");
        // With no picture URL, the placeholder depends on the mapped sex: 女 gets the female
        // picture, while 男 and 保密 get the default logo.
        if (!StringUtils.isEmpty(imgUrl)) {
            imageLoader.displayImage(imgUrl, viewHolder.iv_photo);
        } else {
            if ("女".equals(userSex)) {
                viewHolder.iv_photo.setImageResource(R.drawable.mycenter_photo_woman);
            } else {
                viewHolder.iv_photo.setImageResource(R.drawable.logo_default1);
            }

        }

        // A new listener is set on every bind and replaces the previous one, so a recycled button
        // always acts for the friend at the current position.
        viewHolder.tv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isNetworkConnected()) {
                    Toast.makeText(context, "网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // The request carries the signed-in user's id and token, the friend's
                    // profile_id as invite_id, and message type 103.
                    params.put("profile_id", "" + user.getProfile_id());
                    params.put("token", user.getToken());
                    params.put("invite_id", hashMap.get("profile_id"));
                    params.put("msg_type", "103");
                    requestHelper.sendPOSTRequest(URLs.SEND_INVITE, params);
                    // After sending, the button is disabled and relabelled in place. The friend
                    // is remembered so a recycled row shows the state of its own friend.
                    invitedIds.add(hashMap.get("profile_id"));
                    v.setClickable(false);
                    ((TextView)v).setText("已邀请");
                }
            }
        });
        // Both the clickable state and the text are reset on every bind, since the view may come
        // from a row that showed a different friend.
        boolean invited = invitedIds.contains(hashMap.get("profile_id"));
        viewHolder.tv_invite.setClickable(!invited);
        viewHolder.tv_invite.setText(invited ? "已邀请" : viewHolder.inviteLabel);
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_photo;
        TextView tv_name;
        TextView tv_sex;
        TextView tv_invite;
        TextView tv_age;
        CharSequence inviteLabel;
    }


}
