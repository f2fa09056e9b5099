package cn.garrotro.quanjia.ui.bloodglucose.zxing;

/**
 * BaseDomAdapter passes nThreadID on unchanged as the what value of its listener callback.
 */
public abstract interface ComveeHttpRequestListener {


	/**
	 * 请求失败
	 * @param nThreadID
	 * @param nErrorCode
	 */
	public abstract void onFialed(int nThreadID, int nErrorCode);
	
	 /**
	   * 服务器给于响应
	   * @param nThreadID
	   * @param b
	   * @param fromCache
	   */
	  public abstract void onSussece(int nThreadID, byte[] b, boolean fromCache);
}
