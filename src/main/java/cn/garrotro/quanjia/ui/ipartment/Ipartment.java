/*
 * Shows a couple's shared step-count screen. On creation it shows the user's own avatar and
 * requests the current partner relation. When that reply arrives, dealLoverInfo fills in the
 * partner avatar and the note, then requests step statistics, which dealStepInfo writes into the
 * counters. Every server reply comes back through onDataChanged, where the tag given to
 * createRequestHelper picks the handler, and each new request overwrites requestHelper.
 * relation_id and relation_desc are taken from the relation reply and feed the later note-update
 * and leave requests; a successful leave reloads the relation.
 */
package cn.garrotro.quanjia.ui.ipartment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.ipartment.IpartmentRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshScrollView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 爱情公寓
 */
public class Ipartment extends BaseActivity implements HeaderView.HeaderViewListener, DomCallbackListener, View.OnClickListener {

    public static Handler handler;
    private static final String ARG_IPARTMENT = "ipartment";
    /**
     * These tags are given to createRequestHelper and compared in onDataChanged to route each
     * reply, so they must stay distinct from each other.
     */
    public static final String REMOVE_RELATION = "removeIpartment";
    public static final String STEP_NUM = "stepNum";
    public static final String LOVE = "love";
    public static final String RELATION_DESC = "relation_desc";
    private HeaderView mHeaderView;
    private PullToRefreshScrollView pullView;
    private ViewGroup viewHead;
    private TextView txtDayNum;
    private TextView txtTotal;
    private TextView txtDistance;
    private TextView txtOneAll;
    private TextView txtTwoAll;
    private TextView txtOneToday;
    private TextView txtTwoToday;
    private ViewGroup viewNote;
    private ImageView imgEdt;
    private EditText edtNote;
    private Button btnSend;
    private TextView txtLeave;
    private IpartmentRequestHelper requestHelper;
    private ImageView imgPhotos;
    private ViewGroup viewPhotos;
    private User user;
    private AppContext app;
    private Animation stepAnimation;
    private ImageView imgLogoOne;
    private ImageView imgLogoTwo;
    private ImageLoader mImageLoader;
    private DisplayImageOptions imageLoader_options;
    private Bitmap defaultBmp;
    private String relation_desc;
    /**
     * Stays null until a non-empty relation reply supplies it; the partner-logo click treats null
     * as having no partner yet.
     */
    private String relation_id;
    /**
     * Sent as relation_type by loadData.
     */
    private final int RELATION_TYPE = 3; //愛情公寓類型
    private File file;

    private static final String IMAGE_FILE_NAME = "faceImagelogo.jpg";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplicationContext();
        user = app.getLoginInfo();
        setContentView(R.layout.pullscrollview_frame);
        pullView = (PullToRefreshScrollView) findViewById(R.id.pull_scrollview);
        // Both pull directions are off, so the pull view only serves as a scrolling container for
        // the inflated layout.
        pullView.setPullLoadEnabled(false);
        pullView.setPullRefreshEnabled(false);
        // Inflated without a parent and then added as the ScrollView's child, because a ScrollView
        // holds a single direct child.
        View view = LayoutInflater.from(this).inflate(R.layout.ipartment, null);
        ScrollView scrollView = pullView.getRefreshableView();
        scrollView.addView(view);
        scrollView.setBackgroundResource(R.color.white);

        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("爱情公寓");
        mHeaderView.setHeaderViewListener(this);

        btnSend = (Button) view.findViewById(R.id.ipartment_btn_send);
        btnSend.setOnClickListener(this);

        txtLeave = (TextView) view.findViewById(R.id.ipartment_txt_leave);
        txtLeave.setOnClickListener(this);

        stepAnimation = AnimationUtils.loadAnimation(this, R.anim.walk_in_from_left);
        imgLogoOne = (ImageView) view.findViewById(R.id.ipartment_img_logo1);
        imgLogoTwo = (ImageView) view.findViewById(R.id.ipartment_img_logo2);


