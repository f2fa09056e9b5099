/*
 * Shows the My Center user card and runs the daily sign-in. onResume first paints the cached login
 * info, then asks for fresh user info when a network is present. That reply arrives in
 * onDataChanged tagged Action.GETUSERINFO and repaints through the same showUser. A click from a
 * guest always opens UserLogin. For a logged-in user, the sign button posts a sign-in request
 * whose reply, tagged Action.SIGNREQUEST, updates the button, while the avatar, nickname and
 * settings icon open EditMyProfile. The shared callback tells the two replies apart only by their
 * tag.
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.mycenter.GetUserInfoHelper;
import cn.garrotro.quanjia.http.request.mycenter.SignRequestHelper;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * First page of My Center: avatar, nickname and level of the logged-in user (fetched from
 * v1/user/userinfo/query), the daily sign-in (v1/task/sign) and the profile editor. Guests are
 * sent to the login screen.
 */
public class MyCenterPager1Fragment extends Fragment implements View.OnClickListener, DomCallbackListener {

    private AppContext app;
    private ImageView iv_mycenter_head;
    private TextView tv_mycenter_nickname, tv_mycenter_level, tv_mycenter_sign;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_center_pager1, null);
        // app is set here and then read in onResume and onClick, so both depend on the view having
        // been created first.
        app = (AppContext) getActivity().getApplication();
        iv_mycenter_head = (ImageView) view.findViewById(R.id.iv_mycenter_head);
        tv_mycenter_nickname = (TextView) view.findViewById(R.id.tv_mycenter_nickname);
        tv_mycenter_level = (TextView) view.findViewById(R.id.tv_mycenter_level);
        tv_mycenter_sign = (TextView) view.findViewById(R.id.tv_mycenter_sign);
        iv_mycenter_head.setOnClickListener(this);
        tv_mycenter_nickname.setOnClickListener(this);
        tv_mycenter_sign.setOnClickListener(this);
        view.findViewById(R.id.iv_mycenter_set).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app.isLogin()) {
            // Cached values are painted at once, so the card is not blank while the request is
            // pending.
            showUser(app.getLoginInfo().getNickname(), app.getLoginInfo().getLevel(),
                    app.getLoginInfo().getHeadpic(), app.getLoginInfo().getSex());
            if (app.isNetworkConnected()) {
                GetUserInfoHelper helper = new GetUserInfoHelper(getActivity(), Action.GETUSERINFO);
                helper.setUiDataListener(this);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", app.getLoginInfo().getToken());
                params.put("profile_id", app.getLoginInfo().getProfile_id());
                helper.sendGETRequest(URLs.ACTION_USER_DATA, params);
            }
        } else {
            // Guest state resets every field that the logged-in path may have changed, including
            // the sign button that a successful sign-in disabled.
            iv_mycenter_head.setImageResource(R.drawable.mycenter_photo_man);
            tv_mycenter_nickname.setText("登录/注册");
            tv_mycenter_level.setVisibility(View.GONE);
            tv_mycenter_sign.setText("签到");
            tv_mycenter_sign.setEnabled(true);
        }
    }

    private void showUser(String nickname, String level, String headpic, int sex) {
        // An empty nickname falls back to the account name, and an empty level shows as V0; for
        // example, level "3" shows "V3".
        tv_mycenter_nickname.setText(TextUtils.isEmpty(nickname) ? app.getLoginInfo().getAccount_name() : nickname);
        tv_mycenter_level.setVisibility(View.VISIBLE);
        tv_mycenter_level.setText("V" + (TextUtils.isEmpty(level) ? "0" : level));
        // Sex 2 gets the woman placeholder and any other value gets the man one. The placeholder
        // stays when headpic is empty; otherwise the loader is asked to display headpic into the
        // same view.
        iv_mycenter_head.setImageResource(sex == 2 ? R.drawable.mycenter_photo_woman : R.drawable.mycenter_photo_man);
        if (!TextUtils.isEmpty(headpic)) {
            MyImageLoader.createImgLoader(getActivity(), null).displayImage(headpic, iv_mycenter_head);
        }
    }

    @Override
    public void onClick(View v) {
        if (!app.isLogin()) {
            startActivity(new Intent(getActivity(), UserLogin.class));
            return;
        }
        switch (v.getId()) {
            case R.id.tv_mycenter_sign:
                SignRequestHelper helper = new SignRequestHelper(getActivity(), Action.SIGNREQUEST);
                helper.setUiDataListener(this);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", app.getLoginInfo().getToken());
                // The sign-in request takes string values, so profile_id is turned into text here,
                // while the user-info request puts it in as an Object.
                params.put("profile_id", "" + app.getLoginInfo().getProfile_id());
                helper.sendPOSTRequest(URLs.MODIFY_TASK_SIGN, params);
                break;
            case R.id.iv_mycenter_set:
            case R.id.iv_mycenter_head:
            case R.id.tv_mycenter_nickname:
                startActivity(new Intent(getActivity(), EditMyProfile.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        JSONObject json = (JSONObject) data;
        // A reply that arrives after the fragment is detached is dropped, because getActivity() is
        // then null.
        if (json == null || getActivity() == null) {
            return;
        }
        if (Action.GETUSERINFO.equals(thread_tag)) {
            JSONObject user = json.optJSONObject("data");
            // The card is repainted only when the top-level status is 200 and a data object is
            // present; otherwise the cached values stay shown.
            if (json.optInt("status") == 200 && user != null) {
                showUser(user.optString("nickname"), user.optString("level"), user.optString("headpic"),
                        user.optInt("sex"));
            }
        } else if (Action.SIGNREQUEST.equals(thread_tag)) {
            JSONObject obj = json.optJSONObject("data");
            // Success needs status 200 at the top and status 1 inside data. The button is then
            // disabled until a guest onResume re-enables it. Any other reply shows the server's
            // msg, or 签到失败 when msg is absent.
            if (json.optInt("status") == 200 && obj != null && obj.optInt("status") == 1) {
                MyToast.showToast("签到成功");
                tv_mycenter_sign.setText("已签到");
                tv_mycenter_sign.setEnabled(false);
            } else {
                MyToast.showToast(json.optString("msg", "签到失败"));
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Errors from both requests show the same toast, and a null message becomes 网络错误.
        MyToast.showToast(errorMessage == null ? "网络错误" : errorMessage);
    }
}
