/** Stand-in for the blood-pressure meter SDK's registration request body (not the real library): a plain bean Gson turns into JSON. */
package com.belvetia.open.sdk.bean;

public class RegisterInfo {

	private String id;
	private String method;
	private InfoParams params;
	private com.belvetia.open.sdk.bean.System system;

	public void setId(String id) {
		this.id = id;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setParams(InfoParams params) {
		this.params = params;
	}

	public void setSystem(com.belvetia.open.sdk.bean.System system) {
		this.system = system;
	}
}
