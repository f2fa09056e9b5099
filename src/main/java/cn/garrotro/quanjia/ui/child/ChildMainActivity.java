/*
 * Shows one followed child's care screen: a header, the child's name and portrait over a blurred
 * backdrop, shortcut buttons, and a list of recommended meals fetched from the server. onCreate
 * reads the child passed in the launching intent, wires the views, registers a broadcast receiver
 * and sends the food request; onResume sends a second request for the followed users each time the
 * screen comes back while logged in. Both request helpers report to onDataChanged, which tells the
 * answers apart by their tag strings. The list, adapter and receiver all read the activity's
 * fields directly, and onDestroy unregisters the receiver that onCreate registered.
 */
package cn.garrotro.quanjia.ui.child;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.ChildFood;
import cn.garrotro.quanjia.bean.ChildUser;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.child.GetAttentionChildRequestHelper;
import cn.garrotro.quanjia.http.request.child.GetChildFoodRecommendRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.miaomoment.MiaoServiceDetailActivity;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.CircleImageView;
import cn.garrotro.quanjia.widget.HeaderView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity itself acts as the header listener, the network callback and the click handler, so
 * one instance gets all three kinds of events.
 */
public class ChildMainActivity extends BaseActivity implements HeaderView.HeaderViewListener, DomCallbackListener, View.OnClickListener {

