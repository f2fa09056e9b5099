/*
 * Lets a logged-in user write a medical question with a description, age, sex, an optional photo
 * and an optional clinic, and submit it. When the view is built it asks the server for member
 * status and the clinic list through StateAndDepartmentHelper, and the reply arrives in
 * onDataChanged under the tag "stateanddepartment", which fills the clinic names for the picker
 * dialog. Submitting first validates the form, then uploadData uploads any queued photo on a
 * background thread and hands the resulting URL to the handler on the main thread. The handler
 * posts the question through UploadDataHelper under the tag "createproblem", and its reply opens
 * the question detail screen, resets the form, broadcasts a refresh and reloads the status data.
 * Photos come from a bottom dialog that starts the gallery (request 0) or the camera (request 1),
 * and onActivityResult queues the file in files and shows a preview.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.Result;
import cn.garrotro.quanjia.bean.doctorconsultation.StateAndDepartment;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.doctorconsultation.StateAndDepartmentHelper;
import cn.garrotro.quanjia.http.request.doctorconsultation.UploadDataHelper;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;
import cn.garrotro.quanjia.util.BitmapUtil;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.FileUtils;
import cn.garrotro.quanjia.util.MediaUtils;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 提问
 */
public class DoctorConsultationConsultFragment extends Fragment implements DomCallbackListener, View.OnClickListener {
    /**
     * Root of the inflated layout; initView looks up every child view from it, so it must be set
     * before initView runs.
     */
    private View view;
    private ProgressDialog progressDialog; // 提交中
    private Dialog photoDialog; // 照片编辑框
    private AppContext app;
    /**
     * Output file handed to the camera; onActivityResult reads it back for request 1, and it is
     * saved and restored through the instance state.
     */
    private Uri photoUri;
    /**
     * Preview image for chun_iv_photo; onActivityResult only updates the preview and thumbnail
     * when this is non-null.
     */
    private Bitmap bitmap;
    /**
     * Absolute path of the picked or captured image; this file is what gets uploaded, and its name
     * is the base of the thumbnail name.
     */
    private String theLarge;
    /**
     * Path of the "thumb_" copy under the app's Camera folder, stored as the "temp_tweet_image"
     * property.
     */
    private String theThumbnail;
    /**
     * Registered on the activity in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    private UploadDataHelper uploadDataHelper; // 上传接口
    private StateAndDepartmentHelper stateAndDepartmentHelper; // 请求状态和部门接口数据
    private StateAndDepartment stateAndDepartment;
    /**
     * Kept in the same order as items, so the index picked in the clinic dialog also indexes this
     * list.
     */
    List<StateAndDepartment.DataEntity.ClinicArrEntity> clinicArr;

    private TextView chun_tv_status; // 状态
    private EditText chun_et_content; // 详细描述
    private RadioGroup chun_rg_sex;
    private RadioButton chun_rb_male, chun_rb_female; // 男，女
    private EditText chun_et_age; // 年龄
    private RelativeLayout chun_rl_photo; // 照片上传
    private TextView chun_tv_photo; // 照片上传
    private ImageView chun_iv_photo; // 照片
    private ImageView chun_iv_del_photo; // 删除照片
    private RelativeLayout chun_rl_department; // 部门
    private TextView chun_tv_select_department; // 选择部门
    private TextView chun_tv_department; // 显示选择部门
    private ImageView chun_iv_del_department; // 删除部门
    private Button chun_btn_submit; // 提交

    /**
     * Maps the multipart field name "file" to the image; a fresh empty map means no photo, and
     * uploadData then skips the image upload.
     */
    private HashMap<String, File> files;
    private JSONObject json; //返回的信息
    /**
     * Clinic names shown in the clinic dialog; while null or empty, tapping the clinic row does
     * nothing.
     */
    private String[] items;
    private String imgUrl; //图片地址
    private String content;//内容
    /**
     * 0 means no clinic chosen; sent as clinic_id.
     */
    private int clinic_no = 0;//科室编号
    /**
     * 1 for male and 2 for female, matching the radio buttons at submit time.
     */
    private int sex = 1; //性别
    private int age; //提交时的年龄
    /**
     * Time of the last "too short" toast, used to show it at most about once per second.
     */
    private long firstTime = 0;

