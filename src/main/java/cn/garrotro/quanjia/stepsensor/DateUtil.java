/*
 * Returns the current local hour (0 to 23) or minute (0 to 59), each read from a fresh Time set to
 * now.
 */
package cn.garrotro.quanjia.stepsensor;

import android.text.format.Time;

public class DateUtil {
	public static int getCurrentHour(){
		 Time time = new Time();
       time.setToNow();
       return time.hour;
	}
	public static int getCurrentMinute(){
		 Time time = new Time();
       time.setToNow();
       return time.minute;
	}
}
