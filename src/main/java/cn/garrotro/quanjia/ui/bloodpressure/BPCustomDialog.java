package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.Dialog;
import android.content.Context;

import cn.garrotro.quanjia.R;

/**
 * 自定义Dialog：以传入的布局为内容、无标题透明背景的对话框。
 * The content is set in the constructor, so findViewById works right after construction.
 */
public class BPCustomDialog extends Dialog {

    public BPCustomDialog(Context context, int layoutId) {
        // The CustomDialog style supplies the untitled, transparent look.
        super(context, R.style.CustomDialog);
        // Set once per instance, so every dialog owns its own inflated view tree.
        setContentView(layoutId);
    }
}
