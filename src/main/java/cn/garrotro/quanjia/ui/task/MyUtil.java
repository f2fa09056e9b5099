/*
 * Builds the lists of health tasks that the task screens show, and keeps each user's task progress
 * between runs. Task definitions are parsed from JSON files under the app's TaskData assets into
 * TaskBean entries. Progress lives in a serialized UserTaskInfo file in the cache directory, keyed
 * by login uid. taskToShow, TeamTask and NewYearTask read that state with getUserTaskInfo, pick
 * entries by list position and by the minute passed in, and mark them through setTask_type;
 * taskToShow and NewYearTask then write the state back with putUserTasjInfo. initTaskState resets
 * the per-day states when the stored day number differs from getDayTime, so the builders see fresh
 * states only after it has run on a new day.
 */
package cn.garrotro.quanjia.ui.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.bean.task.TaskBean;
import cn.garrotro.quanjia.bean.task.TaskBean.DataEntity;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.task.TaskHelper;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储本地的类
 */
public class MyUtil {
    /**
     * 时段
     */
    public static int    riseStartMinute       = 450;
    /**
     * Paired start and end bounds of the seven slots that dalyTask tests against its minute
     * argument. Each end equals the next slot's start, and the sleep pair has its start above its
     * end, so that slot wraps around.
     */
    public static int    riseEndMinute         = 510;
    public static int    eatFruitStartMinute   = 510;
    public static int    eatFruitEndMinute     = 690;
    public static int    noonSleepStartMinute  = 690;
    public static int    noonSleepEndMinute    = 930;
    public static int    restStartMinute       = 930;
    public static int    restEndMinute         = 1050;
    public static int    dinnerStartMinute     = 1050;
    public static int    dinnerEndMinute       = 1200;
    public static int    nightLifeStartMinute  = 1200;
    public static int    nightLifeEndMinute    = 1320;
    public static int    sleepStartMinute      = 1320;
    public static int    sleepEndMinute        = 450;
    
    // 5 days in milliseconds
    public static long    l                    = 432000000L;
    
    /**
     * PLAINTSK, BLOOD_HIGHT, BLOOD_LOW and ONCE_TASK serve as key prefixes into
     * UserTaskInfo.mTaskState. The bare value holds a group's on/off state, and suffixes such as
     * "Time", "NEXT_TASK" and "DAY_TOKEN" form related keys; for example, PLAINTSK + "NEXT_TASK"
     * is "20NEXT_TASK".
     */
    public static String  DALY                 = "10";                      //每日新增
    public static String  PLAINTSK             = "20";                      //纠偏
    public static String  BLOOD_HIGHT          = "3000";                    //血压高纠偏
    public static String  BLOOD_LOW            = "4000";                    //血压低纠偏
    public static String  ONCE_TASK            = "50";                      //一次性任务
    
    /**
     * Comma-joined list of day strings. Callers test it with String.contains on
     * TimeUtil.getTodayDate(), so a match anywhere in the text counts as a listed day.
     */
    public static String  newYear              = "2016-02-01,2016-02-02,2016-02-03,2016-02-04,2016-02-05,2016-02-06,2016-02-07,2016-02-08,2016-02-09,2016-02-10,2016-02-11,2016-02-12,2016-02-13,2016-02-14,2016-02-15,2016-02-16,2016-02-17,2016-02-18,2016-02-19,2016-02-20,2016-02-21,2016-02-22";
    
