/*
 * Maps a blood-glucose range index to a color resource id. Indexes -2 to 4 each pick one of seven
 * colors, and any other index falls back to textcolor3, the same as 0.
 */
package cn.garrotro.quanjia.util;

import cn.garrotro.quanjia.R;

public class TextColorUtil {
	
	/**
	 * 
	 * 根据血糖值区间下标返回颜色，未知下标返回bloodglucose_textcolor3
	 * 
	 * @param index int 下标
	 * 
	 * @return 颜色
	 */
	public static int getBloodGlucoseTextColor(int index){
		int mColor = R.color.bloodglucose_textcolor3;
		switch (index) {
		case -2:
			mColor=R.color.bloodglucose_textcolor1;
			break;
		case -1:
			mColor=R.color.bloodglucose_textcolor2;
			break;
		case 0:
			mColor=R.color.bloodglucose_textcolor3;
			break;
		case 1:
			mColor=R.color.bloodglucose_textcolor4;
			break;
		case 2:
			mColor=R.color.bloodglucose_textcolor5;
			break;
		case 3:
			mColor=R.color.bloodglucose_textcolor6;
			break;
		case 4:
			mColor=R.color.bloodglucose_textcolor7;
			break;
		default:
			
			break;
		}
		
		// The value is an R.color resource id, not an ARGB color, so callers must resolve it
		// through Resources before applying it.
		return mColor;
		
		
	}
	

}
