/*
 * Builds a focusable popup from delete_window_layout whose delete and cancel labels both report to
 * the single click listener the caller passes in. Nothing here dismisses the window on either
 * click, so that is left to that listener, which tells the two apart by view. A touch released
 * above the pop_layout panel dismisses the popup.
 */
package cn.garrotro.quanjia.widget.careold;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

public class DeletePopupWindow extends PopupWindow {
	
	private TextView tv_del,tv_cancel;
	
	private View mMenuView;

	@SuppressWarnings("deprecation")
	public DeletePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		mMenuView = inflater.inflate(R.layout.delete_window_layout, null);  
		context.getWindowManager().getDefaultDisplay().getHeight();  
		context.getWindowManager().getDefaultDisplay().getWidth();  
		
		tv_del = (TextView) mMenuView.findViewById(R.id.tv_del);
		//设置点击监听事件
		tv_del.setOnClickListener(itemsOnClick);
		tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
		//设置点击监听事件
		tv_cancel.setOnClickListener(itemsOnClick);
		
		
		// 设置SelectPicPopupWindow的View  
        this.setContentView(mMenuView);  
        // 设置SelectPicPopupWindow弹出窗体可点击 
        this.setFocusable(true);  
      
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框  
        mMenuView.setOnTouchListener(new View.OnTouchListener() {  
      
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                  
                // pop_layout's top, measured within the content view, marks the panel's upper
                // edge; a release with y above it closes the popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();  
                  
                int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                        dismiss();  
                    }  
                }                 
                // Returning true consumes every touch that reaches the content view itself,
                // whether or not it dismissed the popup.
                return true;  
            }  
        });  
		
	}
}
