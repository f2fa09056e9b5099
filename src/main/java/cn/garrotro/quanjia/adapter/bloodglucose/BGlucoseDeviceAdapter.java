/*
 * Binds a list of blood-glucose devices to rows and turns taps in those rows into actions. getView
 * picks the row's look from each device's bind flag. It stores the row position as the tag of the
 * three clickable views and marks the image selected when the device status is "1". The adapter
 * itself is the click listener: onClick saves the tapped position, then starts the scan screen,
 * asks the DialogListener for a dialog, or opens the goods page for the device's commodity.
 * prePosition and haveBind change as a side effect of rendering.
 */
package cn.garrotro.quanjia.adapter.bloodglucose;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.bloodglucose.BGlucoseDeviceInfo;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.bloodglucose.BloodGlucoseScanCodeActivity;
import cn.garrotro.quanjia.ui.miaomoment.MiaoServiceDetailActivity;

import java.util.List;

public class BGlucoseDeviceAdapter extends BaseAdapter implements View.OnClickListener{
    private Context ctx;
    private List<BGlucoseDeviceInfo> list;
    /**
     * Position of the last tapped row, set in onClick before dispatch; it stays 0 until the first
     * tap.
     */
    private int currentPosition;
    /**
     * Becomes true when any row with status "1" is rendered; only setHaveBind clears it.
     */
    private boolean haveBind;
    /**
     * Position of the most recently rendered row whose bind flag is "1", or -1 if none since
     * construction or the last reset; it follows rendering order, not a scan of the whole list.
     */
    private int prePosition=-1;
    private DialogListener dialogClickListener;
    private SendListener sendListener;
    public interface SendListener{
        void send();
    }
    public interface DialogListener{
        void showDialog(int flag,String mBind_flag,String deviceNo,String deviceSn);
        void showUnbindDialog(String deviceNo);
    }
    public BGlucoseDeviceAdapter(Context ctx, List<BGlucoseDeviceInfo> list,DialogListener dialogClickListener,SendListener sendListener) {
        this.ctx = ctx;
        this.list = list;
        this.dialogClickListener=dialogClickListener;
        this.sendListener=sendListener;
    }

    /**
     * Clears haveBind; getView sets it again the next time it renders a row with status "1".
     */
    public void setHaveBind(){
        this.haveBind=false;
    }

    public void resetPrePosition(int prePosition){
        this.prePosition=prePosition;
    }

    public int getPrePosition(){
        return this.prePosition;
    }

    public int getCurrentPosition(){
        return currentPosition;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder  viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.lv_item_bglucose_device,null);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }

        //设置数据
        BGlucoseDeviceInfo deviceInfo=list.get(position);
        viewHolder.device_name.setText(deviceInfo.getDevice_name());
        // Bind flag "1" shows the unbind label, the image toggle and the device number; any other
        // value, null included, shows the bind label, the purchase layout and a fixed caption.
        if ("1".equals(deviceInfo.getBind_flag())) {
            prePosition=position;
            viewHolder.device_tv__bind.setText("解除绑定");
            viewHolder.need_device_layout.setVisibility(View.GONE);
            viewHolder.device_iv_bind.setVisibility(View.VISIBLE);
            viewHolder.device_number.setText("设备编码:"+deviceInfo.getDevice_no());
        } else {
            viewHolder.device_tv__bind.setText("点击绑定");
            viewHolder.need_device_layout.setVisibility(View.VISIBLE);
            viewHolder.device_iv_bind.setVisibility(View.GONE);
            viewHolder.device_number.setText("糖护士血糖仪");
        }

        // Each clickable view carries its row position as an Integer tag, which onClick and both
        // showDialog overloads cast back to int, so the tags are reset on every bind of a recycled
        // view.
        viewHolder.need_device_layout.setTag(position);
        viewHolder.need_device_layout.setOnClickListener(this);

        viewHolder.device_tv__bind.setTag(position);
        viewHolder.device_tv__bind.setOnClickListener(this);

        viewHolder.device_iv_bind.setTag(position);
        viewHolder.device_iv_bind.setOnClickListener(this);

        // The selected state mirrors status "1" and later decides which flags
        // showDialog(ImageView) sends.
        if ("1".equals(deviceInfo.getStatus())) {
            haveBind=true;
            viewHolder.device_iv_bind.setSelected(true);
        }else {
            viewHolder.device_iv_bind.setSelected(false);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Saved before dispatch so getCurrentPosition already returns the tapped row when a
        // listener callback runs.
        currentPosition=(int) v.getTag();
        switch (v.getId()) {
            case R.id.bGlucose_device_tv_bind:
                showDialog((TextView)v);
                break;
            case R.id.need_device_layout:
               buy(list.get(currentPosition).getCommodity_sn());
                break;
            case R.id.bGlucose_device_iv_bind:
                showDialog((ImageView)v);
                break;
            default:
                break;
        }
    }

    private void showDialog(TextView tv) {
        // The action follows the label getView wrote: "点击绑定" opens the scan screen with the device
        // serial, "解除绑定" asks for the unbind dialog, any other text does nothing.
        String str=tv.getText().toString();
        BGlucoseDeviceInfo deviceInfo=list.get((int)tv.getTag());
        if ("点击绑定".equals(str)) {
            Intent intent=new Intent(ctx, BloodGlucoseScanCodeActivity.class);
            intent.putExtra("device_sn",deviceInfo.getDevice_sn());
            ctx.startActivity(intent);
        }else if("解除绑定".equals(str)){
            dialogClickListener.showUnbindDialog(deviceInfo.getDevice_no());
        }
    }

    private void buy(String commodity_sn) {
        Intent intent=new Intent(ctx, MiaoServiceDetailActivity.class);
        intent.putExtra("url",URLs.ACTION_NEEDGOODS_URL+commodity_sn);
        Log.i("test", "url====" + URLs.ACTION_NEEDGOODS_URL + commodity_sn);
        ctx.startActivity(intent);
    }

    private void showDialog(ImageView iv){
        BGlucoseDeviceInfo deviceInfo=list.get((int)iv.getTag());
        // Selected (status "1") sends flag 3 with bind flag "0"; unselected sends flag 2 with bind
        // flag "1".
        if (iv.isSelected()) {
            dialogClickListener.showDialog(3,"0",deviceInfo.getDevice_no(),deviceInfo.getDevice_sn());
        }else {
            dialogClickListener.showDialog(2,"1",deviceInfo.getDevice_no(),deviceInfo.getDevice_sn());
        }
    }

    private class ViewHolder{
        private View view;
        TextView device_name;
        TextView device_number;
        TextView device_tv__bind;
        LinearLayout need_device_layout;
        ImageView device_iv_bind;

        public  ViewHolder(View itemView){
            view=itemView;
            initView();
        }
        public void initView(){
            device_name=(TextView)view.findViewById(R.id.bGlucose_device_name);
            device_number=(TextView)view.findViewById(R.id.bGlucose_device_sn);

            device_tv__bind=(TextView)view.findViewById(R.id.bGlucose_device_tv_bind);
            device_tv__bind.setOnClickListener(BGlucoseDeviceAdapter.this);

            need_device_layout=(LinearLayout)view.findViewById(R.id.need_device_layout);
            need_device_layout.setOnClickListener(BGlucoseDeviceAdapter.this);

            device_iv_bind=(ImageView)view.findViewById(R.id.bGlucose_device_iv_bind);
            device_iv_bind.setOnClickListener(BGlucoseDeviceAdapter.this);
        }
    }
}
