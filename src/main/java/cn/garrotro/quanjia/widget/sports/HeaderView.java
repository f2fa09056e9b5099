/*
 * Builds a title bar by inflating a header layout into this LinearLayout and caching its back
 * button, more button, title, right text and back-to-today text as fields. All five children are
 * wired to this view's own onClick, which picks a callback by view id from one of four optional
 * listener interfaces; a listener left null makes that click do nothing. The remaining methods set
 * text, icons, color and visibility on those cached children, so they depend on initView having
 * run in the constructor.
 */
package cn.garrotro.quanjia.widget.sports;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.Util;

/**
 * 自定义header
 * 
 */
public class HeaderView extends LinearLayout implements View.OnClickListener {
	public final static String TAG = "HeaderView";
	String titleText;
	public TextView headerTextView;
	public HeaderViewListener mHeaderListener;
	public HeaderRightTextListener mHeaderTextListener;
	public HeaderMiddleTextListener mHeaderMiddleTextListener;
	public HeaderBackListenerListener mHeaderBackListenerListener;
	public TextView header_right_text,tv_backtoday_headview;
	public ImageView mImage;
    public ImageView mImageMore;
	Activity activity = null;
	public Context mContext;
	RelativeLayout layout;

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context, attrs);
	}

	/**
	 * Every setter below dereferences the fields filled here, and the only constructor calls this
	 * method, so they are non-null once construction ends.
	 */
	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children directly to this view,
		// which is why the findViewById calls below can find them.
		mInflater.inflate(R.layout.wf_header_view, this);
		layout = (RelativeLayout) findViewById(R.id.wf_header_view_layout);
		headerTextView = (TextView) findViewById(R.id.header_text);
        header_right_text = (TextView) findViewById(R.id.header_right_text);
		tv_backtoday_headview = (TextView) findViewById(R.id.tv_backtoday_headview);
		// Nothing has assigned titleText yet, so the title starts empty until setTitleText is
		// called.
		headerTextView.setText(titleText);
		mImage = (ImageView) findViewById(R.id.header_return_btn_img);
		mImage.setOnClickListener(this);
        mImageMore = (ImageView) findViewById(R.id.header_more);
        mImageMore.setOnClickListener(this);
		headerTextView.setOnClickListener(this);
		header_right_text.setOnClickListener(this);
		tv_backtoday_headview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back and more both report to the same HeaderViewListener, through pressBackListener and
		// moreClickListener respectively, while each other tappable child has its own
		// single-method listener.
		int id = v.getId();
		switch (id) {
		case R.id.header_more: //更多
			if (mHeaderListener != null) {
				mHeaderListener.moreClickListener();
			}
			break;
		case R.id.header_return_btn_img://返回
			if (mHeaderListener != null) {
				mHeaderListener.pressBackListener();
			}
			break;
		case R.id.header_right_text://右边按钮
			if (mHeaderTextListener != null) {
				mHeaderTextListener.rightTextClickListener();
			}
			break;
		case R.id.header_text://中间文字
			if (mHeaderMiddleTextListener != null) {
				mHeaderMiddleTextListener.middleTextClickListener();
			}
			break;
			case R.id.tv_backtoday_headview:
				if (mHeaderBackListenerListener!=null){
					mHeaderBackListenerListener.backToday();
				}
				break;
		default:
			break;
		}
	}

	// 设置标题文字右侧的小图标
	public void setDrawableRight(Context context, int id) {
		// setCompoundDrawables draws nothing without bounds, so they are set explicitly to a
		// square of Util.dip2px(context, 15) on each side; passing null for the other three slots
		// clears any left, top or bottom drawables.
		Resources res = context.getResources();
		Drawable btnDrawable = res.getDrawable(id);
		btnDrawable.setBounds(0, 0, Util.dip2px(context, 15),
				Util.dip2px(context, 15));
		headerTextView.setCompoundDrawables(null, null, btnDrawable, null);
	}

	/**
	 * Keeps titleText in step with the shown text; the int overload below only sets the resource
	 * string and leaves titleText unchanged.
	 */
	public void setTitleText(String text) {
		titleText = text;
		headerTextView.setText(titleText);
	}

	public void setTitleText(int id) {
		headerTextView.setText(id);
	}

	public void setHeaderViewListener(HeaderViewListener listener) {
		mHeaderListener = listener;
	}

	public void setHeaderRightTextListener(HeaderRightTextListener listener) {
		mHeaderTextListener = listener;
	}
	/*
	 * 中间文字点击事件
	 * */
	public void setHeaderMiddleTextListener(HeaderMiddleTextListener listener){
		mHeaderMiddleTextListener = listener;
	}
	/*
	 * 返回今天点击事件
	 * */
	public void setBackTodayListener(HeaderBackListenerListener listener){
		mHeaderBackListenerListener = listener;
	}

	public interface HeaderViewListener {
		public void pressBackListener();
		public void moreClickListener();
	}

	public interface HeaderRightTextListener {
		public void rightTextClickListener();
	}
	public interface HeaderMiddleTextListener {
		public void middleTextClickListener();
	}
	public interface HeaderBackListenerListener{
		public void backToday();
	}

	public void setRightText(String text){
		header_right_text.setText(text);
	}
	public void setRightTextColor(int color){
		header_right_text.setTextColor(color);
	}
	/**
	 * Despite its name this writes to the back-to-today text, not to the centered title.
	 */
	public void setMiddleText(String text){
		tv_backtoday_headview.setText(text);
	}

    public void setMoreButtonVisible() {
        mImageMore.setVisibility(View.VISIBLE);
    }
	public void setRightTextVisible() {
		header_right_text.setVisibility(View.VISIBLE);
	}
	public void setRightTextGone() {
		header_right_text.setVisibility(View.GONE);
	}
	public void setBackTodayTextVisiable() {
		tv_backtoday_headview.setVisibility(View.VISIBLE);
	}
	public void setBackTodayTextGone() {
		tv_backtoday_headview.setVisibility(View.GONE);
	}

    /**
     * 设置更多按钮图标
     * @param context
     * @param id
     */
    public void setMoreButtonBackground(Context context, int id){
        Resources resources = context.getResources();
        Drawable btnDrawable = resources.getDrawable(id);
        mImageMore.setImageDrawable(btnDrawable);
    }

    /**
     * 隐藏更多按钮
     */
    public void setMoreButtonGone(){
        mImageMore.setVisibility(View.GONE);
    }
    /**
     * 返回键隐藏
     * */
    public void setBackButtonGone(){
		mImage.setVisibility(View.GONE);
	}

	public void setBackFinish(Activity act){
		activity = act;
	}
    /**
     * Returns the more-button ImageView itself, the same view setMoreButtonVisible and
     * setMoreButtonGone act on.
     */
    public View getMenuView(){return mImageMore;}
}
