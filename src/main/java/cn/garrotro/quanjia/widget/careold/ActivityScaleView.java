/*
 * Shows one daily activity category as a picture, an ArcView position and a text line. The
 * constructor inflates activity_scale_view into this LinearLayout and caches its three children.
 * setFlagImage then picks the category by index, converts that category's seconds-per-day string
 * from timeList into degrees of a full circle, moves the arc there and writes the label with the
 * time formatted by TimeUtil.secToTime.
 */
package cn.garrotro.quanjia.widget.careold;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.TimeUtil;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ActivityScaleView extends  LinearLayout {
    public static final String TAG="HeaderView";
    private Context mContext;

    private TextView behaviour_describle;
    private ImageView pic_flag;
    private ArcView arcView;
    public ActivityScaleView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Inflation must finish here, before any setter runs, because setFlagImage and
        // setBehaviorText use the child views that initView caches.
        initView(context,attrs);
    }

    private void initView( final Context context,  AttributeSet attrs){
        //在构造函数中，将XML中的布局文件加载进来
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout directly under this view, so the
        // findViewById calls below search it.
        inflater.inflate(R.layout.activity_scale_view, this);
        // 获得状态字符串布局文件
        behaviour_describle= (TextView) findViewById(R.id.behaviour_describle);
        pic_flag=(ImageView)findViewById(R.id.pic_flag);
        arcView=(ArcView)findViewById(R.id.arc_view);
        arcView.setRange(10,300);
    }

    /**
     * flag selects both the picture and which timeList entry is read. An empty timeList leaves
     * every view unchanged, because the switch sits inside the size check. A flag outside 0 to 4
     * only computes scope and sets nothing.
     */
    public void setFlagImage(int flag,ArrayList<String> timeList){
        int scope=0;
        // 将一天内的秒数换算为角度
        if(timeList.size()!=0) {

            // A flag past the end of timeList gives 0 here, and each entry must parse as an int.
            int val = timeList.size() > flag ? Integer.parseInt(timeList.get(flag)) : 0;

            // Integer arithmetic truncates: 43200 s gives 43200*360/86400 = 180 degrees, and 100 s
            // gives 0.
            scope=val*360/86400;

        switch (flag){
            case 0:
                pic_flag.setBackground(mContext.getResources().getDrawable(R.drawable.pic_lightweight));
                arcView.setPos(scope);
                // The label is rewritten only when timeList has an entry for flag; otherwise the
                // previous text stays on screen.
                if(timeList.size()>flag){
                    setBehaviorText("轻量活动" + TimeUtil.secToTime(timeList.get(flag))+"/天");
                }
                break;
            case 1:
                pic_flag.setBackground(mContext.getResources().getDrawable(R.drawable.pic_fitting_exercise));
                arcView.setPos(scope);
                if(timeList.size()>flag){
                setBehaviorText("适量运动"+ TimeUtil.secToTime(timeList.get(flag))+"/天");
                }
                break;
            case 2:
                pic_flag.setBackground(mContext.getResources().getDrawable(R.drawable.pic_night));
                arcView.setPos(scope);
                if(timeList.size()>flag){
                setBehaviorText("睡眠"+ TimeUtil.secToTime(timeList.get(flag))+"/天");
                }
                break;
            case 3:
                pic_flag.setBackground(mContext.getResources().getDrawable(R.drawable.pic_sitting));
                arcView.setPos(scope);
                if(timeList.size()>flag){
                setBehaviorText("静坐&站立不动"+ TimeUtil.secToTime(timeList.get(flag))+"/天");
                }
                break;
            case 4:
                pic_flag.setBackground(mContext.getResources().getDrawable(R.drawable.pic_charge));
                arcView.setPos(scope);
                Log.i("test","timeList.size()==="+timeList.size());
                Log.i("index","timeList.size()==="+flag);
                if(timeList.size()>flag){
                setBehaviorText("闲置&充电"+ TimeUtil.secToTime(timeList.get(flag))+"/天");
                }
                break;
        }
        }

    }

    public  void setBehaviorText(String behaviorText) {
        behaviour_describle.setText(behaviorText);

    }
}
