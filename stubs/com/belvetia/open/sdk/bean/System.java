/** Stand-in for the blood-pressure meter SDK's request "system" block (not the real library): app key, signature and time. */
package com.belvetia.open.sdk.bean;

public class System {

	private String key;
	private String sign;
	private long time;

	public void setKey(String key) {
		this.key = key;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
