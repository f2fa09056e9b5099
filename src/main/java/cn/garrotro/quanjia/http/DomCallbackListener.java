package cn.garrotro.quanjia.http;

/**
 * Receives results from a RequestHelper; both methods are only called when a listener has been set
 * through setUiDataListener.
 */
public interface DomCallbackListener {
	/**
	 * 当自控数据发生变化时调用
	 * 
	 * @param tag
	 * @param obj
	 */
	void onDataChanged(String tag, Object obj);

	/**
	 * 错误
	 * 
	 * @param errorCode
	 *            错误编码
	 * @param errorMessage
	 *            错误信息
	 */
	void onError(String errorCode, String errorMessage);
}
