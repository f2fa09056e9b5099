/*
 * Supplies today's steps from a bound step-counting service over AIDL. getInstance stores the
 * activity, the pager and its adapter in static fields shared with the single instance.
 * connectDataSource binds the service and registers a receiver for the "new_day" broadcast. Once
 * bound, onServiceConnected registers mCallback, and each step pushed through onStepChange updates
 * currentStep and redraws today's page while it is showing. dataToShow instead reads today's count
 * from the local cache, and disConnectDataSource undoes the binding, the receiver and the
 * callback.
 */
package cn.garrotro.quanjia.ui.sports;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;

import cn.garrotro.quanjia.IStepChangeCallback;
import cn.garrotro.quanjia.StepServiceAidlInterface;
import cn.garrotro.quanjia.adapter.sports.SportsVpAdapter;
import cn.garrotro.quanjia.stepsensor.QSportStorage;
import cn.garrotro.quanjia.stepsensor.StepBean;
import cn.garrotro.quanjia.stepsensor.StepCacheUrils;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;

public class StepFromSenior implements IStepSource{
    private static Activity ctx;
    private static SportsVpAdapter adapter;
    private static StepFromSenior sfs = null;
    private static ViewPager vp;
    /**
     * Updated from the service callback, the cache and the new-day broadcast; it keeps its last
     * value when the cache has no entry for today.
     */
    public static int currentStep =0;
    private StepServiceAidlInterface myServiceAIDL;
    private QSportStorage sportStorage;
    /**
     * The private constructor leaves getInstance as the only way to obtain the object.
     */
    private StepFromSenior(){}
    public static StepFromSenior getInstance(Activity activity,ViewPager viewPager)
    {
        ctx = activity;
        vp = viewPager;
        adapter = (SportsVpAdapter) vp.getAdapter();
        if(sfs == null)
            sfs = new StepFromSenior();
        return sfs;
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            TLog.e("niujunjie","时间发生了改变");
            // The page is not redrawn here; the next redraw uses the zeroed counter unless a
            // cached value or a service step replaces it first.
            currentStep = 0;//时间发生了改变
        }
    };

    public void disConnectDataSource()
    {
        if(conn != null){
            // Requires a prior connectDataSource, since Android throws IllegalArgumentException
            // when unregistering a receiver that is not registered.
            ctx.unbindService(conn);
            ctx.unregisterReceiver(mReceiver);
            try {
                if(myServiceAIDL != null){
                    myServiceAIDL.unregisterCallback(mCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void connectDataSource()
    {
        Intent intent = new Intent();
        intent.setAction("com.quanjia.service");
        // setPackage limits the action-based intent to a service in this app's own package.
        intent.setPackage(ctx.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//这里需要添加个Flag
        // Binds by action within this package; the callback is registered only later, in
        // onServiceConnected.
        ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        IntentFilter newDayFilter = new IntentFilter("new_day");
        newDayFilter.addAction("new_day");
        // Registered on every connect; disConnectDataSource unregisters it.
        ctx.registerReceiver(mReceiver, newDayFilter);
    }

    @Override
    public void dataToShow() {
        sportStorage = CatcheFile.getSportStorge(ctx);
        // The cache key is a fixed prefix plus today's date with no user id, unlike the uid-keyed
        // lookup in FgSport.
        StepBean sb = StepCacheUrils.getStep(CatcheFile.SENIOR_DATA_INGORE_USER + TimeUtil.getTodayDate(), sportStorage);
        if (sb != null) {
            currentStep = sb.getStep();
            TLog.e("niujunjie", "步数：" + sb.getStep());
        }
        // Today's page is index VPCOUNT - 1, 3649 by default; it is redrawn only if its view is
        // held in mViews.
        if (adapter.mViews.get(FgSport.VPCOUNT - 1) != null) {
            adapter.mViews.get(FgSport.VPCOUNT - 1).refreshChart(currentStep);
        }
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myServiceAIDL = StepServiceAidlInterface.Stub.asInterface(service);
            // 注册callback
            try {
                TLog.e("niujunnie", " registerCallback(mCallback)");
                if(myServiceAIDL != null){
                    myServiceAIDL.registerCallback(mCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                TLog.e("niujunnie", "unregisterCallback(mCallback)");
                if(myServiceAIDL != null){
                    myServiceAIDL.unregisterCallback(mCallback);
                }
                // Clearing the reference keeps disConnectDataSource from calling into a service
                // that is gone.
                myServiceAIDL = null;
                dataToShow();//断掉连接直接将数据缓存中读取数据显示出来

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    // aidl的回调函数，在服务开始异步执行时去处理。
    private IStepChangeCallback mCallback = new IStepChangeCallback.Stub() {

        @Override
        public void onStepChange(final int step) throws RemoteException {
            TLog.e("niujunjie", "来自服务的回调step:"+step);
            TLog.e("niujunjie", "vp.getCurrnet:FgSport.Vpcount" + vp.getCurrentItem() + ":" + (FgSport.VPCOUNT - 1));
            // Steps that arrive while another day is showing are dropped without touching
            // currentStep, so today's page catches up only through dataToShow or a later callback.
            if (vp.getCurrentItem() == FgSport.FIRST_PAGE_POSITION) {
                TLog.e("niujunjie", "来自服务的回调step2222:"+step);
                currentStep = step;
                ctx.runOnUiThread(new Runnable() {
                    public void run() {
                        TLog.e("niujunjie", "数据更新已执行:" + step);
                        adapter.mViews.get(vp.getCurrentItem()).refreshChart(currentStep);
                    }
                });
            }
        }
    };
}
