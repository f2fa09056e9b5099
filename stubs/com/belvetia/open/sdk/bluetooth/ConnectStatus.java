/** Stand-in for the blood-pressure meter SDK's connection states (not the real library). */
package com.belvetia.open.sdk.bluetooth;

public enum ConnectStatus {
	/** Bluetooth is up, waiting for the meter. */
	STATUS_PAIRING,
	/** The meter is connected and ready to measure. */
	STATUS_MEASURE_PREPARED
}
