/*
 * Plain getter and setter holder of the upgrade fields. Unset ints read 0 and unset strings read
 * null, so a caller cannot tell an absent versionCode or grade from a real 0.
 */
package cn.garrotro.quanjia.bean;

/**
 * Upgrade information from the "upgrade" part of v1/application/init.
 */
public class Update {

	/**
	 * An int, so two versions are ordered by comparing this number, not the versionName text.
	 */
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;
	private int grade;

	public int getVersionCode() { return versionCode; }
	public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
	public String getVersionName() { return versionName; }
	public void setVersionName(String versionName) { this.versionName = versionName; }
	public String getDownloadUrl() { return downloadUrl; }
	public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
	public String getUpdateLog() { return updateLog; }
	public void setUpdateLog(String updateLog) { this.updateLog = updateLog; }
	public int getGrade() { return grade; }
	public void setGrade(int grade) { this.grade = grade; }
}
