/*
 * Shows a fixed grid of eight item cells inflated from a layout, fills them from a list of string
 * maps, and lets a long-pressed cell be deleted or dragged onto another cell to reorder the list.
 * A long click selects one cell and shows its delete mark. onInterceptTouchEvent then moves that
 * cell with zero-length translate animations. On release it either shifts the cell into the slot
 * it was dropped on or animates it back. The list field is the model: changeMap and move edit it
 * in place, and animation end callbacks redraw every cell from it through setItemText.
 */
package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cn.garrotro.quanjia.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyGridView extends LinearLayout{
	public static final int SELECT = 0;
	public static final int MAIN = 1;
	public interface OnMyItemDeleteListener{
		/**
		 * Returning false keeps the entry: afterDeleteClickListener then only clears the selected
		 * cell's delete mark.
		 */
		boolean onDelete(int iseq);
	}
	public interface OnMyItemPosChangedListener{
		void onPosChanged();
	}
	public interface OnMyItemZHENGCHANGClickListener{
		void onClick(String code);
	}
	/**
	 * Starts as the no-op set in initZHENGCHANGListener. The per-cell click handler reads this
	 * field at click time, so a later setter call takes effect.
	 */
	private OnMyItemZHENGCHANGClickListener zhengChangClickListener;
	private MyGridView(Context context) {
		super(context);
	}
	public MyGridView(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * init reads drag_type only once, inside the constructor, so calling this afterwards does not
	 * add or remove the item listeners.
	 */
	public void setDragType(int type){
		drag_type = type;
	}
	/**
	 * Static, so every construction overwrites them with the newest grid's cells.
	 */
	public static  MyGridView_Item c11,c12,c13,c14,c21,c22,c23,c24;
	/**
	 * Set only by a long click, and cleared by cancelCahao, a successful drop, a delete or an
	 * edit-state click; touch handling is skipped while it is null.
	 */
	private MyGridView_Item selectedItem;
	private ScaleAnimation Adel;
	private TranslateAnimation Aup,Adn,Ale,Ari,Ar1u1,Ar2u1;
	/**
	 * Row-major order L11..L24, so cell index i shows list entry i and matches the num given in
	 * setItemClickListener.
	 */
	private ArrayList<MyGridView_Item> ItemList;
	private MyGridView_Item.OnClickWhenStateIsKONGBAI lkParent = null;
	private OnMyItemDeleteListener deleteListener = null;
	private OnMyItemPosChangedListener posChangedListener = null;
	private int column_number = 4;//列数
	private int row_number = 2;//行数
	private int drag_type = MAIN;
	/**
	 * Cells must be found and put in ItemList before any listener is attached, since both listener
	 * loops walk ItemList.
	 */
	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mygridview2, this);
		
		c11 = (cn.garrotro.quanjia.widget.MyGridView_Item)findViewById(R.id.L11);
		c12 = (cn.garrotro.quanjia.widget.MyGridView_Item)findViewById(R.id.L12);
		c13 = (cn.garrotro.quanjia.widget.MyGridView_Item)findViewById(R.id.L13);
		c14 = (cn.garrotro.quanjia.widget.MyGridView_Item)findViewById(R.id.L14);
		c21 = (cn.garrotro.quanjia.widget.MyGridView_Item)findViewById(R.id.L21);
		c22 = (cn.garrotro.quanjia.widget.MyGridView_Item)findViewById(R.id.L22);
		c23 = (cn.garrotro.quanjia.widget.MyGridView_Item)findViewById(R.id.L23);
		c24 = (cn.garrotro.quanjia.widget.MyGridView_Item)findViewById(R.id.L24);
		ItemList = new ArrayList<MyGridView_Item>();
		ItemList.add(c11);ItemList.add(c12);ItemList.add(c13);ItemList.add(c14);
		ItemList.add(c21);ItemList.add(c22);ItemList.add(c23);ItemList.add(c24);
		
		// drag_type is MAIN while init runs from the constructor: the home grid gets the long-click,
		// delete and edit listeners.
		if(drag_type == MyGridView.MAIN){
			setItemClickListener();
		}
		initZHENGCHANGListener();
	}
	/**
	 * Each cell gets an equal share by integer division, e.g. 810 by 400 gives cells of 202 by
	 * 200.
	 */
	public void resize(int width,int height){
		ViewGroup.LayoutParams lp;
		lp = c11.getLayoutParams();
		lp.width=width/column_number;lp.height=height/row_number;
		c11.setLayoutParams(lp);
		lp = c12.getLayoutParams();
		lp.width=width/column_number;lp.height=height/row_number;c12.setLayoutParams(lp);
		lp = c13.getLayoutParams();
		lp.width=width/column_number;lp.height=height/row_number;c13.setLayoutParams(lp);
		lp = c14.getLayoutParams();
		lp.width=width/column_number;lp.height=height/row_number;c14.setLayoutParams(lp);
		lp = c21.getLayoutParams();
		lp.width=width/column_number;lp.height=height/row_number;c21.setLayoutParams(lp);
		lp = c22.getLayoutParams();
		lp.width=width/column_number;lp.height=height/row_number;c22.setLayoutParams(lp);
		lp = c23.getLayoutParams();
		lp.width=width/column_number;lp.height=height/row_number;c23.setLayoutParams(lp);
		lp = c24.getLayoutParams();
		lp.width=width/column_number;lp.height=height/row_number;c24.setLayoutParams(lp);
	}
	/**
	 * True only while the selected cell may follow the finger; set by a long click or a press
	 * inside the selected cell.
	 */
	boolean canMove = false;
	/**
	 * lastX and lastY hold the raw screen position of the last ACTION_DOWN, truncated to whole
	 * pixels; dx, dy and the lastTranslate pair are offsets from it.
	 */
	private float lastTranslateX,lastTranslateY,dx,dy,lastX,lastY;
	private int iw,ih;
	/**
	 * Returns false on DOWN and MOVE, so the cells still receive those events for their own
	 * clicks. It returns true only for an UP that ends a drag inside the loop below.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Recorded for every press, even with no selection, because a long click later sets
		// canMove without passing through this DOWN branch.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			 lastX = (int)ev.getRawX(); 
			 lastY = (int)ev.getRawY();
		}
		if(selectedItem!=null){
			switch(ev.getAction()){
				case MotionEvent.ACTION_DOWN:{//手指按下，停留，canMove
					// The press is tested against the selected cell's left, top, right and bottom
					// bounds.
					if(ev.getX()<=selectedItem.getRight()&&ev.getX()>=selectedItem.getLeft()&&ev.getY()<=selectedItem.getBottom()&&ev.getY()>=selectedItem.getTop()){
							canMove = true;
							selectedItem.bringToFront();
					}
					else{//在非当前ITEM按下
						if(selectedItem!=null){
							MyGridView_Item c = point2Item(ev.getX(),ev.getY());
							if(c==null){//不在有效ITEM中按下将所有删除按钮取消
								cancelCahao();
							}
							else{
								if(c.getVisibility()==View.INVISIBLE){//在隐藏的ITEM上按下
									cancelCahao();
								}
							}
						}
					}
					return false;
				}
				case MotionEvent.ACTION_MOVE:{
					if(canMove){
						// Both axes must move more than half a pixel, so a purely horizontal or
						// vertical move does not update the cell.
						if(Math.abs(ev.getRawX()-lastX)>0.5&&Math.abs(ev.getRawY()-lastY)>0.5){
							dx = (int)ev.getRawX()-lastX;
							dy = (int)ev.getRawY()-lastY;
							// Each zero-length animation runs from the previous offset (lastTranslateX, lastTranslateY) to
							// the new one and fills after, so the cell appears to follow the
							// finger. lastTranslateX and lastTranslateY are never reset between drags, so the first move
							// starts from the last drag's offset.
							TranslateAnimation translateAnimation = new TranslateAnimation(lastTranslateX, dx, lastTranslateY, dy);
							translateAnimation.setDuration(0);
					        translateAnimation.setFillAfter(true); // 设定动画之后，停在结束位置
					        selectedItem.startAnimation(translateAnimation); // 开始动画
					        lastTranslateX = (int)ev.getRawX()-lastX; lastTranslateY = (int)ev.getRawY()-lastY;
						}
					}
					return false;
				}
				case MotionEvent.ACTION_UP:{//手指松开,什么都未发生的话执行onitemlick
					// A release within one pixel on both axes counts as a tap, and the cell stays
					// where the animations left it.
					if(Math.abs(ev.getRawX()-lastX)<=1&&Math.abs(ev.getRawY()-lastY)<=1){
						canMove = false;
						endMove();
					}
					else{
			 			if(canMove){
							// Only indices below list.size() are drop targets, so empty trailing
							// cells never take part in a swap.
							for(int i=0;i<list.size();i++){
								if(i==selectedItem.getNum()){
									// Reaching the last index on the selected cell's own slot
									// means no other cell was hit, so the cell animates back.
									if(i==list.size()-1){
										moveToOrigin(ev,selectedItem,ev.getRawX()-lastX,ev.getRawY()-lastY);
										canMove = false;
										endMove();
										return true;
									}
								}
								else{
									MyGridView_Item c = ItemList.get(i);
									int t = c.getTop(),b = c.getBottom();
									int l = c.getLeft(),r = c.getRight();
									if(ev.getX()>=l&&ev.getX()<=r&&ev.getY()>=t&&ev.getY()<=b){
										changeItemPositionWithAnimation(selectedItem.getNum(),i,ev.getRawX()-lastX,ev.getRawY()-lastY);
										// After a successful drop, selectedItem is cleared. canMove stays
										// unchanged here, because endMove() already resets it.
										endMove();selectedItem = null;
										return true;
									}else{
										if(i==list.size()-1){
											moveToOrigin(ev,selectedItem,ev.getRawX()-lastX,ev.getRawY()-lastY);
											canMove = false;
											endMove();
											return true;
										}
									}
								}
							}
			 			}
			        	canMove = false;endMove();
					}
					return false;
				}
			}
		}
		return false;
	}
	/**
	 * Shifts entry i to slot j by adjacent swaps. For example, i=0 and j=2 turn [A,B,C,D] into
	 * [B,A,C,D] and then [B,C,A,D]. Each passed cell slides one slot toward i, and the dragged
	 * cell slides from its drop offset (ox, oy) to slot j. Vertical distance is taken from the
	 * bottom edges.
	 */
	private void changeItemPositionWithAnimation(int i,int j,float ox,float oy){
		if(i<j){
			MyGridView_Item itemi = ItemList.get(i),itemj = ItemList.get(j);
			for(int k = i ; k < j ; k++){
				changeMap(k,k+1);
				MyGridView_Item itemk = ItemList.get(k),itemk1 = ItemList.get(k+1);
				createTranslateAnimation1(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,itemk.getBottom()-itemk1.getBottom());
			}
			createTranslateAnimation1(itemi,ox,itemj.getLeft()-itemi.getLeft(),oy,itemj.getBottom()-itemi.getBottom());
		}
		else if(j<i){
			MyGridView_Item itemi = ItemList.get(i),itemj = ItemList.get(j);
			for(int k = i ; k > j ; k--){
				changeMap(k,k-1);
				MyGridView_Item itemk = ItemList.get(k),itemk1 = ItemList.get(k-1);
				createTranslateAnimation1(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,itemk.getBottom()-itemk1.getBottom());
			}
			createTranslateAnimation1(itemi,ox,itemj.getLeft()-itemi.getLeft(),oy,itemj.getBottom()-itemi.getBottom());
		}
		// Fired at once, before the 300 ms animations end and before the cells are redrawn.
		if(posChangedListener!=null)posChangedListener.onPosChanged();
	}
	/**
	 * Slides the cell from its drop offset back to zero over 300 ms, then scales it to 105 percent
	 * around its centre and holds that scale.
	 */
	private void moveToOrigin(MotionEvent ev,final MyGridView_Item mc,float ox,float oy){
		TranslateAnimation translateAnimation = new TranslateAnimation(ox, 0, oy, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.05f, 1.0f,1.05f,Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
		        scaleAnimation.setDuration(200);
		        scaleAnimation.setFillAfter(true); // 设定动画之后，停在结束位置
		        mc.startAnimation(scaleAnimation); // 开始动画
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
		mc.startAnimation(translateAnimation); // 开始动画
	
	}
	/**
	 * Runs a 300 ms linear slide without fill-after, so the cell snaps back to its layout slot.
	 * The end callback then redraws all cells from the already reordered list, showing the new
	 * contents in place.
	 */
	private void createTranslateAnimation1(View v,float fx,float tx,float fy,float ty){
		TranslateAnimation translateAnimation1 = new TranslateAnimation(fx, tx, fy,ty);
		translateAnimation1.setDuration(300);translateAnimation1.setInterpolator(new LinearInterpolator());
		translateAnimation1.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				setItemText(list);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});
		v.startAnimation(translateAnimation1); // 开始动画
	}
	/**
	 * Swaps entries i and j of list in place. The higher index is removed first so the lower index
	 * stays valid. For example, i=1 and j=3 runs remove(3), remove(1), add(1, old 3), add(3, old
	 * 1).
	 */
	private void changeMap(int i,int j){
		if(i > j){
			int temp = j;j = i;i = temp;
		}else if(i == j)return;
		HashMap<String, String> map1 = new HashMap<String, String>(),map2 = new HashMap<String, String>();
		map1 = list.get(i);map2 = list.get(j);list.remove(j);list.remove(i);list.add(i, map2);list.add(j, map1);
	}
	/**
	 * Each cell's num is set to its index, and the drag and delete code uses it as the list
	 * position.
	 */
	private void setItemClickListener(){
		for(int i = 0 ; i < ItemList.size() ; i++){
			MyGridView_Item c = ItemList.get(i);
			c.setNum(i);
			c.setOnItemLongClickListener(itemLongClickListener);
			c.setOnClickAfterDelete(afterDeleteClickListener);//选择模式增加了删除类别后的点击监听
			c.setOnItemClickWhenBianJiListener(bianJiClickListener);//编辑模式时出现的划后的点击监听
		}
	}
	/**
	 * Installs a no-op outward listener so a normal-state click never meets a null. A click first
	 * clears any shown delete mark, and the code is passed on only when no mark was showing.
	 */
	private void initZHENGCHANGListener(){
		zhengChangClickListener = new OnMyItemZHENGCHANGClickListener(){
			@Override
			public void onClick(String code) {}
		};
		MyGridView_Item.OnClickWhenStateIsZHENGCHANG l = new MyGridView_Item.OnClickWhenStateIsZHENGCHANG(){
			@Override
			public void onClick(String code) {
				boolean b = cancelCahao();
				if(!b)zhengChangClickListener.onClick(code);
			}
		};
		for(int i = 0 ; i < ItemList.size() ; i++){
			MyGridView_Item c = ItemList.get(i);
			c.setOnClickWhenStateIsZHENGCHANG(l);
		}
	}
	/**
	 * Builds 300 ms linear animations whose offsets are whole cell widths (iw) and heights (ih);
	 * Adel shrinks a cell to nothing about its centre.
	 */
	private void init_Animation(int iw,int ih){
		Adel = new ScaleAnimation(1.0f, 0.0f, 1.0f,0.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		Adel.setDuration(300);Adel.setInterpolator(new LinearInterpolator());
		Aup = new TranslateAnimation(0, 0, 0, -ih);Aup.setDuration(300);Aup.setInterpolator(new LinearInterpolator());
		Ale = new TranslateAnimation(0, -iw, 0, 0);Ale.setDuration(300);Ale.setInterpolator(new LinearInterpolator());
		Ar1u1 = new TranslateAnimation(0, 1*iw, 0, -ih);Ar1u1.setDuration(300);Ar1u1.setInterpolator(new LinearInterpolator());
		Ar2u1 = new TranslateAnimation(0, 2*iw, 0, -ih);Ar2u1.setDuration(300);Ar2u1.setInterpolator(new LinearInterpolator());
		Adn = new TranslateAnimation(0, 0, 0, ih);Adn.setDuration(300);Adn.setInterpolator(new LinearInterpolator());
		Ari = new TranslateAnimation(0, iw, 0, 0);Ari.setDuration(300);Ari.setInterpolator(new LinearInterpolator());
	}
	private void ItemWHAndInitAnimation(){
		// Uses c11's current size, so it needs the grid to have been laid out; before layout these
		// are zero.
		iw = c11.getWidth();ih = c11.getHeight();
		init_Animation(iw,ih);
	}
	/**
	 * Deletes list entry num and animates the grid to close the gap. Cells from index size upward
	 * are hidden first, using the count from before removal.
	 */
	public void move(int num){
		int size = list.size();
		for(int i = size;i < ItemList.size() ; i++){
			ItemList.get(i).setVisibility(View.INVISIBLE);
		}
		ItemWHAndInitAnimation();
		// The entry is removed before the animations start, so their end callback redraws from the
		// shortened list.
		list.remove(num);
		MyGridView_Item itemd = ItemList.get(num);
		for(int i = num ; i < size ; i++){
			// Indices 3 and 6 get the two-right, one-up slide; every other cell from num onward
			// slides one cell left.
			if(i==3||i==6){ItemList.get(i).startAnimation(Ar2u1);}
			else ItemList.get(i).startAnimation(Ale);
		}
		// Starting Adel on cell num replaces the Ale slide the loop just gave it.
		itemd.startAnimation(Adel);
		setAnimationListener(itemd,Adel);
	}
	/**
	 * On end, the grid is redrawn, and the shrunk cell is made visible and its animation cleared
	 * so it returns to full size with its new contents.
	 */
	private void setAnimationListener(final View v,Animation a){
		a.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				setItemText(list);
				v.setVisibility(View.VISIBLE);
				v.clearAnimation();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
	}
	public void setOnMyItemDeleteListener(OnMyItemDeleteListener l){
		deleteListener = l;
	}
	public void setOnMyItemPosChangedListener(OnMyItemPosChangedListener l){
		posChangedListener = l;
	}
	public void setOnMyItemZHENGCHANGClickListener(OnMyItemZHENGCHANGClickListener l){
		zhengChangClickListener = l;
	}
	/**
	 * Same pattern as the normal-state click: a blank-cell click only clears a delete mark if one
	 * is shown, otherwise it goes to lkParent.
	 */
	private MyGridView_Item.OnClickWhenStateIsKONGBAI kongBaiClickListener = new MyGridView_Item.OnClickWhenStateIsKONGBAI(){
		@Override
		public void onClick() {
			boolean b = cancelCahao();
			if(!b) lkParent.onClick();//本身不清除任何有划后标志
		}
	};
	/**
	 * lkParent is assigned before the cell listeners are installed, so kongBaiClickListener never
	 * runs with the initial null.
	 */
	public void setKONGBAIListener(MyGridView_Item.OnClickWhenStateIsKONGBAI l){
		lkParent = l;
		for(int i = 0 ; i < ItemList.size() ; i++){
			MyGridView_Item c = ItemList.get(i);
			c.setOnClickWhenStateIsKONGBAI(kongBaiClickListener);
		}
	}
	/**
	 * A click on the marked cell in edit state just clears its mark and drops the selection.
	 */
	private MyGridView_Item.OnItemClickWhenBianJiListener bianJiClickListener = new MyGridView_Item.OnItemClickWhenBianJiListener(){
		@Override
		public void onClick(View v,int num) {
			((MyGridView_Item)v).cancelChaHao();
			selectedItem = null;
		}
	};
	private MyGridView_Item.OnClickAfterDelete afterDeleteClickListener = new MyGridView_Item.OnClickAfterDelete(){
		@Override
		public void onClick(int num) {
			boolean bDelete = true;
			// With no delete listener the delete always goes ahead.
			if(deleteListener!=null)bDelete = deleteListener.onDelete(num);
			if(bDelete){
				move(num);
				selectedItem = null;
			}else{
				if(selectedItem!=null)selectedItem.cancelChaHao();
			}
		}
	};
	/**
	 * Only one cell is marked at a time, because the previous selection's mark is cleared first.
	 * Dragging is enabled at once, with no further DOWN needed.
	 */
	private MyGridView_Item.OnItemLongClickListener itemLongClickListener = new MyGridView_Item.OnItemLongClickListener(){
		@Override
		public void onClick(View v) {
			if(selectedItem!=null)selectedItem.cancelChaHao();
			((MyGridView_Item)v).disPlayChaHao();
			selectedItem = (MyGridView_Item)v;
			selectedItem.bringToFront();
			canMove = true;;
		}
	};
	/**
	 * The caller's own list object is kept, not copied, so changeMap and move reorder and shrink
	 * the caller's list; getArrayList returns the same object.
	 */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Reads keys str1, code and img from each map. Every one of the eight cells is cleaned first
	 * so stale text does not remain.
	 */
	public  void setItemText(ArrayList<HashMap<String, String>> list){
		this.list = list;
		String str1,code;
		int size = list.size(),id;
		for(int i = 0 ; i < 8 ; i++){
			MyGridView_Item item = ItemList.get(i);
			item.clean();
			// Uses <=, so the cell just after the last entry also stays visible and empty; with
			// eight entries all cells show.
			item.setVisibility(i<=size?View.VISIBLE:View.INVISIBLE);
		}
		for(int i = 0; i < list.size() ; i++){
			// A bad or missing img value only skips that entry's image; the loop goes on with the
			// next entry.
			try {
				HashMap<String, String> map = list.get(i);
				str1 = map.get("str1");
				code = map.get("code");
				setItemText(i,str1,code);
				id = Integer.parseInt(map.get("img"));
				setItemImage(i,id);
			} catch (Exception e) {
				e.printStackTrace();
			}
	   	}
	}
	public  void setItemText(int i,String str1,String code){
		MyGridView_Item item = ItemList.get(i);
		item.setItemText(str1,code);
	}
	/**
	 * img values are 1-based: resid 3 selects resImages[2].
	 */
	public  void setItemImage(int i,int resid){
		int resImages[] = {R.drawable.home_ico1, R.drawable.home_ico2, R.drawable.home_ico3,
			 				R.drawable.home_ico4, R.drawable.home_ico6,R.drawable.home_ico5,
			 				R.drawable.home_ico7,R.drawable.home_ico10,R.drawable.home_ico8,
			 				R.drawable.home_ico9,R.drawable.home_ico11};
		MyGridView_Item item = ItemList.get(i);
		item.setImage(resImages[resid-1]);
	}
	private void endMove(){
		canMove = false;
	}
	/**
	 * Clears the first cell found showing its delete mark and stops dragging. Returns whether one
	 * was cleared, which lets click handlers swallow the click that dismisses a mark.
	 */
	private boolean cancelCahao(){
		boolean b = false;
		for(int i = 0 ; i < ItemList.size() ; i++){
			MyGridView_Item c = ItemList.get(i);
			if(c.getItemState() == MyGridView_Item.CHAHAO){//item is showing its delete mark
				b = true;
				c.cancelChaHao();selectedItem = null;
				canMove = false;endMove();
				break;
			}
		}
		return b;
	}
	/**
	 * Edges are inclusive and cells are checked in index order, so a point on a shared border maps
	 * to the lower index.
	 */
	private MyGridView_Item point2Item(float x,float y){
		MyGridView_Item c;
		for(int i = 0 ; i < ItemList.size() ; i++){
			 c = ItemList.get(i);
			int t = c.getTop(),b = c.getBottom();
			int l = c.getLeft(),r = c.getRight();
			if(x>=l&&x<=r&&y>=t&&y<=b){
				return c;
			}
		}
		return null;
	}
	public ArrayList<HashMap<String, String>> getArrayList(){
		return list;
	}
	/**
	 * Takes the spec sizes whatever their mode, sizes the cells from them, then measures each
	 * child with the grid's own specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);//得到宽的规则
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);//得到了高的规则
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);  
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
		resize(widthSize, heightSize);
		int nCount = getChildCount();
		for( int i = 0 ; i < nCount ; i++ ){
			 View viewChild = getChildAt( i );
			viewChild.measure( widthMeasureSpec,
					heightMeasureSpec );
		}
	}
}
