/*
 * Draws a semicircular gauge: colored arcs that split 180 degrees by weight, rounded end caps, a
 * rotated arrow bitmap on the ring, and a label, number and unit placed on and above the arc's
 * center line. onDraw calls setDefault first, which lazily fills in the paints, the default
 * segments and the arc's bounding box; onMeasure clears width so that the box is rebuilt after
 * each measure. setTable, setValue and setRange replace the segments, the text and the scale.
 * setPos sets a target inside the range, and Animation then steps the drawn position toward it
 * through a handler that reschedules itself every 10 ms.
 */
package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.garrotro.quanjia.R;

public class Draw_Slimming extends View 
{
	private static final int MAXSIZE =4 ;
	private static final int LIGHT_PURPLE = R.color.bg_zise;
	/**
	 * The number and unit sit this many label heights above the label's baseline, with a gap of
	 * COLUMN_SPACE label widths between them.
	 */
	private static final float ROW_SPACE = 1.3f;
	private static final float COLUMN_SPACE = 0.12f;
	/**
	 * Ring thickness as a fraction of the radius; the view's height is the radius times 1 plus
	 * this, which leaves room for the end caps below the center line.
	 */
	private static final float HUAN_WIDTH = 0.145f;
	/**
	 * Sizes in dp for text[0], text[1] and text[2] in that order.
	 */
	private static final float[] TEXT_SIZE = {18,50,20};
	private static final int DEFAULT_COLOR = Color.BLUE;
	
	private String[] text = {"正常","78.9","kg"};
	
	private float mfMin = 0;//速度表的最小量
	private float mfMax = 100;//速度表的最大量
	
	/**
	 * mfPos is the value the pointer is drawn at; mfPos_next is the target the animation moves it
	 * toward.
	 */
	private float mfPos = 0;//指针值
	private float mfPos_next = 0;
	
	private int type = 0;
	private float mfAnimationStep = 1;
	private Paint ls_paint = null;
	private Paint text_paint = null;
	
	private int[] COLOR ={-11184811,-13421773,-7829368,-15532202,-13395608,-6750174,
			-13395576,-16737912,-15654315,-15527024};
	
	
	/**
	 * -1 before the first measure; onMeasure resets it to 0, so setDefault recomputes the geometry
	 * on the next draw.
	 */
	private float width = -1;
	private float height = -1;
	
	/**
	 * The arc spans startX to endX, its top is startY and its center line is endY, so endY minus
	 * startY is the radius.
	 */
	private float startY;
	private float startX;
	private float endX;
	private float endY;
	/**
	 * Each weight's share of sum is its share of 180 degrees; color needs at least count entries.
	 */
	private int[] color ;
	private float[] value ;
	private int[] size;
	private float sum;
	private int count;
	
	public Draw_Slimming(Context context)
	{
		super(context);
	}
	
	public Draw_Slimming(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	//初始化
	private void setDefault(){
		// Each block runs only while its field is unset, so repeated calls from onDraw do no extra
		// work.
		if(null == ls_paint)
		{
			ls_paint = new Paint();
			ls_paint.setAntiAlias(true);//抗锯齿
			ls_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			ls_paint.setStyle(Paint.Style.STROKE);
		}
		if(null == text_paint){
			text_paint = new Paint();
			text_paint.setStyle(Paint.Style.FILL);
			text_paint.setAntiAlias(true);
			text_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}
		if(color == null){
			color = new int[]{
					getResources().getColor(R.color.shoushen_lanse),
					getResources().getColor(R.color.shoushen_lvse),
					getResources().getColor(R.color.shoushen_huangse),
					getResources().getColor(R.color.shoushen_lanse)};
			value = new float[]{30,90,30,20};
			count = value.length;
			// The defaults 30, 90, 30 and 20 add up to this 170, so the arcs cover exactly 180
			// degrees.
			sum = 170;
		}
		// A 458 px tall view gives a radius of 400. If the view is at least twice that wide the
		// semicircle is centered with that radius; otherwise it takes the full width with radius
		// width/2 and is moved down so its center line stays at the bottom.
		if(width <= 0)
		{
			width = getWidth();
			height = getHeight()/(1+HUAN_WIDTH);
			if(width >= height*2){
				startX = width/2-height;
				startY = 0;
				endX = width/2+height;
				endY = height;
			}else{
				startX = 0;
				endX = width;
				startY = height-width/2 ;
				endY = height;
			}
		}
		if(size == null){
			size = new int[TEXT_SIZE.length];
			for(int i = 0 ; i<TEXT_SIZE.length ; i++)
			{
				size[i] = (int) ((endY-startY)/TEXT_SIZE[i]);
			}
		}
	}
	
	/**
	 * With null fcolor, fvalue is ignored and three weights with four blue colors are used;
	 * otherwise fcolor must have at least as many entries as fvalue.
	 */
	public void setTable(float[] fvalue,int[] fcolor){
		
		if(fcolor==null){
			value = new float[]{19,25,30};
			// Starting at -1, the weights 19, 25 and 30 give 73, one less than their total of 74;
			// the else branch subtracts the same 1.
			sum = -1;
			for(int i = 0 ;i< value.length ; i++){
				sum +=value[i];
			}
			color = new int[4];
			for(int i = 0 ;i<4 ; i++){
				color[i]=DEFAULT_COLOR;
			}
		}else{ 
			sum = 0;
			for(int i = 0 ;i< fvalue.length ; i++){
				sum +=fvalue[i];
			}
		sum-=1;
			value = fvalue;
			color = fcolor;
		}
		// This reads value, which both branches have set.
		count = value.length;
	}
	
	/**
	 * A null ftext keeps the current three strings; ftype is only stored.
	 */
	public void setValue(String[] ftext,int ftype)
	{
		if(ftext != null)
			text = ftext;
		type = ftype;
	}
	
	//设置速度范围
	public void setRange(float fMin, float fMax)
	{
		// setPos reads this range to turn a fraction into a target, so set the range first.
		mfMin = fMin;
		mfMax = fMax;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int measuredWidth = measureWidth(widthMeasureSpec);
		int measuredHeight = measureHeight(heightMeasureSpec);
		// measureHeight returns -1 in UNSPECIFIED mode before any height is known; the height is
		// then derived from the width, e.g. 400 px gives 200 times 1.145, or 229.
		if(measuredHeight < 0)
			measuredHeight = (int) (measuredWidth/2f*(1+HUAN_WIDTH));
		setMeasuredDimension(measuredWidth, measuredHeight);
		width = 0;
	}
	private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
         
        // In UNSPECIFIED mode the last computed field value is returned; measureWidth does the
        // same with width.
        int result = (int) height;
         if (specMode == MeasureSpec.AT_MOST) {
             result = specSize;
         } else if (specMode == MeasureSpec.EXACTLY) {
             // The parent has determined an exact size for the child. The child is going to be given those bounds regardless how big it wants to be.
             result = specSize; 
         }
        return result;
        }
 
