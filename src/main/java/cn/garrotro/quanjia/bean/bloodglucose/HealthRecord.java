/*
 * A Serializable record of one health reading, so it can go through Java serialization, as in
 * SerializableMap's lists. The value and every time field are strings, and the timestamp appears
 * whole (time, insertDt) and split into year, md and hm. Each setter changes only its own field,
 * so those parts are never synchronized automatically. The ints type, state and bloodGlucoseStatus
 * stay 0 until set.
 */
package cn.garrotro.quanjia.bean.bloodglucose;

import java.io.Serializable;

public class HealthRecord implements Serializable{
	private String hm;
	private String md;
	private String year;
	private String memberId;
	private String value;
	private int type;
	private int state;
	private int bloodGlucoseStatus;
	private String time;
	private String code;
	private String insertDt;
	private String paramLogId;

	public String getParamLogId() {
		return paramLogId;
	}

	public void setParamLogId(String paramLogId) {
		this.paramLogId = paramLogId;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMd() {
		return md;
	}
	public void setMd(String md) {
		this.md = md;
	}
	public String getHm() {
		return hm;
	}
	public void setHm(String hm) {
		this.hm = hm;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}
	public void setBloodGlucoseStatus(int bloodGlucoseStatus) {
		this.bloodGlucoseStatus = bloodGlucoseStatus;
	}
	public int getBloodGlucoseStatus() {
		return bloodGlucoseStatus;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}
	public String getInsertDt() {
		return insertDt;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return state;
	}

	
	
	
	
}
