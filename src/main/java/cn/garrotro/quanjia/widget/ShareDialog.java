/*
 * Bottom-anchored share sheet that sends either a web link or a screenshot to WeChat (friend chat
 * or Moments) or to QQ, and can copy a link to the clipboard. The constructor creates the two SDK
 * handles, picks the default share URL from fromType, positions the window and wires every button.
 * Callers then fill in the share URL, copy URL, description and transaction id through the setters
 * before the user taps. Each share path first calls saveScreenPicture, which writes a full-size
 * JPEG (its path lands in strPath for image shares) and shrinks the in-memory bitmap into the
 * thumbnail that WeChat receives as thumbData.
 */
package cn.garrotro.quanjia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.BaseUIListener;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.ImageUtils;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.Util;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 分享弹出框
 */
public class ShareDialog extends Dialog {

    private IWXAPI api;

    /**
     * Longest edge, in pixels, that saveScreenPicture leaves on the thumbnail bitmap.
     */
    private static final int THUMB_SIZE = 150;
    private AppContext app;

    private static final String IMAGE_FILE_NAME = "ScreenshotImage";

    private Activity mActivity;
    private Context mContext;
    private Tencent mTencent;

    /**
     * Holds the full screenshot only until saveScreenPicture has written it; afterwards it holds
     * the scaled thumbnail.
     */
    private Bitmap screenshotBmp;
    private String description;     //朋友圈标题，网页分享时的描述
    private String shareTitle;
    private WindowManager.LayoutParams lp;

    private ClipboardManager myClipboard;
    private ClipData myClip;

    private LinearLayout second_row;

    public void setSecond_rowVisiable() {
        second_row.setVisibility(View.VISIBLE);
    }

    public void setSecond_rowGone() {
        second_row.setVisibility(View.GONE);
    }


    private Boolean mIsShowMid = false;
    private String mShareUrl = "http://app.example/appdown.jsp";
    private String mCopyUrl;
    /**
     * Read by the WeChat listener; the QQ listener instead uses the showType argument captured by
     * the constructor.
     */
    private int mShowType = 1;    //1--网页分享，2--图片分享
    /**
     * When non-null, this replaces the generated transaction id of the WeChat request.
     */
    private String mFsArtID = null;     //此条消息的唯一标识

    private String strPath = "";

    /**
     * Indexed by the constructor's fromType; index 0 is never read, because fromType 0 keeps the
     * default URL.
     */
    private String[] type = new String[]{"", "xueya", "xuetang", "yundong", "shuimian", "slimming"};


    public ShareDialog(final Activity act, Boolean isShowMid, int showType, int fromType) {
        super(act, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_share1);
        mContext = act;
        mActivity = act;

        mIsShowMid = isShowMid;
        mShowType = showType;

        api = WXAPIFactory.createWXAPI(mContext, Constant.APP_ID, true);

        app = (AppContext) (mContext.getApplicationContext());
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", app);

        //action 表示微信内的入口控制
        if (fromType != 0) {
            // For example, fromType 2 gives action=xuetang, followed by the logged-in user id and
            // today's date as formatted by AjaxXml.Get_Date.
            mShareUrl = "http://app.example/action/ajax/weixin.jsp?action=" + type[fromType] + "&userid=" + app.getLoginUid() + "&day=" + AjaxXml.Get_Date("now", "YY04-MM-DD");
        }

        lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount=0.5f;
        lp.alpha=1f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setWindowAnimations(R.style.mystyle3);
        this.getWindow().setAttributes(lp);
        // The back key cannot close the sheet, so it closes only through cancel or one of the
        // share actions.
        this.setCancelable(false);

        getWindow().findViewById(R.id.share_pengyouquan).setOnClickListener(new shareClickListener());
        getWindow().findViewById(R.id.share_haoyou).setOnClickListener(new shareClickListener());
        getWindow().findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isQQClientAvailable(mContext)) {
                    MyToast.showToast("未安装QQ或者QQ不可用");
                    dismiss();
                } else {
                    // The screenshot is taken before dismiss and before building params, so that
                    // strPath already names the new file when an image share reads it.
                    saveScreenPicture();
                    dismiss();

                    Bundle params = new Bundle();

                    params.putString(QQShare.SHARE_TO_QQ_TITLE, "全嘉健康");
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "健康生活，从全嘉开始，赶快加入吧！");

