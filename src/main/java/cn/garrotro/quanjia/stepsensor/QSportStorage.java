/*
 * Serializable wrapper around one HashMap, so a whole keyed cache can be stored and reloaded as a
 * unit.
 */
package cn.garrotro.quanjia.stepsensor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class QSportStorage<K, T> implements Serializable {

	private static final long serialVersionUID = 7911305553682991626L;

	final public Map<K, T> mData = new HashMap<K, T>();

}
