/*
 * Builds a StepBean from a step count, derives distance and kcal, and stores the bean in the
 * shared QSportStorage map under date-suffixed keys. It then writes the whole storage back through
 * CatcheFile. getStep reads a bean back by its full key.
 */
package cn.garrotro.quanjia.stepsensor;

import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.sports.CatcheFile;

public class StepCacheUrils {
	private static StepBean sb;
	private static int distance;
	private static int kcal;

	/**
	 * 缓存步行数的位置
	 * @param sportStorage
	 * @param step
	 * @param data
	 */
	public static void updateStep(QSportStorage sportStorage, int step, String data) {
		// Integer arithmetic gives 0.6 distance units per step and one kcal per 22 steps, so 1000
		// steps give 600 and 45.
		distance = step * 3 / 5;
		kcal = step / 22;
		// 每次新建，避免不同日期的缓存共用同一对象
		sb = new StepBean();
		sb.setUserId("");
		sb.setStep(step);
		sb.setDistance(distance);
		sb.setKcal(kcal);
		sb.setUpdateTime(data);
		TLog.e("StepTrace","数据保存成功1111"+sb.toString());
		TLog.e("StepTrace","数据保存成功1111:"+ AjaxXml.Get_Date("now", "YY04-MM-DD"));
		if (sportStorage.mData != null) {
			// Saved twice with the same suffix: under the user-independent prefix that
			// QStepService reads at start-up, and under the logged-in profile id.
			sportStorage.mData.put(CatcheFile.SENIOR_DATA_INGORE_USER + data,
					sb);
			sportStorage.mData.put(DensityUtil.getAppContext().getLoginInfo().getProfile_id() + data,
					sb);
			CatcheFile.putSportStorge(DensityUtil.getAppContext(),
					sportStorage);
		}
	}
	/**
	 * Hashmap取数据
	 * @param SeniorData
	 * @param ss
	 * @return
	 */
	public static StepBean getStep(String SeniorData, QSportStorage ss) {
		StepBean bean = null;
		// Returns null when the key is absent.
		if (ss.mData.get(SeniorData) != null) {
			bean = (StepBean) ss.mData.get(SeniorData);
		} else {
			TLog.e("StepTrace","StepTraceStepTraceStepTraceStepTrace");
		}
		return bean;
	}

	public static void updateInputStep(QSportStorage sportStorage, int step, String data) {
		distance = step * 3 / 5;
		kcal = step / 22;
		sb = new StepBean();
		sb.setUserId("");
		sb.setStep(step);
		sb.setDistance(distance);
		sb.setKcal(kcal);
		sb.setUpdateTime(data);
		// Unlike updateStep, only the profile-keyed entry is written, so the user-independent
		// entry read at service start is left unchanged.
		if (sportStorage.mData != null) {
			sportStorage.mData.put(DensityUtil.getAppContext().getLoginInfo().getProfile_id() + data,
					sb);
			CatcheFile.putSportStorge(DensityUtil.getAppContext(),
					sportStorage);
		}
	}
}
