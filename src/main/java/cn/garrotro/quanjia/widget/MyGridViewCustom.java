/*
 * Shows a grid of fifteen icon cells: seven in a top area and eight in a bottom area. Each area is
 * filled from a list of string maps, where entry i is drawn into cell i. After a long press
 * selects a cell, onInterceptTouchEvent drags it within its own area, or from the bottom area into
 * the top area. The drop reorders the backing lists first. It then starts translate animations
 * whose end callbacks redraw every cell from the reordered lists. Confirming a delete mark moves
 * an entry between the areas instead. The selection, the drag flag and the touch offsets are
 * fields shared by the touch handler, the listeners and cancelCahao.
 */
package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.garrotro.quanjia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cell views never change places: a reorder only changes the backing lists, and the cells are
 * refilled from them. A cell's index in m_arItemTop or m_arItemBottom equals the num it was given,
 * and that num is what the drag and delete code use as a list index.
 */
public class MyGridViewCustom extends LinearLayout {
	
	/**
	 * Called with the code of a cell clicked in its normal state; initZHENGCHANGListener installs
	 * a no-op default so a caller can replace it at any time.
	 */
	public interface OnMyItemZHENGCHANGClickListener{
		public void onClick(String code);
	}
	
	/**
	 * Read at click time by the internal normal-state listener, so replacing it later takes effect
	 * on cells already wired.
	 */
	private OnMyItemZHENGCHANGClickListener zhengChangClickListener;
	
	
	/**
	 * Asked before a confirmed delete moves an entry; nType is 1 for top and 2 for bottom, nNum is
	 * the cell index, and returning false keeps the entry where it is.
	 */
	public interface OnMyItemDeleteListener{
		public boolean onDelete(int nType,int nNum);
	}
	
	/**
	 * The seven top cells, in the order of the ids listed in init.
	 */
	private ArrayList<MyGridViewCustom_Item> m_arItemTop;
	/**
	 * The eight bottom cells, in the order of the ids listed in init.
	 */
	private ArrayList<MyGridViewCustom_Item> m_arItemBottom;
	
	
	/**
	 * The long-pressed cell. While it is null, onInterceptTouchEvent only records the down
	 * position and returns false; it is cleared by a completed drop, a cancelled mark or a
	 * performed delete.
	 */
	private MyGridViewCustom_Item selectedItem;
	/**
	 * Receives clicks on cells in the KONGBAI state once kongBaiClickListener finds no delete mark
	 * to clear; it is set only through setKONGBAIListener.
	 */
	private MyGridViewCustom_Item.OnClickWhenStateIsKONGBAI lkParent = null;
	private OnMyItemDeleteListener deleteListener = null; 
	
	
	/**
	 * Entries use the keys "name", "code" and "img". setTItemText replaces this reference with the
	 * caller's list, so drags reorder the caller's own list object.
	 */
	private ArrayList<HashMap<String,String>> m_listTop = new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String,String>> m_listBottom = new ArrayList<HashMap<String,String>>();
	
