package cn.garrotro.quanjia.ui.task;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user's task progress, serialized by MyUtil into the cache directory (one file per user id).
 * mTaskState holds per-plan states keyed by plan name (plus "NEXT_TASK", "DAY_TOKEN" and "Time"
 * suffixes); mSubTaskState holds "0"/"1" per task id.
 */
public class UserTaskInfo implements Serializable {

	/**
	 * A fixed id keeps existing cache files readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Only a setter exists; the id is written along with the maps when the object is serialized.
	 */
	private String userId;
	public Map<String, String> mTaskState = new HashMap<String, String>();
	public Map<String, String> mSubTaskState = new HashMap<String, String>();

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
