/*
 * Builds and fires signed requests. bindMachine fills a BindMachineAdapter with the bind fields
 * plus key, req_num and an MD5 valid signature from setValid, then starts it asynchronously with
 * the caller's listener.
 */
package cn.garrotro.quanjia.ui.bloodglucose.zxing;

import android.content.Context;

import cn.garrotro.quanjia.ui.bloodglucose.ConfigDataManager;
import cn.garrotro.quanjia.ui.bloodglucose.DomCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class DomFactory {

	/**
	 * 绑定设备
	 * @param threadId
	 * @param cxt
	 * @param listener
	 */
	public static void bindMachine(int threadId,Context cxt,int bind_type,
			String machine_id,String machine_type,DomCallBackListener listener){
		BindMachineAdapter adapter=new BindMachineAdapter(cxt);
		List<String> temp=new ArrayList<String>();
		temp.add(""+bind_type);
		temp.add(MD5Util.getMD5String(machine_id));
		temp.add(machine_type);
		temp.add(""+ConfigDataManager.getUserId(cxt));
		setValid(adapter,temp);
		// The posted values repeat the signed ones, and machine_id is hashed the same way in both.
		adapter.putValue("member_id", ""+ConfigDataManager.getUserId(cxt));
		adapter.putValue("bind_type", ""+bind_type);
		adapter.putValue("machine_type", machine_type);
		adapter.putValue("machine_id", MD5Util.getMD5String(machine_id));

		adapter.startRequest(threadId, listener);
	}
	
	
	// 签名: MD5(key, req_num, 其余参数)
	private static void setValid(BaseDomAdapter adapter,List<String> list){
		String key="YOUR_API_KEY";
		// req_num is 14 timestamp digits followed by a two-digit random number, so two calls in
		// the same second share it only when both draws match.
		String req_num=Util.fomateTime(System.currentTimeMillis(), "yyyyMMddHHmmss")+randRange(10, 99);
		String valid="";
		if(list!=null){
			// Putting key and then req_num in front gives the signed order key, req_num,
			// bind_type, hashed machine_id, machine_type, member id; this mutates the caller's
			// list.
			list.add(0, key);
			list.add(1, req_num);
			valid=MD5Util.getMD5String(list);
			adapter.putValue("valid", valid);
		}
		adapter.putValue("key", key);
		adapter.putValue("req_num", req_num);
	}
	private static int randRange(int min,int max){
		//产生min到max的随机数    
	   int randomNum =(int) ( Math.floor(Math.random()*(max-min+1))+min);  
	   return randomNum;
	}
}
