/*
 * Finds and binds a glucose meter by scanning its QR code. Frames are taken one at a time through
 * a one-shot preview callback: each frame is decoded on a background HandlerThread, the result is
 * posted back to the main thread, and a found code starts the bind request while a miss asks for
 * the next frame, so at most one frame is in flight. The camera is opened in initCamera once the
 * preview surface exists, either straight from onResume or from surfaceCreated, and onPause
 * releases it and quits the decode thread. The IBarCodeable getters expose the crop window's
 * position and size, which decode maps onto the frame.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.BloodGlucoseRequestHelper;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.widget.HeaderView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Scans the glucose meter's QR code with the camera (zxing decodes the preview inside the crop
 * window) and binds the scanned serial as device_no to the meter model in extra "device_sn",
 * like BloodGlucoseInputSNActivity does with a typed number; that screen is offered as the way out.
 */
public class BloodGlucoseScanCodeActivity extends Activity implements IBarCodeable, SurfaceHolder.Callback,
        Camera.PreviewCallback, HeaderView.HeaderViewListener, DomCallbackListener {

    /**
     * Created on the main thread, so decode results and requestFrame run on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * One reader shared across frames; it is only used on the decode thread and reset after each
     * frame.
     */
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * A new decode thread is made in each onResume and quit in onPause.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Camera camera;
    /**
     * Remembers whether the preview surface still exists, so onResume can open the camera at once
     * when coming back.
     */
    private boolean hasSurface;
    private SurfaceView previewView;
    private View cropView;
    /**
     * Meter model from the intent, sent with every bind and handed on to the manual input screen.
     */
    private String device_sn;
    private AppContext app;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        app = (AppContext) getApplication();
        loading = GeneralUtils.getLoadingDialog(this);
        device_sn = getIntent().getStringExtra("device_sn");

        HeaderView headerView = (HeaderView) findViewById(R.id.bglucose_scan_headview);
        headerView.setTitleText(R.string.qr_code_title);
        headerView.setHeaderViewListener(this);
        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_layout);
        findViewById(R.id.tv_input_sn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BloodGlucoseScanCodeActivity.this, BloodGlucoseInputSNActivity.class);
                intent.putExtra("device_sn", device_sn);
                startActivity(intent);
                // Finishing here means back from the input screen does not return to the scanner.
                finish();
            }
        });
        // The scan line slides down by 90% of its parent's height and starts over every 1.5
        // seconds.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
        ((ImageView) findViewById(R.id.capture_scan_line)).startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The decode thread is started before the camera so decodeHandler exists when the first
        // frame arrives.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceHolder holder = previewView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // Without a surface the camera is opened later in surfaceCreated.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame is delivered to a camera being
            // released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Quitting drops any decode still queued; a result from a decode already running ends in
        // requestFrame, which does nothing once camera is null.
        decodeThread.quit();
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            // If the camera cannot be opened or started, the catch shows a toast pointing to
            // manual SN input and no frames are requested.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Only the on-screen preview is rotated to portrait; the frame bytes stay landscape,
            // which is why decode swaps the axes.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            requestFrame();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机，请手动输入SN码", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestFrame() {
        // camera is null after a failed open or after onPause, which ends the frame loop.
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The size is read here, on the camera's thread, because the camera may already be
        // released when the decode runs.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, size.width, size.height);
            }
        });
    }

    /**
     * The preview frame is landscape while the screen is portrait (rotated 90 degrees), so the crop
     * window's view y maps to frame x and its view x to frame y. A QR code reads in any rotation.
     */
    private void decode(byte[] data, int width, int height) {
        // The floor of 1 avoids dividing by zero before the preview has been laid out.
        int viewW = Math.max(previewView.getWidth(), 1);
        int viewH = Math.max(previewView.getHeight(), 1);
        // Example: frame 1920x1080, preview view 540x960, crop at left 120, top 240, size 300x300
        // gives left 240*1920/960 = 480, top 120*1080/540 = 240, and a 600x600 crop.
        int left = getY() * width / viewH;
        int top = getX() * height / viewW;
        // The crop is clamped so it never runs past the frame's right or bottom edge.
        int cropW = Math.min(getCropHeight() * width / viewH, width - left);
        int cropH = Math.min(getCropWidth() * height / viewW, height - top);
        // A crop of zero or negative size (crop view not laid out, or starting beyond the frame)
        // falls back to the whole frame.
        if (cropW <= 0 || cropH <= 0) {
            left = 0;
            top = 0;
            cropW = width;
            cropH = height;
        }
        String text = null;
        try {
            // The luminance source reads only the brightness plane of the preview bytes; false
            // means the image is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top,
                    cropW, cropH, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (ReaderException e) {
            // nothing readable in this frame
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Reset in finally so state from this frame never carries into the next one.
            reader.reset();
        }
        final String code = text;
        // The result goes back to the main thread because handling it touches dialogs, toasts and
        // the camera.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code != null) {
                    handleDecode(code);
                } else {
                    requestFrame();
                }
            }
        });
    }

    @Override
    public void handleDecode(String code) {
        // Without a network the scan simply continues.
        if (!app.isNetworkConnected()) {
            Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
            requestFrame();
            return;
        }
        loading.show();
        BloodGlucoseRequestHelper request = new BloodGlucoseRequestHelper(this, Action.TO_BIND_EBAN);
        request.setUiDataListener(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("profile_id", "" + app.getLoginInfo().getProfile_id());
        params.put("token", app.getLoginInfo().getToken());
        params.put("appid", "2");
        params.put("device_sn", device_sn);
        // The scanned text is sent unchanged as device_no.
        params.put("device_no", code);
        request.sendPOSTRequest(URLs.BINDING_DEVICE, params);
    }

    /** Same replies as BloodGlucoseInputSNActivity: data.status 1 bound, 2 or 40120 already bound. */
    @Override
    public void onDataChanged(String thread_tag, Object data) {
        loading.dismiss();
        try {
            JSONObject json = new JSONObject("" + data);
            JSONObject obj = json.optJSONObject("data");
            // data.status is read only when the top-level status is 200; otherwise it counts as 0,
            // and a top-level 40120 is caught by the next branch.
            int status = json.optInt("status") == 200 && obj != null ? obj.optInt("status") : 0;
            if (status == 1) {
                Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
                finish();
            } else if (status == 2 || json.optInt("status") == 40120) {
                Toast.makeText(this, "该设备已被绑定", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Any other reply is taken to mean the code was not a meter's, and scanning
                // resumes.
                Toast.makeText(this, "请扫描血糖仪上的二维码", Toast.LENGTH_SHORT).show();
                requestFrame();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable reply also resumes scanning.
            requestFrame();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        loading.dismiss();
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        // A failed request resumes scanning after the toast.
        requestFrame();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps the camera from being opened twice for one surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated before opening the camera.
        hasSurface = false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public int getCropWidth() {
        // Crop width and height are in view pixels; decode scales them by the preview view's size.
        return cropView.getWidth();
    }

    @Override
    public int getCropHeight() {
        return cropView.getHeight();
    }

    @Override
    public int getX() {
        // Left and top are relative to the crop view's parent, while decode scales them against
        // the preview view's size, so the mapping holds only while both share the same origin.
        return cropView.getLeft();
    }

    @Override
    public int getY() {
        return cropView.getTop();
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    /**
     * The header's more button has no action on this screen.
     */
    @Override
    public void moreClickListener() {
    }
}
