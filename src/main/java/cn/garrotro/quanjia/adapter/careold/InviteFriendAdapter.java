/*
 * Backs a list of invitable members parsed from a JSON array string, showing each one's name, sex,
 * age and avatar with an invite button. Rows are keyed by their id field: addData overwrites rows
 * whose id is already present, located by indexOfUser, and appends the others, while clearData
 * empties the list. getView inflates a new view on every call instead of reusing convertView, so a
 * tapped button's invited label belongs to that view object alone.
 */
package cn.garrotro.quanjia.adapter.careold;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.Result;
import cn.garrotro.quanjia.util.Constant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendAdapter extends BaseAdapter {

    private JSONArray users;
    private Context context;
    private AppContext app;
    private ImageLoader mImageLoader;
    /**
     * Points at the invite button of the row built most recently; each getView call overwrites it.
     */
    private TextView btnInvite;
    private DisplayImageOptions imageLoader_options;
    private int fsid;
    private int add;

    public InviteFriendAdapter(Context context, String datas, int fsid, int add) {
        this.add = add;
        this.fsid = fsid;
        this.context = context;
        this.app = (AppContext) context.getApplicationContext();
        mImageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk and decoded as RGB_565, with the default logo
        // shown while loading.
        imageLoader_options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.logo_default1)
                .build();
        try {
            // If datas fails to parse, users falls back to an empty list.
            this.users = new JSONArray(datas);
        } catch (JSONException e) {
            e.printStackTrace();
            this.users = new JSONArray();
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
        // A row missing id reads as 0, so such rows all count as the same user in indexOfUser.
        return getItem(position).optInt("id");
    }

    /**
     * Same merge as the family list but keyed by id: an incoming object whose id matches a row
     * overwrites it at that index, otherwise it is appended. Observers are not notified here.
     */
    public void addData(String datas) {
        try {
            JSONArray array = new JSONArray(datas);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                int index = this.indexOfUser(object.optInt("id"));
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
     * Resets the rows to an empty array.
     */
    public void clearData() {
        try {
            this.users = new JSONArray("[]");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Linear scan over getItemId; returns the first index whose id equals user_id, or -1.
     */
    public int indexOfUser(long user_id) {
        for (int i = 0; i < this.users.length(); i++) {
            if (this.getItemId(i) == user_id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ignores convertView and inflates a fresh row each time, so every bind repeats its
     * findViewById lookups.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.invite_friend_list_item, null);

        final JSONObject user = this.getItem(position);

        TextView txt_nick = (TextView) view.findViewById(R.id.invite_listitem_txt_nick);
        txt_nick.setText(user.optString("mem_name"));

        TextView txt_sex = (TextView) view.findViewById(R.id.invite_listitem_txt_sex);
        // mem_sex is shown as the server sends it; a missing field takes the default, and an empty
        // string is mapped to 保密 too.
        String sex = user.optString("mem_sex", "保密");
        if (sex == null || sex.equals("")) {
            sex = "保密";
        }
        txt_sex.setText(sex);

        TextView txt_age = (TextView) view.findViewById(R.id.invite_listitem_txt_age);
        // Age is always shown here, so a missing mem_age appears as 0岁.
        txt_age.setText(user.optInt("mem_age",0) + "岁");

        ImageView imageView = (ImageView) view.findViewById(R.id.invite_listitem_img_icon);
        String imgUrl = user.optString("mem_headpic");
        if (imgUrl != null && !imgUrl.equals("") && imgUrl.startsWith("http://")) {
            mImageLoader.displayImage(imgUrl, imageView, imageLoader_options);
        } else {
            imageView.setImageResource(R.drawable.logo_default1);
        }
        btnInvite = (TextView) view.findViewById(R.id.invite_listitem_txt_invite);
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network a toast appears and the button stays active; otherwise it is
                // disabled and relabelled at once, before any background work starts.
                if (!app.isNetworkConnected()) {
                    Toast.makeText(context, "网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    v.setClickable(false);
                    ((TextView) v).setText("已邀请");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = Constant.MSG_INVITE_FRIEND;
                            Result rs = new Result();
                            rs.setCode(0);
                            rs.setMessage("未知错误");
                            msg.obj = rs;
                        }
                    }).start();
                }
            }
        });
        // The row's JSON text is stored as the view's tag.
        view.setTag(user.toString());
        return view;
    }

}
