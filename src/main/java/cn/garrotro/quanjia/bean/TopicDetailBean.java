package cn.garrotro.quanjia.bean;

import java.io.Serializable;

/**
 * Detail of an article or news item (the reply's "data", filled by Gson).
 * is_praise: 1 when the user has praised it, -1 when not.
 */
public class TopicDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson leaves 0 when the key is absent, which is neither 1 nor -1.
	 */
	private int is_praise;

	public int getIs_praise() {
		return is_praise;
	}
}
