/*
 * Serializable holder for the package name and platform that verify sends as params in the
 * checkAppkey request; Gson uses the field names as JSON keys.
 */
package com.belvetia.open.sdk.bean;

import java.io.Serializable;

public class InfoParams implements Serializable{
	private String app_pack_name;//app包名
	private String platform;//Android或者IOS
	public String getApp_pack_name() {
		return app_pack_name;
	}
	public void setApp_pack_name(String app_pack_name) {
		this.app_pack_name = app_pack_name;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	

}
