/*
 * Serializable record of one day's step count, with its derived distance and kcal, user id and the
 * update-time suffix it was saved under.
 */
package cn.garrotro.quanjia.stepsensor;

import java.io.Serializable;

public class StepBean implements Serializable{
	private String updateTime;
	private String userId;
	private int distance;
	private int kcal;
	private int step;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setKcal(int kcal) {
		this.kcal = kcal;
	}

	public String getUserId() {
		return userId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public int getStep() {
		return step;
	}

	public int getDistance() {
		return distance;
	}

	public int getKcal() {
		return kcal;
	}

	@Override
	public String toString(){
		// Renders the bean as JSON-like text. Values are appended raw, with no quotes or escaping
		// around the string fields, so step 1000 gives "step":1000.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"userId\":");
		sb.append(getUserId());
		sb.append(",");
		sb.append("\"updateTime\":");
		sb.append(getUpdateTime());
		sb.append(",");
		sb.append("\"step\":");
		sb.append(getStep());
		sb.append(",");
		sb.append("\"distance\":");
		sb.append(getDistance());
		sb.append(",");
		sb.append("\"kcal\":");
		sb.append(getKcal());
		sb.append("}");
		return sb.toString();
	}
}