    /**
     * initView reads the "content" argument through getArguments(), so the fragment needs an
     * arguments bundle, which this factory always sets.
     */
    public static DoctorConsultationConsultFragment newInstance(String content) {
        DoctorConsultationConsultFragment f = new DoctorConsultationConsultFragment();
        Bundle b = new Bundle();
        b.putString("content", content);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output Uri so a camera result that arrives after the fragment is
        // recreated can still find its file.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_BUY);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only an "action" extra equal to 131111 triggers a reload; a missing extra reads
                // as 0 and is ignored.
                switch (intent.getIntExtra("action", 0)) {
                    case 131111:
                        loadStateAndDepartmentData();
                        break;
                }
            }
        };
        // Registered on the host activity, which is why onDestroy unregisters through
        // getActivity() as well.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_doctor_consultation_consult, null);
        // initView depends on view being assigned on the line above.
        initView();
        return view;
    }

    /**
     * 请求科室和状态信息
     */
    private void loadStateAndDepartmentData() {
        // When not logged in no request is made, so items stays as it was and the clinic picker
        // may stay disabled.
        if (app.isLogin()) {
            // The tag passed here is what onDataChanged matches to route the reply.
            stateAndDepartmentHelper = new StateAndDepartmentHelper(getActivity(), "stateanddepartment");
            stateAndDepartmentHelper.setUiDataListener(this);
            // The map is an anonymous subclass filled with the current token and profile id at the
            // moment of the call.
            HashMap<String, Object> params = new HashMap<String, Object>() {{
                put("token", app.getLoginInfo().getToken());
                put("profile_id", app.getLoginInfo().getProfile_id());
            }};
            stateAndDepartmentHelper.sendGETRequest(URLs.ACTION_QUESTION_INDEX, params);
        }
    }

    private void initView() {
        // app is first assigned here; loadStateAndDepartmentData, refreshView and the submit path
        // all read it afterwards.
        app = (AppContext) getActivity().getApplication();
        //ui
        chun_tv_status = (TextView) view.findViewById(R.id.chun_tv_status);
        chun_et_content = (EditText) view.findViewById(R.id.chun_et_content);
        chun_rg_sex = (RadioGroup) view.findViewById(R.id.chun_rg_sex);
        chun_rb_male = (RadioButton) view.findViewById(R.id.chun_rb_male);
        chun_rb_female = (RadioButton) view.findViewById(R.id.chun_rb_female);
        chun_et_age = (EditText) view.findViewById(R.id.chun_et_age);
        chun_rl_photo = (RelativeLayout) view.findViewById(R.id.chun_rl_photo);
        chun_tv_photo = (TextView) view.findViewById(R.id.chun_tv_photo);
        chun_iv_photo = (ImageView) view.findViewById(R.id.chun_iv_photo);
        chun_iv_del_photo = (ImageView) view.findViewById(R.id.chun_iv_del_photo);
        chun_rl_department = (RelativeLayout) view.findViewById(R.id.chun_rl_department);
        chun_tv_select_department = (TextView) view.findViewById(R.id.chun_tv_select_department);
        chun_tv_department = (TextView) view.findViewById(R.id.chun_tv_department);
        chun_iv_del_department = (ImageView) view.findViewById(R.id.chun_iv_del_department);
        chun_btn_submit = (Button) view.findViewById(R.id.chun_btn_submit);
        //listener
        chun_rl_photo.setOnClickListener(this);
        chun_iv_del_photo.setOnClickListener(this);
        chun_rl_department.setOnClickListener(this);
        chun_iv_del_department.setOnClickListener(this);
        chun_btn_submit.setOnClickListener(this);
        chun_tv_status.setOnClickListener(this);

        // Text passed to newInstance prefills the description box.
        if (getArguments().containsKey("content")) { //带入的问题内容
            chun_et_content.setText(getArguments().getString("content"));
        }

        // stateAndDepartment lives on the fragment, so when only the view is rebuilt the earlier
        // reply is reused instead of making a new request.
        if (stateAndDepartment != null) { //已有数据
            refreshView(stateAndDepartment);
        } else { //单独请求本界面数据
            loadStateAndDepartmentData();
        }
    }

    /**
     * 展示状态和科室信息
     *
     * @param stateAndDepartment
     */
    private void refreshView(StateAndDepartment stateAndDepartment) {
        // The status view is made visible either way; its text becomes member_tips only when the
        // user is logged in and member_status is non-zero.
        if (app.isLogin() && stateAndDepartment.getData().getMember_status() != 0) { //登录了并且有状态
            chun_tv_status.setText(stateAndDepartment.getData().getMember_tips());
            chun_tv_status.setVisibility(View.VISIBLE);
        } else { //始终展示
            chun_tv_status.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // Both helpers report here, and the tag tells the two replies apart.
        if ("stateanddepartment".equals(thread_tag)) {
            stateAndDepartment = (StateAndDepartment) data;
            int status = stateAndDepartment.getStatus();
            String msg = stateAndDepartment.getMsg();
            // Only status 200 counts as success; otherwise the server's msg is shown. An empty
            // clinic list leaves the previous items untouched, while three clinics give an items
            // array of three names in list order.
            if (200 == status) {
                clinicArr = stateAndDepartment.getData().getClinicArr();
                if (clinicArr != null && clinicArr.size() > 0) {
                    items = new String[clinicArr.size()];
                    for (int i = 0; i < clinicArr.size(); i++) {
                        items[i] = clinicArr.get(i).getClinic_name();
                    }
                }
                refreshView(stateAndDepartment);
            } else {
                MyToast.showToast(msg);
            }
        } else if ("createproblem".equals(thread_tag)) {
            // progressDialog was created in uploadData before this request was sent, so it is
            // non-null on this path.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            // The question was sent, but the user has left the screen, so nothing is shown.
            if (getActivity() == null) return;
            JSONObject jsonObject = (JSONObject) data;
            int status = jsonObject.optInt("status");
            String msg = jsonObject.optString("msg");
            if (200 == status) {
                //提交成功 清空输入信息
                json = jsonObject.optJSONObject("data");
                Intent intent = new Intent(getActivity(), DoctorQuestionDetailActivity.class);
                intent.putExtra("problem_id", json.optString("problem_id"));
                startActivity(intent);
                // This reset repeats the delete-photo and delete-clinic handlers and returns age,
                // sex and content to their starting values.
                files = new HashMap<>();
                chun_iv_del_photo.setVisibility(View.GONE);
                chun_iv_photo.setVisibility(View.GONE);
                chun_tv_photo.setVisibility(View.VISIBLE);
                chun_tv_department.setText("");
                clinic_no = 0;
                chun_iv_del_department.setVisibility(View.GONE);
                chun_tv_department.setVisibility(View.GONE);
                chun_tv_select_department.setVisibility(View.VISIBLE);
                sex = 1;
                // Checking the male button keeps the radio group in step with sex = 1.
                chun_rg_sex.check(R.id.chun_rb_male);
                age = 0;
                content = "";
                chun_et_age.setText("");
                chun_et_content.setText("");
                Intent i = new Intent();
                // Other screens listening for the QUESTION action with action MSG_REFRESH are told that
                // a question was created.
                i.setAction(Constant.ACTION_QUESTION);
                i.putExtra("action", Constant.MSG_REFRESH);
                getActivity().sendBroadcast(i);
                //科室和状态数据消耗一次 重新请求一次
                loadStateAndDepartmentData();
            } else {
                // On failure the form is left filled in so the user can retry.
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // onError gets no tag, so any helper error that arrives while the submit dialog is showing
        // closes it and reports a failed submit; errors with no dialog showing pass silently.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            MyToast.showToast("提交失败");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chun_tv_status: //状态跳转
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                // page_type 3 is passed to WebviewActivity to choose which page it shows.
                intent.putExtra("page_type", 3);
                startActivity(intent);
                break;
            case R.id.chun_btn_submit: //提交
                // Checks run in order: login, description of at least 10 characters after
                // trimming, age present, age at most 120, then network. Only after all of them
                // pass does the upload start.
                if (app.isLogin()) {
                    content = chun_et_content.getText().toString().trim();
                    if (!StringUtils.isEmpty(content) && content.length() >= 10) {
                        if (StringUtils.isEmpty(chun_et_age.getText().toString().trim())) {
                            MyToast.showToast("请输入年龄");
                        } else if (120 < Integer.parseInt(chun_et_age.getText().toString().trim())) {
                            MyToast.showToast("请输入正确年龄值");
                        } else {
                            age = Integer.parseInt(chun_et_age.getText().toString().trim());
                            // Any state other than male checked, including nothing checked, is
                            // sent as 2.
                            if (chun_rg_sex.getCheckedRadioButtonId() == R.id.chun_rb_male) {
                                sex = 1;
                            } else {
                                sex = 2;
                            }
                            if (app.isNetworkConnected()) {
                                uploadData(); //上传数据
                            } else {
                                MyToast.showToast("网络连接失败");
                            }
                        }
                    } else {
                        // Throttle example: a tap 600 ms after the last toast shows nothing and
                        // keeps firstTime, so a tap at 1100 ms shows the toast again.
                        long secondTime = System.currentTimeMillis();
                        if (secondTime - firstTime > 1000) {
                            firstTime = secondTime;
                            MyToast.showToast("问题描述不能少于10个字");
                        }
                    }
                } else {
                    MyToast.showToast("登录才能提问");
                }
                break;
            case R.id.chun_rl_photo: //照片
                showUploadPhoto();
                break;
            case R.id.chun_iv_del_photo: //删除照片
                // An empty map makes uploadData skip the image upload, so the question is sent
                // with an empty image_url.
                files = new HashMap<>();
                chun_iv_del_photo.setVisibility(View.GONE);
                chun_iv_photo.setVisibility(View.GONE);
                chun_tv_photo.setVisibility(View.VISIBLE);
                break;
            case R.id.chun_rl_department: //科室
                // Nothing opens until a successful status reply has filled items.
                if (items != null && items.length > 0) {
                    new AlertDialog.Builder(getActivity()).setTitle("提问科室")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    chun_tv_department.setText(items[i]);
                                    // Index i is valid for clinicArr because items was built from
                                    // it in the same order.
                                    clinic_no = clinicArr.get(i).getClinic_no();
                                    chun_tv_department.setVisibility(View.VISIBLE);
                                    chun_tv_select_department.setVisibility(View.GONE);
                                    chun_iv_del_department.setVisibility(View.VISIBLE);
                                }
                            })
                            .setNegativeButton("取消", null).show();
                }
                break;
            case R.id.chun_iv_del_department: //删除科室
                chun_tv_department.setText("");
                clinic_no = 0;
                chun_iv_del_department.setVisibility(View.GONE);
                chun_tv_department.setVisibility(View.GONE);
                chun_tv_select_department.setVisibility(View.VISIBLE);
                break;
            // The gallery, camera and cancel buttons live in the photo dialog, and showUploadPhoto
            // set this fragment as their listener.
            case R.id.dialog_btn_gallery: //选择相册
                photoDialog.dismiss();
                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                intent1.addCategory(Intent.CATEGORY_OPENABLE);
                intent1.setType("image/*");
                // Request code 0 routes the result to the gallery branch of onActivityResult.
                startActivityForResult(Intent.createChooser(intent1, "选择图片"), 0);
                break;
            case R.id.dialog_btn_camera: //选择相机
                photoDialog.dismiss();
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (FileUtils.checkSaveLocationExists()) { // 判断存储卡是否可用，存储照片文件
                    // The file is named from a timestamp with second resolution plus ".jpg" in the
                    // external storage root, so two captures within the same second share a name.
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                            .format(new Date());
                    String filename = timeStamp + ".jpg";
                    photoUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), filename));
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // Request code 1 routes the result to the camera branch, which reads photoUri
                    // instead of the returned intent.
                    startActivityForResult(intentFromCapture, 1);
                } else {
                    MyToast.showToast(R.string.no_storage);
                }
                break;
            case R.id.dialog_btn_cancel: //取消选择
                photoDialog.dismiss();
                break;
        }
    }

    /**
     * 选择上传照片弹出对话框
     */
    private void showUploadPhoto() {
        // A new dialog is built on each tap, and the field keeps the latest one so the dialog
        // button cases can dismiss it.
        photoDialog = new Dialog(getActivity(), R.style.halfTransparentDialog);
        photoDialog.setContentView(R.layout.doctorconsultation_photo_dialog);
        photoDialog.setCancelable(true);
        photoDialog.setCanceledOnTouchOutside(true);
        Window photoWindow = photoDialog.getWindow();
        WindowManager.LayoutParams params = photoWindow.getAttributes();
        // Full width together with bottom gravity places the dialog as a sheet along the bottom
        // edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        photoWindow.setGravity(Gravity.BOTTOM);
        photoWindow.findViewById(R.id.dialog_btn_camera).setOnClickListener(this);
        photoWindow.findViewById(R.id.dialog_btn_gallery).setOnClickListener(this);
        photoWindow.findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
        photoDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks change nothing, but super is still
        // called below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // A null intent leaves files and the preview unchanged.
                    if (data != null) {
                        Uri thisUri = data.getData();
                        // The path is tried three ways in turn: the non-standard Uri path, the
                        // media image path, then FileUtils.getPath. It gives up with a toast only
                        // if all three yield null.
                        String thePath = FileUtils.getAbsolutePathFromNoStandardUri(thisUri);
                        // 如果是标准Uri
                        if (StringUtil.isEmpty(thePath)) {
                            theLarge = FileUtils.getAbsoluteImagePath(getActivity(), thisUri);
                        } else {
                            theLarge = thePath;
                        }
                        // 怕一些特殊的手机不适配，再做一次验证，如果不是标准的Uri
                        if (theLarge == null) {
                            theLarge = FileUtils.getPath(getActivity(), thisUri);
                        }
                        if (theLarge == null) {
                            MyToast.showToast("获取数据失败");
                            return;
                        }
                        // The file map is replaced only after the type check, so a non-image
                        // pick leaves the earlier picture queued, as its preview still shows.
                        if (!"photo".equals(MediaUtils.getContentType(FileUtils.getFileFormat(theLarge)))) {
                            MyToast.showToast("请选择图片文件");
                            return;
                        }
                        files = new HashMap<>();
                        files.put("file", new File(theLarge));
                        // On ECLAIR_MR1 and later the system's MICRO_KIND thumbnail is looked up
                        // by file name first, and decoding the file itself at 100x100 is the
                        // fallback.
                        if (AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
                            String imgName = FileUtils.getFileName(theLarge);
                            bitmap = BitmapUtil.loadImgThumbnail(getActivity(), imgName, MediaStore.Images.Thumbnails.MICRO_KIND);
                        }
                        if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
                            bitmap = BitmapUtil.loadImgThumbnail(theLarge, 100, 100);
                        }
                    }
                    break;
                case 1:
                    // photoUri was set when the camera intent was built, and is kept in the saved
                    // state in case the fragment is recreated while the camera is open.
                    theLarge = photoUri.getPath();
                    File file = new File(theLarge);
                    files = new HashMap<>();
                    files.put("file", file);
                    // 丢弃上一张照片的预览
                    bitmap = null;
                    if (bitmap == null && !StringUtil.isEmpty(theLarge)) {

                        BitmapFactory.Options newOpts = new BitmapFactory.Options();
                        // 开始读入图片，此时把options.inJustDecodeBounds 设为true
                        newOpts.inJustDecodeBounds = true;
                        // With inJustDecodeBounds set this decode returns no pixels; it only fills
                        // outWidth and outHeight for the ratio below.
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), newOpts);
                        newOpts.inJustDecodeBounds = false;
                        int w = newOpts.outWidth;
                        int h = newOpts.outHeight;
                        float maxWidth = 100;// 这里设置宽度为100f
                        float maxHeight = 100;// 这里设置高度为100f
                        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
                        int sampleSize = 1;// sampleSize=1表示不缩放
                        if (w >= h && w > maxWidth) {// 如果宽度大的话根据宽度固定大小缩放
                            // Worked example: a 4000x3000 photo gives sampleSize = (int)(4000 / 100) = 40,
                            // so it decodes at about 100x75. A square photo is scaled by its width.
                            sampleSize = (int) (newOpts.outWidth / maxWidth);
                        } else if (w < h && h > maxHeight) {// 如果高度高的话根据高度固定大小缩放
                            // Portrait example: a 3000x4000 photo gives sampleSize = (int)(4000 /
                            // 100) = 40, decoding at about 75x100.
                            sampleSize = (int) (newOpts.outHeight / maxHeight);
                        }
                        // The integer cast can round a ratio below 1 down to 0. inSampleSize must
                        // sampleSize at least 1, so 0 is clamped back to "no scaling".
                        if (sampleSize <= 0)
                            sampleSize = 1;
                        newOpts.inSampleSize = sampleSize;// 设置缩放比例
                        // The second decode uses the computed inSampleSize and a 32-bit pixel
                        // format.
                        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
                        newOpts.inPurgeable = true;// 同时设置才会有效
                        newOpts.inInputShareable = true; // 当系统内存不够时候图片自动被回收
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), newOpts);
                    }
                    break;
            }

            // This shared step runs for both request codes, but only when a preview bitmap was
            // produced.
            if (bitmap != null) {
                // Thumbnails go to a fixed folder under external storage, created on first use.
                String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kidbb/Camera/";
                File savedir = new File(savePath);
                if (!savedir.exists()) {
                    savedir.mkdirs();
                }
                String largeFileName = FileUtils.getFileName(theLarge);
                String largeFilePath = savePath + largeFileName;// 保存路径
                // 判断是否已存在缩略图
                if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()) {
                    theThumbnail = largeFilePath;
                    File file = new File(theThumbnail);
                } else {
                    // 生成上传的缩略图
                    String thumbFileName = "thumb_" + largeFileName;
                    theThumbnail = savePath + thumbFileName;
                    if (new File(theThumbnail).exists()) {
                        File file = new File(theThumbnail);
                    } else {
                        try {
                            BitmapUtil.createImageThumbnail(getActivity(), theLarge, theThumbnail, 1024, 80);
                            File file = new File(theThumbnail);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The thumbnail path is stored as an app property, while the upload itself still
                // uses the original file held in files.
                app.setProperty("temp_tweet_image", theThumbnail);
                // Showing the preview swaps the "upload photo" prompt for the image and its delete
                // button.
                chun_iv_photo.setImageBitmap(bitmap);
                chun_iv_photo.setVisibility(View.VISIBLE);
                chun_iv_del_photo.setVisibility(View.VISIBLE);
                chun_tv_photo.setVisibility(View.GONE);
            }
        }
        // super is reached for every result code and request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传
     */
    private void uploadData() {
        // The image upload runs off the main thread, and the handler brings its result back to the
        // thread that constructed the fragment, where the question request is built.
        new Thread() {
            @Override
            public void run() {
                // The message is obtained before the try so it is sent even when the upload
                // throws; obj then stays null and the question goes out with an empty image URL.
                Message msg = handler.obtainMessage(Constant.MSG_UPLOAD_DATA);
                try {
                    if (files.size() > 0) {
                        HashMap<String, Object> params = new HashMap<String, Object>() {{
                            put("type", "image");
                        }};
                        Result result = app.postResult(URLs.CHUNYU_UPLOAD_PIC, params, "file", files);
                        // The upload result's object becomes the image URL string that the handler
                        // reads.
                        msg.obj = result.getObject();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
        // The dialog is shown on the main thread before the handler can process the message, so it
        // exists by the time the "createproblem" reply arrives.
        progressDialog = ProgressDialog.show(getActivity(), null, "提交中...", true, true, null);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.MSG_UPLOAD_DATA: //图片上传结束后提交问题
                    // A null result, meaning no photo or a failed upload, is sent as an empty
                    // image_url.
                    imgUrl = (String) msg.obj;
                    if (imgUrl == null) {
                        imgUrl = "";
                    }
                    uploadDataHelper = new UploadDataHelper(app, "createproblem");
                    uploadDataHelper.setUiDataListener(DoctorConsultationConsultFragment.this);
                    // age, sex and content come from the fields set during the submit validation,
                    // and clinic_no comes from the clinic picker.
                    HashMap<String, String> params = new HashMap<String, String>() {{
                        put("token", app.getLoginInfo().getToken());
                        put("age", age + "");
                        put("gender", sex + "");
                        put("content", content);
                        // profile_id here comes from getLoginUid, while the status request uses
                        // getLoginInfo().getProfile_id().
                        put("profile_id", app.getLoginUid() + "");
                        put("audio", "");
                        put("image_url", imgUrl + "");
                        put("clinic_id", clinic_no + "");
                    }};
                    uploadDataHelper.sendPOSTRequest(URLs.ACTION_QUESTION_ASK, params);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the camera output path survives recreation.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from the same activity it was registered on in onCreate.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

}
