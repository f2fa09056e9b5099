/*
 * A grid cell view with three states held in ItemState: empty (KONGBAI) at construction and after
 * clean, normal (ZHENGCHANG) after setItemText, and edit (CHAHAO) after disPlayChaHao. Taps on the
 * inner layout go to the listener for the current state, and long presses act only in normal
 * state. The delete button plays a 200 ms shrink, then calls OnClickAfterDelete with num. In the
 * empty state the item shows a more icon with the text 更多 instead of hiding its contents.
 */
package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

/**
 * MyGridView的子块
 */
public class MyGridView_Item extends LinearLayout {

	/**
	 * Slot index reported to the edit and delete callbacks; it is -1 until setNum is called.
	 */
	private  int num=-1;
	private RelativeLayout layout;
	private ImageView imageView;		
	private TextView tvBottom;
	
	private ImageButton deleteButton;
	private OnItemClickWhenBianJiListener editClickListener;
	private OnClickWhenStateIsKONGBAI emptyClickListener;
	private OnClickWhenStateIsZHENGCHANG normalClickListener;
	private OnItemLongClickListener longClickListener;
	private OnClickAfterDelete deleteListener;
	
	/**
	 * Key delivered to the normal-state listener; set by setItemText or setCode and cleared to
	 * null by clean.
	 */
	private String code;
	
	private int ItemState;//1：正常 2：编辑状态 3：空白
	public static final int ZHENGCHANG=1;
	public static final int CHAHAO=2;
	public static final int KONGBAI=3;
	
	public interface OnItemClickWhenBianJiListener {
		/**
		 * 在编辑状态点击时响应
		 * @param view Item的view对象
		 * @param num 此Item的编号
		 */
	       public void onClick(View view,int num); 
	}
	
	/**
	 * 添加item的时候需要触发的onClick事件
	 */
	public interface OnClickWhenStateIsKONGBAI {
		/**
		 * 当为空白块时进行点击响应
		 */
	       public void onClick();
	}
	
	 /**
		 * 正常item的时候触发的onClick事件
		 */
	public interface OnClickWhenStateIsZHENGCHANG {
		/**
		 * 正常状态下进行点击时
		 * @param code
		 */
	       public void onClick(String code);
	}
	
	public interface OnItemLongClickListener {
	      /**
	       * 当item为正常状态时长按触发
	       */
	      public void onClick(View view);
	}
	
	public interface OnClickAfterDelete {
		/**
		 * 点击删除按钮后触发的事件
		 */
	      public void onClick(int num);
	}
	
	/**
	 * Only the two-argument constructor inflates mygridview_item, looks up the child views and
	 * wires the click handlers.
	 */
	public MyGridView_Item(Context context) {
		super(context);
	}
	
	public MyGridView_Item(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mygridview_item, this);
		// Starts empty, so early taps reach the empty-slot listener.
		ItemState=KONGBAI;
		
		// No-op defaults are installed before the handlers below can fire, so listeners the owner
		// never set are silently skipped.
		initEmptyListener();
		
