/*
 * Drives a header bar of left icon, middle title, right icon and right text inside whatever root
 * view its owner passes to setRootView, so a screen can reuse its own layout's header. Owners call
 * setRootView, then initWidget, then show parts and set text by the position codes.
 */
package cn.garrotro.quanjia.widget.sports;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

public class HeadView extends AppView {
    public ImageView iv_left,iv_right;
    public TextView tv_mid,tv_right;
    /**
     * Position codes for showHeaderView and setText, not view ids.
     */
    public static final int IV_LEFT=1,TV_MID=2, TV_RIGHT=3,IV_RIGHT=4;
    @Override
    public int getRootLayoutId() {
        return R.layout.sports_header_view;
    }
    @Override
    public void setRootView(View v) {
        // The shown screens pass their own root here before calling initWidget.
        rootView = v;
    }
    @Override
    public void initWidget() {
        iv_left=(ImageView) bindView(R.id.header_lift_btn);
        tv_mid=(TextView) bindView(R.id.header_mid_text);
        iv_right=(ImageView) bindView(R.id.header_right_btn);
        tv_right=(TextView) bindView(R.id.header_right_text);
    
    }
    
    public void showHeaderView(int...position){
        // Only makes parts visible and never hides them; unknown codes and a null array do
        // nothing.
        if(position!=null){
            for(int id:position){
                switch (id) {
                case IV_LEFT:
                   iv_left.setVisibility(View.VISIBLE);
                     break;
                case TV_MID:
                    tv_mid.setVisibility(View.VISIBLE);
                     break;
                case TV_RIGHT:
                    tv_right.setVisibility(View.VISIBLE);
                     break;
                case IV_RIGHT:
                    iv_right.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }
    
    public void setText(int position,String text){
        // Only TV_MID and TV_RIGHT hold text; other positions are ignored.
        switch (position) {
        case TV_MID:
            tv_mid.setText(text);
            break;
        case TV_RIGHT:
            tv_right.setText(text);
            break;
        }
    }
}
