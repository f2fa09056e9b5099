/*
 * One day's sports reply. The data part can be read and replaced. In it, steps, distance and
 * calories can be overwritten, while target can only be read.
 */
package cn.garrotro.quanjia.bean.sports;

/**
 * Reply of v1/sport/day: one day's steps, step target, distance (m) and calories.
 */
public class EveryDaySports {

    private int status;
    private String msg;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * All four figures are text, so a caller must parse them before doing arithmetic; a value
         * like "3200" stays a string.
         */
        private String steps;
        private String target;
        private String distance;
        private String calories;

        public String getSteps() {
            return steps;
        }

        public void setSteps(String steps) {
            this.steps = steps;
        }

        public String getTarget() {
            return target;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getCalories() {
            return calories;
        }

        public void setCalories(String calories) {
            this.calories = calories;
        }
    }
}
