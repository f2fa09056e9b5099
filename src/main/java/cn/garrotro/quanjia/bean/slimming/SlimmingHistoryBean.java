/*
 * Carries weight history: the inherited BaseBean part plus data, which holds two separate lists,
 * weights for individual weigh-ins and targets for goal records. Each entry is a plain holder
 * whose getters return weights and bmi as doubles, and times or days as strings. Nothing here
 * links a weigh-in to a target or sorts either list.
 */
package cn.garrotro.quanjia.bean.slimming;

import java.io.Serializable;
import java.util.List;

/**
 * 体重目标与称重的历史记录
 */
public class SlimmingHistoryBean extends BaseBean implements Serializable{

    /**
     * Null until setData is called.
     */
    private DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * weights and targets are independent lists and may differ in length; either is null when
     * absent.
     */
    public static class DataEntity {
        private List<WeightsEntity> weights;
        private List<TargetsEntity> targets;

        public void setWeights(List<WeightsEntity> weights) {
            this.weights = weights;
        }

        public void setTargets(List<TargetsEntity> targets) {
            this.targets = targets;
        }

        public List<WeightsEntity> getWeights() {
            return weights;
        }

        public List<TargetsEntity> getTargets() {
            return targets;
        }

        /**
         * One weigh-in; weight and bmi keep their fractional part (e.g. 65.5).
         */
        public static class WeightsEntity {
            private double weight;
            /**
             * Kept as an unparsed string, so sorting or comparing by time needs parsing by the
             * caller.
             */
            private String weigh_time;
            private double bmi;
            /**
             * Stored as given; no value is checked against a fixed set here.
             */
            private String weight_type;

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public void setWeigh_time(String weigh_time) {
                this.weigh_time = weigh_time;
            }

            public void setBmi(int bmi) {
                this.bmi = bmi;
            }

            public void setWeight_type(String weight_type) {
                this.weight_type = weight_type;
            }

            public double getWeight() {
                return weight;
            }

            public String getWeigh_time() {
                return weigh_time;
            }

            public double getBmi() {
                return bmi;
            }

            public String getWeight_type() {
                return weight_type;
            }
        }

        /**
         * One goal record: begin and target weights, a height and a day string.
         */
        public static class TargetsEntity {
            private double begin_weight;
            private String day;
            /**
             * height is a whole number; it reads 0 when unset.
             */
            private int height;
            private double target_weight;

            public void setBegin_weight(int begin_weight) {
                this.begin_weight = begin_weight;
            }

            public void setTarget_weight(int target_weight) {
                this.target_weight = target_weight;
            }

            public void setDay(String day) {
                this.day = day;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public double getBegin_weight() {
                return begin_weight;
            }

            public double getTarget_weight() {
                return target_weight;
            }

            public String getDay() {
                return day;
            }

            public int getHeight() {
                return height;
            }
        }
    }
}
