/*
 * Shared constants: one action string and two integer codes grouped in the nested PlayerMag class.
 */
package cn.garrotro.quanjia.bean.message;

public interface AppConstant {
    public static final String ACTION_SYSMSG = "ACTION_SYSMSG";

    class PlayerMag{
        public static final int PLAY_MAG = 1;
        public static final int PAUSE = 2;
    }
}
