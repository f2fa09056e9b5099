/*
 * Scans a QR code from the camera preview and submits the decoded text as the device number in a
 * bind request. The camera opens only when the surface exists and the activity is running: through
 * surfaceCreated, onResume or a granted permission. It closes in onPause. Frames arrive one at a
 * time through one-shot preview callbacks; a failed decode re-arms the callback, and a success
 * closes the camera and posts the bind request. The answer, or a network error, goes to
 * showResult, which opens the result screen and finishes this one.
 */
package cn.garrotro.quanjia.ui.careold;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 扫描E伴设备二维码绑定：相机预览帧交给 zxing 识别，识别到的设备识别码作为 device_no 提交
 * v1/device/bind/follow，然后打开 DeviceScanResultActivity(result, device_sn, currentId)；
 * 成功时发送 EBBINDRESULTACTION(result=true)。Extras: currentId, nickName, device_sn。
 */
public class QREbanCodeActivity extends BaseActivity implements HeaderView.HeaderViewListener,
        SurfaceHolder.Callback, Camera.PreviewCallback, DomCallbackListener {

    private static final int REQUEST_CAMERA = 1;

    private AppContext app;
    private ProgressDialog loading;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera needs the holder's surface for
     * setPreviewDisplay.
     */
    private boolean hasSurface = false;
    private Camera camera;
    /**
     * Read once on each open; decode uses its width and height to read the frame bytes.
     */
    private Camera.Size previewSize;
    /**
     * A single reader is reused for every frame; decode resets it in finally so that no state
     * carries over between attempts.
     */
    private final QRCodeReader reader = new QRCodeReader();

    private String currentId, device_sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_eban_code_layout);
        app = (AppContext) getApplication();
        currentId = getIntent().getStringExtra("currentId");
        device_sn = getIntent().getStringExtra("device_sn");

        HeaderView mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("扫描二维码绑定");
        mHeaderView.setHeaderViewListener(this);
        holder = ((SurfaceView) findViewById(R.id.scan_preview)).getHolder();
        holder.addCallback(this);
        loading = GeneralUtils.getLoadingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface is not ready yet, surfaceCreated opens the camera later instead.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released while the activity is paused, so other apps can use it; onResume
        // opens it again.
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // surfaceCreated, onResume and the permission callback can each call this method, so a
        // second call does nothing while a camera is held.
        if (camera != null) {
            return;
        }
        // On Android 6 and later without the permission, the method asks for it and returns.
        // onRequestPermissionsResult opens the camera once the permission is granted, or finishes
        // the screen if it is refused.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera; the failing calls
            // after it then land in the catch, which closes and shows a toast.
            camera = Camera.open();
            // This rotates only the on-screen preview; the bytes passed to onPreviewFrame keep the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            previewSize = camera.getParameters().getPreviewSize();
            camera.startPreview();
            // Only the next frame is delivered, so each frame is decoded once, and the callback
            // must be set again for the one after.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            Util.toastS(this, "无法打开相机");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, is treated the same as a
        // refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (hasSurface) {
                openCamera();
            }
        } else {
            Util.toastS(this, "请允许使用相机后再扫描");
            finish();
        }
    }

    /** 每一帧识别一次，没识别到就等下一帧 */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Preview frames are NV21 by default. Their first width*height bytes are the luminance
        // plane that PlanarYUVLuminanceSource reads.
        String code = decode(data, previewSize.width, previewSize.height);
        if (code == null) {
            cam.setOneShotPreviewCallback(this);
        } else {
            // Closing the camera before the request stops any more frames from arriving while the
            // bind is in progress.
            closeCamera();
            bindDevice(code);
        }
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // The crop is the whole frame, from (0, 0) at full width and height, without
            // mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // Not-found, checksum and format failures all become null, which makes onPreviewFrame
            // wait for the next frame.
            return null;
        } finally {
            reader.reset();
        }
    }

    private void bindDevice(final String code) {
        loading.show();
        RequestHelper helper = new CareOldRequestHelper(this, Action.TO_BIND_EBAN);
        helper.setUiDataListener(this);
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("profile_id", app.getLoginInfo().getProfile_id() + "");
            put("follow_profile_id", currentId);
            put("token", app.getLoginInfo().getToken());
            // A missing device_sn is sent as an empty string rather than left out.
            put("device_sn", device_sn == null ? "" : device_sn);
            put("device_no", code);
        }};
        helper.sendPOSTRequest(URLs.BANDINGEBAN_URL, params);
    }

    private void showResult(boolean result) {
        loading.dismiss();
        if (result) {
            // The broadcast goes out only on success and carries the action string as an implicit
            // intent.
            Intent broadcast = new Intent("EBBINDRESULTACTION");
            broadcast.putExtra("result", true);
            sendBroadcast(broadcast);
        }
        Intent intent = new Intent(this, DeviceScanResultActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("device_sn", device_sn);
        intent.putExtra("currentId", currentId);
        startActivity(intent);
        // Finishing removes the scanner from the back stack; the camera was already closed when
        // decoding succeeded.
        finish();
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // A body that cannot be parsed leaves result false, so the failure screen opens.
        boolean result = false;
        try {
            JSONObject json = new JSONObject("" + data);
            result = json.optInt("status") == 200;
            if (!result) {
                Util.toastS(this, json.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showResult(result);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // The error message is not shown; the result screen opens in its failure state.
        showResult(false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void moreClickListener() {
    }

    @Override
    public void pressBackListener() {
        finish();
    }
}
