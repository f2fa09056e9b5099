/*
 * Wraps a map from string keys to HealthRecord lists in a Serializable object; setMap keeps the
 * given reference and getMap returns it uncopied.
 */
package cn.garrotro.quanjia.bean.bloodglucose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SerializableMap implements Serializable {

	private HashMap<String,ArrayList<HealthRecord>> mHashMap;

	public HashMap<String,ArrayList<HealthRecord>> getMap() {
		return mHashMap;
	}

	public void setMap(HashMap<String,ArrayList<HealthRecord>> map){
		mHashMap = map;
	}
}
