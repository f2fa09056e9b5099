/*
 * A plain holder for one blood glucose device record. It has eight string fields, each with a
 * getter and setter that return or replace it with no checks or conversion, plus a toString for
 * logging. Nothing is computed from the fields. Every field, status and bind_flag included, stays
 * text and is null until set.
 */
package cn.garrotro.quanjia.bean.bloodglucose;

/**
 * 血糖仪设备信息
 */
public class BGlucoseDeviceInfo {
    /**
     * commodity_sn : string
     * device_sn : string
     * device_no : string
     * phone_no : string
     * status : string
     * bind_flag : string
     * validity_date_sim : string
     */

    private String commodity_sn;
    private String device_sn;
    private String device_no;
    private String phone_no;
    private String status;
    private String bind_flag;
    private String validity_date_sim;
    /**
     * This field is not among the keys listed in the comment above, yet the accessors and toString
     * handle it like the others.
     */
    private String device_name;

    public String getCommodity_sn() {
        return commodity_sn;
    }

    public void setCommodity_sn(String commodity_sn) {
        this.commodity_sn = commodity_sn;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBind_flag() {
        return bind_flag;
    }

    public void setBind_flag(String bind_flag) {
        this.bind_flag = bind_flag;
    }

    public String getValidity_date_sim() {
        return validity_date_sim;
    }

    public void setValidity_date_sim(String validity_date_sim) {
        this.validity_date_sim = validity_date_sim;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    @Override
    public String toString() {
        // Joins all eight fields into one line; a null field prints as the text null.
        return "BGlucoseDeviceInfo{" +
                "commodity_sn='" + commodity_sn +
                "'device_sn='" + device_sn + '\'' +
                ", device_no='" + device_no + '\'' +
                ", phone_no='" + phone_no + '\'' +
                ", status='" + status + '\'' +
                ", bind_flag='" + bind_flag + '\'' +
                ", validity_date_sim='" + validity_date_sim + '\'' +
                ", device_name='" + device_name + '\'' +
                '}';
    }
}
