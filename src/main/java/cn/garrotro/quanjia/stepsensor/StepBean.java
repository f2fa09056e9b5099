package cn.garrotro.quanjia.stepsensor;

import java.io.Serializable;

/**
 * Daily step record stored in QSportStorage; it must stay Serializable for the cache.
 */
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
		// Builds JSON-like text, but userId and updateTime are not quoted.
		StringBuilder sbsb = new StringBuilder();
		sbsb.append("{");
		sbsb.append("\"userId\":");
		sbsb.append(getUserId());
		sbsb.append(",");
		sbsb.append("\"updateTime\":");
		sbsb.append(getUpdateTime());
		sbsb.append(",");
		sbsb.append("\"step\":");
		sbsb.append(getStep());
		sbsb.append(",");
		sbsb.append("\"distance\":");
		sbsb.append(getDistance());
		sbsb.append(",");
		sbsb.append("\"kcal\":");
		sbsb.append(getKcal());
		sbsb.append("}");
		return sbsb.toString();
	}
}
