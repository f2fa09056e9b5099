/*
 * Holds one device record as eleven String fields, each read and written only through its own
 * getter and setter. Nothing is validated, converted or defaulted, so every field stays null until
 * its setter runs. Each field name matches its accessor suffix, e.g. device_code pairs with
 * getDevice_code and setDevice_code.
 */
package cn.garrotro.quanjia.bean.bloodpress;

/**
 * 血压计Bean
 */

public class BPDevice {

    /**
     * Every field is a String, including flag- and status-like ones such as bind_flag and status,
     * so callers compare text rather than numbers or booleans.
     */
    private String commodity_sn;
    private String device_sn;
    private String bind_flag;
    private String device_no;
    private String status;
    private String device_name;
    private String validity_date_sim;
    private String phone_no;
    private String device_code;
    private String device_des;
    private String connect_type;

    /**
     * Setters store the passed reference as given, so passing null clears a field and later
     * getters return null.
     */
    public String getDevice_code() {
        return device_code;
    }

    public void setDevice_code(String device_code) {
        this.device_code = device_code;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public void setValidity_date_sim(String validity_date_sim) {
        this.validity_date_sim = validity_date_sim;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setCommodity_sn(String commodity_sn) {
        this.commodity_sn = commodity_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setBind_flag(String bind_flag) {
        this.bind_flag = bind_flag;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public String getValidity_date_sim() {
        return validity_date_sim;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getCommodity_sn() {
        return commodity_sn;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public String getBind_flag() {
        return bind_flag;
    }

    public String getDevice_no() {
        return device_no;
    }

    public String getStatus() {
        return status;
    }

    public String getDevice_des() {
        return device_des;
    }

    public void setDevice_des(String device_des) {
        this.device_des = device_des;
    }

    public String getConnect_type() {
        return connect_type;
    }

    public void setConnect_type(String connect_type) {
        this.connect_type = connect_type;
    }
}
