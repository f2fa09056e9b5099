/*
 * Runs an order screen for a single Eban device. The device detail is fetched on a worker thread,
 * and the result is handed to a main-thread Handler, which parses the JSON, stores the unit price
 * and refreshes the price views. After that, the quantity buttons, the coupon checkbox and the
 * coupon-list result each recompute the payable total from three shared fields: saleprice (yuan),
 * num (item count) and dedution (coupon value in cents). Address editing goes through a dialog
 * that is rebuilt on each open, and the invoice note is edited inline with its own confirm and
 * cancel bar. initView must run before any network reply arrives, because the handler writes
 * straight into the views it looks up.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.careold.DaiJinQuan;
import cn.garrotro.quanjia.bean.careold.EbanDevice;
import cn.garrotro.quanjia.common.BitmapManager;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.widget.HeaderView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click from the page and from the address dialog is routed to the single onClick switch
 * below, keyed by view id; the header's back press finishes the activity.
 */
public class NeedEbanDeviceActivity extends Activity implements View.OnClickListener, HeaderView.HeaderViewListener {
    private HeaderView mHeaderView;
    private ProgressDialog loading;
    /**
     * Sent as the "newsclass" request parameter when asking for goods detail.
     */
    private final String EbanType = "100000";
    private float expressPrice;
    /**
     * Quantity being ordered; the minus button keeps it at 1 or more, and every total is saleprice
     * * num.
     */
    private int num = 1;
    private LinearLayout ll_invoice_click, ll_invoice_info;
    private ImageView iv_invoice_clear, iv_invoice_edit, fapiao_jiantou, iv_device;
    private EditText et_invoice;
    private TextView tv1, tv_jian, tv_jia, tv_num, tv_totnum, tv_tot_price, all, cutdown, tv_daijinquan,
            tv_show_dedution;
    private LinearLayout ll_yes_or_no, ll_goto_coupon_list, ll_goto_coupon_list2,
            ll_di_yong, ll_name_tel_post;
    private ArrayList<DaiJinQuan> daijinquanList = new ArrayList();
    // dialog中
    private TextView cancel, ok;
    private EditText et_consignee, et_tel, et_postalcode, address_detail;
    private ImageView iv_edit, iv_clear_consignee, iv_clear_tel, iv_clear_add, iv_clear_postalcode;
    private TextView tv_name, tv_tel, tv_add, add_null, tv_price, tv_postalcode, tv_device_name;
    private CheckBox check_daijinquan;
    /**
     * Unit price in yuan, taken from the server's cent value divided by 100 when goods detail
     * arrives.
     */
    private float saleprice;
    /**
     * Coupon deduction kept in cents; every display divides it by 100, so 5000 shows as 50.0.
     */
    private float dedution = 0;
    private RelativeLayout detail;
    private String url;
    private String order_no;
    private String order_id, invoice, shop_name, gys;
    private BitmapManager bmpManager;

    private TextView tv_confirm, tv_cancel, tv_ok;
    private AlertDialog dialog;
    private static final int GETUSERADDRESS = 100;
    private static final int SAVE_RADDRESS_SUCCESS = 101;
    private static final int SAVE_RADDRESS_FAIL = 102;
    private static final int GET_DAIJINQUAN_SUCCESS = 103;
    private static final int GET_DAIJINQUAN_FAIL = 104;
    private static final int CREATE_ORDER_SUCCESS = 105;
    private static final int CREATE_ORDER_FAIL = 106;
    private static final int GETGOODSDETAIL = 107;
    private AppContext app;

    private EbanDevice eBan = new EbanDevice();
    /**
     * Filled from the coupon-list screen's result in onActivityResult.
     */
    private String daijinquan_ids = "";
    private String sbNote, sbLogoBig, sbLogoSmall;

