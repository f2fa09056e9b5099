/*
 * Shows blood-pressure devices as rows whose controls depend on whether each device is bound and
 * whether it is switched on. Tapping the binding text opens the unbinding screen, or a Bluetooth
 * or SIM binding screen chosen by connection type; the buy control opens a web page for the
 * device's commodity. Tapping the switch flips its image at once and posts the new status through
 * changeStatus, and the adapter itself receives the reply as the DomCallbackListener. A successful
 * reply goes to the RefreshCallBack, while a failure or a lack of network redraws the rows from
 * the devices' unchanged status.
 */
package cn.garrotro.quanjia.adapter.bloodpressure;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import cn.garrotro.quanjia.bean.bloodpress.BPDevice;
import cn.garrotro.quanjia.common.BitmapManager;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.bloodpress.BPRequestHelper;
import cn.garrotro.quanjia.ui.bloodpressure.ActBPUnBinding;
import cn.garrotro.quanjia.ui.bloodpressure.ActBluetoothBinding;
import cn.garrotro.quanjia.ui.bloodpressure.ActSimBinding;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DeviceListAdapter extends BaseAdapter implements DomCallbackListener {
    private List<BPDevice> listItems;
    private Context context;
    private int itemViewResource;
    private LayoutInflater listContainer;
    /**
     * Set from the status of whichever row was drawn last, so all rows share it; it is only
     * logged.
     */
    private boolean isOpen;//是否开着开关
    private AppContext app;
    /**
     * Login info read once at construction; its profile id and token are sent with every status
     * change.
     */
    private final User user;
    private BitmapManager bmpManager;

    /**
     * Optional; when it is null, a successful switch change triggers no refresh.
     */
    private RefreshCallBack refreshCallBack;

    /**
     * The full buy link is this prefix followed by the device's commodity_sn.
     */
    private static String BUY_URL_PREFIX = URLs.H5_HOST + "miaofuwu/buy.html?commodity_sn=";//购买链接的前缀

    public void setOnRefreshCallBackClick(RefreshCallBack mRefreshCallBack) {
        this.refreshCallBack = mRefreshCallBack;
    }

    public DeviceListAdapter(Context context, List<BPDevice> lvData, int resource) {
        this.context = context;
        app = (AppContext) context.getApplicationContext();
        user = app.getLoginInfo();
        this.listItems = lvData;
        listContainer = LayoutInflater.from(context);
        itemViewResource = resource;
    }


    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(itemViewResource,null);
            holder.name = (TextView) convertView.findViewById(R.id.device_name);
            holder.banding = (TextView) convertView.findViewById(R.id.banding);
            holder.need = (TextView) convertView.findViewById(R.id.xuyao);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.kaiguan = (ImageView) convertView.findViewById(R.id.guan);
            holder.gouwu = (ImageView) convertView.findViewById(R.id.gouwu);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BPDevice device = listItems.get(position);
        holder.name.setText(device.getDevice_name());
        // A bind flag of "1" shows the unbind text, the switch and the device number; any other
        // value hides the switch and shows the buy controls and the device description.
        if (device.getBind_flag().equals("1")){//已经绑定
            holder.banding.setText("解除绑定");
            holder.gouwu.setVisibility(View.INVISIBLE);
            holder.need.setVisibility(View.INVISIBLE);
            holder.kaiguan.setVisibility(View.VISIBLE);
            holder.info.setText("设备编号："+device.getDevice_no());
        }else {//没有绑定
            holder.banding.setText("点击绑定");
            holder.gouwu.setVisibility(View.VISIBLE);
            holder.need.setVisibility(View.VISIBLE);
            holder.kaiguan.setVisibility(View.INVISIBLE);
            holder.info.setText(device.getDevice_des());
        }
        // Listeners are set again on every bind because the holder's views may be recycled from
        // another device's row.
        holder.banding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device.getBind_flag().equals("1")) {//已经绑定，解绑页面
                    Intent intent = new Intent(context, ActBPUnBinding.class);
                    intent.putExtra("deviceId", device.getDevice_no());
                    context.startActivity(intent);
                } else { //没有绑定
                    String connect_type = device.getConnect_type();
                    // connect_type must be numeric text or parseInt throws. A value of 1 opens
                    // Bluetooth binding with the serial under key "37sn", 2 opens SIM binding with
                    // it under "kangSn", and any other number does nothing.
                    int type = Integer.parseInt(connect_type);
                    switch (type) {
                        case 1://蓝牙
                            Intent intent1 = new Intent(context, ActBluetoothBinding.class);
                            intent1.putExtra("37sn", device.getDevice_sn());
                            context.startActivity(intent1);
                            break;
                        case 2://数据线 和SIM卡的
                            Intent intent2 = new Intent(context, ActSimBinding.class);
                            intent2.putExtra("kangSn", device.getDevice_sn());
                            context.startActivity(intent2);
                            break;
                        default:
                            break;
                    }

                }
            }
        });
        holder.need.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,WebviewActivity.class);
                intent.putExtra("buy_url",BUY_URL_PREFIX+device.getCommodity_sn());
                // page_type 8 is passed to WebviewActivity together with the buy link.
                intent.putExtra("page_type",8);
                context.startActivity(intent);
            }
        });
        // Only status "1" and "0" set the switch image; isOpen follows the same value.
        if (device.getStatus().equals("1")){
            holder.kaiguan.setImageResource(R.drawable.bp_open_banding);
            isOpen = true;
        }
        else if (device.getStatus().equals("0")) {
            holder.kaiguan.setImageResource(R.drawable.bp_close_banding);
            isOpen = false;
        }
        Log.i("mmm", "isOpen0----" + isOpen);
        holder.kaiguan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("mmm", "device.getStatus()----" + device.getStatus());
                // The image flips before the server answers, and the device's status field is not
                // changed here. A later notifyDataSetChanged therefore redraws the image from the
                // old status.
                if (device.getStatus().equals("1")) {
                    ((ImageView)v).setImageResource(R.drawable.bp_close_banding);
                    changeStatus(device.getDevice_sn(), false);//关闭
                } else if (device.getStatus().equals("0")) {
                    ((ImageView)v).setImageResource(R.drawable.bp_open_banding);
                    changeStatus(device.getDevice_sn(), true);//打开
                }
            }
        });

        return convertView;
    }


    /**
     * Sends the new switch state for one device; the reply arrives in onDataChanged. With no
     * network, or when the change fails, a toast appears and the rows are redrawn from the
     * devices' unchanged status.
     */
    private void changeStatus(String device_sn, boolean isOpen) {

        if (app.isNetworkConnected()) {
            BPRequestHelper requestHelper = new BPRequestHelper(context, Action.BP_CHANGE_STATUS);
            requestHelper.setUiDataListener(this);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("profile_id", user.getProfile_id() + "");
            params.put("device_sn", device_sn);
            params.put("token", user.getToken());
            // type is fixed at "1", and status is sent as "1" for on and "0" for off, the same
            // values that BPDevice.getStatus is compared against.
            params.put("type", "1");
            params.put("status", isOpen ? "1" : "0");
            requestHelper.sendPOSTRequest(URLs.CHANGE_STATUS, params);
        } else {
            Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    }

    // 开关状态修改的回调方法
    @Override
    public void onDataChanged(String thread_tag, Object object) {
        // The reply is read as a JSON object whose data object carries an integer status; optInt
        // gives 0 when the key is missing, so only an explicit 1 counts as success.
        JSONObject jsonObject = (JSONObject) object;
        JSONObject data = jsonObject.optJSONObject("data");
        int status = data.optInt("status");
        if (1 == status) {
            if (refreshCallBack != null) {
                // The adapter does not update its device list itself; this callback is how the
                // owner learns to reload it.
                refreshCallBack.isOpenClick();
            }
        } else {
            Toast.makeText(context, "操作失败！请重试！", Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    }
    @Override
    public void onError(String errorCode, String errorMessage) {
        Toast.makeText(context, "操作失败！请重试！", Toast.LENGTH_SHORT).show();
        // Redrawing restores every switch image from the unchanged device status, undoing the flip
        // made on tap.
        notifyDataSetChanged();

    }

    /**
     * Implemented by the adapter's owner to react to a successful switch change.
     */
    public interface RefreshCallBack {
        void isOpenClick();
    }
    /**
     * Holds the six views of one row and is stored as the row view's tag.
     */
    public static class ViewHolder{
        TextView name; //设备名称
        TextView banding; //绑定
        TextView need;
        TextView info;
        ImageView kaiguan;
        ImageView gouwu;
    }
}
