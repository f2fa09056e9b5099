/*
 * Backs a list of family candidates parsed from a JSON array string, showing each row's nickname,
 * gender, age and avatar with an invite button. addData merges another JSON page into the same
 * array, replacing rows whose profile_id already appears (found by indexOfUser through getItemId)
 * and appending the rest, while clearData empties it. Tapping invite records the row's profile_id
 * in invitedIds, disables the button and posts an invite through a CareOldRequestHelper that
 * reports back to this adapter's onDataChanged or onError. getView consults invitedIds on every
 * bind, so recycled rows show the invited state of the user they now display.
 */
package cn.garrotro.quanjia.adapter.careold;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFamilyAdapter extends BaseAdapter implements DomCallbackListener {

    /**
     * One JSON object per row; replaced wholesale by clearData and grown or overwritten in place
     * by addData.
     */
    private JSONArray users;
    private Context mContext;
    private RequestHelper careOldRequestHelper;
    private AppContext app;
    /**
     * Holder of the row bound most recently; getView reassigns it on every call, so it only
     * describes the row currently being bound.
     */
    private ViewHolder viewHolder;
    private ImageLoader mImageLoader;
    private DisplayImageOptions imageLoader_options;
    private int add;
    /**
     * Dismissed whenever an invite request replies, whether it succeeds or fails.
     */
    private ProgressDialog loading;
    /**
     * Holds the profile_id strings of users invited through this adapter instance. clearData and
     * addData leave it alone, so a user invited before a reload still shows a disabled button
     * afterwards.
     */
    private HashSet<String> invitedIds = new HashSet<String>();

    public InviteFamilyAdapter(Context context, String datas, int add) {
        this.add = add;
        mContext = context;
        app = (AppContext) context.getApplicationContext();
        loading = GeneralUtils.getLoadingDialog(mContext);
        // Images are cached in memory and on disk and decoded as RGB_565, with the male
        // placeholder shown while a picture loads.
        imageLoader_options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.mycenter_photo_man)
                .build();
        mImageLoader = ImageLoader.getInstance();
        try {
            this.users = new JSONArray(datas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return users.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return users.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are identified by profile_id; a row without one reads as 0, so indexOfUser treats
        // all such rows as the same user.
        return getItem(position).optInt("profile_id");
    }

    /**
     * Merges a JSON array string into users, one linear indexOfUser scan per incoming object.
     * Example: rows with ids 5 and 9 plus incoming ids 9 and 12 give 5, the new 9 at the old
     * index, then 12. Observers are not notified here.
     */
    public void addData(String datas) {
        try {
            JSONArray array = new JSONArray(datas);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                int index = this.indexOfUser(object.optInt("profile_id"));
                if (index != -1) {
                    this.users.put(index, object);
                } else {
                    this.users.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the rows are reset; invitedIds keeps its entries.
     */
    public void clearData() {
        try {
            this.users = new JSONArray("[]");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Linear scan comparing each row's getItemId with user_id; returns the first matching index,
     * or -1 when nothing matches.
     */
    public int indexOfUser(long user_id) {
        for (int i = 0; i < this.users.length(); i++) {
            if (this.getItemId(i) == user_id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.invite_friend_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.invite_listitem_txt_nick);
            viewHolder.age = (TextView) convertView.findViewById(R.id.invite_listitem_txt_age);
            viewHolder.sex = (TextView) convertView.findViewById(R.id.invite_listitem_txt_sex);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.invite_listitem_img_icon);
            viewHolder.btnInvite = (TextView) convertView.findViewById(R.id.invite_listitem_txt_invite);
            // Keeps the layout's own button label so a recycled row that showed the invited text
            // can be reset to it.
            viewHolder.inviteText = viewHolder.btnInvite.getText();
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final JSONObject user = this.getItem(position);

        viewHolder.name.setText(user.optString("nickname"));

        // sex code 1 shows 男, 2 shows 女, 3 shows nothing, and any other value, including a missing
        // field that optInt reads as 0, keeps 保密.
        String gender = "保密";
        int sex = user.optInt("sex");
        switch (sex) {
            case 1:
                gender = "男";
                break;
            case 2:
                gender = "女";
                break;
            case 3:
                gender = "";
                break;
        }
        viewHolder.sex.setText(gender);

        // An age of 0 or a missing age hides the view; otherwise 68 shows as 68岁. VISIBLE is set
        // again because the view may come from a row where it was hidden.
        int age = user.optInt("age", 0);
        if (age == 0) {
            viewHolder.age.setVisibility(View.GONE);
        } else {
            viewHolder.age.setVisibility(View.VISIBLE);
            viewHolder.age.setText(age + "岁");
        }

        String imgUrl = user.optString("headpic");
        if (imgUrl != null && !imgUrl.equals("") && imgUrl.startsWith("http://")) {
            mImageLoader.displayImage(imgUrl, viewHolder.imageView, imageLoader_options);
        } else {
            if (sex == 2) {
                viewHolder.imageView.setImageResource(R.drawable.mycenter_photo_woman);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.mycenter_photo_man);
            }
        }

        // A new listener is attached on each bind so the closure captures this row's user and
        // position, not those of the row the view was recycled from.
        viewHolder.btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network only a toast appears; the button stays clickable and nothing is
                // recorded.
                if (!app.isNetworkConnected()) {
                    Toast.makeText(mContext, "网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    // The disabled state and text are set on the view and the user is remembered,
                    // so getView restores the right state when the row is rebound.
                    invitedIds.add(user.optString("profile_id"));
                    v.setClickable(false);
                    ((TextView) v).setText("已邀请");
                    toInviteFriend(Action.GET_INVITE_FAMILY_MEMBER, getItem(position).optString("profile_id"));
                }
            }
        });
        // Both branches set clickability and text, because a recycled view keeps whatever state
        // the previous row left on it.
        if (invitedIds.contains(user.optString("profile_id"))) {
            viewHolder.btnInvite.setClickable(false);
            viewHolder.btnInvite.setText("已邀请");
        } else {
            viewHolder.btnInvite.setClickable(true);
            viewHolder.btnInvite.setText(viewHolder.inviteText);
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView age;
        TextView sex;
        ImageView imageView;
        TextView btnInvite;
        CharSequence inviteText;
    }

    // 邀请家人
    private void toInviteFriend(String action, final String invite_id) {
        // A fresh helper is built for each invite and registered with this adapter as its
        // listener, so its reply arrives in onDataChanged or onError.
        careOldRequestHelper = new CareOldRequestHelper(mContext, action);
        careOldRequestHelper.setUiDataListener(this);

        // Sends the logged-in user's profile_id and token from AppContext, a fixed msg_type and
        // the invitee's id; the anonymous HashMap subclass fills itself in its initializer block.
        HashMap<String, String> params = new HashMap<String, String>() {

            {
                put("profile_id", app.getLoginInfo().getProfile_id() + "");
                put("token", app.getLoginInfo().getToken());
                put("msg_type", "100");
                put("invite_id", invite_id);
            }

        };
        careOldRequestHelper.sendPOSTRequest(URLs.URL_INVITE_FAMILY_MEMBER, params);

    }

    /**
     * Dismisses the loading dialog for any successful reply, whatever its tag.
     */
    @Override
    public void onDataChanged(String thread_tag, Object object) {
        if (loading != null)
            loading.dismiss();
        if (thread_tag.equals(Action.GET_INVITE_FAMILY_MEMBER)) {
        }

    }

    /**
     * On failure the dialog closes and the message is shown as a toast; the button stays disabled
     * and the id stays in invitedIds.
     */
    @Override
    public void onError(String error_tag, String message) {
        if (loading != null)
            loading.dismiss();
        Util.toastS(mContext, message);
    }

}