    /**
     * Builds the main task list in a fixed order and then saves the updated state. First come the
     * daily slot tasks, which are skipped on newYear days. Then one plan or team entry, then any
     * active blood-pressure entries, then daily entry 7. Entries are chosen by position, so each
     * asset file must keep its order and hold enough items.
     */
    public static List taskToShow(Context ctx, int minute, AppContext app) {
        TaskBean everyDay = new TaskBean();                           //每日新增
        TaskBean plaint = new TaskBean();                             //纠偏
        TaskBean bloodTask = new TaskBean();                          //血压任务
        TaskBean teamTask = new TaskBean();                           //团队任务
        List<DataEntity> dailyTasks = null;
        List<DataEntity> planTasks = null;
        List<DataEntity> bloodTasks = null;
        List<DataEntity> teamTasks = null;
        // State is loaded once here, changed in memory by the steps below and written back at the
        // end; the plan-timeout branch also saves early.
        UserTaskInfo mUserTaskInfo = getUserTaskInfo(ctx, app.getLoginUid() + "");
        List<DataEntity> taskList = new ArrayList<DataEntity>();
        try {
            // Each call reads and parses the asset files again, so the setTask_type calls below
            // change only this call's fresh entries. If an open fails, the lists after it stay
            // null.
            InputStream everyIs = ctx.getAssets().open("TaskData/everydayTask.json");
            dailyTasks = parseJson2(ctx, everyIs).getData();
            
            InputStream planIs = ctx.getAssets().open("TaskData/planTask.json");
            planTasks = parseJson2(ctx, planIs).getData();
            InputStream BloodIs = ctx.getAssets().open("TaskData/blood.json");
            bloodTasks = parseJson2(ctx, BloodIs).getData();
            InputStream teamIs = ctx.getAssets().open("TaskData/teamTask.json");
            teamTasks = parseJson2(ctx, teamIs).getData();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Daily time-slot tasks are added on every date but those listed in newYear.
        if (!newYear.contains(TimeUtil.getTodayDate())) {
            dalyTask(minute, dailyTasks, mUserTaskInfo, taskList);
        }

        // "20Time" holds a millisecond timestamp as text. Once more than l milliseconds have
        // passed since it, the plan group is switched off and saved at once.
        if (mUserTaskInfo.mTaskState.get(PLAINTSK + "Time") != null) {
            if (System.currentTimeMillis() - Long.parseLong(mUserTaskInfo.mTaskState.get(PLAINTSK + "Time")) > l) {
                mUserTaskInfo.mTaskState.put(PLAINTSK, "0");
                putUserTasjInfo(ctx, app.getLoginUid() + "", mUserTaskInfo);
            }
        }
        String id2 = mUserTaskInfo.mTaskState.get(PLAINTSK + "NEXT_TASK");
        // When the next plan step is 3006 but sub-task 3005 is still at "0", the plan group is
        // switched off; this change is saved only by the write at the end.
        if (id2 != null && id2.equals("3006")) {
            if (mUserTaskInfo.mSubTaskState.get("3005") != null && mUserTaskInfo.mSubTaskState.get("3005").equals("0")) {
                mUserTaskInfo.mTaskState.put(PLAINTSK, "0");
            }
        }
        if (mUserTaskInfo.mTaskState.get(PLAINTSK) != null && mUserTaskInfo.mTaskState.get(PLAINTSK).equals("1")) {
            // With the plan group on, the fourth character of NEXT_TASK picks the entry. For
            // "3006" it gives 6, so a DAY_TOKEN of "0" (or none) shows planTasks index 5 as type
            // "0", and a DAY_TOKEN of "1" shows index 4 as type "1". Any other DAY_TOKEN adds
            // nothing.
            String id = mUserTaskInfo.mTaskState.get(PLAINTSK + "NEXT_TASK");
            Log.e("taskdebuge", "id:" + id);
            if (mUserTaskInfo.mTaskState.get(PLAINTSK + "DAY_TOKEN") == null || mUserTaskInfo.mTaskState.get(PLAINTSK + "DAY_TOKEN").equals("0")) {
                int i = Integer.parseInt(id.substring(3, 4));
                planTasks.get(i - 1).setTask_type("0");
                taskList.add(planTasks.get(i - 1));
            } else if (mUserTaskInfo.mTaskState.get(PLAINTSK + "DAY_TOKEN") != null && mUserTaskInfo.mTaskState.get(PLAINTSK + "DAY_TOKEN").equals("1")) {
                int i = Integer.parseInt(id.substring(3, 4));
                planTasks.get(i - 2).setTask_type("1");
                taskList.add(planTasks.get(i - 2));
            }
        } else {
            // With the plan group off, team entry 2 is shown instead, with type "0".
            teamTasks.get(2).setTask_type("0");
            taskList.add(teamTasks.get(2));
        }
        // Blood groups use the last two digits of NEXT_TASK. "4013" gives 13, so a DAY_TOKEN of
        // "0" shows bloodTasks index 12 and a DAY_TOKEN of "1" shows index 11.
        if (mUserTaskInfo.mTaskState.get(BLOOD_HIGHT) != null) {
            if (mUserTaskInfo.mTaskState.get(BLOOD_HIGHT).equals("1")) {
                String id = mUserTaskInfo.mTaskState.get(BLOOD_HIGHT + "NEXT_TASK");
                if (mUserTaskInfo.mTaskState.get(BLOOD_HIGHT + "DAY_TOKEN") == null || mUserTaskInfo.mTaskState.get(BLOOD_HIGHT + "DAY_TOKEN").equals("0")) {
                    int i = Integer.parseInt(id.substring(2, 4));
                    bloodTasks.get(i - 1).setTask_type("0");
                    taskList.add(bloodTasks.get(i - 1));
                } else if (mUserTaskInfo.mTaskState.get(BLOOD_HIGHT + "DAY_TOKEN") != null && mUserTaskInfo.mTaskState.get(BLOOD_HIGHT + "DAY_TOKEN").equals("1")) {
                    int i = Integer.parseInt(id.substring(2, 4));
                    bloodTasks.get(i - 2).setTask_type("1");
                    taskList.add(bloodTasks.get(i - 2));
                }
            }
        }
        // Same selection as the high branch, but under the BLOOD_LOW keys and into the same
        // bloodTasks list, so when both groups are on, two blood entries are added.
        if (mUserTaskInfo.mTaskState.get(BLOOD_LOW) != null) {
            if (mUserTaskInfo.mTaskState.get(BLOOD_LOW).equals("1")) {
                String id = mUserTaskInfo.mTaskState.get(BLOOD_LOW + "NEXT_TASK");
                if (mUserTaskInfo.mTaskState.get(BLOOD_LOW + "DAY_TOKEN") == null || mUserTaskInfo.mTaskState.get(BLOOD_LOW + "DAY_TOKEN").equals("0")) {
                    int i = Integer.parseInt(id.substring(2, 4));
                    bloodTasks.get(i - 1).setTask_type("0");
                    taskList.add(bloodTasks.get(i - 1));
                } else if (mUserTaskInfo.mTaskState.get(BLOOD_LOW + "DAY_TOKEN") != null && mUserTaskInfo.mTaskState.get(BLOOD_LOW + "DAY_TOKEN").equals("1")) {
                    int i = Integer.parseInt(id.substring(2, 4));
                    bloodTasks.get(i - 2).setTask_type("1");
                    taskList.add(bloodTasks.get(i - 2));
                }
            }
        }
        // Daily entry 7 is appended on every call, after all other entries, with type "0".
        dailyTasks.get(7).setTask_type("0");
        taskList.add(dailyTasks.get(7));
        putUserTasjInfo(ctx, app.getLoginUid() + "", mUserTaskInfo);
        return taskList;
    }
    
    /**
     * For each slot containing minute, checks the sub-state of that slot's own entry. If it is
     * "1", the next entry is shown with type "2" and its sub-state is set to "2". Otherwise the
     * slot's entry is shown with type "0" and its sub-state is set back to "0". Slot k uses entry
     * k and next entry k+1, and the sleep slot wraps to entry 0.
     */
    private static void dalyTask(int minute, List<DataEntity> dailyTasks, UserTaskInfo mUserTaskInfo, List<DataEntity> taskList) {

        // Example: minute 500 lies between 450 and 510, so this check runs and entry 0 or entry 1
        // is added.
        if (riseStartMinute <= minute && minute <= riseEndMinute) {            //起床任务
            if (mUserTaskInfo.mSubTaskState.get(dailyTasks.get(0).get_id()) != null && mUserTaskInfo.mSubTaskState.get(dailyTasks.get(0).get_id()).equals("1")) {
                taskList.add(dailyTasks.get(1));
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(1).get_id(), "2");
                dailyTasks.get(1).setTask_type("2");
            } else {
                taskList.add(dailyTasks.get(0));
                dailyTasks.get(0).setTask_type("0");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(0).get_id(), "0");
            }
        }
        // Example: at minute 600 with entry 1's sub-state "1", entry 2 is added as type "2" and
        // its sub-state becomes "2".
        if (eatFruitStartMinute <= minute && minute < eatFruitEndMinute) {            //水果任务
            if (mUserTaskInfo.mSubTaskState.get(dailyTasks.get(1).get_id()) != null && mUserTaskInfo.mSubTaskState.get(dailyTasks.get(1).get_id()).equals("1")) {
                taskList.add(dailyTasks.get(2));
                dailyTasks.get(2).setTask_type("2");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(2).get_id(), "2");
            } else {
                taskList.add(dailyTasks.get(1));
                dailyTasks.get(1).setTask_type("0");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(1).get_id(), "0");
            }
        }
        if (noonSleepStartMinute <= minute && minute < noonSleepEndMinute) {           //午睡任务
            if (mUserTaskInfo.mSubTaskState.get(dailyTasks.get(2).get_id()) != null && mUserTaskInfo.mSubTaskState.get(dailyTasks.get(2).get_id()).equals("1")) {
                taskList.add(dailyTasks.get(3));
                dailyTasks.get(3).setTask_type("2");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(3).get_id(), "2");
            } else {
                taskList.add(dailyTasks.get(2));
                dailyTasks.get(2).setTask_type("0");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(2).get_id(), "0");
            }
        }
        if (restStartMinute <= minute && minute < restEndMinute) {                      //休息任务
            if (mUserTaskInfo.mSubTaskState.get(dailyTasks.get(3).get_id()) != null && mUserTaskInfo.mSubTaskState.get(dailyTasks.get(3).get_id()).equals("1")) {
                taskList.add(dailyTasks.get(4));
                dailyTasks.get(4).setTask_type("2");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(4).get_id(), "2");
            } else {
                taskList.add(dailyTasks.get(3));
                dailyTasks.get(3).setTask_type("0");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(3).get_id(), "0");
            }
        }
        if (dinnerStartMinute <= minute && minute < dinnerEndMinute) {                  //正餐任务
            if (mUserTaskInfo.mSubTaskState.get(dailyTasks.get(4).get_id()) != null && mUserTaskInfo.mSubTaskState.get(dailyTasks.get(4).get_id()).equals("1")) {
                taskList.add(dailyTasks.get(5));
                dailyTasks.get(5).setTask_type("2");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(5).get_id(), "2");
            } else {
                taskList.add(dailyTasks.get(4));
                dailyTasks.get(4).setTask_type("0");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(4).get_id(), "0");
            }
        }
        if (nightLifeStartMinute <= minute && minute < nightLifeEndMinute) {               //夜间任务
            if (mUserTaskInfo.mSubTaskState.get(dailyTasks.get(5).get_id()) != null && mUserTaskInfo.mSubTaskState.get(dailyTasks.get(5).get_id()).equals("1")) {
                taskList.add(dailyTasks.get(6));
                dailyTasks.get(6).setTask_type("2");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(6).get_id(), "2");
            } else {
                taskList.add(dailyTasks.get(5));
                dailyTasks.get(5).setTask_type("0");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(5).get_id(), "0");
            }
        }
        // The sleep slot crosses the end of the range, so it uses OR: minute 1400 passes by the
        // first test and minute 100 by the second, since 100 < 450.
        if (sleepStartMinute <= minute || minute < sleepEndMinute) {                      //睡眠任务
            if (mUserTaskInfo.mSubTaskState.get(dailyTasks.get(6).get_id()) != null && mUserTaskInfo.mSubTaskState.get(dailyTasks.get(6).get_id()).equals("1")) {
                // Once sleep is done, the next entry wraps to entry 0, the first slot's task.
                taskList.add(dailyTasks.get(0));
                dailyTasks.get(0).setTask_type("2");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(0).get_id(), "2");
            } else {
                taskList.add(dailyTasks.get(6));
                dailyTasks.get(6).setTask_type("0");
                mUserTaskInfo.mSubTaskState.put(dailyTasks.get(6).get_id(), "0");
            }
        }
    }
    
    
    
    /**
     * Returns team entries in a fixed order: entry 5 first on newYear days, then 2, 1 and 0, then
     * 4 when the low blood group is on and 3 when the high one is on. It reads state but never
     * writes it. If the asset cannot be opened, the list comes back empty.
     */
    public static List TeamTask(AppContext app) {
        TaskBean teamTask = new TaskBean();                           //团队任务
        UserTaskInfo mUserTaskInfo = getUserTaskInfo(app, app.getLoginUid() + "");
        List<DataEntity> taskList = new ArrayList<DataEntity>();
        try {
            InputStream teamIs = app.getAssets().open("TaskData/teamTask.json");
            List<DataEntity> teamTasks = parseJson2(app, teamIs).getData();
            if (newYear.contains(TimeUtil.getTodayDate())) {
                taskList.add(teamTasks.get(5));
            }
            taskList.add(teamTasks.get(2));
            taskList.add(teamTasks.get(1));
            taskList.add(teamTasks.get(0));
            if (mUserTaskInfo.mTaskState.get(BLOOD_LOW) != null && mUserTaskInfo.mTaskState.get(BLOOD_LOW).equals("1")) {
                taskList.add(teamTasks.get(4));
            }
            if (mUserTaskInfo.mTaskState.get(BLOOD_HIGHT) != null && mUserTaskInfo.mTaskState.get(BLOOD_HIGHT).equals("1")) {
                taskList.add(teamTasks.get(3));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return taskList;
    }
    
    /**
     * On newYear days, returns the entries of NewYearTask.json whose task_time equals today's date
     * string; on other days it falls back to the daily slot tasks. The loop reads positions 0 to
     * 21, so that file needs at least 22 entries. State is saved afterwards because dalyTask may
     * have changed sub-states.
     */
    public static List NewYearTask(Context ctx, int minute, AppContext app) {
        TaskBean newYearTask = new TaskBean();
        TaskBean dalyTask = new TaskBean();
        List<DataEntity> newYearTasks = null;
        List<DataEntity> dalyTasks = null;
        UserTaskInfo mUserTaskInfo = getUserTaskInfo(ctx, app.getLoginUid() + "");
        List<DataEntity> taskList = new ArrayList<DataEntity>();
        try {
            InputStream everyIs = ctx.getAssets().open("TaskData/NewYearTask.json");
            newYearTasks = parseJson2(ctx, everyIs).getData();
            InputStream planIs = ctx.getAssets().open("TaskData/everydayTask.json");
            dalyTasks = parseJson2(ctx, planIs).getData();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (newYear.contains(TimeUtil.getTodayDate())) {
            for (int i = 0; i <= 21; i++) {
                if (newYearTasks.get(i).getTask_time().equals(TimeUtil.getTodayDate())) {
                    TaskBean.DataEntity currentData = newYearTasks.get(i);
                    taskList.add(currentData);
                }
            }
        }else{
            dalyTask(minute, dalyTasks, mUserTaskInfo, taskList);
        }
        putUserTasjInfo(ctx, app.getLoginUid() + "", mUserTaskInfo);
        return taskList;
    }
    
    /**
     * The five prompt texts that popWindowTextShow picks from.
     */
    static String[] popText = {"有新的目标啦", "来领积分啦～", "有新任务哦～", "快来点我～", "你的目标完成了吗?"};
    
    public static String popWindowTextShow() {
        // Reads characters 8 and 9 of today's date string as a day number. Day 17 gives 17 % 5 =
        // 2, the third text; the index always falls from 0 to 4, so every text is reachable.
        int currentDay = Integer.parseInt(TimeUtil.getTodayDate().substring(8, 10));
        int index = currentDay % 5;
        return popText[index];
    }
    
    /**
     * Compares the stored DATE_TIME with getDayTime(). On a different day it sets sub-states
     * 2001–2008, 3001–3005, 4001–4013 and 1001–1022 to "0", clears the three DAY_TOKEN keys and
     * three one-time keys, stores the new day and saves. On first use it only records the day; on
     * the same day it changes nothing.
     */
    public static void initTaskState(AppContext app) {//每日初始化任务状态
        UserTaskInfo userTaskInfo = MyUtil.getUserTaskInfo(app, app.getLoginUid() + "");
        String date = userTaskInfo.mTaskState.get("DATE_TIME");
        if (date != null && Integer.parseInt(date) != getDayTime()) {
            for (int i = 2001; i <= 2008; i++) {
                userTaskInfo.mSubTaskState.put(i + "", "0");
            }
            for (int i = 3001; i <= 3005; i++) {
                userTaskInfo.mSubTaskState.put(i + "", "0");
            }
            for (int i = 4001; i <= 4013; i++) {
                userTaskInfo.mSubTaskState.put(i + "", "0");
            }
            for (int i = 1001; i <= 1022; i++) {
                userTaskInfo.mSubTaskState.put(i + "", "0");
            }
            userTaskInfo.mTaskState.put(PLAINTSK + "DAY_TOKEN", "0");
            userTaskInfo.mTaskState.put(BLOOD_LOW + "DAY_TOKEN", "0");
            userTaskInfo.mTaskState.put(BLOOD_HIGHT + "DAY_TOKEN", "0");
            
            // One-time keys are ONCE_TASK followed by a task code, for example "50jy5-2-9".
            userTaskInfo.mTaskState.put(ONCE_TASK + "jy5-2-9", "0");
            userTaskInfo.mTaskState.put(ONCE_TASK + "jy5-2-10", "0");
            userTaskInfo.mTaskState.put(ONCE_TASK + "jy5-2-11", "0");
            
            userTaskInfo.mTaskState.put("DATE_TIME", getDayTime() + "");
            putUserTasjInfo(app, app.getLoginUid() + "", userTaskInfo);
        } else if (date == null) {
            userTaskInfo.mTaskState.put("DATE_TIME", getDayTime() + "");
            putUserTasjInfo(app, app.getLoginUid() + "", userTaskInfo);
        }
    }
    
    /**
     * Adds the entry at position id of everyDay unless that entry's sub-state is exactly "1"; no
     * state at all, or any other value, counts as unfinished.
     */
    private static void taskUnFinish(TaskBean everyDay, UserTaskInfo mUserTaskInfo, List<DataEntity> taskList, int id) {
        TaskBean.DataEntity tbd = everyDay.getData().get(id);
        if (mUserTaskInfo.mSubTaskState.get(tbd.get_id()) == null || !mUserTaskInfo.mSubTaskState.get(tbd.get_id()).equals("1"))
            taskList.add(tbd);
    }
    
    public static boolean hasPlanTask() {

        return true;
    }

    /**
     * Reads the stream as UTF-8, line by line, and joins the lines with no separator. It then
     * parses the top-level object's "data" array into new DataEntity objects in file order, and
     * optString gives "" for any missing field. Returns null on a JSON or read error.
     */
    public static TaskBean parseJson2(Context context, InputStream is) {
        String str = "";
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // br is never null here, so the loop ends only through the null that readLine returns
            // at end of stream.
            while (br != null) {
                String temp = br.readLine();
                if (temp == null)
                    break;
                str += temp;
            }
            JSONArray jsonArray = new JSONObject(str).getJSONArray("data");
            TaskBean bean = new TaskBean();
            List<TaskBean.DataEntity> tasks = new ArrayList<TaskBean.DataEntity>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = (JSONObject) jsonArray.get(i);
                TaskBean.DataEntity tskDataEnty = new TaskBean.DataEntity();
                tskDataEnty.set_id(json.optString("_id"));

                tskDataEnty.setTask_name(json.optString("task_name"));
                tskDataEnty.setTask_type(json.optString("task_type"));
                tskDataEnty.setTask_info1(json.optString("task_info1"));
                tskDataEnty.setTask_info2(json.optString("task_info2"));
                tskDataEnty.setTask_info3(json.optString("task_info3"));
                tskDataEnty.setTask_info4(json.optString("task_info4"));
                tskDataEnty.setTask_info5(json.optString("task_info5"));
                tskDataEnty.setTask_time(json.optString("task_time"));
                tskDataEnty.setTask_case(json.optString("task_case"));
                tskDataEnty.setFinish_condition(json.optString("finish_condition"));
                tskDataEnty.setIntegral(json.optString("integral"));
                tskDataEnty.setExperience(json.optString("experience"));
                tasks.add(tskDataEnty);
            }
            bean.setData(tasks);
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Sets a ListView's height to fit all rows. Each row view comes from the adapter and is
     * measured with measure(0, 0), which means unconstrained specs; the heights are summed, plus
     * one divider between each pair. Example: three rows of 40 px with 2 px dividers give 120 + 2
     * × 2 = 124. Nothing changes when there is no adapter.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Serializes the whole UserTaskInfo with Java object serialization into the per-user cache
     * file, replacing any earlier contents.
     */
    public static void writeUserTaskInfo(Context ctx,String userId,UserTaskInfo user) throws FileNotFoundException, IOException {
        ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(getTaskInfoFile(ctx,userId)));
        o.writeObject(user);
        System.out.println("UserTaskInfoEntity对象序列化成功！");
        o.close();
    }
    
    /**
     * When the file is absent, first writes a default UserTaskInfo holding only the user id, so
     * the read below always has a file to open; then deserializes it. Any failure propagates to
     * the caller.
     */
    public static UserTaskInfo readUserTaskInfo(Context ctx,String userId) throws Exception, IOException {
        if(!getTaskInfoFile(ctx,userId).exists()){
            UserTaskInfo user = new UserTaskInfo();
            user.setUserId(userId);
            writeUserTaskInfo(ctx, userId, user);
        }
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getTaskInfoFile(ctx,userId)));
        UserTaskInfo userInfo = (UserTaskInfo) ois.readObject();
        System.out.println("UserTaskInfoEntity对象反序列化成功！");
        return userInfo;
    }

    /**
     * Both read and write use this path: the user id as file name directly under the internal
     * cache directory, so each uid has one state file.
     */
    private static File getTaskInfoFile(Context context, String userId) {
        return new File(context.getCacheDir().getPath() + File.separator + userId);
    }

    /**
     * Uses the external cache directory when external storage is mounted or not removable,
     * otherwise the internal cache directory, and appends uniqueName.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }
    
    /**
     * Wraps readUserTaskInfo and returns null when reading or deserializing throws, after printing
     * the stack trace.
     */
    public static UserTaskInfo getUserTaskInfo(Context ctx,String userId) {
        UserTaskInfo info = null;
        try {
            info = readUserTaskInfo(ctx,userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
    
    /**
     * Saves through writeUserTaskInfo. An IOException is printed and not rethrown, so callers
     * carry on with their in-memory state.
     */
    public static void putUserTasjInfo(Context ctx,String userId,UserTaskInfo user) {
        try {
            writeUserTaskInfo(ctx,userId,user);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 1200 matches the initial nightLifeStartMinute: minutes below it count as day, and minute
     * 1200 and above as night.
     */
    public static boolean isNightTime(int minute){
        if(minute >= 1200) return true;
        else return false;
    }
    
    /**
     * Packs the current day into year * 10000 + month * 100 + day. Calendar months start at 0, so
     * month index 0 with day 5 ends in 0005. initTaskState stores this number and compares against
     * it.
     */
    public static int getDayTime(){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        // unique number per calendar day
        return year * 10000 + month * 100 + day;
    }
    
    /**
     * Posts a task score upload with the login token, the profile id and the task id. The reply is
     * only logged, and errors are ignored.
     */
    public static void post_Task(final AppContext context, final String task_id, final int userid) {
        TaskHelper requestHelper = new TaskHelper(DensityUtil.getAppContext(), "task_score_uploade");
        requestHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object data) {
                TLog.e("taskdebug", "data:" + data.toString());
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        // Double-brace initialization: an anonymous HashMap subclass fills the three parameters in
        // its initializer, reading the token at call time.
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("token", context.getLoginInfo().getToken());
                put("profile_id", userid + "");
                put("task_id", task_id);
            }
        };
        requestHelper.sendPOSTRequest(URLs.TASK_UPLOADE, params);
    }
    /**
     * Records task_id as 1 in the private "task" preferences; commit writes synchronously.
     */
    public static void editeShare(Context context,String task_id) {
        SharedPreferences sp = context.getSharedPreferences("task", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor sharedata = sp.edit();
            sharedata.putInt(task_id, 1);
            sharedata.commit();
        }
    }
}
