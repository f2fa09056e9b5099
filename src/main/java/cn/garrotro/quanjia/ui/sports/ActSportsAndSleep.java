/*
 * Hosts two day-by-day views, FgSport and FgSleep, in one container and switches between them with
 * the sport and sleep buttons, tracking the visible one in currentFragment. Each fragment pages
 * through days, and FIRST_PAGE_POSITION is today. Page changes come back through
 * positionChange01/02, which store the page and rewrite the header date through ChangeTime. The
 * arrow and back-to-today buttons then move the visible fragment's pager from that stored page. A
 * header popup menu opens device binding, ranking, manual input, share and history screens for the
 * visible tab. When manual input returns a date, onActivityResult turns it into a page offset and
 * refreshes that day. At creation, a logged-in user's device status reply sets the static bind
 * flags that decide whether the popup offers manual recording.
 */
package cn.garrotro.quanjia.ui.sports;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.sports.DeviceStatusBean;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.DeviceStateHelper;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.ShareDialog;
import cn.garrotro.quanjia.widget.sports.ActSportsAndSleepView;
import cn.garrotro.quanjia.widget.sports.MovementPopupWindow;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ActSportsAndSleep extends BaseActControl<ActSportsAndSleepView> implements View.OnClickListener, FgSport.PositionChangeCallBack,FgSleep.PositionChangeCallBack {

    private ActSportsAndSleep mSelf = this;

    /**
     * Serve as fragment ids, as request codes for the input screens and as the result code
     * ActSportInputData returns; onActivityResult matches on the result code.
     */
    public final static int FG_SPORT = 3;
    public final static int FG_SLEEP = 4;

    public final static int MISFIT_LOGIN_CALLBACK = 1000;

    /**
     * The header day in yyyy-MM-dd form. Only ChangeTime sets it, and it is passed to the input
     * screens; it stays null until the first page callback.
     */
    private  String date;

    private FragmentManager fm;

    /**
     * Equals 86,400,000 ms and turns day offsets into milliseconds and back.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    private AppContext app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();
        app = (AppContext) getApplication();

        // After recreation the FragmentManager restores both fragments, so they are found again by
        // the tags used when adding them instead of being added a second time.
        if(savedInstanceState != null){
            fgSleep = (FgSleep) fm.findFragmentByTag("sleep");
            fgSport = (FgSport) fm.findFragmentByTag("sport");
        }

        // The status request sends the login token, so it runs only for a logged-in user.
        if(app.isLogin()) {
            isDeviceBind();
        }
        initOperation();

        // Must come after initOperation, because switching to sleep hides fgSport, which
        // initOperation creates and adds.
        fromOtherActivity();
    }

    /**
     * 从其他界面过来的操作
     */
    private void fromOtherActivity(){
        // A "sleep" flag opens the sleep tab with the same button states the sleep button sets.
        if(getIntent().getStringExtra("flag")!=null && getIntent().getStringExtra("flag").equals("sleep")){
            viewDelegate.get(R.id.btn_sleep).setEnabled(false);
            viewDelegate.get(R.id.btn_sport).setEnabled(true);
            changeFragment(R.id.btn_sleep);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        viewDelegate.refreshState();
    }

    /**
     * Sets the static bind flags from the device status reply, each from the entry of its device
     * name. Errors are ignored, and the flags are only ever set to true here.
     */
    private void isDeviceBind(){
        DeviceStateHelper requestHelper = new DeviceStateHelper(app,"sports_device_status_step");
        requestHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onError(String errorCode, String errorMessage) {

            }

            @Override
            public void onDataChanged(String thread_tag, Object data) {
                Gson gson = new Gson();
                // The reply is parsed as a JSON string; a reply without a data list leaves both
                // flags as they were.
                DeviceStatusBean deviceStatus = gson.fromJson((String)data,DeviceStatusBean.class);
                if(deviceStatus.getData() != null){
                    for (DeviceStatusBean.DataEntity d : deviceStatus.getData()) {
                        if(d.getDevice_name().equals("MISFIT") && d.getBind_flag().equals("1"))
                        {
                            StepFromMisfit.isBind = true;
                        }

                        if(d.getDevice_name().equals("FITBIT") && d.getBind_flag().equals("1"))
                        {
                            StepFromFitbit.isBind = true;
                        }
                    }
                }
            }
        });

        // An anonymous HashMap subclass filled in its initializer with the token, the profile id
        // and two fixed request values.
        HashMap<String,Object> params = new HashMap<String, Object>(){{
            put("token",app.getLoginInfo().getToken());
            put("profile_id",app.getLoginInfo().getProfile_id());
            put("type",4);
            put("appid",2);
        }};

        requestHelper.sendGETRequest(URLs.SPORT_DEVOCE_STATE,params);
    }

    @Override
    protected Class getDelegateClass() {
        return ActSportsAndSleepView.class;
    }

    private FgSport fgSport;
    private FgSleep fgSleep;

    /**
     * Says which tab is visible; changeFragment keeps it current, and the arrows, back-to-today,
     * popup and menu items all branch on it.
     */
    private int currentFragment = FG_SPORT;

    private MovementPopupWindow menuWindow;

    private void initOperation(){

        changeFragment(R.id.btn_sport);

        menuWindow = new MovementPopupWindow(this, itemsOnClick);
    }

    @Override
    protected void bindEvenListener() {
        viewDelegate.setOnClickListener(this, R.id.ib_before, R.id.ib_after, R.id.btn_sleep, R.id.btn_sport, R.id.tv_backtoday, R.id.header_lift_btn, R.id.header_right_btn, R.id.ll_movement_login);
    }

    /**
     * Holds the last page each fragment reported. Both start at VPCOUNT - 1 and change only in
     * positionChange01/02, so the arrows step from the last reported page.
     */
    private int mSportCurrentPage = FgSport.VPCOUNT - 1;

    private int mSleepCurrentPage = FgSleep.VPCOUNT - 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_backtoday:
                if(currentFragment == FG_SPORT){
                    // FIRST_PAGE_POSITION is the today page, because ChangeTime receives
                    // FIRST_PAGE_POSITION minus the page as a count of days back.
                    fgSport.setVpCurrentItem(FgSport.FIRST_PAGE_POSITION);
                }else if(currentFragment == FG_SLEEP){
                    fgSleep.setVpCurrentItem(FgSleep.FIRST_PAGE_POSITION);
                }
                break;
            case R.id.ib_before:
                // Lower pages are earlier days; stepping back stops at page 0.
                if(currentFragment == FG_SPORT && mSportCurrentPage > 0){
                    fgSport.setVpCurrentItem(mSportCurrentPage-1);
                }else if(currentFragment == FG_SLEEP && mSleepCurrentPage > 0){
                    fgSleep.setVpCurrentItem(mSleepCurrentPage-1);
                }
                break;
            case R.id.ib_after:
                // Stepping forward stops at FIRST_PAGE_POSITION, so no day after today can be
                // reached.
                if(currentFragment == FG_SPORT && mSportCurrentPage < FgSport.FIRST_PAGE_POSITION){
                    fgSport.setVpCurrentItem(mSportCurrentPage+1);
                }else if(currentFragment == FG_SLEEP && mSleepCurrentPage < FgSleep.FIRST_PAGE_POSITION){
                    fgSleep.setVpCurrentItem(mSleepCurrentPage+1);
                }
                break;
            case R.id.btn_sport:
                viewDelegate.get(R.id.btn_sleep).setEnabled(true);
                viewDelegate.get(R.id.btn_sport).setEnabled(false);
                changeFragment(R.id.btn_sport);
                break;
            case R.id.btn_sleep:
                viewDelegate.get(R.id.btn_sleep).setEnabled(false);
                viewDelegate.get(R.id.btn_sport).setEnabled(true);
                changeFragment(R.id.btn_sleep);
                break;
            case R.id.ll_movement_login:
                Intent intent = new Intent(app, UserLogin.class);
                startActivity(intent);
                break;
            case R.id.header_lift_btn:
                mSelf.finish();
                break;
            case R.id.header_right_btn:

                showPopupWindow();

                break;
        }
    }

    private void showPopupWindow(){

        View view = viewDelegate.get(R.id.header_right_btn);

        // showAsDropDown puts the popup's left edge at the anchor's left plus the offset, so
        // shifting left by menu width minus anchor width plus 10 makes the popup end 10 px inside
        // the anchor's right edge. For example, a 300 px menu and a 48 px button give an offset of
        // -262.
        int xoffInPixels = menuWindow.getWidth() - view.getWidth() +10;

        // With a Fitbit or Misfit device bound, the manual recording entry is hidden on both tabs;
        // with neither bound, its visibility is left unchanged here.
        if(StepFromFitbit.isBind || StepFromMisfit.isBind){

            if(currentFragment == FG_SPORT){
                menuWindow.movement_ll_recording.setVisibility(View.GONE);
            }else if(currentFragment == FG_SLEEP){
                menuWindow.movement_ll_recording.setVisibility(View.GONE);
            }else {
                menuWindow.movement_ll_recording.setVisibility(View.VISIBLE);
            }
        }

        menuWindow.showAsDropDown(view, -xoffInPixels, 0);
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {

            // Every item needs login and a network; if either is missing, only a toast appears and
            // the popup stays open.
            if(!app.isLogin()){
                MyToast.showToast("请先登录");
            }else if(!app.isNetworkConnected()){
                MyToast.showToast("当前网络不可用");
            }else{
                switch (v.getId()){
                    case R.id.movement_ll_startdate:
                        Intent intent1 = new Intent(ActSportsAndSleep.this, ActDeviceBindState.class);
                        startActivityForResult(intent1, MISFIT_LOGIN_CALLBACK);
                        break;
                    case R.id.movement_ll_ranking:
                        if(currentFragment == FG_SPORT){
                            Intent intent = new Intent(ActSportsAndSleep.this, ActRanking.class);
                            intent.putExtra("fragmentID" , FG_SPORT);
                            mSelf.startActivity(intent);
                        }else if(currentFragment == FG_SLEEP){
                            Intent intent = new Intent(ActSportsAndSleep.this, ActRanking.class);
                            intent.putExtra("fragmentID" , FG_SLEEP);
                            mSelf.startActivity(intent);
                        }
                        break;
                    case R.id.movement_ll_recording:
                        if(currentFragment == FG_SPORT){
                            // This screen's result comes back to onActivityResult with result code
                            // FG_SPORT and the entered date.
                            Intent intent = new Intent(ActSportsAndSleep.this, ActSportInputData.class);
                            intent.putExtra("date", date);
                            mSelf.startActivityForResult(intent, FG_SPORT);
                        }else if(currentFragment == FG_SLEEP){
                            Intent intent = new Intent(ActSportsAndSleep.this, ActSleepInputData.class);
                            intent.putExtra("date", date);
                            mSelf.startActivityForResult(intent, FG_SLEEP);
                        }
                        break;
                    case R.id.movement_ll_share:
                        if(currentFragment == FG_SPORT){
                            ShareDialog sd = new ShareDialog(mSelf,true,2,3);
                            sd.setSecond_rowGone();
                            sd.show();
                        }else if(currentFragment == FG_SLEEP){
                            ShareDialog sd = new ShareDialog(mSelf,true,2,4);
                            sd.setSecond_rowGone();
                            sd.show();
                        }
                        break;
                    case R.id.movement_ll_history:
                        if(currentFragment == FG_SPORT){
                            Intent intent = new Intent(ActSportsAndSleep.this, ActSportHistory.class);
                            mSelf.startActivity(intent);
                        }else if(currentFragment == FG_SLEEP){
                            Intent intent = new Intent(ActSportsAndSleep.this, ActSleepHistory.class);
                            mSelf.startActivity(intent);
                        }
                        break;
                }

                //隐藏弹出窗口
                menuWindow.dismiss();
            }
        }
    };


    public void changeFragment(int id){

        switch (id){
            case R.id.btn_sport:
                currentFragment = FG_SPORT;
                if(fgSport == null){
                    fgSport = new FgSport();
                    fgSport.setPositionChangeCallBack(mSelf);
                }
                // fgSleep is only hidden when it exists; fgSport can already be added without it,
                // for example after recreation when the sleep tab was never opened.
                if(fgSport.isAdded()){
                    fm.beginTransaction().show(fgSport).commit();
                    if(fgSleep != null){
                        fm.beginTransaction().hide(fgSleep).commit();
                    }
                    // Switching back to an already added fragment hides the back-to-today label
                    // and leaves the stored page numbers unchanged.
                    viewDelegate.hideView(R.id.tv_backtoday);
                }else{
                    // On first display the fragment is added under the tag onCreate looks up after
                    // recreation, and the header date is reset to now.
                    fm.beginTransaction()
                            .add(R.id.fl_content, fgSport, "sport")
                            .show(fgSport).commit();
                    viewDelegate.changeTime(AjaxXml.Get_Date("now","YY04-MM-DD"));
                }
                break;
            case R.id.btn_sleep:
                currentFragment = FG_SLEEP;
                if(fgSleep == null){
                    fgSleep = new FgSleep();
                    fgSleep.setPositionChangeCallBack(mSelf);
                }
                if(fgSleep.isAdded()){
                    viewDelegate.hideView(R.id.tv_backtoday);
                    fm.beginTransaction().show(fgSleep).commit();
                    // fgSport is used without a null check; it exists because initOperation adds
                    // it before any switch to sleep.
                    fm.beginTransaction().hide(fgSport).commit();
                }else{
                    fm.beginTransaction()
                            .add(R.id.fl_content, fgSleep, "sleep")
                            .show(fgSleep)
                            .hide(fgSport).commit();
                    viewDelegate.changeTime(AjaxXml.Get_Date("now","YY04-MM-DD"));
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode rather than requestCode; ActSportInputData returns FG_SPORT with
        // a Date extra.
        switch (resultCode){
            case FG_SPORT:
                if(data!=null){


                    String mDate = data.getStringExtra("Date");
                    // The entered day's distance from today picks its page. For example, a date
                    // two days ago makes timeChangePositon return 2, so the pager moves to
                    // FIRST_PAGE_POSITION - 2.
                    fgSport.setVpCurrentItem(FgSport.FIRST_PAGE_POSITION - timeChangePositon(mDate));
                    fgSport.refreshData(mDate, FgSport.FIRST_PAGE_POSITION - timeChangePositon(mDate));


                    // An entry for today also calls selectDataSource on the fragment.
                    if(data.getStringExtra("Date").equals(TimeUtil.getTodayDate())){
                        fgSport.selectDataSource();
                    }else{
                        fgSport.refreshData(mDate, FgSport.FIRST_PAGE_POSITION - timeChangePositon(mDate));
                    }
                }
                break;
            case FG_SLEEP:
                if(data!=null){
                    String mDate = data.getStringExtra("Date");
                    fgSleep.setVpCurrentItem(FgSleep.FIRST_PAGE_POSITION - timeChangePositon(mDate));
                    fgSleep.refreshData(mDate, FgSleep.FIRST_PAGE_POSITION - timeChangePositon(mDate));
                }
                break;
        }
    }

    @Override
    public void positionChange01(int position) {
        mSportCurrentPage = position;
        // On the today page the forward arrow gets the sports_go_hide drawable; any earlier page
        // gets the normal selector.
        if(position == FgSport.FIRST_PAGE_POSITION ){
            viewDelegate.setIbAfterBg(R.drawable.sports_go_hide);
        }else{
            viewDelegate.setIbAfterBg(R.drawable.sports_btn_control_right_selector);
        }
        // Converts the page into days back for the header date.
        ChangeTime(FgSport.FIRST_PAGE_POSITION-position);
    }

    @Override
    public void positionChange02(int position) {
        mSleepCurrentPage = position;
        if(position == FgSport.FIRST_PAGE_POSITION){
            viewDelegate.setIbAfterBg(R.drawable.sports_go_hide);
        }else{
            viewDelegate.setIbAfterBg(R.drawable.sports_btn_control_right_selector);
        }
        ChangeTime(FgSleep.FIRST_PAGE_POSITION-position);
    }

    /**
     * Takes a count of days back from now, not a pager page. For example, 2 gives now minus
     * 172,800,000 ms, formatted as yyyy-MM-dd, and shows the back-to-today label, while 0 gives
     * today and hides it.
     */
    private void ChangeTime(int position){
        Calendar.getInstance();
        // position is an int and ONE_DAY_MILLIS a long, so the product is computed as a long.
        long time = System.currentTimeMillis() - position * ONE_DAY_MILLIS;
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        date = sDateFormat.format(time);
        viewDelegate.changeTime(date);

        if(position != 0){
            viewDelegate.showView(R.id.tv_backtoday);
        }else{
            viewDelegate.hideView(R.id.tv_backtoday);
        }
    }
    /**
     * change selectData to positon
     *
     * @param date
     * @return
     */
    private int timeChangePositon(String date) {
        // Appends a midnight time to the date before TimeUtil.String2mLong turns it into a
        // millisecond string.
        date = date + " 00:00";
        String timmeMillis = TimeUtil.String2mLong(date);
        // Counts whole days from that midnight to now, truncated. For example, a date two days ago
        // read at 15:00 gives (172,800,000 + 54,000,000) / 86,400,000 = 2, and today gives 0.
        long position = (System.currentTimeMillis() - Long.parseLong(timmeMillis)) / ONE_DAY_MILLIS;
        return Integer.parseInt(String.valueOf(position));
    }
}
