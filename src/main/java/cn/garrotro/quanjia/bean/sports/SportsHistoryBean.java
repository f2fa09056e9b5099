/*
 * Month history with one DataEntity per day in data. Its figures are numbers, unlike the text of
 * the single-day reply, so they need no parsing.
 */
package cn.garrotro.quanjia.bean.sports;

import java.util.List;

/**
 * Reply of v1/sport/month: one entry per day with date, steps, step target, calories and
 * distance (m).
 */
public class SportsHistoryBean {

    private int status;
    private String msg;
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * The date is kept as text as received.
         */
        private String date_time;
        private int steps;
        private int target;
        private double calories;
        /**
         * Metres as a double; 1500.0 means 1.5 km.
         */
        private double distance;

        public String getDate_time() {
            return date_time;
        }

        public int getSteps() {
            return steps;
        }

        public int getTarget() {
            return target;
        }

        public double getCalories() {
            return calories;
        }

        public double getDistance() {
            return distance;
        }
    }
}