	private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
         
        int result = (int) width ;
         if (specMode == MeasureSpec.AT_MOST) {
             result = specSize;
         } else if (specMode == MeasureSpec.EXACTLY) {
             // The parent has determined an exact size for the child. The child is going to be given those bounds regardless how big it wants to be.
             result = specSize; 
         }
         
         return result;
	}
	
	//绘制控件
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		setDefault();
		canvas.drawColor(Color.WHITE);
		
		RectF oval=new RectF();                     //RectF对象
        // Half the ring thickness; insetting the oval by it keeps the 2*huan wide stroke inside
        // the box.
        float huan = (endY-startY)*HUAN_WIDTH/2;//圆环宽度
        
        oval.left = startX+huan;                              //左边
        oval.top = startY+huan;                                   //上边
        oval.right = endX-huan;                            //右边
        // The oval is a full circle centered on endY; only its upper half is drawn.
        oval.bottom= 2*endY-startY-huan;                                //下边
        
        // Arcs start at the left end and run clockwise over the top, e.g. weight 90 of sum 170
        // sweeps about 95 degrees.
        float fStart = 180;
        ls_paint.setStrokeWidth(2* huan);
        for(int i= 0 ;i< count ; i++){
        	ls_paint.setColor(color[i]);
        	canvas.drawArc(oval, fStart, value[i]/sum*180, false, ls_paint);
        	fStart+=value[i]/sum*180;
        }
        // Filled circles at both ends round off the ring in the first and last segment colors.
        ls_paint.setStyle(Paint.Style.FILL);
        ls_paint.setColor(color[0]);
        
        canvas.drawCircle(startX+huan, endY, huan, ls_paint);//设置左边圆环 
        ls_paint.setColor(color[count-1]);
        canvas.drawCircle(endX-huan,endY, huan, ls_paint);//设置右边圆环
        
        ls_paint.setStyle(Paint.Style.STROKE);
          
        // The pointer angle is the position's fraction of the range times 180; mfPos 50 of 0 to
        // 100 gives 90 degrees, as does 60 of 20 to 100.
        int nNewdu = (int) ((mfPos-mfMin)/(mfMax-mfMin)*180.0);
		
		// Below 180 both branches give the angle minus 180, e.g. 30 becomes -150; negative angles
		// land on the upper half because the canvas y axis points down.
		if(nNewdu < 90)
		{
			nNewdu = (0 - (90 - nNewdu)) - 90;
		}
		else if(nNewdu >= 90 && nNewdu < 180)
		{
			nNewdu = nNewdu - 180;
		}       
        
        //画指针
        float de = (float) (nNewdu*Math.PI/180);
        // At -90 degrees cos is 0 and sin is -1, so the pointer sits straight above the center,
        // its radius shortened by HUAN_WIDTH.
        float x = (float) Math.cos(de)*(endY-startY)*(1-HUAN_WIDTH)+startX
        		 +(endX-startX)/2;
        float y = (float) Math.sin(de)*(endY-startY)*(1-HUAN_WIDTH)+endY;   


        // The arrow is rotated about its center by the angle minus 270, so at the top (-90) it
        // turns a full -360 and is drawn as stored.
        Bitmap bmp0 = BitmapFactory.decodeResource(getResources(),R.drawable.jiantou);

     // create a matrix for the manipulation
     Matrix matrix = new Matrix();
     // rotate the Bitmap
      matrix.preRotate(nNewdu-270,bmp0.getWidth()/2, bmp0.getHeight()/2);

     // recreate the new Bitmap
     Bitmap bmp=Bitmap.createBitmap(bmp0, 0,0, bmp0.getWidth(),
                       bmp0.getHeight(), matrix, true);
		
		
		// A rotated bitmap can be larger than the source, so it is centered using its own size.
		canvas.drawBitmap(bmp, x-bmp.getWidth()/2, y-bmp.getHeight()/2, ls_paint);
		
		
    // text needs three entries; one paint draws all of them, so the size is set again before each
    // measurement and draw.
    if(text!=null){
    	//参数
    	Rect rect = new Rect();
    	
    	
    	text_paint.setTextSize(dip2px(TEXT_SIZE[0]));
    	text_paint.getTextBounds(text[0], 0, text[0].length(), rect);
    	float h0 = endY-rect.height()*ROW_SPACE;
    	
    	float w1 = rect.width()*COLUMN_SPACE;
    
    	text_paint.setTextSize(dip2px(TEXT_SIZE[1]));
    	text_paint.getTextBounds(text[1], 0, text[1].length(), rect);
    	float w0 = rect.width();
    
    	text_paint.setTextSize(dip2px(TEXT_SIZE[2]));
    	text_paint.getTextBounds(text[2], 0, text[2].length(), rect);
    	// w0 becomes the number's right edge: a 100 px number and a 40 px unit give center plus
    	// 30, so the pair is centered apart from the gap.
    	w0 = startX+(endX-startX)/2+(w0-rect.width())/2;
    	text_paint.setTextAlign(Paint.Align.CENTER);
    	//文字一
    	text_paint.setTextSize(dip2px(TEXT_SIZE[0]));
    	text_paint.setColor(getResources().getColor(R.color.black_8));
    	canvas.drawText(text[0], startX+(endX-startX)/2,endY, text_paint);
    	text_paint.measureText(text[1]);
    	// The number ends at w0; the unit, left-aligned below, starts at w0 plus the gap.
    	text_paint.setTextAlign(Paint.Align.RIGHT);
    	//文字二
    	text_paint.setTextSize(dip2px(TEXT_SIZE[1]));
    	text_paint.setColor(getContext().getResources().getColor(LIGHT_PURPLE));
    	
    	text_paint.setTypeface(Typeface.DEFAULT);//设置字体
    	canvas.drawText(text[1], w0, h0, text_paint);
    	text_paint.getFontMetricsInt();      
    	
    	text_paint.setTextAlign(Paint.Align.LEFT);
    	//文字三
    	text_paint.setTextSize(dip2px(TEXT_SIZE[2]));
    	text_paint.setTypeface(Typeface.SERIF);
    	canvas.drawText(text[2], w0+w1,h0, text_paint);
    	 }
	}
	
	//设置速度
	public void setPos(float fPos)
	{    
		// The target is a fraction of the range, so fPos is expected between 0 and 1.
		mfPos_next = mfMin+(mfMax-mfMin)*fPos;		
		// Only the target changes; the pointer moves only when Animation runs. A fraction of 0.5
		// over 20 to 100 gives 60.
		this.invalidate();   //重绘
	}    
	
	//速度动画
	public void Animation(float time)
	{
		// time is the tick count for a full-range sweep and must be positive: a range of 100 over
		// 50 ticks steps 2 per tick.
		mfAnimationStep = (mfMax-mfMin)/time;
		if(mfPos_next < mfPos)
		{
			mfAnimationStep = 0-mfAnimationStep;
		}
		animationTick();
	}
	
	private void animationTick() 
	{
		// A Handler built without a Looper binds to the calling thread's Looper, so Animation must
		// run on a thread that has one; each tick then runs there.
		Handler handler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
			   	{
			       case 1:
			    	   boolean bStop = true;
						// Positive only while the target still lies ahead in the step's direction;
						// otherwise the view is redrawn once more and no tick follows.
						if( (mfPos_next-mfPos)*mfAnimationStep  > 0)
						{
							mfPos += mfAnimationStep;
							bStop = false;
						}
						
						invalidate();   //重绘
						
						if(bStop == false)
						{
				    	   animationTick();
						}
		        }
			}
		};
		// A failed sleep posts what -1, which the handler ignores, ending the animation.
		new Thread()
	    {
	        @Override
	        public void run()
	        {
	       	 Message msg = Message.obtain();
		               try
		               {
		                         sleep(10);
		                         msg.what = 1;
		               }
		               catch(Exception ex)
		               {
		            	   ex.printStackTrace();
		            	   msg.what = -1;
		               }
		               handler.sendMessage(msg);
	    	}
	    }.start();
	}
	
	/**
	* dp转px
	*/
	public int dip2px(float dpValue)
	{
		// Rounds to the nearest pixel: 18 dp at density 2 is 36.5, cast to 36.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