    /**
     * Created on the main thread while the activity is built, so handleMessage runs on the UI
     * thread; worker threads post their results here by msg.what code.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            // Each case reads msg.obj in its own shape: a JSON string for address and goods
            // detail, an ArrayList of coupons plus a count in arg1 for coupons, and an error
            // String for order failure.
            switch (msg.what) {
                case GETUSERADDRESS:
                    if (msg.obj != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // The reply carries a boolean "type" success flag and the address as a
                            // nested JSON string under "userAddress".
                            if (jsonObject.getBoolean("type")) {
                                JSONObject jobject = new JSONObject(jsonObject.getString("userAddress"));
                                // With an address, the receiver, phone, post code and address
                                // views are shown and the empty-address prompt is hidden;
                                // otherwise only the add_null prompt stays visible so the user can
                                // tap it to enter one.
                                if (!jobject.toString().equals("null")) {
                                    iv_edit.setVisibility(View.VISIBLE);
                                    ll_name_tel_post.setVisibility(View.VISIBLE);
                                    tv_add.setVisibility(View.VISIBLE);
                                    add_null.setVisibility(View.INVISIBLE);
                                    tv_name.setText(jobject.getString("receiver"));
                                    tv_tel.setText(jobject.getString("mobile"));
                                    tv_postalcode.setText(jobject.getString("postCode"));
                                    tv_add.setText(jobject.getString("address"));
                                } else {
                                    iv_edit.setVisibility(View.INVISIBLE);
                                    ll_name_tel_post.setVisibility(View.INVISIBLE);
                                    tv_add.setVisibility(View.INVISIBLE);
                                    add_null.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case SAVE_RADDRESS_SUCCESS:
                    Toast.makeText(app, "保存地址成功", Toast.LENGTH_SHORT).show();
                    break;
                case SAVE_RADDRESS_FAIL:
                    Toast.makeText(app, "保存地址失败", Toast.LENGTH_SHORT).show();
                    break;
                // arg1 holds the coupon count. A positive count sums every coupon value in cents
                // into dedution. This adds to whatever dedution already held rather than replacing
                // it.
                case GET_DAIJINQUAN_SUCCESS:
                    int dajinquan_num = msg.arg1;
                    if(dajinquan_num > 0){
                        tv_daijinquan.setText("您有" + dajinquan_num + "张代金券");
                        ArrayList<DaiJinQuan> list = (ArrayList<DaiJinQuan>) msg.obj;
                        for (DaiJinQuan daiJinQuan : list) {
                            dedution += daiJinQuan.getCoupon_value();
                        }
                        cutdown.setText("-￥ " + dedution / 100);
                    }else {
                        ll_goto_coupon_list.setVisibility(View.GONE);
                        ll_goto_coupon_list2.setVisibility(View.GONE);
                        ll_di_yong.setVisibility(View.GONE);
                    }

                    // For example, saleprice 99.5, num 2 and dedution 5000 give 199 - 50 = 149.0,
                    // shown as "149.00"; a deduction larger than the subtotal is clamped to 0, and
                    // the !(total > 0) form also turns NaN into 0.
                    float total = saleprice * num - dedution / 100;
                    if (!(total > 0)) {
                        total = 0;
                    }
                    tv_tot_price.setText(showPrice("" + total));
                    tv_show_dedution.setText(dedution / 100 + "元");
                    break;
                case GET_DAIJINQUAN_FAIL:
                    Toast.makeText(app, "获取代金券失败", Toast.LENGTH_SHORT).show();
                    break;
                case CREATE_ORDER_FAIL:
                    String error = (String) msg.obj;
                    Toast.makeText(app, error, Toast.LENGTH_SHORT).show();
                    break;
                // The loading dialog is dismissed first, so it also closes when the worker sent a
                // null obj after a failed request.
                case GETGOODSDETAIL:
                    if (loading != null) {
                        loading.dismiss();
                    }
                    if (msg.obj != null) {
                        Log.i("test", "---Succeed---" + msg.obj.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // Only status 200 is parsed; for other statuses only the server's
                            // "msg" is logged.
                            if (jsonObject != null && jsonObject.optInt("status") == 200) {
                                JSONArray array = jsonObject.getJSONArray("deviceList");
                                // Every entry overwrites the same eBan object and calls
                                // resetGoodsData again, so when deviceList has several entries the
                                // last one is what stays on screen.
                                for (int i = 0; i < array.length(); i++) {
                                   JSONObject device = (JSONObject) array.get(i);
                                    eBan.setShopId(device.optInt("shopId"));
                                    eBan.setShopType(device.optInt("shopType"));
                                    eBan.setSbName(device.optString("sbName"));
                                    eBan.setAppFile(device.optString("appFile"));
                                    eBan.setSbNote(device.optString("sbNote"));
                                    // The server sends prices in cents as integers. The division
                                    // by 100 after getSaleprice below turns the sale price into
                                    // yuan, for example 9950 becomes 99.5.
                                    eBan.setSaleprice(device.optInt("saleprice"));
                                    eBan.setExpressPrice(device.optInt("expressPrice"));
                                    eBan.setStock(device.optInt("stock"));
                                    eBan.setIsPay(device.optInt("isPay"));
                                    eBan.setJs(device.optString("js"));
                                    eBan.setParams(device.optString("params"));
                                    Log.i("mmm", "device" + i + "device---" + eBan.toString());

                                    // saleprice has to be set before resetGoodsData, which reads
                                    // it for all three price views.
                                    saleprice = eBan.getSaleprice();
                                    saleprice = saleprice / 100;
                                    getDaiJinQuan();
                                    resetGoodsData();
                                }

                            }
                            Log.i("mmm","---isSucceed---" + jsonObject.opt("msg"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

            }

        }
    };

    /**
     * initView must run before loading.show(), since the loading dialog is created inside
     * initView; with no network, nothing is fetched and the price views keep their layout values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int defaultResId = R.drawable.eb_device_image;
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), defaultResId));
        setContentView(R.layout.need_eban_device);
        app = (AppContext) getApplicationContext();
        Intent intent = getIntent();
        initIntentData(intent);
        initView();
        if (app.isNetworkConnected()) {
            loading.show();
            getAdd();//获取地址
            getEbanDeviceInfo(true, GETGOODSDETAIL);//获取数据

        } else {
            Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取设备信息
     */
    private void getEbanDeviceInfo(final boolean isRefresh, final int action) {
        // The request runs off the UI thread; the result goes back through the handler because
        // views may only be touched on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    String key;
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // The user id is sent as a string, and the lookup key joins a fixed label with
                    // the same id, giving one key per logged-in user.
                    params.put("userId", app.getLoginUid() + "");
                    params.put("newsclass", EbanType);
                    key = "getEbanGoodsDetail" + app.getLoginUid();
                    msg.obj = app.getJSONObject(key, URLs.EBANGOODSDETAIL_URL, isRefresh, params);
                    Log.i("test", "----msg.obj----" + msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent even after an exception, with obj left null, so the handler
                // still dismisses the loading dialog and skips parsing.
                msg.what = action;
                handler.sendMessage(msg);
            }
        }).start();

    }

    private void getDaiJinQuan(){
    }

    /**
     * Reads launch extras: expressPrice falls back to 100 when the extra is absent, and sbNote is
     * null if the caller did not supply it.
     */
    private void initIntentData(Intent intent) {
        expressPrice = intent.getIntExtra("expressPrice", 100);
        sbNote = intent.getStringExtra("sbNote");
    }

    private void getAdd() {


    }

    /**
     * Looks up the page views, creates the loading dialog and wires listeners; it has to run after
     * setContentView and before the network calls started in onCreate.
     */
    private void initView() {
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("需要设备");
        mHeaderView.setHeaderViewListener(this);
        loading = GeneralUtils.getLoadingDialog(this);
        ll_invoice_click = (LinearLayout) findViewById(R.id.ll_invoice_click);
        ll_invoice_info = (LinearLayout) findViewById(R.id.ll_invoice_info);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        ll_yes_or_no = (LinearLayout) findViewById(R.id.ll_yes_or_no);
        ll_goto_coupon_list = (LinearLayout) findViewById(R.id.ll_goto_couponlist);
        ll_goto_coupon_list2 = (LinearLayout) findViewById(R.id.ll_goto_couponlist2);
        ll_di_yong = (LinearLayout) findViewById(R.id.ll_di_yong);
        ll_name_tel_post = (LinearLayout) findViewById(R.id.ll_name_tel_post);

        detail = (RelativeLayout) findViewById(R.id.detail);
        iv_device = (ImageView) findViewById(R.id.iv_device);
        fapiao_jiantou = (ImageView) findViewById(R.id.fapiao_jiantou);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_name = (TextView) findViewById(R.id.name);
        tv_tel = (TextView) findViewById(R.id.tel);
        tv_postalcode = (TextView) findViewById(R.id.postalcode);
        tv_add = (TextView) findViewById(R.id.add);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_daijinquan = (TextView) findViewById(R.id.tv_daijinquan);
        tv_show_dedution = (TextView) findViewById(R.id.tv_show_dedution);
        iv_device = (ImageView) findViewById(R.id.iv_device);
        check_daijinquan = (CheckBox) findViewById(R.id.check_daijinquan);
        // Checked before the listener is attached, so this initial state does not fire
        // onCheckedChanged.
        check_daijinquan.setChecked(true);
        check_daijinquan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the deduction is applied again with the same clamped formula used
                // in the handler.
                if (isChecked) {
                    cutdown.setText("-￥ " + dedution / 100);

                    float total = saleprice * num - dedution / 100;
                    if (!(total > 0)) {
                        total = 0;
                    }
                    tv_tot_price.setText(showPrice("" + total));
                    tv_show_dedution.setText(dedution / 100 + "元");
                } else {
                    // Unchecked: the total falls back to the subtotal text in all (for example
                    // "199.00"), which the quantity buttons keep equal to saleprice * num, and
                    // both deduction labels show zero.
                    tv_tot_price.setText(showPrice(Float.parseFloat(all.getText().toString()) + ""));
                    cutdown.setText("-￥ 0");
                    tv_show_dedution.setText("0元");
                }
            }
        });
        if (eBan.getShopType() == 1) {
        }
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        // Confirming requires all four displayed address fields (address, name, phone, post code)
        // to be non-empty; otherwise a toast asks for full contact details and no order is
        // created.
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断联系方式是否填写
                if (tv_add.getText().equals("") || tv_name.getText().equals("") || tv_tel.getText().equals("") || tv_postalcode.getText().equals("")) {
                    Toast.makeText(NeedEbanDeviceActivity.this, "请填写详细联系方式", Toast.LENGTH_SHORT).show();
                    return;

                }
                createPayOrder();
            }
        });

        tv_cancel = (TextView) findViewById(R.id.cancel);
        tv_ok = (TextView) findViewById(R.id.ok);
        add_null = (TextView) findViewById(R.id.add_null);
        tv_jian = (TextView) findViewById(R.id.tv_jian);
        tv_jia = (TextView) findViewById(R.id.tv_jia);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_totnum = (TextView) findViewById(R.id.tv_totnum);
        tv_tot_price = (TextView) findViewById(R.id.tv_tot_price);
        all = (TextView) findViewById(R.id.all);
        cutdown = (TextView) findViewById(R.id.cutdown);
        tv1 = (TextView) findViewById(R.id.tv1);
        iv_invoice_edit = (ImageView) findViewById(R.id.iv_invoice_edit);
        iv_invoice_clear = (ImageView) findViewById(R.id.iv_invoice_clear);
        et_invoice = (EditText) findViewById(R.id.et_invoice);
        // The activity is the click listener here, so these ids must match cases in onClick.
        ll_invoice_click.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        iv_invoice_edit.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_jian.setOnClickListener(this);
        tv_jia.setOnClickListener(this);
        ll_goto_coupon_list.setOnClickListener(this);
        add_null.setOnClickListener(this);
        iv_invoice_clear.setOnClickListener(this);
        // Focusing the invoice field by any means, not only through the edit icon, shows the
        // confirm/cancel bar.
        et_invoice.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    et_invoice.setFocusable(true);
                    et_invoice.requestFocus();
                    ll_yes_or_no.setVisibility(View.VISIBLE);
                }
            }
        });
        detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    private void createPayOrder() {

    }

    /**
     * Fills the unit price, the subtotal (all) and the total from saleprice. tv_price and all go
     * through showPrice, so 99.5 shows as "￥99.50" and "99.50".
     */
    public void resetGoodsData() {
        tv_price.setText("￥" + showPrice("" + saleprice));
        tv_tot_price.setText("" + saleprice);
        all.setText(showPrice("" + saleprice));
        Log.i("test", "---appFile---http://m.store.example" + eBan.getAppFile());
        // An empty appFile leaves the URL as the bare host, which selects the bundled device_pic;
        // otherwise the image is fetched by bmpManager, built in onCreate with the decoded
        // eb_device_image bitmap.
        url = "http://" + URLs.HOST + eBan.getAppFile();
        if (url.equals("http://" + URLs.HOST)) {
            iv_device.setImageResource(R.drawable.device_pic);
            Log.i("mmm", "---url1---" + url);
        } else {
            bmpManager.loadBitmap(url, iv_device);
            Log.i("mmm", "---url2---" + url);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the page controls and the address dialog controls, since showAddEdit
        // registers this activity on the dialog's views too.
        switch (v.getId()) {
            case R.id.iv_edit:
                ll_name_tel_post.setVisibility(View.VISIBLE);
                tv_add.setVisibility(View.VISIBLE);
                add_null.setVisibility(View.INVISIBLE);
                showAddEdit();
                break;
            case R.id.add_null:
                iv_edit.setVisibility(View.VISIBLE);
                ll_name_tel_post.setVisibility(View.VISIBLE);
                add_null.setVisibility(View.INVISIBLE);
                tv_add.setVisibility(View.VISIBLE);
                showAddEdit();
                break;
            // Each quantity change rewrites the item-count labels, the subtotal in all, and the
            // payable total, and subtracts the coupon only while the checkbox is checked.
            case R.id.tv_jian: {
                if (num > 1) {
                    num--;
                    tv1.setText("共" + num + "件商品");
                    tv_totnum.setText(num + "");
                    all.setText(showPrice("" + saleprice * num));
                    float after_price;
                    if (check_daijinquan.isChecked()) {
                        after_price = saleprice * num - dedution / 100;
                    } else {
                        after_price = saleprice * num;
                    }
                    if (!(after_price > 0)) {
                        after_price = 0;
                    }
                    tv_tot_price.setText(showPrice("" + after_price));

                } else {
                    // At the minimum, num stays at 1, the same labels are refreshed and a toast
                    // says at least one item is needed.
                    num = 1;
                    tv1.setText("共" + num + "件商品");
                    tv_totnum.setText(num + "");
                    all.setText(showPrice("" + saleprice * num));
                    float after_price;
                    if (check_daijinquan.isChecked()) {
                        after_price = saleprice * num - dedution / 100;
                    } else {
                        after_price = saleprice * num;
                    }
                    if (!(after_price > 0)) {
                        after_price = 0;
                    }
                    tv_tot_price.setText(showPrice("" + after_price));
                    Toast.makeText(this, "至少一件", Toast.LENGTH_SHORT).show();
                }

            }
            break;
            // No upper limit is applied here; for example, num 2 becomes 3, and with saleprice
            // 99.5 and no coupon the total becomes "298.50".
            case R.id.tv_jia:
                num++;
                tv1.setText("共" + num + "件商品");
                tv_totnum.setText(num + "");
                all.setText(showPrice("" + saleprice * num));
                float after_price;
                if (check_daijinquan.isChecked()) {
                    after_price = saleprice * num - dedution / 100;
                } else {
                    after_price = saleprice * num;
                }
                if (!(after_price > 0)) {
                    after_price = 0;
                }
                tv_tot_price.setText(showPrice("" + after_price));
                break;
            case R.id.ll_invoice_click:
                // isShown is true only when the invoice panel and all its ancestors are visible,
                // so this toggles the panel and swaps the arrow icon between up and down.
                if (ll_invoice_info.isShown()) {
                    ll_invoice_info.setVisibility(View.GONE);
                    fapiao_jiantou.setImageResource(R.drawable.jty1_xia_2x);
                } else {
                    ll_invoice_info.setVisibility(View.VISIBLE);
                    fapiao_jiantou.setImageResource(R.drawable.jty1_shang_2x);
                }
                break;
            case R.id.iv_invoice_clear:
                et_invoice.setText("");
                break;
            case R.id.iv_invoice_edit:
                et_invoice.setFocusable(true);
                et_invoice.requestFocus();
                ll_yes_or_no.setVisibility(View.VISIBLE);
                iv_invoice_clear.setVisibility(View.VISIBLE);
                iv_invoice_edit.setVisibility(View.GONE);
                break;
            case R.id.cancel:
                ll_yes_or_no.setVisibility(View.GONE);
                et_invoice.clearFocus();
                iv_invoice_clear.setVisibility(View.GONE);
                iv_invoice_edit.setVisibility(View.VISIBLE);
                break;
            // OK and cancel do the same thing: hide the bar, drop focus and swap the clear icon
            // back to the edit icon, and either way the typed invoice text stays in the field.
            case R.id.ok:
                ll_yes_or_no.setVisibility(View.GONE);
                et_invoice.clearFocus();
                iv_invoice_clear.setVisibility(View.GONE);
                iv_invoice_edit.setVisibility(View.VISIBLE);
                break;
            // These four fields exist only after showAddEdit has built the dialog, which is the
            // only place their clear buttons get this listener.
            case R.id.iv_clear_consignee:
                et_consignee.setText("");
                break;
            case R.id.iv_clear_tel:
                et_tel.setText("");
                break;
            case R.id.iv_clear_add:
                address_detail.setText("");
                break;
            case R.id.iv_clear_postalcode:
                et_postalcode.setText("");
                break;
            case R.id.tv_add_cancel:
                dialog.cancel();
                break;
            case R.id.tv_add_ok:
                // Every space is stripped from each input, so "138 0000 0000" is stored as
                // "13800000000"; a field holding only spaces counts as empty.
                String str_consignee = et_consignee.getText().toString().replace(" ", "");
                String str_tel = et_tel.getText().toString().replace(" ", "");
                String str_postalcode = et_postalcode.getText().toString().replace(" ", "");
                String str_detail = address_detail.getText().toString().replace(" ", "");
                if (str_consignee.equals("") || str_tel.equals("") || str_postalcode.equals("") || TextUtils.isEmpty(str_detail)) {
                    Toast.makeText(NeedEbanDeviceActivity.this, "请输入完整的收货地址", Toast.LENGTH_SHORT).show();
                } else {
                    tv_name.setText(str_consignee);
                    tv_tel.setText(str_tel);
                    tv_add.setText(str_detail);
                    tv_postalcode.setText(str_postalcode);
                    // The displayed address is already updated at this point; the dialog closes
                    // only when the network is up, and otherwise it stays open with a toast.
                    if (app.isNetworkConnected()) {
                        uploadAddressInfo();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(app, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void uploadAddressInfo() {

    }

    /**
     * Builds a fresh dialog on each call, so dialog and the edit-field references always point to
     * the one most recently shown. Each field is pre-filled from the matching text on the page, or
     * left blank.
     */
    private void showAddEdit() {
        dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(NeedEbanDeviceActivity.this).inflate(R.layout.custom_editadd_dialog, null);
        dialog.setView(view);
        dialog.setCancelable(false);// 设置对话框不可取消
        cancel = (TextView) view.findViewById(R.id.tv_add_cancel);
        ok = (TextView) view.findViewById(R.id.tv_add_ok);
        et_consignee = (EditText) view.findViewById(R.id.et_consignee);
        et_tel = (EditText) view.findViewById(R.id.et_tel);
        address_detail = (EditText) view.findViewById(R.id.address_detail);
        et_postalcode = (EditText) view.findViewById(R.id.et_postalcode);
        if (!tv_name.getText().toString().isEmpty()) {
            et_consignee.setText(tv_name.getText().toString());
        } else {
            et_consignee.setText("");
        }
        if (!tv_tel.getText().toString().isEmpty()) {
            et_tel.setText(tv_tel.getText().toString());
        } else {
            et_tel.setText("");
        }
        if (!tv_postalcode.getText().toString().isEmpty()) {
            et_postalcode.setText(tv_postalcode.getText().toString());
        } else {
            et_postalcode.setText("");
        }
        if (!tv_add.getText().toString().isEmpty()) {
            address_detail.setText(tv_add.getText().toString());
        } else {
            address_detail.setText("");
        }
        iv_clear_consignee = (ImageView) view.findViewById(R.id.iv_clear_consignee);
        iv_clear_tel = (ImageView) view.findViewById(R.id.iv_clear_tel);
        iv_clear_add = (ImageView) view.findViewById(R.id.iv_clear_add);
        iv_clear_postalcode = (ImageView) view.findViewById(R.id.iv_clear_postalcode);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        iv_clear_consignee.setOnClickListener(this);
        iv_clear_tel.setOnClickListener(this);
        iv_clear_add.setOnClickListener(this);
        iv_clear_postalcode.setOnClickListener(this);
        dialog.show();
    }


    /**
     * Only requestCode 1 with resultCode 1 is handled, carrying the chosen coupons' ids and their
     * value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            // The extra is a whole number of yuan as a string, converted to cents: "30" gives
            // 3000, shown as "30.0". It replaces any earlier deduction, and a non-integer string
            // such as "30.5" makes parseInt throw NumberFormatException.
            dedution = Integer.parseInt(data.getStringExtra("dedution")) * 100;
            tv_show_dedution.setText(dedution / 100 + "");
            cutdown.setText("-￥ " + dedution / 100);
            daijinquan_ids = data.getStringExtra("daijinquan_ids");
            float total = saleprice * num - dedution / 100;
            if (!(total > 0)) {
                total = 0;
            }
            tv_tot_price.setText(showPrice(total + ""));
        }

    }

    @Override
    public void moreClickListener() {

    }

    /**
     * The header's back button closes the screen without asking the user first.
     */
    @Override
    public void pressBackListener() {
        finish();
    }

    /**
     * Parses a numeric string and formats it with at least one integer digit and exactly two
     * decimals, rounding half up: "99.5" gives "99.50" and "3" gives "3.00". A non-numeric string
     * throws NumberFormatException.
     */
    public static String showPrice(String before) {
        DecimalFormat decimalFormat = new DecimalFormat("###0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);// 四舍五入
        double d = Double.parseDouble(before);
        String after = decimalFormat.format(d);
        return after;
    }
}