        // One option set serves both avatars: memory and disk caching, RGB_565 to use two bytes
        // per pixel instead of four, a placeholder while loading, and a 200-pixel corner radius
        // that rounds the picture.
        imageLoader_options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.logo_default1)
                .displayer(new RoundedBitmapDisplayer(200))
                .build();
        mImageLoader = ImageLoader.getInstance();

        txtDayNum = (TextView) view.findViewById(R.id.ipartment_txt_day);
        txtTotal = (TextView) view.findViewById(R.id.ipartment_txt_total);
        txtDistance = (TextView) view.findViewById(R.id.ipartment_txt_distence);
        txtOneAll = (TextView) view.findViewById(R.id.ipartment_txt_one_all);
        txtTwoAll = (TextView) view.findViewById(R.id.ipartment_txt_two_all);
        txtOneToday = (TextView) view.findViewById(R.id.ipartment_txt_one_today);
        txtTwoToday = (TextView) view.findViewById(R.id.ipartment_txt_two_today);
        viewHead = (ViewGroup) view.findViewById(R.id.ipartment_item_head);
        viewNote = (ViewGroup) view.findViewById(R.id.ipartment_item_note);
        imgEdt = (ImageView) view.findViewById(R.id.ipartment_img_edit_note);
        imgEdt.setOnClickListener(this);

        edtNote = (EditText) view.findViewById(R.id.ipartment_edit_note);
        // The note starts read-only; only the edit icon in onClick makes it editable, and losing
        // focus below turns it read-only again.
        edtNote.setEnabled(false);
        edtNote.setFocusable(false);
        edtNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The input method manager shows the keyboard when the note gains focus and hides
                // it when focus leaves.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    edtNote.setEnabled(true);
                    imm.showSoftInput(v, 0);
                } else {
                    // Saving the note only fires when focus is lost and the text differs from the
                    // last loaded relation_desc. Type "2" asks the server to update the
                    // description. relation_desc is set only in dealLoverInfo, so nothing is saved
                    // before the partner's data has arrived.
                    if (relation_desc != null && !relation_desc.equals(edtNote.getText().toString())) {
                        // The reply comes back tagged RELATION_DESC, and onDataChanged shows a
                        // success toast when its status is "1".
                        requestHelper = createRequestHelper(RELATION_DESC);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("token", user.getToken());
                        params.put("profile_id", "" + user.getProfile_id());
                        params.put("relation_id", relation_id);
                        params.put("type", "2");
                        params.put("value", edtNote.getText().toString());
                        requestHelper.sendPOSTRequest(URLs.UPDATE_INFO, params);
                    }
                    edtNote.setEnabled(false);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // The request is asynchronous, so the own avatar below is drawn before the partner data
        // arrives.
        loadData();

        // 頭像的加載  如果有圖片網絡地址加載網絡圖片
        String imgUrl = user.getHeadpic();
        if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http://")) {
            mImageLoader.displayImage(imgUrl, imgLogoOne, imageLoader_options);
        } else {
            // 否則根據性別加載
            if (user.getSex() == 2) {
                imgLogoOne.setImageResource(R.drawable.mycenter_photo_woman);
            } else {
                imgLogoOne.setImageResource(R.drawable.mycenter_photo_man);
            }
        }


    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // While the note is being edited, making it unfocusable takes focus away from it, which
        // runs the save branch of the focus listener. A tap on the edit icon in this state stops
        // there, so the icon also ends editing.
        if (edtNote.hasFocus()) {
            edtNote.setFocusable(false);
            if (v.getId() == R.id.ipartment_img_edit_note) {
                return;
            }
        }
        switch (v.getId()) {
            case R.id.ipartment_btn_send://邀请朋友
                Intent intent = new Intent(Ipartment.this, InviteFriend.class);
                startActivity(intent);
                break;
            case R.id.ipartment_img_logo2:
                // A null relation_id means no relation has been loaded, so the user is prompted to
                // invite someone instead.
                if (relation_id == null) {
                    Util.toastS(this, "你还没有和TA牵手哦，赶快去邀请吧。");
                }
                break;
            case R.id.ipartment_img_edit_note:
                edtNote.setFocusable(true);
                edtNote.setFocusableInTouchMode(true);
                // A disabled view takes no focus on current Android, so it is enabled first.
                edtNote.setEnabled(true);
                edtNote.requestFocus();
                break;
            case R.id.ipartment_txt_leave://搬出公寓
                dealRemove();
                break;
        }
    }

    /**
     * 搬出公寓
     */
    private void dealRemove() {
        // The user must confirm first. The leave text is made unclickable and shows a pending
        // label, so it can't be sent twice. onDataChanged restores it on success and onError
        // restores it on failure; without a network connection it is restored at once here.
        new AlertDialog.Builder(this)
                .setTitle("搬出公寓？")
                .setMessage("你真的要搬出爱情公寓吗？")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txtLeave.setClickable(false);
                        txtLeave.setText("请求中...");
                        if (app.isNetworkConnected()) {
                            requestHelper = createRequestHelper(REMOVE_RELATION);
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("token", user.getToken());
                            params.put("profile_id", "" + user.getProfile_id());
                            params.put("relation_id", relation_id);
                            requestHelper.sendPOSTRequest(URLs.REMOVE_IPARTMENT, params);
                        } else {
                            txtLeave.setClickable(true);
                            txtLeave.setText("搬出爱情公寓");
                            Util.toastL(Ipartment.this, "网络连接错误请稍后再试");
                        }
                    }
                }).setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks for the current relation of type RELATION_TYPE. The reply is tagged LOVE and goes to
     * dealLoverInfo, which then chains the step request.
     */
    public void loadData() {
        requestHelper = createRequestHelper(LOVE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", user.getToken());
        params.put("profile_id", user.getProfile_id());
        params.put("relation_type", RELATION_TYPE);
        requestHelper.sendGETRequest(URLs.ACTION_RELATION, params);
    }

    /**
     * Each request gets a fresh helper carrying its tag, with this activity as the listener, so
     * onDataChanged can tell which request a reply belongs to.
     */
    private IpartmentRequestHelper createRequestHelper(String tag) {
        IpartmentRequestHelper ipartmentRequestHelper = new IpartmentRequestHelper(this, tag);
        ipartmentRequestHelper.setUiDataListener(this);
        return ipartmentRequestHelper;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics pause and resume calls are paired with the matching calls in onResume.
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onDestroy() {
        // The bitmap is recycled only if it exists and isn't already recycled; the field is then
        // cleared so no later code touches the recycled bitmap.
        if (defaultBmp != null && !defaultBmp.isRecycled()) {
            defaultBmp.recycle();
            defaultBmp = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // LOVE replies go to dealLoverInfo even when they are null, because there a null reply
        // means no partner and resets the screen. For every other tag, a null or empty reply only
        // shows a load-failure toast.
        if (LOVE.equals(thread_tag)) {
            dealLoverInfo(data);
        } else {
            if (data != null) {
                pullView.onPullUpRefreshComplete();
                // The reply must be a string-to-string map; the cast is unchecked.
                HashMap<String, String> result = (HashMap<String, String>) data;
                if (result.size() > 0) {
                    if (STEP_NUM.equals(thread_tag)) {
                        dealStepInfo(result);
                    } else if (RELATION_DESC.equals(thread_tag)) {
                        // Only status "1" gets a toast; any other status passes silently.
                        if ("1".equals(result.get("status"))) {
                            MyToast.showToast("设置成功");
                        }
                    } else if (REMOVE_RELATION.equals(thread_tag)) {
                        //移除成功
                        txtLeave.setClickable(true);
                        txtLeave.setText("搬出爱情公寓");
                        // Reloading the relation lets dealLoverInfo switch the screen to the
                        // invite state when the server no longer returns a partner.
                        loadData();
                    }
                } else {
                    Util.toastS(this, "加载失败");
                }
            } else {
                Util.toastS(this, "加载失败");
            }
        }
    }

    /**
     * Errors from any request show the server message and restore the leave button, so a failed
     * removal can be retried.
     */
    @Override
    public void onError(String errorCode, String errorMessage) {
        // MyToast shows the server's error message as it is given.
        txtLeave.setClickable(true);
        txtLeave.setText("搬出爱情公寓");
        MyToast.showToast(errorMessage);
    }

    /**
     * There are three cases: a non-empty map shows the partner and starts the step request; null
     * resets everything to the invite state; a non-null empty map changes nothing.
     */
    private void dealLoverInfo(Object data) {
        if (data != null) {
            HashMap<String, String> result = (HashMap<String, String>) data;
            if (result != null && result.size() != 0) {
                String imgUrl = result.get("headpic");
                if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http://")) {
                    mImageLoader.displayImage(imgUrl, imgLogoTwo, imageLoader_options);
                } else {
                    String sex = result.get("sex");
                    // A sex of "2" gives the woman picture; an empty, missing or other numeric
                    // value gives the man picture; a non-numeric value makes parseInt throw.
                    if (!TextUtils.isEmpty(sex) && Integer.parseInt(sex) == 2) {

                        imgLogoTwo.setImageResource(R.drawable.mycenter_photo_woman);
                    } else {

                        imgLogoTwo.setImageResource(R.drawable.mycenter_photo_man);
                    }
                }


                // With a partner, the counters, note and leave option are shown and the invite
                // button is hidden; the null branch below reverses this.
                viewHead.setVisibility(View.VISIBLE);
                viewNote.setVisibility(View.VISIBLE);
                txtLeave.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
                // relation_desc becomes the reference text that the focus listener compares
                // against before sending a note update.
                relation_desc = result.get("relation_desc");
                edtNote.setText(relation_desc);

                requestHelper = createRequestHelper(STEP_NUM);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", user.getToken());
                params.put("appid", Constant.APPID);
                params.put("profile_id", user.getProfile_id());
                // relation_id is stored for the later note and leave requests. The partner's id
                // from be_followed_user is sent as love_profile_id, and the reply tagged STEP_NUM
                // reaches dealStepInfo.
                relation_id = result.get("relation_id");
                String love_profile_id = result.get("be_followed_user");

                params.put("love_profile_id", love_profile_id);
                requestHelper.sendGETRequest(URLs.STEP_NUM, params);

            }
        } else {
            imgLogoTwo.setImageResource(R.drawable.img_heart_add);
            // INVISIBLE keeps the counter block's space in the layout, while GONE removes the note
            // and leave views entirely.
            viewHead.setVisibility(View.INVISIBLE);
            viewNote.setVisibility(View.GONE);
            txtLeave.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
            btnSend.setText("发出邀请");
            // Every counter is set to "0" so that no numbers from an earlier partner remain on
            // screen.
            txtDayNum.setText("0");
            txtTotal.setText("0");
            txtDistance.setText("0");
            txtOneAll.setText("0");
            txtTwoAll.setText("0");
            txtOneToday.setText("0");
            txtTwoToday.setText("0");
            edtNote.setText("");
        }
    }

    private void dealStepInfo(HashMap<String, String> result) {
        txtDayNum.setText(result.get("days"));
        txtTotal.setText(result.get("total_steps"));

        // When the distance is missing or empty, the distance text keeps its previous value.
        String total_distance = result.get("total_distance");
        if (!TextUtils.isEmpty(total_distance)) {
            // The value is divided by 1000 and printed with at least one integer digit and exactly
            // two decimals; for example "2500" becomes "2.50". A non-numeric value makes
            // Double.valueOf throw.
            DecimalFormat df = new DecimalFormat("######0.00");
            double num1 = Double.valueOf(total_distance);
            txtDistance.setText("" + df.format(num1 / 1000));
        }

        // The plain keys hold the user's own totals and the "love_" keys hold the partner's, for
        // all-time and today respectively.
        txtOneAll.setText(result.get("steps"));
        txtTwoAll.setText(result.get("love_steps"));
        txtOneToday.setText(result.get("today_steps"));
        txtTwoToday.setText(result.get("love_today_steps"));
    }
}
