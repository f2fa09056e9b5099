/** Stand-in for the blood-pressure meter SDK's cached reading (not the real library); the app only uses it as a list element type. */
package com.belvetia.open.sdk.bean;

import java.io.Serializable;

public class BloodPressureParams implements Serializable {

	private static final long serialVersionUID = 1L;
}
