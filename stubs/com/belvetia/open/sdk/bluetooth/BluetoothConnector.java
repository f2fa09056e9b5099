/**
 * Stand-in for the blood-pressure meter SDK's Bluetooth connector (not the real library). There is
 * no meter: it only keeps the listeners it is given, which a test can fetch and call; the connect,
 * measure and lifecycle calls do nothing.
 */
package com.belvetia.open.sdk.bluetooth;

import android.content.Context;

public class BluetoothConnector {

	public interface ConnectStatusListener {
		void onConnectStatusChanged(ConnectStatus status, String deviceId);
	}

	public interface MeasureDataListener {
		void onProcessDataChanged(int processIndex, int processValue);

		void onResultDataChanged(int highPressure, int lowPressure, int heartRate);
	}

	public interface ExceptionListener {
		void onExceptionOcurred(MeasureException exception);
	}

	private ConnectStatusListener connectStatusListener;
	private MeasureDataListener measureDataListener;
	private ExceptionListener exceptionListener;

	public BluetoothConnector(Context context) {
	}

	public void setConnectStatusListener(ConnectStatusListener listener) {
		connectStatusListener = listener;
	}

	public void setMeasureDataListener(MeasureDataListener listener) {
		measureDataListener = listener;
	}

	public void setExceptionListener(ExceptionListener listener) {
		exceptionListener = listener;
	}

	public ConnectStatusListener getConnectStatusListener() {
		return connectStatusListener;
	}

	public MeasureDataListener getMeasureDataListener() {
		return measureDataListener;
	}

	public ExceptionListener getExceptionListener() {
		return exceptionListener;
	}

	public void beginConnect() {
	}

	public void beginMeasure() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
