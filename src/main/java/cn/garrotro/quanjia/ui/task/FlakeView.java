/*
 * Animates a field of bitmaps that fall and spin. A repeating ValueAnimator acts only as a frame
 * tick: its update listener moves each flake down by speed times elapsed time, advances its
 * rotation, wraps it back to the top when it leaves the bottom, and then invalidates so onDraw
 * paints every flake rotated about its own centre. onSizeChanged empties the list, resets timing
 * and restarts the animator. addFlakes and subtractFlakes change the shared list and count that
 * both loops read, and the stop flag lets flakes fall away instead of wrapping.
 */
package cn.garrotro.quanjia.ui.task;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import cn.garrotro.quanjia.R;

import java.util.ArrayList;

/**
 * 雪花控件
 */
public class FlakeView extends View {
	/**
	 * onDraw indexes flakes up to this count, so it has to stay no larger than flakes.size().
	 */
	int numFlakes = 0;// 雪花总个数
	boolean stop = false;// 是否停止雪花
	ArrayList<Flake> flakes = new ArrayList<Flake>();//雪花集合
	ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);//动画
	long startTime;
	long prevTime;
	int frames = 0;
	float fps = 0.0f;
	Matrix m = new Matrix();
	String fpsString =  "";
	String numFlakesString = "";

	Bitmap droid = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.icon_01);

	Bitmap droid2 = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.icon_02);
	Bitmap droid3 = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.icon_03);
	Bitmap droid4 = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.icon_04);
	Bitmap droid5 = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.icon_05);
	Bitmap droid6 = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.icon_06);
	Bitmap droid7 = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.icon_07);
	Bitmap droid8 = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.icon_08);

	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlakeView(Context context) {
		super(context);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				long nowTime = System.currentTimeMillis();
				// Elapsed time is measured in 130 ms units rather than seconds, so 26 ms between
				// ticks gives secs = 0.2 and a flake moves 0.2 times its speed.
				float secs = (float) (nowTime - prevTime) / 130f;
				prevTime = nowTime;
				// The update loop is capped at 220 flakes by getNumFlakes, while onDraw walks the
				// full numFlakes.
				for (int i = 0; i < getNumFlakes(); ++i) {
					Flake flake = flakes.get(i);
					flake.y += (flake.speed * secs);
					// While stop is true, flakes past the bottom are not moved back to the top, so
					// they keep falling out of view.
					if (!stop&&flake.y > getHeight()) {
						flake.y = 0 - flake.height;
					}
					// x is never advanced here, so this wrap only affects a flake that already
					// sits beyond the right edge.
					if (flake.x > getWidth()) {
						flake.x = 0 - flake.width;
					}
					flake.rotation = flake.rotation + (flake.rotationSpeed * secs);
				}
				invalidate();
			}
		});

		// The animated fraction is never read; the infinite repeat only keeps update callbacks
		// coming.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(300);
	}
	
	public void setStop(boolean stop){
		this.stop = stop;
	}

	public int getNumFlakes() {
		return numFlakes<=220?numFlakes:220;
	}

	private void setNumFlakes(int quantity) {
		numFlakes =  quantity ;
		numFlakesString = "numFlakes: " + numFlakes;
	}

	public void addFlakes(int quantity) {
		// The limit is checked before adding, so a single call made at 200 with quantity 50 still
		// adds all 50 and leaves the count at 250.
		if(numFlakes<=220){
			Log.e("TAH", "-----> "+getWidth());
			 for (int i = 0; i < quantity; ++i) {
				 // Bitmaps are used in turn by i % 8; for example i = 9 gives 1, so that flake
				 // uses droid2.
				 if(i % 8 == 0){
					 flakes.add(Flake.createFlake(getWidth(),droid));
				 }else if(i % 8 == 1){
					 flakes.add(Flake.createFlake(getWidth(),droid2));
				 }else if(i % 8 == 2){
					 flakes.add(Flake.createFlake(getWidth(),droid3));
				 }else if(i % 8 == 3){
					 flakes.add(Flake.createFlake(getWidth(),droid4));
				 }else if(i % 8 == 4){
					 flakes.add(Flake.createFlake(getWidth(),droid5));
				 }else if(i % 8 == 5){
					 flakes.add(Flake.createFlake(getWidth(),droid6));
				 }else if(i % 8 == 6){
					 flakes.add(Flake.createFlake(getWidth(),droid7));
				 }else{
					 flakes.add(Flake.createFlake(getWidth(),droid8));
				 }
			 }
			setNumFlakes(numFlakes + quantity);
		}
	}

	public void subtractFlakes(int quantity) {
		for (int i = 0; i < quantity; ++i) {
			// Removes from the end of the list. The index check returns early once the list would
			// go below zero, and in that case the count is set to what remains.
			int index = numFlakes - i - 1;
			if (index < 0 || index >= numFlakes) {
				setNumFlakes(numFlakes - i);
				return;
			}
			flakes.remove(index);
		}
		// Reached only when every removal succeeded, so the count drops by the full quantity.
		setNumFlakes(numFlakes - quantity);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The list and the count are reset together so onDraw never indexes a flake that has been
		// removed.
		flakes.clear();
		numFlakes = 0;
		addFlakes(0);
		// The animator is cancelled before prevTime is reset, so the first update after the
		// restart measures from this moment and not from the old size.
		animator.cancel();
		startTime = System.currentTimeMillis();
		prevTime = startTime;
		frames = 0;
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (int i = 0; i < numFlakes; ++i) {
			Flake flake = flakes.get(i);
			// Moving the centre to the origin, rotating, then moving back by half the size plus
			// (x, y) spins the bitmap about its own centre with its top-left corner at (x, y).
			m.setTranslate(-flake.width / 2, -flake.height / 2);
			m.postRotate(flake.rotation);
			m.postTranslate(flake.width / 2 + flake.x, flake.height / 2 + flake.y);
			canvas.drawBitmap(flake.bitmap, m, null);
		}
		++frames;
		long nowTime = System.currentTimeMillis();
		long deltaTime = nowTime - startTime;
		// Frame rate is recomputed after each window longer than a second; for example 55 frames
		// in 1100 ms gives 50 fps.
		if (deltaTime > 1000) {
			float secs = (float) deltaTime / 1000.0f;
			fps = (float)frames / secs;
			fpsString = "fps: " + fps;
			startTime = nowTime;
			frames = 0;
		}
	}

	/**
	 * Cancelling stops position updates, so the flakes freeze until resume starts the animator
	 * again.
	 */
	public void pause() {
		animator.cancel();
	}

	public void resume() {
		animator.start();
	}
}