	/**
	 * Set by a long press, or by a down inside the selected cell; only when it is true do move
	 * events drag the selected cell.
	 */
	boolean canMove = false;
	/**
	 * Indexed by an entry's "img" value minus one, so "img" = "3" selects index 2. Index 4 holds
	 * home_ico6 and index 5 holds home_ico5, so the numbers in the resource names do not follow
	 * the index order.
	 */
	int[] img = new int[]{
			R.drawable.home_ico1,
			R.drawable.home_ico2,
			R.drawable.home_ico3,
			R.drawable.home_ico4,
			R.drawable.home_ico6,
			R.drawable.home_ico5,
			R.drawable.home_ico7,
			R.drawable.home_ico10,
			R.drawable.home_ico8,
			R.drawable.home_ico9,
			R.drawable.home_ico11
	};
	/**
	 * Does not call init, so the cell lists stay null and no listeners are wired.
	 */
	private MyGridViewCustom(Context context) {
		super(context);	
	}
	/**
	 * The constructor used for layout inflation; it builds the cells immediately.
	 */
	public MyGridViewCustom(Context context, AttributeSet attrs) {  
	    super(context, attrs);  
	    init(context);
	}    
	/**
	 * Inflates the grid layout into this view and collects the cells by id. Each id must resolve
	 * to a MyGridViewCustom_Item, or the cast throws.
	 */
	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mygridviewcustom, this);

		// The four divider views; endMove raises them again after a dragged cell has been brought
		// to the front.
		lineV01 = this.findViewById(R.id.line_v01);
		lineV02 = this.findViewById(R.id.line_v02);
		lineH01 = this.findViewById(R.id.line_h01);
		lineH02 = this.findViewById(R.id.line_h02);
		
		int[]id1 = new int[]{
				R.id.L11,
				R.id.L12,
				R.id.L13,
				R.id.L14,
				R.id.L21,
				R.id.L22,
				R.id.L23
		};
		m_arItemTop = new ArrayList<MyGridViewCustom_Item>();
		for(int i=0;i<id1.length;i++){
			MyGridViewCustom_Item item = (MyGridViewCustom_Item)findViewById(id1[i]);
			// Type 1 marks a top cell; onInterceptTouchEvent and the delete callback branch on
			// this value.
			item.setType(1);
			m_arItemTop.add(item);
		}
		
		
		
		int[]id2 = new int[]{
				R.id.L11b,
				R.id.L12b,
				R.id.L13b,
				R.id.L14b,
				R.id.L21b,
				R.id.L22b,
				R.id.L23b,
				R.id.L24b
		};
		m_arItemBottom = new ArrayList<MyGridViewCustom_Item>();
		for(int i=0;i<id2.length;i++){
			MyGridViewCustom_Item item = (MyGridViewCustom_Item)findViewById(id2[i]);
			// Type 2 marks a bottom cell.
			item.setType(2);
			m_arItemBottom.add(item);
		}
		
		// Must run after both cell lists are filled, because both methods loop over them.
		setItemClickListener();
		initZHENGCHANGListener();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down position is recorded even when nothing is selected, because a long press can
		// select a cell during this same press; later moves then measure from this point.
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			lastX = (int) ev.getRawX(); 
			lastY = (int) ev.getRawY(); 
		}
		if(selectedItem==null){
			return false;
		}
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Coordinates are local to this view, like the child bounds. A down inside the
			// selected cell arms dragging. A down that lands outside every top cell, or on an
			// invisible top cell, clears the delete mark. A down on another visible cell leaves
			// the selection alone.
			if(ev.getX()<=selectedItem.getRight()&&ev.getX()>=selectedItem.getLeft()&&ev.getY()<=selectedItem.getBottom()&&ev.getY()>=selectedItem.getTop()){
				canMove=true;
				selectedItem.bringToFront();
			}
			else{
				if(selectedItem!=null){
					MyGridViewCustom_Item c = point2Item(ev.getX(),ev.getY());
					if(c==null){
						cancelCahao();
					}
					else if(c.getVisibility()==View.INVISIBLE){
						//空
						cancelCahao();
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(canMove){
				// Both axes must have moved more than half a pixel since the down; otherwise the
				// event is ignored and the cell keeps its last drawn offset.
				if(Math.abs(ev.getRawX()-lastX)>.5&&Math.abs(ev.getRawY()-lastY)>.5){
					dx = (int) ev.getRawX() - lastX; 
					dy = (int) ev.getRawY() - lastY; 
				}
				else{
					return false;
				}
				// A zero-length animation with fillAfter draws the cell at the finger offset
				// without changing its layout. Example: down at raw (100,200), move to (130,260):
				// it animates from the previous offset to (30,60), and (30,60) becomes the next
				// starting offset.
				TranslateAnimation a = new TranslateAnimation(lastTranslateX,dx,lastTranslateY,dy); 
				a.setDuration(0);
				a.setFillAfter(true);
				selectedItem.startAnimation(a);
				
				lastTranslateX = (int) ev.getRawX() - lastX; 
				lastTranslateY = (int) ev.getRawY() - lastY; 
						
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release within one pixel of the down counts as a tap: dragging stops and no list
			// changes, but selectedItem stays set.
			if(Math.abs(ev.getRawX()-lastX)<=1&&Math.abs(ev.getRawY()-lastY)<=1){
				canMove=false;
				endMove();
				return false;
			}
			
			if(canMove){
				int fromType = selectedItem.getType(); 
				int fromNum = selectedItem.getNum();	
				// 1 = top  
				// 2 = bottom
				if(fromType==1){

					boolean bMoveOK = false;

					int nTopSize = m_listTop.size();
					// Hit-tests the release point against every other top cell.
					for(int j=0;j<7;j++){
						if(j==fromNum){
							continue;
						}
						MyGridViewCustom_Item mc = m_arItemTop.get(j);
						if(ev.getX()>=mc.getLeft()&&ev.getX()<=mc.getRight()&&ev.getY()>=mc.getTop()&&ev.getY()<=mc.getBottom()){
							// A target cell that holds an entry gets a shift reorder. An empty
							// target moves the entry to the end, unless it already is the last
							// entry. In that case bMoveOK stays false and the cell springs back.
							// Example: 5 entries, drag cell 1 onto cell 3, giving
							// changeItemPositionWithAnimation_t(1,3).
							if(j<nTopSize){
								//移 动
								changeItemPositionWithAnimation_t(selectedItem.getNum(),j,ev.getRawX()-lastX,ev.getRawY()-lastY);

								endMove();
								
								selectedItem=null;

								bMoveOK = true;
							} 
							else if(fromNum+1!=nTopSize){

								moveItemToEndWithAnimation_t(selectedItem.getNum(),ev.getRawX()-lastX,ev.getRawY()-lastY);

								endMove();

								selectedItem=null;

								//移到other
								bMoveOK = true;
							}
							
							break;
						}
					}

					// Returning true from intercept makes the framework send ACTION_CANCEL to the
					// child that received the press.
					if(bMoveOK){
						return true;
					}

					// No valid top target was hit: the cell animates back to its slot and a short
					// toast is shown.
					moveToOrigin(ev,selectedItem,ev.getRawX()-lastX,ev.getRawY()-lastY);
					
					//拖动结束
					canMove=false;
					endMove();

					Toast.makeText(getContext(), "不能移动到该位置", Toast.LENGTH_SHORT).show();
				}

				else if(fromType == 2) {
					// Same rules as the top branch, but over the eight bottom cells and without a
					// toast.
					boolean finish_flag = false;
					int nBottomSize = m_listBottom.size();
					for (int j = 0; j < 8; j++) {
						if(j==fromNum){
							continue;
						}
						MyGridViewCustom_Item mc = m_arItemBottom.get(j);
						if(ev.getX()>=mc.getLeft()&&ev.getX()<=mc.getRight()&&ev.getY()>=mc.getTop()&&ev.getY()<=mc.getBottom()){
							if(j<nBottomSize){
								//移动
								changeItemPositionWithAnimation_b(selectedItem.getNum(),j,ev.getRawX()-lastX,ev.getRawY()-lastY);

								endMove();

								selectedItem=null;

								finish_flag = true;
							}else {
								// 移到最后一位
								if(fromNum+1!=nBottomSize){
									moveItemToEndWithAnimation_b(selectedItem.getNum(),ev.getRawX()-lastX,ev.getRawY()-lastY);

									endMove();

									selectedItem=null;

									finish_flag = true;
								}
							}
							break;

						}
					}
					if(finish_flag){
						return true;
					}
					// A bottom entry dropped on any top cell is moved into the top area. Both
					// branches make the same call, because changeItemPositionWithAnimation_b2t
					// clamps the insertion index to the top list size; dropping on an empty cell
					// therefore appends.
					int nTopSize = m_listTop.size();
					if(nTopSize<=7){
						for(int j=0;j<7;j++){
							MyGridViewCustom_Item mc = m_arItemTop.get(j);
							if(ev.getX()>=mc.getLeft()&&ev.getX()<=mc.getRight()&&ev.getY()>=mc.getTop()&&ev.getY()<=mc.getBottom()){
								finish_flag = true;
								if(j<nTopSize){
									changeItemPositionWithAnimation_b2t(selectedItem.getNum(),j,ev.getRawX()-lastX,ev.getRawY()-lastY);

									endMove();

									selectedItem=null;
								}else{
									changeItemPositionWithAnimation_b2t(selectedItem.getNum(),j,ev.getRawX()-lastX,ev.getRawY()-lastY);

									endMove();
									selectedItem=null;
								}
								break;
							}
						}
					}
					if(finish_flag){
						return true;
					}
					// The release missed every target, so the cell springs back.
					moveToOrigin(ev,selectedItem,ev.getRawX()-lastX,ev.getRawY()-lastY);

					//拖动结束
					canMove=false;
					endMove();
				}
			}

			// Reached after a failed drop or when dragging was not armed; selectedItem is kept so
			// the delete mark stays visible.
			canMove=false;
			endMove();

			break;
		}
		return false;
	}
	
	/**
	 * Moves entry i to the end of the top list. For each k from i+1 up to size-1, cell k+1 is
	 * animated toward cell k. The dragged cell goes from its finger offset to the cell of the last
	 * entry. Example: [a,b,c,d,e] with i=1 becomes [a,c,d,e,b], and cells 3, 4 and 5 animate.
	 */
	private void moveItemToEndWithAnimation_t(int i,float ox,float oy){
		int size = m_listTop.size();
		MyGridViewCustom_Item itemi  = m_arItemTop.get(i);
		MyGridViewCustom_Item itemj = m_arItemTop.get(size-1);

		HashMap<String, String> map1 = new HashMap<String,String>();
		map1 = m_listTop.get(i);
		m_listTop.remove(i);
		m_listTop.add(map1);

		for(int k = i+1;k<size;k++){
			MyGridViewCustom_Item itemk = m_arItemTop.get(k);
			MyGridViewCustom_Item itemk1 = m_arItemTop.get(k+1);

			createTranslateAnimation1_t(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,itemk.getBottom()-itemk1.getBottom());
		}

		createTranslateAnimation1_t(itemi,ox,itemj.getLeft()-itemi.getLeft(),oy,itemj.getBottom()-itemi.getBottom());
	}
	
	/**
	 * Bottom-area version of moveItemToEndWithAnimation_t, redrawing from m_listBottom.
	 */
	private void moveItemToEndWithAnimation_b(int i,float ox,float oy){
		int size = m_listBottom.size();
		MyGridViewCustom_Item itemi  = m_arItemBottom.get(i);
		MyGridViewCustom_Item itemj = m_arItemBottom.get(size-1);

		HashMap<String, String> map1 = new HashMap<String,String>();
		map1 = m_listBottom.get(i);
		m_listBottom.remove(i);
		m_listBottom.add(map1);

		for(int k = i+1;k<size;k++){
			MyGridViewCustom_Item itemk = m_arItemBottom.get(k);
			MyGridViewCustom_Item itemk1 = m_arItemBottom.get(k+1);

			createTranslateAnimation1_b(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,itemk.getBottom()-itemk1.getBottom());
		}

		createTranslateAnimation1_b(itemi,ox,itemj.getLeft()-itemi.getLeft(),oy,itemj.getBottom()-itemi.getBottom());
	}
	
	/**
	 * Moves entry i to position j through adjacent swaps. Example: [a,b,c,d] with i=0, j=2: the
	 * swap (0,1) gives [b,a,c,d], then (1,2) gives [b,c,a,d]. Each displaced cell slides one slot
	 * toward i, and i equal to j does nothing. Every animation's end redraws all top cells from
	 * the list.
	 */
	private void changeItemPositionWithAnimation_t(int i,int j,float ox,float oy){
		if(i<j){
			MyGridViewCustom_Item itemi  = m_arItemTop.get(i);
			MyGridViewCustom_Item itemj = m_arItemTop.get(j);
			for(int k = i; k<j;k++){
				// 处理数组
				changeMap_t(k,k+1);

				MyGridViewCustom_Item itemk = m_arItemTop.get(k);
				MyGridViewCustom_Item itemk1 = m_arItemTop.get(k+1);

				createTranslateAnimation1_t(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,itemk.getBottom()-itemk1.getBottom());
			}
			createTranslateAnimation1_t(itemi,ox,itemj.getLeft()-itemi.getLeft(),oy,itemj.getBottom()-itemi.getBottom());
		}
		else if (j<i){
			MyGridViewCustom_Item itemi  = m_arItemTop.get(i);
			MyGridViewCustom_Item itemj = m_arItemTop.get(j);
			for(int k = i; k>j;k--){

				changeMap_t(k,k-1);

				MyGridViewCustom_Item itemk = m_arItemTop.get(k);
				MyGridViewCustom_Item itemk1 = m_arItemTop.get(k-1);

				createTranslateAnimation1_t(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,itemk.getBottom()-itemk1.getBottom());
			}

			createTranslateAnimation1_t(itemi,ox,itemj.getLeft()-itemi.getLeft(),oy,itemj.getBottom()-itemi.getBottom());
		}
	}
	
	/**
	 * Bottom-area version of changeItemPositionWithAnimation_t, using changeMap_b and bottom
	 * redraws.
	 */
	private void changeItemPositionWithAnimation_b(int i,int j,float ox,float oy){

		if(i<j){
			MyGridViewCustom_Item itemi  = m_arItemBottom.get(i);
			MyGridViewCustom_Item itemj = m_arItemBottom.get(j);

			for(int k = i; k<j;k++){
				changeMap_b(k,k+1);

				MyGridViewCustom_Item itemk = m_arItemBottom.get(k);
				MyGridViewCustom_Item itemk1 = m_arItemBottom.get(k+1);

				createTranslateAnimation1_b(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,itemk.getBottom()-itemk1.getBottom());
			}

			createTranslateAnimation1_b(itemi,ox,itemj.getLeft()-itemi.getLeft(),oy,itemj.getBottom()-itemi.getBottom());
		}
		else if (j<i){
			MyGridViewCustom_Item itemi  = m_arItemBottom.get(i);
			MyGridViewCustom_Item itemj = m_arItemBottom.get(j);

			for(int k = i; k>j;k--){
				changeMap_b(k,k-1);

				MyGridViewCustom_Item itemk = m_arItemBottom.get(k);
				MyGridViewCustom_Item itemk1 = m_arItemBottom.get(k-1);

				createTranslateAnimation1_b(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,itemk.getBottom()-itemk1.getBottom());
			}
			createTranslateAnimation1_b(itemi,ox,itemj.getLeft()-itemi.getLeft(),oy,itemj.getBottom()-itemi.getBottom());
		}
	}
	
	/**
	 * Removes top entry i and inserts it into the bottom list at j, clamped to the list size. Top
	 * cells after i slide back one slot, and bottom cells from j slide toward the next slot to
	 * make room.
	 */
	private void changeItemPositionWithAnimation_t2b(int i,int j,float ox,float oy){
		int size1 = m_listTop.size();
		int size2 = m_listBottom.size();
		MyGridViewCustom_Item itemi  = m_arItemTop.get(i);
		MyGridViewCustom_Item itemj = m_arItemBottom.get(j);

		HashMap<String, String> map1 = new HashMap<String,String>();
		map1 = m_listTop.get(i);
		m_listTop.remove(i);
		m_listBottom.add(Math.min(j,m_listBottom.size()),map1);

        for(int k = i+1;k<size1-1;k++){
			MyGridViewCustom_Item itemk = m_arItemTop.get(k);
			MyGridViewCustom_Item itemk1 = m_arItemTop.get(k+1);

			createTranslateAnimation1_t(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,
					itemk.getBottom()-itemk1.getBottom());
		}

		for(int k=j; k<size2;k++){
			MyGridViewCustom_Item itemk = m_arItemBottom.get(k);
			MyGridViewCustom_Item itemk1 = m_arItemBottom.get(k+1);

			createTranslateAnimation1_b(itemk,0,itemk1.getLeft()-itemk.getLeft(),0,itemk1.getBottom()-itemk.getBottom());
		}

		createTranslateAnimation1_t2b(itemi,ox,itemj.getLeft()-itemi.getLeft(),oy,itemj.getBottom()-itemi.getBottom());
	}

	/**
	 * Removes bottom entry i and inserts it into the top list at j, clamped to the list size.
	 * itemte and itembe are taken before the lists change: they are the cells of the current last
	 * top entry and the current last bottom entry. size2 caps the loop at 6, so k+1 stays within
	 * the seven top cells.
	 */
	private void changeItemPositionWithAnimation_b2t(int i,int j,float ox,float oy){
		int size1 = m_listBottom.size();
		int size2 = Math.min(6,m_listTop.size());
		MyGridViewCustom_Item itemi  = m_arItemBottom.get(i);
		MyGridViewCustom_Item itemj = m_arItemTop.get(j);
		MyGridViewCustom_Item itemte = m_arItemTop.get(m_listTop.size()-1);
		MyGridViewCustom_Item itembe = m_arItemBottom.get(size1-1);

		HashMap<String, String> map1 = new HashMap<String,String>();
        map1 = m_listBottom.get(i);
        m_listBottom.remove(i);
		m_listTop.add(Math.min(j,m_listTop.size()), map1);

		for(int k = i+1;k<size1-1;k++){
			MyGridViewCustom_Item itemk = m_arItemBottom.get(k);
			MyGridViewCustom_Item itemk1 = m_arItemBottom.get(k+1);

			createTranslateAnimation1_t(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,
					itemk.getBottom()-itemk1.getBottom());
		}

		for(int k=j; k<size2;k++){
			MyGridViewCustom_Item itemk = m_arItemTop.get(k);
			MyGridViewCustom_Item itemk1 = m_arItemTop.get(k+1);

			createTranslateAnimation1_b(itemk,0,itemk1.getLeft()-itemk.getLeft(),0,itemk1.getBottom()-itemk.getBottom());
		}

		createTranslateAnimation1_t2b(itemi,ox,itemj.getLeft()-itemi.getLeft(),oy,itemj.getBottom()-itemi.getBottom());

		// the top area holds at most 7 items; the overflow goes back to the bottom
		size1 = m_listTop.size();
		// Example: top holds 7 entries and bottom holds 5. Dropping bottom 2 on top cell 3 leaves
		// 4 bottom entries and 8 top entries; the last top entry is then appended to the bottom,
		// giving 7 and 5. Cell 6 animates toward bottom cell 4.
		if(size1>7){
			map1 = new HashMap<String,String>();
			map1 = m_listTop.get(size1-1);
			m_listTop.remove(size1-1);
			m_listBottom.add(m_listBottom.size(),map1);
			createTranslateAnimation1_t2b(itemte,0,itembe.getLeft()-itemte.getLeft(),0,itembe.getBottom()-itemte.getBottom());
		}
	}

    /**
     * Animates from the drop offset back to the layout slot in 300 ms. A 200 ms scale to 105
     * percent around the centre follows and is held by fillAfter.
     */
    private void moveToOrigin(MotionEvent ev,final MyGridViewCustom_Item mc,float ox,float oy){
        TranslateAnimation a = new TranslateAnimation(ox,0,oy,0);
        a.setDuration(300);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation As = new ScaleAnimation(1,1.05f, 1,1.05f,
                        Animation.RELATIVE_TO_SELF, 0.5F,
                        Animation.RELATIVE_TO_SELF, 0.5F);
                As.setDuration(200);
                As.setFillAfter(true);
                mc.startAnimation(As);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mc.startAnimation(a);

    }
	
	/**
	 * The 300 ms linear animation has no fillAfter, so the view returns to its slot at the end.
	 * The end callback refills every top cell from m_listTop, which makes the contents appear
	 * moved.
	 */
	private void createTranslateAnimation1_t(View v,float fx,float tx,float fy,float ty){
		TranslateAnimation a = new TranslateAnimation(fx,tx,fy,ty); 
		a.setDuration(300);
		a.setInterpolator(new LinearInterpolator());
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				setTItemText(m_listTop);
			}
		});
		v.startAnimation(a);
	}
	
	/**
	 * Used when an entry crosses between the areas, so its end refills both areas.
	 */
	private void createTranslateAnimation1_t2b(View v,float fx,float tx,float fy,float ty){
		TranslateAnimation a = new TranslateAnimation(fx,tx,fy,ty); 
		a.setDuration(300);
		a.setInterpolator(new LinearInterpolator());
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
                setTItemText(m_listTop);
                setBItemText(m_listBottom);
			}
		});
		v.startAnimation(a);
	}
	
	/**
	 * Like createTranslateAnimation1_t, but the end refills only the bottom cells.
	 */
	private void createTranslateAnimation1_b(View v,float fx,float tx,float fy,float ty){
		TranslateAnimation a = new TranslateAnimation(fx,tx,fy,ty); 
		a.setDuration(300);
		a.setInterpolator(new LinearInterpolator());
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {				
                setBItemText(m_listBottom);
			}
		});
		v.startAnimation(a);
	}
	
	/**
	 * Swaps two top entries. The indices are ordered first so the higher one is removed first and
	 * the lower index stays valid. Example: [a,b,c,d] with (1,3): removals give [a,c], add(1,d)
	 * gives [a,d,c], and add(3,b) gives [a,d,c,b].
	 */
	private void changeMap_t(int i,int j){
		if(i>j){
			int t = j;
			j = i;
			i = t;
		}else if(i==j) {
			return;
		}
		HashMap<String, String> map1 = new HashMap<String,String>();
		HashMap<String, String> map2 = new HashMap<String,String>();
		map1 = m_listTop.get(i);
		map2 = m_listTop.get(j);

		m_listTop.remove(j);
		m_listTop.remove(i);

		m_listTop.add(i, map2);
		m_listTop.add(j, map1);
		
	}
	
	/**
	 * Bottom-list version of changeMap_t.
	 */
	private void changeMap_b(int i, int j){
		if(i>j){
			int t = j;
			j = i;
			i = t;
		}else if(i==j) {
			return;
		}
		HashMap<String, String> map1 = new HashMap<String,String>();
		HashMap<String, String> map2 = new HashMap<String,String>();
		map1 = m_listBottom.get(i);
		map2 = m_listBottom.get(j);

		m_listBottom.remove(j);
		m_listBottom.remove(i);

		m_listBottom.add(i, map2);
		m_listBottom.add(j, map1);
	}
		
	/**
	 * Gives each cell its index as num and shares one instance of each listener among all cells;
	 * the callbacks tell cells apart by num and view.
	 */
	private void setItemClickListener(){
		int size = m_arItemTop.size();
		for(int i=0;i<size;i++){
			MyGridViewCustom_Item c = m_arItemTop.get(i);
			c.setNum(i);
			c.setOnItemLongClickListener(itemLongClickListener);
			c.setOnClickAfterDelete(afterDeleteClickListener);
			c.setOnItemClickWhenBianJiListener(bianJiClickListener);
		}
		size = m_arItemBottom.size();
		for(int i=0;i<size;i++){
			MyGridViewCustom_Item c = m_arItemBottom.get(i);
			c.setNum(i);
			c.setOnItemLongClickListener(itemLongClickListener);
			c.setOnClickAfterDelete(afterDeleteClickListener);
			c.setOnItemClickWhenBianJiListener(bianJiClickListener);

		}
		
	}
	
	/**
	 * The normal-state click first clears any shown delete mark. Only when no mark was shown is
	 * the code forwarded, so a click that dismisses a mark does not also open the item.
	 */
	private void initZHENGCHANGListener(){
		zhengChangClickListener = new OnMyItemZHENGCHANGClickListener() {
			@Override
			public void onClick(String code) {	
			}
		};
		
		MyGridViewCustom_Item.OnClickWhenStateIsZHENGCHANG lz = new MyGridViewCustom_Item.OnClickWhenStateIsZHENGCHANG() {
			
			@Override
			public void onClick(String code) {
				boolean b =cancelCahao();
				if(!b){
					zhengChangClickListener.onClick(code);
				}
			}
		};
		
		int size ;
		
		size = m_arItemTop.size();
		for(int i=0;i<size;i++){
			MyGridViewCustom_Item c = m_arItemTop.get(i);
			c.setOnClickWhenStateIsZHENGCHANG(lz);
		}
		size = m_arItemBottom.size();
		for(int i=0;i<size;i++){
			MyGridViewCustom_Item c = m_arItemBottom.get(i);
			c.setOnClickWhenStateIsZHENGCHANG(lz);
		}
	}
	
	//top->bottom
	public void move(int num){
		int size1 = m_listTop.size();
		int size2 = m_listBottom.size();
		MyGridViewCustom_Item itemi  = m_arItemTop.get(num);
		MyGridViewCustom_Item itemj = m_arItemBottom.get(m_listBottom.size());
		HashMap<String, String> map1 = new HashMap<String,String>();
		map1 = m_listTop.get(num);
		m_listTop.remove(num);
		m_listBottom.add(size2,map1);

		for(int k = num+1;k<size1-1;k++){
			MyGridViewCustom_Item itemk = m_arItemTop.get(k);
			MyGridViewCustom_Item itemk1 = m_arItemTop.get(k+1);

			createTranslateAnimation1_t(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,
					itemk.getBottom()-itemk1.getBottom());
		}
		createTranslateAnimation1_t2b(itemi,0,itemj.getLeft()-itemi.getLeft(),0,itemj.getBottom()-itemi.getBottom());
	}
	
	//bottom->top
	public void add(int num){
		int size1 = m_listBottom.size();
		int size2 = m_listTop.size();
		MyGridViewCustom_Item itemi  = m_arItemBottom.get(num);
		MyGridViewCustom_Item itemj = m_arItemTop.get(size2);
		HashMap<String, String> map1 = new HashMap<String,String>();
		map1 = m_listBottom.get(num);
		m_listBottom.remove(num);
		m_listTop.add(size2,map1);
		Log.i("","add 001 "+num);
		for(int k = num+1;k<size1-1;k++){
			MyGridViewCustom_Item itemk = m_arItemBottom.get(k);
			MyGridViewCustom_Item itemk1 = m_arItemBottom.get(k+1);

			createTranslateAnimation1_t(itemk1,0,itemk.getLeft()-itemk1.getLeft(),0,
					itemk.getBottom()-itemk1.getBottom());
		}
		Log.i("","add 002 "+num);
		createTranslateAnimation1_t2b(itemi,0,itemj.getLeft()-itemi.getLeft(),0,itemj.getBottom()-itemi.getBottom());
		Log.i("","add 003 "+num);
	}
	
	
	/**
	 * Prepares an animation that, when it ends, makes the view visible and removes the animation
	 * from it.
	 */
	private void setAnimationListener(final View v,Animation a){
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {			
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				v.setVisibility(View.VISIBLE);
				v.clearAnimation();
			}
		});
	}
	
	/**
	 * Replaces the no-op default installed by initZHENGCHANGListener.
	 */
	public void setOnMyItemZHENGCHANGClickListener(OnMyItemZHENGCHANGClickListener l){
		zhengChangClickListener = l;
	}
	/**
	 * While this is null, every confirmed delete proceeds.
	 */
	public void setOnMyItemDeleteListener(OnMyItemDeleteListener l){
		deleteListener = l;
	}
	/**
	 * Installs the internal KONGBAI listener on every cell, and only here; cells get no KONGBAI
	 * listener until this method is called.
	 */
	public void setKONGBAIListener(MyGridViewCustom_Item.OnClickWhenStateIsKONGBAI l){
		lkParent = l;
		int size;
		size = m_arItemTop.size();
		for(int i=0;i<size;i++){
			MyGridViewCustom_Item c = m_arItemTop.get(i);
			c.setOnClickWhenStateIsKONGBAI(kongBaiClickListener);
		}
		size = m_arItemBottom.size();
		for(int i=0;i<size;i++){
			MyGridViewCustom_Item c = m_arItemBottom.get(i);
			c.setOnClickWhenStateIsKONGBAI(kongBaiClickListener);
		}
	}
	/**
	 * Adopts list as the top backing list, clears all seven cells and fills cell i from entry i.
	 * Each entry is in its own try, so a missing or non-numeric "img" leaves that cell with name
	 * and code but no image. An entry past the seventh throws on the cell lookup and is skipped.
	 */
	public void setTItemText(ArrayList<HashMap<String,String>> list){
		m_listTop = list;
		int size = m_arItemTop.size();
		for(int i=0;i<size;i++){
			Log.i("","clean   ... "+i);
			m_arItemTop.get(i).clean();
		}
		size = list.size();
		for(int i=0;i<size;i++){
			try{
				HashMap<String, String> map = list.get(i);
				String strName = map.get("name");// name
				String code = map.get("code");//code
				setTItemText(i,strName,code);
				int idImg = Integer.parseInt(map.get("img"));// resid 
				setTItemImage(i,idImg);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Bottom-area version of setTItemText, over eight cells.
	 */
	public void setBItemText(ArrayList<HashMap<String,String>> list){
		m_listBottom = list;
		int size = m_arItemBottom.size();
		for(int i=0;i<size;i++){
			m_arItemBottom.get(i).clean();
		}
		size = list.size();
		for(int i=0;i<size;i++){
			try{
				HashMap<String, String> map = list.get(i);
				String strName = map.get("name");// name
				String code = map.get("code");//code
				setBItemText(i,strName,code);
				int idImg = Integer.parseInt(map.get("img"));// resid 
				setBItemImage(i,idImg);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	public void setTItemText(int i,String strName,String code){
		m_arItemTop.get(i).setItemText(strName,code);
	}
	public void setTItemImage(int i,int resid){
		// resid is one-based; a value of 0 or greater than 11 throws, and the list-filling loops
		// catch it.
		m_arItemTop.get(i).setImage(img[resid-1]);
	}
	public void setBItemText(int i,String strName,String code){
		m_arItemBottom.get(i).setItemText(strName,code);
	}
	public void setBItemImage(int i,int resid){
		m_arItemBottom.get(i).setImage(img[resid-1]);
	}

	private ScaleAnimation Adel;
	private TranslateAnimation Adn;
	private TranslateAnimation Ale;
	private TranslateAnimation Ar1u1;
	private TranslateAnimation Ar2u1;
	private TranslateAnimation Ari;
	private TranslateAnimation Aup;
	private int ih;
	private int iw;
	private void startMove(){
	}
	/**
	 * Stops dragging and puts the divider views back above the cells, since bringToFront on a
	 * dragged cell had covered them.
	 */
	private void endMove(){
		canMove = false;
		lineV01.bringToFront();
		lineV02.bringToFront();
		lineH01.bringToFront();
		lineH02.bringToFront();
	}
	/**
	 * Finds the first cell in the CHAHAO state, top area first, clears its mark, drops the
	 * selection and stops dragging. It returns true when one was found, so callers can treat the
	 * click as used up.
	 */
	private boolean cancelCahao(){
		for(int i=0;i<m_arItemTop.size();i++){
			MyGridViewCustom_Item mc = m_arItemTop.get(i);
			if(mc.getItemState()==MyGridViewCustom_Item.CHAHAO){
				mc.cancelChaHao();
				selectedItem=null;
				canMove = false;
				endMove();
				return true;
			}
		}
		for(int i=0;i<m_arItemBottom.size();i++){
			MyGridViewCustom_Item mc = m_arItemBottom.get(i);
			if(mc.getItemState()==MyGridViewCustom_Item.CHAHAO){
				mc.cancelChaHao();
				selectedItem=null;
				canMove = false;
				endMove();
				return true;
			}
		}
		return false;
	}
	/**
	 * Raw screen coordinates of the last down; moves are measured against them.
	 */
	private float lastX,lastY;
	/**
	 * dx and dy hold the current drag offset; lastTranslateX and lastTranslateY are the starting
	 * offset of the next per-move animation.
	 */
	private float dx,dy,lastTranslateX,lastTranslateY;
	
	/**
	 * Hit-tests a point in this view's coordinates against the top cells only, returning null when
	 * none contains it.
	 */
	private MyGridViewCustom_Item point2Item(float x,float y){
		for(int i=0;i<m_arItemTop.size();i++){
			MyGridViewCustom_Item item = m_arItemTop.get(i);
			int t = item.getTop();
			int b = item.getBottom();
			int l = item.getLeft();
			int r = item.getRight();
			if(x>=l&&x<=r&&y>=t&&y<=b){
				return item;
			}
		}
		return null;
	}
	
	//layout
	private View lineV01;
	private View lineV02;
	private View lineH01;
	private View lineH02;
	
	/**
	 * Uses up the click when it cleared a delete mark; otherwise forwards it to lkParent.
	 */
	private MyGridViewCustom_Item.OnClickWhenStateIsKONGBAI kongBaiClickListener = new MyGridViewCustom_Item.OnClickWhenStateIsKONGBAI(){
		@Override
		public void onClick() {			
			if(!cancelCahao()){
				lkParent.onClick();				
			}
		}
	};
	
	/**
	 * Clears the mark on the clicked cell itself and drops the selection.
	 */
	private MyGridViewCustom_Item.OnItemClickWhenBianJiListener bianJiClickListener = new MyGridViewCustom_Item.OnItemClickWhenBianJiListener(){
		@Override
		public void onClick(View v, int num) {
			((MyGridViewCustom_Item) v).cancelChaHao();
			selectedItem=null;
		}
	};
	
	
	private MyGridViewCustom_Item.OnClickAfterDelete afterDeleteClickListener = new MyGridViewCustom_Item.OnClickAfterDelete() {
		
		@Override
		public void onClick(int nType,int nNum) {
			
			// With no listener set, a confirmed delete always proceeds.
			boolean bDelete = true;
			
			if(deleteListener!=null){
				bDelete = deleteListener.onDelete(nType, nNum);
			}
			
			if(bDelete){
				// A top entry goes to the end of the bottom list, and a bottom entry goes to the
				// end of the top list.
				if(nType==1){
					move(nNum);
					selectedItem=null;
				}
				else if(nType==2){
					add(nNum);
					selectedItem=null;
				}
			}
			else{
				// On refusal, only the selected cell's mark is cleared; selectedItem stays set.
				if(selectedItem!=null){
					selectedItem.cancelChaHao();
				}
			}
		}
	};
	
	/**
	 * Only one item can be selected; a long press clears the previous selection's mark, shows the
	 * new item's mark, raises it and arms dragging.
	 */
	private MyGridViewCustom_Item.OnItemLongClickListener itemLongClickListener = new MyGridViewCustom_Item.OnItemLongClickListener(){
    	@Override
		public void onClick(View v) {	
			if(selectedItem!=null){
				selectedItem.cancelChaHao();
			}
			selectedItem=(MyGridViewCustom_Item) v; 
			selectedItem.disPlayChaHao();
			selectedItem.bringToFront();
			// Arming here lets the move events of this same press drag the cell, because the down
			// that began the press was seen while nothing was selected.
			canMove=true;
		}
	};
	
	/**
	 * Returns the list object currently backing the top cells, the same one that drags and deletes
	 * reorder in place.
	 */
	public ArrayList<HashMap<String,String>> getTopArrayList(){
		return m_listTop;
	}
	
	/**
	 * Returns the list object currently backing the bottom cells, reordered in place like the top
	 * list.
	 */
	public ArrayList<HashMap<String,String>> getBottomArrayList(){
		return m_listBottom;
	}
	
}
