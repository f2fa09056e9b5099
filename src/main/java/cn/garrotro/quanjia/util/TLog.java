package cn.garrotro.quanjia.util;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TLog {
	/**
	 * Public and mutable; setting false silences every method including the file writes in w.
	 */
	public static boolean DEBUG = true;

	/**
	 * TLog类构造函数
	 */
	private TLog() {
	}

	
	/**
	 * 打印debug信息
	 * 
	 * @param LOG_TAG
	 * @param log
	 */
	public static final void d(String LOG_TAG, String log) {
		if(DEBUG){
			Log.d(LOG_TAG, log);
			// The formatted time is discarded; only w uses it.
			time();
		}
	}	
	
	/**
	 * 打印error信息
	 * 
	 * @param LOG_TAG
	 * @param log
	 */
	public static final void e(String LOG_TAG, String log) {
		if(DEBUG){
			Log.e(LOG_TAG, "" + log);
			time();
		}
	}
	
	/**
	 * 打印info信息
	 * 
	 * @param LOG_TAG
	 * @param log
	 */
	public static final void i(String LOG_TAG, String log) {
		if(DEBUG){
			Log.i(LOG_TAG, log);
		time();
		}
	}
	
	/**
	 * 打印信息
	 * 
	 * @param LOG_TAG
	 * @param log
	 */
	public static final void log(String LOG_TAG, String log) {
		if(DEBUG){
			Log.i(LOG_TAG, log);
			time();
		}
	}
	
	/**
	 * 打印vebose信息
	 * 
	 * @param LOG_TAG
	 * @param log
	 */
	public static final void v(String LOG_TAG, String log) {
		if(DEBUG){
			Log.v(LOG_TAG, log);
			
			time();

		}
	}
	
	/**
	 * 打印warn信息，将信息写入文件，查看程序运行轨迹。
	 * 传入的log 必须是String类型
	 * 
	 * @param LOG_TAG
	 * @param log log必须是String类型
	 */
	public static final void w(String LOG_TAG, String log) {
		// Only warn level also appends to a file, so it serves as a persistent trace of the
		// program's path.
		if(DEBUG){
			Log.w(LOG_TAG, log);
			String time = TLog.time();
			TLog.write_log(LOG_TAG+":"+time+"---"+log);
		}
	}
	
	/**
	 * 将日志写入文件
	 * 
	 * @param string
	 */
	private static void write_log(String string){
		// Fixed external storage path; failures such as missing permission or storage are only
		// printed and the message is lost.
		String fileName = "/sdcard/javaLogStep.txt";
		FileWriter localFileWriter;
		try {
			// Opens in append mode per call, so the file grows without bound across runs.
			localFileWriter = new FileWriter(fileName, true);
			String str=string+"\r\n";
			localFileWriter.write(str, 0, str.length());
			localFileWriter.flush();
			localFileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("cant open file");
		}
	}
	
	/**
	 * 返回当前系统时间
	 * 
	 * @return 当前系统时间
	 */
	private static String time(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		return dateFormat.format(new Date());
	}
}
