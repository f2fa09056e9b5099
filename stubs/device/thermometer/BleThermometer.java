package device.thermometer;

import android.content.Context;

/**
 * STAND-IN for the BLE thermometer (written for ThermometerActivity; not a real driver): there is
 * no device on this machine, so readings arrive only when something calls connect()/pushReading()
 * on the running instance (tests do this through current()). The real device would be scanned and
 * read over Bluetooth LE (API 18+).
 */
public class BleThermometer {

	/** Callbacks for one measuring session. */
	public interface Listener {
		/** The thermometer is connected; sn is its serial number. */
		void onConnected(String sn);

		/** One reading in ℃. */
		void onTemperature(float celsius);

		void onDisconnected();
	}

	private static BleThermometer current;

	private Listener listener;

	public BleThermometer(Context context) {
	}

	/** Starts looking for the thermometer; results go to listener. */
	public void start(Listener listener) {
		this.listener = listener;
		current = this;
	}

	/** Stops and disconnects; no more callbacks. */
	public void stop() {
		if (listener != null) {
			listener.onDisconnected();
		}
		listener = null;
		if (current == this) {
			current = null;
		}
	}

	/** The started instance, or null. */
	public static BleThermometer current() {
		return current;
	}

	/** Stand-in: a thermometer with this serial number was found and connected. */
	public void connect(String sn) {
		if (listener != null) {
			listener.onConnected(sn);
		}
	}

	/** Stand-in: the thermometer sent a reading. */
	public void pushReading(float celsius) {
		if (listener != null) {
			listener.onTemperature(celsius);
		}
	}
}
