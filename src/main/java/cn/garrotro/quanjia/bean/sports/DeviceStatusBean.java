/*
 * Carries a device-status response: an int status, a message and a list of per-device entries,
 * with fields named after the keys in the sample response above. It implements IModel so a
 * DataBinder can take it; SportsDeviceStateBinder reads the list and, from each entry, the device
 * name, bind flag and status. It only stores and returns values, with no checks, so unset fields
 * stay null or 0.
 */
package cn.garrotro.quanjia.bean.sports;

import cn.garrotro.quanjia.ui.sports.IModel;

import java.util.List;

/**
 * Being an IModel is what lets viewBindModel receive this object and cast it back.
 */
public class DeviceStatusBean implements IModel{


    /**
     * status : 0
     * msg :
     * data : [{"phone_no":"","device_sn":"","bind_flag":"0","lastdays":"0","device_no":"","validity_date_sim":"","device_name":"FITBIT","device_code":"bx","validate_type":"","connect_type":5,"device_des":"xxx","status":"0"},{"phone_no":"","device_sn":"","bind_flag":"0","lastdays":"0","device_no":"","validity_date_sim":"","device_name":"MISFIT","device_code":"bx","validate_type":"","connect_type":6,"device_des":"xxx","status":"0"}]
     */

    private int status;
    private String msg;
    /**
     * phone_no :
     * device_sn :
     * bind_flag : 0
     * lastdays : 0
     * device_no :
     * validity_date_sim :
     * device_name : FITBIT
     * device_code : bx
     * validate_type :
     * connect_type : 5
     * device_des : xxx
     * status : 0
     */

    private List<DataEntity> data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the stored list itself, or null if it was never set; the state binder shows both
     * devices as unbound on null.
     */
    public List<DataEntity> getData() {
        return data;
    }

    /**
     * One device entry; only connect_type is an int, so numeric-looking values such as bind_flag
     * and lastdays arrive as strings and must be parsed by the reader.
     */
    public static class DataEntity {
        private String phone_no;
        private String device_sn;
        /**
         * The state binder parses this with Integer.parseInt, treating 1 as bound and 0 as unbound
         * and ignoring other numbers; a non-numeric value makes parseInt throw.
         */
        private String bind_flag;
        private String lastdays;
        private String device_no;
        private String validity_date_sim;
        /**
         * The state binder compares this case-sensitively against FITBIT and MISFIT, and skips an
         * entry with any other name.
         */
        private String device_name;
        private String device_code;
        private String validate_type;
        private int connect_type;
        private String device_des;
        /**
         * This is not the outer status: the state binder checks this device's switch only when it
         * equals 1 and clears it for any other value.
         */
        private String status;

        public void setPhone_no(String phone_no) {
            this.phone_no = phone_no;
        }

        public void setDevice_sn(String device_sn) {
            this.device_sn = device_sn;
        }

        public void setBind_flag(String bind_flag) {
            this.bind_flag = bind_flag;
        }

        public void setLastdays(String lastdays) {
            this.lastdays = lastdays;
        }

        public void setDevice_no(String device_no) {
            this.device_no = device_no;
        }

        public void setValidity_date_sim(String validity_date_sim) {
            this.validity_date_sim = validity_date_sim;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public void setDevice_code(String device_code) {
            this.device_code = device_code;
        }

        public void setValidate_type(String validate_type) {
            this.validate_type = validate_type;
        }

        public void setConnect_type(int connect_type) {
            this.connect_type = connect_type;
        }

        public void setDevice_des(String device_des) {
            this.device_des = device_des;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPhone_no() {
            return phone_no;
        }

        public String getDevice_sn() {
            return device_sn;
        }

        public String getBind_flag() {
            return bind_flag;
        }

        public String getLastdays() {
            return lastdays;
        }

        public String getDevice_no() {
            return device_no;
        }

        public String getValidity_date_sim() {
            return validity_date_sim;
        }

        public String getDevice_name() {
            return device_name;
        }

        public String getDevice_code() {
            return device_code;
        }

        public String getValidate_type() {
            return validate_type;
        }

        public int getConnect_type() {
            return connect_type;
        }

        public String getDevice_des() {
            return device_des;
        }

        public String getStatus() {
            return status;
        }
    }
}