		layout=(RelativeLayout)findViewById(R.id.MyGridViewItemLayout);
		layout.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// Dispatches by state: normal passes code, edit passes this view and num, and
				// empty passes nothing.
				if(ItemState==ZHENGCHANG)
				{
					normalClickListener.onClick(code);
				}					
				if(ItemState==CHAHAO)
				{	
					editClickListener.onClick(MyGridView_Item.this,num);;
				}
				else if(ItemState==KONGBAI)
				{
					emptyClickListener.onClick();
				}
			}
		});
		
		layout.setOnLongClickListener(new android.view.View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(ItemState==ZHENGCHANG)
				{
					longClickListener.onClick(MyGridView_Item.this);
				}
				// Consumes every long press, so no ordinary click follows one, even outside normal
				// state.
				return true;
			}
		});
		
		imageView=(ImageView)findViewById(R.id.item_JH);
		tvBottom=(TextView)findViewById(R.id.item_B);
		
		deleteButton=(ImageButton)findViewById(R.id.item_CH);
		deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Gives shrink feedback from 105% to 100% about the centre. The delete callback
				// fires in onAnimationEnd, about 200 ms after the tap.
				ScaleAnimation animiantion = new ScaleAnimation(1.05f, 1f, 1.05f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    	animiantion.setDuration(200);
		    	animiantion.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						deleteListener.onClick(num);
						
					}
				});startAnimation(animiantion);
			}
		});
		
	}
	
	/*
	 * 显示叉号
	 */
	public void disPlayChaHao()
	{
		ItemState=CHAHAO;
		deleteButton.setVisibility(View.VISIBLE);
		// A light grey at alpha 0xCC (about 80% opaque) marks edit state; cancelChaHao and clean
		// restore the opaque 0xFFF9F9F9.
		layout.setBackgroundColor(0xCCEAEAEA);
		// Scales up to 105% and keeps that size through setFillAfter; cancelChaHao's 105%-to-100%
		// animation starts from the same scale.
		ScaleAnimation animiantion = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	animiantion.setDuration(200);
    	animiantion.setFillAfter(true);
		startAnimation(animiantion);
	}

	public void cancelChaHao()
	{
		// The state changes immediately, but the delete button is hidden only after the 200 ms
		// animation ends.
		ItemState=ZHENGCHANG;
		layout.setBackgroundColor(0xFFF9F9F9);
		ScaleAnimation animiantion = new ScaleAnimation(1.05f, 1f, 1.05f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	animiantion.setDuration(200);
    	animiantion.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				deleteButton.setVisibility(View.GONE);
			}
		});
		startAnimation(animiantion);
	}
	
	private void initEmptyListener()
	{
		//设置默认值
		normalClickListener=new OnClickWhenStateIsZHENGCHANG() {			
			@Override
			public void onClick(String code) {
			}
		};
		
		
		emptyClickListener=new OnClickWhenStateIsKONGBAI() {			
			@Override
			public void onClick() {
			}
		};
		
		
		deleteListener=new OnClickAfterDelete() {			
			@Override
			public void onClick(int num) {
			}
		};
		
		
		longClickListener= new OnItemLongClickListener() {
			@Override
			public void onClick(View view) {			
				
			}
		};
		
		
		editClickListener = new OnItemClickWhenBianJiListener() {
		        @Override
		        public void onClick(View view,int num) {			
			
		        }
	     };
	}
	  
	public void setOnItemClickWhenBianJiListener(OnItemClickWhenBianJiListener set) {
	      editClickListener = set;
	}
	
	public void setOnItemLongClickListener(OnItemLongClickListener set) {
	      longClickListener = set;
	}
	
	/**
	 * 正常item的时候触发的onClick事件
	 */
	public void setOnClickWhenStateIsZHENGCHANG(OnClickWhenStateIsZHENGCHANG set) {
	      normalClickListener = set;
	}
	
	/**
	 * 添加item的时候需要触发的onClick事件
	 */
	public void setOnClickWhenStateIsKONGBAI(OnClickWhenStateIsKONGBAI set) {
	      emptyClickListener = set;
	}
	    
	public void setOnClickAfterDelete(OnClickAfterDelete set) {
	      deleteListener = set;
	}
	    
	
	
	
	public int getItemWidth()
	{
		return layout.getWidth();
	}
	
	public int getItemHeight()
	{
		return layout.getHeight();
	}
	
	/**
	 * Moving to normal state here is what makes taps deliver code and long presses reach the
	 * long-click listener.
	 */
	public void setItemText(String strName,String code)
	{
		
		setTextBottom(strName);
		this.code=code;
		ItemState=ZHENGCHANG;
	}
	
	public void setImage(int resid)
	{
		// Leaves visibility alone, since clean keeps the image visible for the empty tile.
		imageView.setImageResource(resid);
	}
	
	/**
	 * Resets to the empty tile: the home_icon_more image with the text 更多, no delete button, the
	 * plain background and no code.
	 */
	public void clean()
	{
		layout.setBackgroundColor(0xFFF9F9F9);
		deleteButton.setVisibility(View.GONE);
		imageView.setImageResource(R.drawable.home_icon_more);
		tvBottom.setText("更多");
		tvBottom.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.VISIBLE);
		code=null;
		ItemState=KONGBAI;
	}

	
	/**
	 * Redirects to the inner layout rather than this LinearLayout's own background.
	 */
	public void setBackgroundDrawable(Drawable d)
	{
		layout.setBackgroundDrawable(d);
		
	}
	
	
	public void setTextBottom(String text)
	{
		tvBottom.setText(text);
	}
	
	
	
	
	
	
	public String getCode() {
		return code;
	}


	public void setCode(String code) {
		this.code = code;
	}


	public int getNum() {
		return num;
	}



	public void setNum(int num) {
		this.num = num;
	}



	public int getItemState() {
		return ItemState;
	}



	public void setItemState(int itemState) {
		ItemState = itemState;
	}



	public ImageButton getCH() {
		return deleteButton;
	}



	/**
	 * Replaces only the reference; the delete-click handler remains on the inflated button.
	 */
	public void setCH(ImageButton cH) {
		deleteButton = cH;
	}

	
	
	
	
	
	
}
