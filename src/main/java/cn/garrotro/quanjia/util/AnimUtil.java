/*
 * Static helpers that slide a RelativeLayout or a ListView vertically by animating translationY
 * with ObjectAnimator. They come in forward/back pairs, where the back method plays the reverse
 * move. Distances are in pixels, taken either from the screen height in DisplayMetrics or as
 * multiples of the layout's current height, so the layout must already be measured or the move is
 * zero. Each call starts its animator at once and returns without waiting.
 */
package cn.garrotro.quanjia.util;

import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * 动画工具
 */
public class AnimUtil {

    /**
     * Moves the layout from its resting place down by the full screen height; backDownAnim plays
     * the same move upward.
     */
    public static void startDownAnim(RelativeLayout layOut, DisplayMetrics dm){
        int[] outLocation = new int[2];
        layOut.getLocationInWindow(outLocation);
        ObjectAnimator animator = ObjectAnimator.ofFloat(layOut, "translationY", 0f,dm.heightPixels);
        animator.setDuration(400).start();
    }

    public static void backDownAnim(RelativeLayout layOut,DisplayMetrics dm){
        int[] outLocation = new int[2];
        layOut.getLocationInWindow(outLocation);
        ObjectAnimator animator = ObjectAnimator.ofFloat(layOut, "translationY", dm.heightPixels, 0f);
        animator.setDuration(400).start();
    }

    /**
     * A negative value moves the layout up: with a height of 120 and leveList 2, it ends at -240.
     */
    public static void startUpAnim(RelativeLayout layOut,int leveList){
        int[] outLocation = new int[2];
        layOut.getLocationInWindow(outLocation);
        ObjectAnimator animator = ObjectAnimator.ofFloat(layOut, "translationY", 0f, -leveList*layOut.getHeight());
        animator.setDuration(400).start();
    }

    public static void startUpAnim(RelativeLayout layOut,ListView listView,int leveList){
        int[] outLocation = new int[2];
        layOut.getLocationInWindow(outLocation);
        // A level of 0 is treated as 1, so duration 400+100*level is at least 500 ms; level 3
        // gives 700 ms. The list, not the layout, rises by four layout heights and fades in from
        // 0.1 to full opacity over the same time.
        if(leveList==0){
            leveList=1;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(listView, "translationY", 0f,-4*layOut.getHeight());
        animator.setDuration(400+100*leveList).start();

        ObjectAnimator animator1= ObjectAnimator.ofFloat(listView, "alpha", 0.1f, 1f);
        animator1.setDuration(400+100*leveList).start();

    }

    /**
     * Reverse of the matching startUpAnim: starts at level heights above rest and returns to 0.
     */
    public static void backUpAnim(RelativeLayout layOut,int level){
        int[] outLocation = new int[2];
        layOut.getLocationInWindow(outLocation);
        ObjectAnimator animator = ObjectAnimator.ofFloat(layOut, "translationY",-level*layOut.getHeight(), 0f);
        animator.setDuration(400).start();
    }

    public static void backUpAnim(RelativeLayout layOut,ListView listView,int level){
        int[] outLocation = new int[2];
        layOut.getLocationInWindow(outLocation);
        // Duration is 600-100*level, so higher levels return faster (level 1 takes 500 ms). Level
        // must be at most 6, since a negative duration makes ObjectAnimator throw.
        if(level==0){
            level=1;
        }
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(listView, "translationY", -4*layOut.getHeight(), 0f);
        animator0.setDuration(600-100*level).start();

    }


    /**
     * Moves the layout up by exactly its own height; backSelfAnim brings it back.
     */
    public static void startSelfAnim(RelativeLayout layOut){
        int[] outLocation = new int[2];
        layOut.getLocationInWindow(outLocation);
        ObjectAnimator animator = ObjectAnimator.ofFloat(layOut, "translationY", 0f, -layOut.getHeight());
        animator.setDuration(400).start();
    }

    public static void backSelfAnim(RelativeLayout layOut){
        int[] outLocation = new int[2];
        layOut.getLocationInWindow(outLocation);
        ObjectAnimator animator = ObjectAnimator.ofFloat(layOut,"translationY",-layOut.getHeight(), 0f);
        animator.setDuration(400).start();
    }

}
