package cn.garrotro.quanjia.bean.sports;

import java.util.List;

/**
 * Reply of v1/sleep/month: one entry per day with date, total and effective sleep in seconds.
 */
public class SleepHistoryBean {

    private int status;
    private String msg;
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String date_time;
        /**
         * Seconds; for example, 8 h is 28800.
         */
        private int duration;
        private int effect_duration;

        public String getDate_time() {
            return date_time;
        }

        public int getDuration() {
            return duration;
        }

        public int getEffect_duration() {
            return effect_duration;
        }
    }
}
