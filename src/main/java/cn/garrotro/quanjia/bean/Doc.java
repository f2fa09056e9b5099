package cn.garrotro.quanjia.bean;

import java.util.HashMap;

/**
 * A loosely typed record (one row of a parsed JSON list, or a row built by hand): a map from key
 * to value with string, boolean, int and object readers.
 */
public class Doc extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/** The value as text, or null when the key is absent. */
	public String get(String key) {
		Object v = super.get(key);
		return v == null ? null : v.toString();
	}

	public Object getO(String key) {
		return super.get(key);
	}

	/**
	 * True only when the value's text is "true", in any case.
	 */
	public boolean getB(String key) {
		Object v = super.get(key);
		return v != null && Boolean.parseBoolean(v.toString());
	}

	public void putB(String key, boolean value) {
		put(key, value);
	}

	/** The value as an int; 0 when it is absent or not a number. */
	public int getIn(String key) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
