/*
 * The outer object adds data to BaseBean's status and message. DataEntity holds the day's figures
 * and target through getters only. Missing numbers read 0 and a missing target_time reads null.
 */
package cn.garrotro.quanjia.bean.slimming;

/**
 * Reply of v1/slimming/info: the day's weight (kg), height (cm), BMI, age and the slimming target
 * (start weight, target weight, deadline).
 */
public class SlimmingDay extends BaseBean {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private double weight;
        private int height;
        /**
         * Taken from the reply as it is; it is not worked out from weight and height here.
         */
        private double bmi;
        private int age;
        private double begin_weight;
        private double target_weight;
        /**
         * Deadline as text as received; nothing parses it here.
         */
        private String target_time;

        public double getWeight() {
            return weight;
        }

        public int getHeight() {
            return height;
        }

        public double getBmi() {
            return bmi;
        }

        public int getAge() {
            return age;
        }

        public double getBegin_weight() {
            return begin_weight;
        }

        public double getTarget_weight() {
            return target_weight;
        }

        public String getTarget_time() {
            return target_time;
        }
    }
}
