/*
 * A grid cell view that inflates its own layout and moves among three states held in ItemState:
 * empty (KONGBAI) at construction and after clean, normal (ZHENGCHANG) after setItemText, and edit
 * (CHAHAO) after disPlayChaHao. A tap on the inner layout goes to the listener for the current
 * state, and a long press reaches the long-click listener only in normal state. A tap on the
 * delete button plays a short shrink animation, then reports m_nType and num. Setters replace the
 * no-op listeners installed at construction.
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

public class MyGridViewCustom_Item extends LinearLayout {

	/**
	 * Slot index passed to the edit and delete callbacks; it stays -1 until setNum is called.
	 */
	private  int num=-1;
	private RelativeLayout layout;
	private ImageView imageView;		
	private TextView tvName;	
	
	private ImageButton deleteButton;
	private OnItemClickWhenBianJiListener editClickListener;
	private OnClickWhenStateIsKONGBAI emptyClickListener;
	private OnClickWhenStateIsZHENGCHANG normalClickListener;
	private OnItemLongClickListener longClickListener;
	private OnClickAfterDelete deleteListener;
	
	/**
	 * Key handed to the normal-state click listener; set by setItemText or setCode and cleared to
	 * null by clean.
	 */
	private String code;
	
    /**
     * Picks the delete-button drawable in disPlayChaHao: 1 gives the cross image and any other
     * value gives the add image. It is also passed back through OnClickAfterDelete.
     */
    private int m_nType = 0;
	
	private int ItemState;//1：正常 2：编辑状态 3：空白
	public static final int ZHENGCHANG=1;
	public static final int CHAHAO=2;
	public static final int KONGBAI=3;
	
	public interface OnItemClickWhenBianJiListener {
	       public void onClick(View view,int num);
	}
	
	/**
	 * 添加item的时候需要触发的onClick事件
	 */
	public interface OnClickWhenStateIsKONGBAI {
	       public void onClick();
	}
	
	 /**
		 * 正常item的时候触发的onClick事件
		 */
	public interface OnClickWhenStateIsZHENGCHANG {
	       public void onClick(String code);
	}
	
	public interface OnItemLongClickListener {
	      public void onClick(View view);
	}
	
	public interface OnClickAfterDelete {
	      public void onClick(int nType, int num);
	}
	
	/**
	 * Inflation, child lookups and listener wiring happen only in the two-argument constructor,
	 * not here.
	 */
	public MyGridViewCustom_Item(Context context) {
		super(context);
	}
	
	

	public MyGridViewCustom_Item(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mygridviewcustom_item, this);
		// Starts empty, so a tap before setItemText reaches the empty-slot listener.
		ItemState=KONGBAI;
		
		// Installs no-op listeners before any click handler is attached, so a tap routed to a
		// listener the owner never set does nothing instead of dereferencing null.
		initEmptyListener();
		
		layout=(RelativeLayout)findViewById(R.id.MyGridViewItemLayout);
		layout.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			
				// Routes by current state: normal passes code, edit passes this view and num, and
				// empty takes no arguments.
				if(ItemState==ZHENGCHANG)
				{
					normalClickListener.onClick(code);
				}
				if(ItemState==CHAHAO)
				{
					editClickListener.onClick(MyGridViewCustom_Item.this,num);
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
					longClickListener.onClick(MyGridViewCustom_Item.this);
				}
				// Returns true in every state, so the long press is consumed and no ordinary click
				// follows it.
				return true;
			}
		});
		
		imageView=(ImageView)findViewById(R.id.item_JH);
		tvName=(TextView)findViewById(R.id.tvName);
		
		deleteButton=(ImageButton)findViewById(R.id.item_CH);
		deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shrinks from 105% to 100% about the view centre over 200 ms. The delete callback
				// runs only when the animation ends, so the owner acts after the feedback has
				// played.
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
						deleteListener.onClick(m_nType, num);
						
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
		// Entering edit state first means the next tap on the layout goes to the edit listener
		// rather than the normal one.
		ItemState=CHAHAO;
		deleteButton.setVisibility(View.VISIBLE);

		if(m_nType == 1)
			deleteButton.setBackgroundResource(R.drawable.mygridviewitem_chahao);
		else
			deleteButton.setBackgroundResource(R.drawable.mygridviewitem_add);
		layout.setBackgroundColor(0xFFEAEAEA);
		
		// Grows the item to 108% about its centre; setFillAfter keeps it enlarged after the 200 ms
		// run until another animation replaces it.
		ScaleAnimation animiantion = new ScaleAnimation(1f, 1.08f, 1f, 1.08f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	animiantion.setDuration(200);
    	animiantion.setFillAfter(true);
		startAnimation(animiantion);
	}

	public void cancelChaHao()
	{
		// Switches back to normal state at once, while the delete button is hidden only when the
		// 200 ms scale-back animation ends.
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
				if(deleteButton!=null)
				{
					deleteButton.setVisibility(View.GONE);
				}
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
		    public void onClick(int nType,int num) {
			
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
	    
	
	
	
	/**
	 * Reads the inner layout's size, which is 0 until the view has been laid out.
	 */
	public int getItemWidth()
	{
		return layout.getWidth();
	}
	
	public int getItemHeight()
	{
		return layout.getHeight();
	}
	
	/**
	 * Shows the name, stores the code and moves the item to normal state, so taps deliver this
	 * code and long presses are reported.
	 */
	public void setItemText(String strName,String code)
	{		
		tvName.setVisibility(View.VISIBLE);
		tvName.setText(strName);
		this.code=code;
		ItemState=ZHENGCHANG;
	}
	
	public void setImage(int resid)
	{
		// Visibility is set here because clean hides the image.
		imageView.setImageResource(resid);
		imageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns the item to empty state: it hides the text, image and delete button, restores the
	 * plain background and drops the code.
	 */
	public void clean()
	{
		layout.setBackgroundColor(0xFFF9F9F9);
		tvName.setVisibility(View.GONE);
		tvName.setText("");
		deleteButton.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		code=null;
		ItemState=KONGBAI;
	}

	/**
	 * Overrides the View method so the drawable goes on the inner layout, not on this
	 * LinearLayout.
	 */
	public void setBackgroundDrawable(Drawable d)
	{
		layout.setBackgroundDrawable(d);
	}
	
	public void setColor01(int color)
	{
		tvName.setTextColor(color);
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
	 * Replaces only the field. Later visibility and background changes act on the given button,
	 * while the delete-click handler stays on the button found at construction.
	 */
	public void setCH(ImageButton cH) {
		deleteButton = cH;
	}

	public void setType(int nType)
	{
		m_nType= nType;
	}
	public int getType()
	{
		return  m_nType;
	}
}