                    // Image mode sends only the local file path; any other showType sends a link
                    // card pointing at mShareUrl.
                    if (2 == showType) {
                        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, strPath);
                        Log.i("mmm", "strPath===" + strPath);
                    } else {
                        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareUrl);
                    }

                    mTencent.shareToQQ(act, params, new BaseUIListener(mContext));
                }
            }
        });
        getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getWindow().findViewById(R.id.copy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies mCopyUrl rather than mShareUrl, so the caller must have set it through
                // setCopyUrl; the dialog stays open afterwards.
                myClipboard = (ClipboardManager) act.getSystemService(act.CLIPBOARD_SERVICE);
                myClip = ClipData.newPlainText("text", mCopyUrl);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(act, "链接已复制！", Toast.LENGTH_SHORT).show();
            }
        });

        // The view that setSecond_rowVisiable and setSecond_rowGone toggle.
        second_row = (LinearLayout) getWindow().findViewById(R.id.second_row);

    }

    /**
     * Scans every installed package for the QQ package name; returns false when the list is null
     * or no entry matches.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setShareUrl(String newUrl) {
        mShareUrl = newUrl;
    }

    public void setCopyUrl(String copyUrl) {
        mCopyUrl = copyUrl;
    }

    public void setShareTitle(String title) {
        shareTitle = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFsArtID(String fsArtID) {
        mFsArtID = fsArtID;
    }

    /**
     * 保存屏幕截图到sd卡，并把截图缩成缩略图
     */
    private void saveScreenPicture() {
        // The file is written at full size first; the shrinking happens only afterwards, on the
        // in-memory bitmap.
        screenshotBmp = ImageUtils.takeScreenShot(mActivity);

        // 保存图片地址为SD卡地址
        String savePath = Environment.getExternalStorageDirectory() + "/garrotro/Screen/";
        File savedir = new File(savePath);
        if (!savedir.exists()) {
            // The return value of mkdirs is ignored; a failed write then surfaces as the
            // IOException below.
            savedir.mkdirs();
        }

        // The timestamp suffix gives each call a new file name, e.g. ScreenshotImage plus the
        // date-time text plus .jpg.
        strPath = savePath + IMAGE_FILE_NAME + AjaxXml.Get_Date("now", "_YY04_MM_DD_HH_MI_SS") + ".jpg";
        try {
            // An IOException is only printed; strPath still keeps the path, and the thumbnail is
            // built anyway.
            ImageUtils.saveImageToSD(strPath, screenshotBmp, 80);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Fits the height first, then the width if it is still too wide: 1920x1080 becomes 266x150
        // here, then 150x84 below; a portrait 1080x1920 becomes 84x150 and skips the second step.
        if (screenshotBmp.getHeight() > THUMB_SIZE) {
            screenshotBmp = Bitmap.createScaledBitmap(screenshotBmp, (int) (((double) THUMB_SIZE / (double) screenshotBmp.getHeight()) * screenshotBmp.getWidth()), THUMB_SIZE, true);
        }
        if (screenshotBmp.getWidth() > THUMB_SIZE) {
            screenshotBmp = Bitmap.createScaledBitmap(screenshotBmp, THUMB_SIZE, (int) (((double) THUMB_SIZE / (double) screenshotBmp.getWidth()) * screenshotBmp.getHeight()), true);
        }

    }

    public class shareClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Both WeChat buttons share this listener, and the clicked view's id decides the title
            // and scene. The network check applies only here, not on the QQ path.
            if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {

                if (!app.isNetworkConnected()) {
                    MyToast.showToast("网络连接不可用，请稍后再试");
                    dismiss();
                } else {
                    saveScreenPicture();

                    WXMediaMessage msg;
                    if (1 == mShowType) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = mShareUrl;
                        msg = new WXMediaMessage(webpage);
                    } else {
                        WXImageObject imgObj = new WXImageObject();
                        imgObj.imagePath = strPath;
                        msg = new WXMediaMessage(imgObj);
                    }

                    msg.title = "全嘉健康";
                    // Moments shows the title rather than the description, so that share uses
                    // description as the title, even when it is null.
                    if (v.getId() == R.id.share_pengyouquan) {
                        msg.title = description;
                    }

                    msg.description = "健康生活，从全嘉开始，多一点，妙无限，赶快加入吧！（下载地址：" + URLs.APP_DOWN_URL + "）";
                    // Link shares show the caller's description and fall back to the fixed text
                    // when it is empty; image shares always use the fixed text.
                    if (1 == mShowType) {
                        msg.description = description;
                        if (TextUtils.isEmpty(msg.description)) {
                            msg.description = "健康生活，从全嘉开始，多一点，妙无限，赶快加入吧！（下载地址：" + URLs.APP_DOWN_URL + "）";
                        }
                    }

                    // The thumbnail from saveScreenPicture, at most 150 pixels on each side.
                    msg.thumbData = Util.bmpToByteArray(screenshotBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    if (1 == mShowType) {
                        req.transaction = Util.buildTransaction("webpage");
                    } else {
                        req.transaction = Util.buildTransaction("img");
                    }

                    // A caller-supplied article id overrides the built transaction, which lets the
                    // request be tied back to that item.
                    if (mFsArtID != null) {
                        req.transaction = mFsArtID;
                    }
                    req.message = msg;
                    switch (v.getId()) {
                        case R.id.share_haoyou:
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            break;
                        case R.id.share_pengyouquan:
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            break;
                    }
                    api.sendReq(req);

                    dismiss();
                }
            } else {
                MyToast.showToast("未安装微信或者微信不可用");
                dismiss();
            }
        }

    }
}
