/*
 * Carries a list of task entries, each a set of string fields shaped like the sample in the
 * comments, with no status or message fields, unlike the sports beans. The entries implement
 * Serializable so they can be written with Java serialization on their own, but TaskBean itself
 * does not. Every field is a String, and the sample shows most of them as null, so readers must
 * handle null and parse the numeric ones.
 */
package cn.garrotro.quanjia.bean.task;

import java.io.Serializable;
import java.util.List;

public class TaskBean {

    /**
     * _id : null
     * task_type : teaching
     * task_name : null
     * task_info1 : null
     * task_info2 : null
     * task_info3 : null
     * task_info4 : null
     * task_info5 : null
     * task_case : null
     * task_time : 1
     * finish_condition : null
     * integral : 1
     * experience : 10
     */

    private List<DataEntity> data;

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<DataEntity> getData() {
        return data;
    }

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing
     * or retyping a field changes it and stops earlier serialized entries from being read back.
     */
    public static class DataEntity implements Serializable{
        private String _id;
        private String task_type;
        private String task_name;
        private String task_info1;
        private String task_info2;
        private String task_info3;
        private String task_info4;
        private String task_info5;
        private String task_case;
        /**
         * This is a string even though the sample value is 1; compare or parse it, e.g.
         * Integer.parseInt("1") gives 1.
         */
        private String task_time;
        private String finish_condition;
        /**
         * Like experience, this is a numeric-looking reward kept as text; in the sample integral
         * is 1 and experience is 10, and summing them as strings would give 110 rather than 11.
         */
        private String integral;
        private String experience;

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setTask_type(String task_type) {
            this.task_type = task_type;
        }

        public void setTask_name(String task_name) {
            this.task_name = task_name;
        }

        public void setTask_info1(String task_info1) {
            this.task_info1 = task_info1;
        }

        public void setTask_info2(String task_info2) {
            this.task_info2 = task_info2;
        }

        public void setTask_info3(String task_info3) {
            this.task_info3 = task_info3;
        }

        public void setTask_info4(String task_info4) {
            this.task_info4 = task_info4;
        }

        public void setTask_info5(String task_info5) {
            this.task_info5 = task_info5;
        }

        public void setTask_case(String task_case) {
            this.task_case = task_case;
        }

        public void setTask_time(String task_time) {
            this.task_time = task_time;
        }

        public void setFinish_condition(String finish_condition) {
            this.finish_condition = finish_condition;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public void setExperience(String experience) {
            this.experience = experience;
        }

        public String get_id() {
            return _id;
        }

        public String getTask_type() {
            return task_type;
        }

        public String getTask_name() {
            return task_name;
        }

        public String getTask_info1() {
            return task_info1;
        }

        public String getTask_info2() {
            return task_info2;
        }

        public String getTask_info3() {
            return task_info3;
        }

        public String getTask_info4() {
            return task_info4;
        }

        public String getTask_info5() {
            return task_info5;
        }

        public String getTask_case() {
            return task_case;
        }

        public String getTask_time() {
            return task_time;
        }

        public String getFinish_condition() {
            return finish_condition;
        }

        public String getIntegral() {
            return integral;
        }

        public String getExperience() {
            return experience;
        }
    }
}
