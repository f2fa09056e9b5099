/*
 * Inflates a title bar into this LinearLayout and routes taps on its back image, more image,
 * title, right text and back-to-today text to callbacks set by the caller. All five views use this
 * class as click listener, and onClick picks the callback by view id, skipping it when unset. Back
 * and more taps share one HeaderViewListener, while the other three taps each have their own
 * interface. The remaining methods set text, color, drawables and visibility on views found once
 * in initView.
 */
package cn.garrotro.quanjia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.Util;

/**
 * 头部公共类
 */
public class HeaderView extends LinearLayout implements OnClickListener {

	public Context mContext;
	public HeaderViewListener mHeaderListener;
	public  HeaderRightTextListener mHeaderTextListener;
	public HeaderMiddleTextListener mHeaderMiddleTextListener;
	public HeaderBackListenerListener mHeaderBackListenerListener;
	public TextView headerTextView;
	public ImageView mImage;
	public ImageView mImageMore;
	public TextView header_right_text;
	public TextView tv_backtoday_headview;
	RelativeLayout layout;
	public static final String TAG = "HeaderView"; 
	String titleText;
	Activity activity = null;
	
	
	/**
	 * This is the only constructor; the attributes are passed on to the superclass and to
	 * initView, which does not read them.
	 */
	public HeaderView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) 
	{
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout to this view, so the findViewById calls
		// below find its children.
		layoutInflater.inflate(R.layout.wf_header_view, this);
		layout = (RelativeLayout)findViewById(R.id.wf_header_view_layout);
		headerTextView = (TextView)findViewById(R.id.header_text);
		header_right_text = (TextView)findViewById(R.id.header_right_text);
		tv_backtoday_headview= (TextView)findViewById(R.id.tv_backtoday_headview);

		// titleText is still null here, so the title stays empty until setTitleText is called.
		headerTextView.setText(titleText);
		
		mImage = (ImageView)findViewById(R.id.header_return_btn_img);
		mImage.setOnClickListener(this);

		mImageMore = (ImageView)findViewById(R.id.header_more);
		mImageMore.setOnClickListener(this);
		headerTextView.setOnClickListener(this);
		header_right_text.setOnClickListener(this);
		tv_backtoday_headview.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Each case calls its callback only when one is set; any other id does nothing.
		int id = v.getId();
		
		switch (id) 
		{
		
		case R.id.header_more:
			if(mHeaderListener != null){
				mHeaderListener.moreClickListener();
			}
			break;

		case R.id.header_return_btn_img:
			if(mHeaderListener != null){
				mHeaderListener.pressBackListener();
			}
			break;
		case R.id.header_text:
			if(mHeaderMiddleTextListener!=null){
				mHeaderMiddleTextListener.middleTextClickListener();
			}
			break;
		case R.id.header_right_text:
			if(mHeaderTextListener!=null){
				mHeaderTextListener.rightTextClickListener();
			}
			break;
		case R.id.tv_backtoday_headview:
			if(mHeaderBackListenerListener!=null){
				mHeaderBackListenerListener.backToday();
			}
			break;
		default:
			break;

		}

	}

	public void setDrawableRight(Context context,int id)
	{
		Resources resources = context.getResources();
		Drawable btnDrawable = resources.getDrawable(id);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to a 15 dp square
		// first; the icon goes to the right of the title.
		btnDrawable.setBounds(0, 0, Util.dip2px(context, 15), Util.dip2px(context, 15));
		headerTextView.setCompoundDrawables(null, null, btnDrawable, null);
	}

	public void setTitleText(String title) {
		titleText = title;
		headerTextView.setText(titleText);
	}
	/**
	 * Takes a string resource id; unlike the String version, it leaves titleText unchanged.
	 */
	public void setTitleText(int title) {
		headerTextView.setText(title);
	}

	public void setHeaderViewListener(HeaderViewListener h){
		this.mHeaderListener = h;
	}
	public void setHeaderRightTextListener(HeaderRightTextListener listener){
		this.mHeaderTextListener=listener;
	}
	public void setHeaderMiddleTextListener(HeaderMiddleTextListener listener){
		this.mHeaderMiddleTextListener=listener;
	}
	public void setBackTodayListener(HeaderBackListenerListener h){
		this.mHeaderBackListenerListener=h;
	}
	public void setRightText(String text){
		this.header_right_text.setText(text);
	}
    public void setRightTextColor(int i){
	  header_right_text.setTextColor(i);
    }
    /**
     * Sets the back-to-today text, not the title; the middle-text callback is fired by taps on the
     * title.
     */
    public void setMiddleText(String str){
    	this.tv_backtoday_headview.setText(str);
    }
  public void setMoreButtonVisible(){
	this.mImageMore.setVisibility(View.VISIBLE);
  }
	public void setRightTextVisible(){
		this.header_right_text.setVisibility(View.VISIBLE);
	}
	public void setRightTextGone(){
		this.header_right_text.setVisibility(View.GONE);
	}
	public void setBackTodayTextVisiable(){
		this.tv_backtoday_headview.setVisibility(View.VISIBLE);
	}
	public void setBackTodayTextGone(){
		this.tv_backtoday_headview.setVisibility(View.GONE);
	}
  /**
   * Only replaces the image; its visibility is set by the separate visible and gone methods.
   */
  public void setMoreButtonBackground(Context context,int id){
	  Resources resources = context.getResources();
	  Drawable btnDrawable = resources.getDrawable(id);
	  this.mImageMore.setImageDrawable(btnDrawable);
  }
  public void setMoreButtonGone(){
	  this.mImageMore.setVisibility(View.GONE);
  }
  public void setBackButtonGone(){
	  mImage.setVisibility(View.GONE);
  }
  
	public void setBackFinish(Activity activity)
	{
		this.activity=activity;
	}
	
	/**
	 * A single callback interface for both the back image and the more image.
	 */
	public interface HeaderViewListener{
		public void pressBackListener();
		public void moreClickListener();
	}
	public interface HeaderRightTextListener{
		public void rightTextClickListener();
	}
	public interface HeaderMiddleTextListener{
		public void middleTextClickListener();
	}

	public interface HeaderBackListenerListener{
		public void backToday();
	}

	/**
	 * Returns the more image view itself.
	 */
	public View getMenuView(){
		return mImageMore;
	}	
	
}
