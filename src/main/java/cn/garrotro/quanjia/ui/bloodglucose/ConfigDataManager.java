/*
 * Reads and writes user settings and profile values as key-value pairs in one private
 * SharedPreferences file. Each getter gives its own default when the key was never written. Each
 * setter uses commit, which writes the value to storage synchronously. A getter and its setter
 * must use the same key string and value type, because SharedPreferences throws ClassCastException
 * when a key holds a different type.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.content.Context;

import java.util.Calendar;

public class ConfigDataManager {

	/**
	 * Every key below lives in this single file, so key names must stay unique across all the
	 * accessors.
	 */
	private static final String TN = "ComveeLooyuData";

	public static int getDBVersion(Context cxt) {
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getInt("DBVersion", 0);
	}

	public static void setDBVersion(Context cxt, int id) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putInt("DBVersion", id).commit();
	}

	public static boolean getWelcome(Context cxt) {
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getBoolean("welcome", false);
	}

	public static void setWelcome(Context cxt, boolean welcome) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putBoolean("welcome", welcome).commit();
	}

	public static String getUserId(Context cxt) {
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getString("UserId", "");
	}

	public static void setUserId(Context cxt, String UserId) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putString("UserId", UserId).commit();
	}

	public static int getGuide(Context cxt) {
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getInt("guide", 0);
	}

	public static void setGuide(Context cxt, int guide) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putInt("guide", guide).commit();
	}

	public static boolean getInitialization(Context cxt) {
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getBoolean("Initialization", false);
	}

	public static void setInitialization(Context cxt, boolean state) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putBoolean("Initialization", state).commit();
	}

	/**
	 * Defaults to 1 when never set, unlike DBVersion and guide, which default to 0.
	 */
	public static int getJudgeDiagonsis(Context cxt) {
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getInt("JudgeDiagonsis", 1);
	}

	public static void setJudgeDiagonsis(Context cxt, int judgeDiagonsis) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putInt("JudgeDiagonsis", judgeDiagonsis).commit();
	}

	public static int getDiagonsis(Context cxt) {
		// The default is the current year, worked out on each call, so an unset value follows the
		// calendar.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getInt("Diagonsis", year);
	}

	public static void setDiagonsis(Context cxt, int diagonsis) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putInt("Diagonsis", diagonsis).commit();
	}

	public static String getBirthday(Context cxt) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence month + 1. On the fifth of March it returns 2, and
		// the default, today's date, ends in -03-05 with month and day zero-padded.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getString("Birthday", String.format("%d-%02d-%02d", year, month + 1, day));
	}

	public static void setBirthday(Context cxt, String birthday) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putString("Birthday", birthday).commit();
	}

	/**
	 * Weight defaults to 60, and below height defaults to 170 and sex to 1, until a setter stores
	 * a value.
	 */
	public static int getWeight(Context cxt) {
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getInt("Weight", 60);
	}

	public static void setWeight(Context cxt, int weight) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putInt("Weight", weight).commit();
	}

	public static int getHeight(Context cxt) {
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getInt("Height", 170);
	}

	public static void setHeight(Context cxt, int height) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putInt("Height", height).commit();
	}

	public static int getSex(Context cxt) {
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getInt("Sex", 1);
	}

	public static void setSex(Context cxt, int sex) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putInt("Sex", sex).commit();
	}

	/**
	 * Unlike the other boolean keys here, which default to false, this one defaults to true.
	 */
	public static boolean isTnb(Context cxt) {
		return cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).getBoolean("isTnb", true);
	}

	public static void setTnb(Context cxt, boolean isTnb) {
		cxt.getSharedPreferences(TN, Context.MODE_PRIVATE).edit().putBoolean("isTnb", isTnb).commit();
	}
}
