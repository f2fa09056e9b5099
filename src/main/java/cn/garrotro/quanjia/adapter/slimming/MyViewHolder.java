package cn.garrotro.quanjia.adapter.slimming;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * ListView、GridView、RecyclerView的适配器通用的ViewHolder
 */
public class MyViewHolder {
    private  View myView;
    /**
     * 通用的构造方法，传入布局资源id，初始化View和Tag
     * @param context
     * @param resId  布局文件的资源Id
     */
    public MyViewHolder(Context context,int resId){
        // Inflated without a parent, so the root layout params in the XML are not applied.
        myView= LayoutInflater.from(context).inflate(resId,null);
        // The holder is stored as the view's tag so getViewHolder can recover it from a recycled
        // convertView.
        myView.setTag(this);
    }

    /**
     * 通用的获得ViewHolder的方法，
     * @param context
     * @param resId    布局文件的资源Id
     * @param convertView
     * @return
     */
    public static MyViewHolder getViewHolder(Context context,int resId,View convertView){
        MyViewHolder myViewHolder=null;
        if (null==convertView){
            myViewHolder=new MyViewHolder(context,resId);
        }else {
            // This assumes convertView was created through this class; a view with any other tag
            // throws ClassCastException.
            myViewHolder=(MyViewHolder) convertView.getTag();
        }
        return myViewHolder;
    }
    /**
     * 返回初始化后的整个布局文件，
     * eg:ListView.getView中的convertView
     * @return
     */
    public View getmView() {
        return myView;
    }
    /**
     * 根据id查找布局中的控件
     * @param id  控件Id
     * @return
     */
    public View getViewById(int id){
        return myView.findViewById(id);
    }

}