    private LayoutInflater inflater;
    private RequestHelper getChildFoodRequestHelper;
    private HeaderView header;
    private ListView lv;
    private AppContext app;
    private User user;
    private ChildUser child;
    private TextView child_name;
    private CircleImageView child_portrait;
    private ImageLoader imageLoader;
    private RelativeLayout complete_info;
    private TextView nutrition_food;
    private TextView test_temperature;
    private RelativeLayout portrait_background;
    private FoodAdapter adapter;
    /**
     * FoodAdapter reads this field on every call, so onDataChanged can swap in a new list and then
     * call notifyDataSetChanged to show it.
     */
    private List<ChildFood> list = new ArrayList<>();
    private ChangeChildInfoReceiver receiver;
    private RequestHelper getAttentionChildRequestHelper;
    /**
     * Replaced as a whole by each answer to the followed-users request.
     */
    private ArrayList<ChildUser> children = new ArrayList<>();

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_main);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = (AppContext) getApplicationContext();
        user = app.getLoginInfo();
        // The launching intent must carry a ChildUser under "child", because getAge is called on
        // it straight away.
        child = (ChildUser) getIntent().getSerializableExtra("child");
        complete_info = (RelativeLayout) findViewById(R.id.complete_info);
        if (child.getAge() != 0) {//年龄为0表示未完善资料,显示“完善资料”按钮
            complete_info.setVisibility(View.GONE);
        }
        header = (HeaderView) findViewById(R.id.header);
        header.setTitleText("呵护宝贝");
        header.setHeaderViewListener(this);
        header.setMoreButtonVisible();
        header.setMoreButtonBackground(ChildMainActivity.this, R.drawable.bind_child_device);
        complete_info = (RelativeLayout) findViewById(R.id.complete_info);
        complete_info.setOnClickListener(this);
        child_portrait = (CircleImageView) findViewById(R.id.child_portrait);
        // The bundled default head image stays in place until a followed-users answer supplies a
        // real headpic.
        child_portrait.setImageBitmap(BitmapFactory.decodeResource(ChildMainActivity.this.getResources(), R.drawable.child_head_image));
        imageLoader = MyImageLoader.createImgLoader(this, imageLoader);
        child_portrait.setOnClickListener(this);
        child_name = (TextView) findViewById(R.id.child_name);
        nutrition_food = (TextView) findViewById(R.id.nutrition_food);
        nutrition_food.setOnClickListener(this);
        test_temperature = (TextView) findViewById(R.id.test_temperature);
        test_temperature.setOnClickListener(this);
        portrait_background = (RelativeLayout) findViewById(R.id.portrait_background);
        // The cast needs the portrait's background from the layout to be a BitmapDrawable, whose
        // bitmap is then blurred to form the backdrop.
        BitmapDrawable backgroundDrawable = (BitmapDrawable) child_portrait.getBackground();
        portrait_background.setBackground(new BitmapDrawable(getResources(), blurBitmap(backgroundDrawable.getBitmap())));
        lv = (ListView) findViewById(R.id.lv);
        adapter = new FoodAdapter();
        lv.setAdapter(adapter);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        receiver = new ChangeChildInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_child_info");
        registerReceiver(receiver, filter);
        // This tag string must match the one tested in onDataChanged, or the food answer is never
        // applied.
        getChildFoodRequestHelper = new GetChildFoodRecommendRequestHelper(ChildMainActivity.this,
                "get_child_recommend_food_action");
        getChildFoodRequestHelper.setUiDataListener(ChildMainActivity.this);
        // The child is identified to the server by getBe_followed_user, while the login profile
        // and token come from the stored User.
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                put("profile_id", user.getProfile_id());
                put("token", user.getToken());
                put("child_profile_id", child.getBe_followed_user());
            }
        };
        getChildFoodRequestHelper.sendGETRequest(URLs.GET_CHILD_RECOMMEND_FOOD_LIST,
                params);

    }

    /**
     * Returns a new ARGB_8888 bitmap the same size as the input and leaves the input unchanged.
     * The blur uses 25, the largest radius ScriptIntrinsicBlur accepts. Because the element is
     * U8_4, the input must use four bytes per pixel.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Bitmap blurBitmap(Bitmap bitmap) {

        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(getApplicationContext());

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the in/out Allocations with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        //Set the radius of the blur
        blurScript.setRadius(25.f);

        //Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);

        //After finishing everything, we destroy the Renderscript.
        rs.destroy();
        return outBitmap;


    }

    @Override
    public void moreClickListener() {
        // The header's extra button opens AttentionChildActivity.
        startActivity(new Intent(this, AttentionChildActivity.class));
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // The food tag is matched exactly, but the followed-users tag is matched ignoring case.
        if (thread_tag.equals("get_child_recommend_food_action")) {
            // The helper is expected to deliver a List of ChildFood for this tag; any other type
            // fails at this cast.
            list = (List<ChildFood>) data;
            adapter.notifyDataSetChanged();
        } else if (thread_tag.equalsIgnoreCase("get_attention_child_action")) {
            children = (ArrayList<ChildUser>) data;
            // Entries are matched by relation id. On a match the field child is replaced, so later
            // clicks pass the fresh object. The loop does not stop at the first match, so when
            // several entries share an id the last one wins. A headpic that is empty or the
            // literal text "null" leaves the current image in place.
            for (ChildUser child_user : children) {
                if (child.getRelation_id() == child_user.getRelation_id()) {
                    child = child_user;
                    child_name.setText(child.getNickname());
                    if (!TextUtils.isEmpty(child.getHeadpic()) && !"null".equals(child.getHeadpic())) {
                        imageLoader.displayImage(child.getHeadpic(), child_portrait);
                    }
                }
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Failures from either request are shown only as a toast.
        MyToast.showToast(errorMessage);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // The portrait and the complete-info button both open ChildInfoActivity with the current
        // child.
        switch (view.getId()) {
            case R.id.child_portrait:
            case R.id.complete_info:
                //完善资料
                intent = new Intent(this, ChildInfoActivity.class);
                intent.putExtra("child", child);
                break;
            case R.id.nutrition_food:
                //营养食谱
                intent = new Intent(this, ChildFoodH5Activity.class);
                intent.putExtra("url", URLs.H5_HOST + "children/foodIndex.html");
                break;
            case R.id.test_temperature:
                //测量体温
                new DeviceInfoUtil(this);
                // The SDK string is parsed as an int. For example, on API 17 the check 17 < 18
                // (JELLY_BEAN_MR2) is true, so the toast is shown and the method returns before
                // any activity starts.
                if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    MyToast.showToast("系统版本过低，无法使用该功能");
                    return;
                }
                intent = new Intent(this, ThermometerActivity.class);
                intent.putExtra("child", child);
                break;
        }
        // Starts whichever intent the matching case built.
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更新被关注人的信息
        if (app.isLogin()) {//已登录，发送请求
            getAttentionChildRequestHelper = new GetAttentionChildRequestHelper(ChildMainActivity.this,
                    "get_attention_child_action");
            getAttentionChildRequestHelper.setUiDataListener(ChildMainActivity.this);
            HashMap<String, Object> params2 = new HashMap<String, Object>() {
                {
                    put("token", user.getToken());
                    put("profile_id", user.getProfile_id());
                    put("relation_type", "2");
                }
            };
            getAttentionChildRequestHelper.sendGETRequest(URLs.ACTION_SELECT_ATTENTION_USER, params2);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, balancing the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 适配器
     */
    public class FoodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the outer list, so an empty answer gives an empty list view.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View view = inflater.inflate(R.layout.recommend_food_item, null);
            ImageView food_type = (ImageView) view.findViewById(R.id.food_type);
            ImageView food_img = (ImageView) view.findViewById(R.id.food_img);
            TextView food_name = (TextView) view.findViewById(R.id.food_name);
            // Rows 0, 1 and 2 get the breakfast, lunch and dinner badges; rows from position 3 on
            // keep whatever the layout sets.
            switch (position) {
                case 0:
                    //早餐
                    food_type.setBackgroundResource(R.drawable.breakfast_bg);
                    break;
                case 1:
                    //午餐
                    food_type.setBackgroundResource(R.drawable.lunch_bg);
                    break;
                case 2:
                    //晚餐
                    food_type.setBackgroundResource(R.drawable.dinner_bg);
                    break;
            }
            imageLoader.displayImage(list.get(position).getLogo(), food_img);
            food_name.setText(list.get(position).getTitle());
            food_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ChildMainActivity.this, MiaoServiceDetailActivity.class);
                    // Reads the list at click time with the captured position and passes the
                    // item's content id as the idFlag query value of the detail page.
                    intent.putExtra("url", URLs.H5_HOST + "children/foodDetail.html?idFlag=" + list.get(position).getContent_id());
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * 接收广播  更新用户信息
     */
    public class ChangeChildInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "headpic" and "child_name" extras from the broadcast. The child field is
            // not changed, so clicks keep passing the old object until onResume's request replaces
            // it.
            imageLoader.displayImage(intent.getStringExtra("headpic"), child_portrait);
            child_name.setText(intent.getStringExtra("child_name"));
        }
    }

}
