/*
 * Wraps one asynchronous HTTP request to a fixed endpoint and turns its outcome into a status call
 * on a DomCallBackListener. A caller fills post values with putValue and then calls startRequest,
 * which registers this adapter as the HTTP listener. A response is parsed into a ComveePacket:
 * result code 0 goes to the subclass's onRequestSussece, and any other code, network failure or
 * exception goes straight to the listener. One listener field is shared, so each startRequest
 * replaces the previous listener.
 */
package cn.garrotro.quanjia.ui.bloodglucose.zxing;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.ui.bloodglucose.DomCallBackListener;

public abstract class BaseDomAdapter  implements ComveeHttpRequestListener{
	private Context mContext;
	public static String MSG_ERROR_STRING="服务器繁忙，请稍后!";
	/**
	 * The statuses are 100 for success, 101 for a rejected or unparsable reply, and 102 (set in
	 * the static block) for a network failure.
	 */
	public static int MSG_SUCCES=100,MSG_ERROR,MSG_ERROR_REQUEST=101;
	private DomCallBackListener mListener;
	public Context getContext(){
		return mContext;
	}
	static{
		MSG_ERROR=102;//网络请求错误
	}
	private 	ComveeHttpRequest http;
	public  BaseDomAdapter(Context cxt,String url){
		http=new ComveeHttpRequest(mContext=cxt.getApplicationContext(),url);
		http.DEBUG=true;
	}
	public void putValue(String key,String value){
		http.setPostValueForKey(key, value);
	}
	public void startRequest(int what,String url,
						DomCallBackListener listener){
		if(!TextUtils.isEmpty(url)){
			http.setURL(url);
		}
		// The callbacks pass their nThreadID through unchanged as the listener's first argument.
		http.setOnHttpListener(what, this);
		this.mListener=listener;
		http.startAsynchronous();
	}
	public void startRequest(int what,
						DomCallBackListener listener){
		http.setOnHttpListener(what, this);
		this.mListener=listener;
		http.startAsynchronous();
	}

	@Override
	public void onFialed(int nThreadID, int nErrorCode) {
		try {
			// nErrorCode is dropped; the listener only gets status 102 and the fixed busy message.
			onCallBack(nThreadID,MSG_ERROR, 
					MSG_ERROR_STRING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSussece(int nThreadID, byte[] b, boolean fromCache) {
		try {
			ComveePacket packet=ComveePacket.fromJsonString(b);//Json解析器
			if(packet.getResultCode()==0){
				onRequestSussece(nThreadID, MSG_SUCCES, packet);
			}else{
				onCallBack(nThreadID,MSG_ERROR_REQUEST, 
						packet.getResultMsg());
			}
				
				
		} catch (Exception e) {
			try {
				onCallBack(nThreadID,MSG_ERROR_REQUEST, 
						MSG_ERROR_STRING);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	protected abstract void onRequestSussece(int nThreadID, int status, ComveePacket packet)throws Exception;
	
	/**
	 * With a null listener, results are silently dropped. The varargs let subclasses pass several
	 * values.
	 */
	protected void onCallBack(int what,int status,Object... obj)throws Exception{
		if(mListener!=null)
			this.mListener.onCallBack(what,status,obj);
	}
}
