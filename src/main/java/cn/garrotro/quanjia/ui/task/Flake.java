/*
 * Holds one falling flake's state, and createFlake builds a flake from a source bitmap with random
 * size, start position, fall speed and spin.
 */
package cn.garrotro.quanjia.ui.task;

import android.graphics.Bitmap;

/**
 * 飘落的花瓣/雪花：位置、下落速度、旋转角度和速度，以及缩放后的图片，由 FlakeView 移动和绘制。
 */
public class Flake {
	float x, y;
	float rotation;
	float speed;
	float rotationSpeed;
	float width, height;
	Bitmap bitmap;

	/** 在 0..xRange 的宽度内随机生成一片，起始位置在顶部之上 */
	static Flake createFlake(float xRange, Bitmap originalBitmap) {
		Flake flake = new Flake();
		flake.width = 20 + (float) Math.random() * 40;
		// Width is between 20 and 60, and height keeps the bitmap's aspect ratio; for example, a
		// 100x50 source at width 40 gives height 20.
		flake.height = flake.width * originalBitmap.getHeight() / originalBitmap.getWidth();
		flake.x = (float) Math.random() * Math.max(0, xRange - flake.width);
		// x keeps the flake inside the range, and y starts between one and five heights above the
		// top edge.
		flake.y = 0 - (flake.height + (float) Math.random() * flake.height * 4);
		flake.speed = 5 + (float) Math.random() * 15;
		flake.rotation = (float) Math.random() * 180 - 90;
		flake.rotationSpeed = (float) Math.random() * 30 - 15;
		// Height is held at 1 or more because createScaledBitmap rejects a zero size; width is at
		// least 20 already.
		flake.bitmap = Bitmap.createScaledBitmap(originalBitmap, (int) flake.width, Math.max(1, (int) flake.height), true);
		return flake;
	}
}
