package cn.garrotro.quanjia.bean.sports;

/**
 * Reply of v1/sleep/day: effective and total sleep in seconds and the quality code ("1" 很好,
 * "2" 良好, "3" 差).
 */
public class EveryDaySleep {

    private int status;
    private String msg;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Seconds as floats; quality stays a text code.
         */
        private float effect_duration;
        private float duration;
        private String quality;

        public float getEffect_duration() {
            return effect_duration;
        }

        public float getDuration() {
            return duration;
        }

        public String getQuality() {
            return quality;
        }
    }
}
