package cn.garrotro.quanjia.bean;

import java.io.Serializable;

/**
 * One body temperature reading of a child: time (milliseconds, as text), status and value in ℃.
 */
public class TemperatureBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Milliseconds as text; parse it with Long.parseLong before use.
	 */
	private String time;
	private int status;
	private float temperature;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
}
