/*
 * Wraps a target view in a new FrameLayout placed where the target was in its parent, then adds
 * itself inside as an 8dp red dot at the top right. The constructor does this re-parenting at
 * once, so the target must already have a parent ViewGroup. isShown reports the shown flag rather
 * than the real visibility, and hide clears it; nothing here shows the dot again.
 */
package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：在目标控件右上角显示一个红色小圆点。构造时把目标控件包进一个 FrameLayout 并显示角标，
 * hide() 隐藏它。
 */
public class BadgeView extends TextView {

	private boolean shown;

	public BadgeView(Context context, View target) {
		super(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(0xFFFF3B30);
		setBackgroundDrawable(dot);
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		// 用 FrameLayout 代替目标控件的位置，目标控件和角标都放在里面
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// The container takes the target's old index and layout params, so siblings keep their
		// order and the parent lays it out as before.
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
		// The dot is inset by half its size from the top and right, e.g. 4dp for an 8dp dot.
		blp.setMargins(0, size / 2, size / 2, 0);
		container.addView(this, blp);
		shown = true;
	}

	@Override
	public boolean isShown() {
		return shown;
	}

	public void hide() {
		setVisibility(View.GONE);
		shown = false;
	}
}
