/*
 * Composes a post with a title, a body, pictures and a chosen circle with labels, either new or
 * sharing an existing Tweet. onCreate wires ten picture slots, may prefill from a shared Tweet or
 * the launching intent, then calls loadData, whose message reaches the main-thread handler that
 * sets the circle name, circle id and label grid. Tapping a slot runs uploadPhoto, and the gallery
 * or camera result returns through onActivityResult, which appends the file to the tweet and shows
 * its preview in slot currentBtn. deleteImage removes a file and shifts previews left, and publish
 * checks input when the header's right text is tapped.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.LabelGridViewAdapter;
import cn.garrotro.quanjia.bean.Doc;
import cn.garrotro.quanjia.bean.slimming.Tweet;
import cn.garrotro.quanjia.common.BitmapManager;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.FileUtils;
import cn.garrotro.quanjia.util.ImageUtils;
import cn.garrotro.quanjia.util.MediaUtils;
import cn.garrotro.quanjia.util.MethodsCompat;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.AdaptiveGridView;
import cn.garrotro.quanjia.widget.HeaderView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostMoment extends BaseActivity implements HeaderView.HeaderViewListener, HeaderView.HeaderRightTextListener {
	public static final String TAG = "PostMoment2";
	
	private static final String IMAGE_FILE_NAME = "faceImagelogo.jpg";
	private HeaderView mHeaderView;
	private BitmapManager bmpManager;
	/**
	 * Ten preview slots. The slot after the last filled one is made visible and acts as the add
	 * button, so visibility of slot i+1 tells whether slot i is filled.
	 */
	private ImageButton[] imgBtn;
	private TextView txtShareFriendSter;
	private EditText etTitle, etContent;
	private Intent intent;
	private AppContext app;
	/**
	 * Thumbnail file last prepared by onActivityResult or addPhoto.
	 */
	private File imgFile;
	/**
	 * Accumulates the picked files, circle id, share flags, labels, title and body; in share mode
	 * it is the Tweet passed in the intent.
	 */
	private Tweet tweet;
	private LabelGridViewAdapter gridViewAdapter;
	private AdaptiveGridView gridView;
	private JSONObject sterObject;
	/**
	 * List of circle objects taken from the handler's message; each entry is read for fs_name,
	 * fs_id and fs_tag.
	 */
	private JSONArray sterArray;
	/**
	 * Source path of the last picked picture and the path of its thumbnail under the save
	 * directory.
	 */
	private String theLarge, theThumbnail;
	/**
	 * Key under which the latest thumbnail path is stored as an AppContext property.
	 */
	private String tempTweetImageKey = "temp_tweet_image";
	private boolean isShare;
	/**
	 * Output file handed to the camera app. It is saved in onSaveInstanceState and restored in
	 * onCreate, because onActivityResult request 1 reads its path.
	 */
	private Uri photoUri;
	/**
	 * Slot picked by the last tap, read later when the picture result arrives; it stays 0 until a
	 * slot is tapped.
	 */
	private int currentBtn = 0;
	/**
	 * Dialog entries, shared by uploadPhoto, choiceShareFriendSter and deleteImage; each listener
	 * reads it when an entry is clicked.
	 */
	private String[] items;
	private String title, content;
	/**
	 * Runs on the thread that built the activity, so background threads can post UI updates to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code posted by loadData. A non-null obj must be a JSONObject; only its first circle
			// fills the defaults, and an empty myArr leaves the screen unchanged.
			case 131073:
				if (msg.obj != null) {
					sterObject = (JSONObject) msg.obj;
					if (sterObject.optBoolean("type", false)) {
						sterArray = sterObject.optJSONArray("myArr");
						if (sterArray.length() > 0) {
							JSONObject obj = sterArray.optJSONObject(0);
							// Share mode: the first circle is used, the shared article id is the
							// tweet's own id, and the body is refilled from the tweet.
							if (isShare) {
								txtShareFriendSter.setText(obj.optString("fs_name"));
								tweet.setFsid(obj.optInt("fs_id"));
								tweet.setShareArtID(tweet.getId());
								tweet.setIsShare(1);
								etContent.setText(tweet.getBody());
							} else {
								// New post: the friendstername and friendsterid extras win over
								// the first circle, and either one falls back to that circle on
								// its own when absent.
								String fsName = intent.getStringExtra("friendstername");
								if (fsName == null || fsName.equals("") || fsName.length() < 1) {
									fsName = obj.optString("fs_name");
								}
								txtShareFriendSter.setText(fsName);
								tweet.setFsid(intent.getIntExtra("friendsterid", obj.optInt("fs_id")));
								tweet.setShareArtID(0);
								tweet.setIsShare(0);
							}
							// A new adapter replaces the label grid, so labels checked earlier are
							// dropped.
							gridViewAdapter = new LabelGridViewAdapter(PostMoment.this, obj.optJSONArray("fs_tag"));
							gridView.setAdapter(gridViewAdapter);
							tweet.setAuthorId(app.getLoginUid());
							tweet.setIsPlaza(1);
						} 

					}
				} else {
					Util.toastS(PostMoment.this, R.string.load_failed);
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output Uri when the activity is recreated while the camera app is
		// open.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.post_moment);
		initView();
		txtShareFriendSter = (TextView) findViewById(R.id.post_txt_share_friendster);
		imgBtn = new ImageButton[10];
		imgBtn[0] = (ImageButton) findViewById(R.id.post_item_image_one);
		imgBtn[1] = (ImageButton) findViewById(R.id.post_item_image_two);
		imgBtn[2] = (ImageButton) findViewById(R.id.post_item_image_three);
		imgBtn[3] = (ImageButton) findViewById(R.id.post_item_image_four);
		imgBtn[4] = (ImageButton) findViewById(R.id.post_item_image_five);
		imgBtn[5] = (ImageButton) findViewById(R.id.post_item_image_six);
		imgBtn[6] = (ImageButton) findViewById(R.id.post_item_image_seven);
		imgBtn[7] = (ImageButton) findViewById(R.id.post_item_image_eight);
		imgBtn[8] = (ImageButton) findViewById(R.id.post_item_image_nine);
		imgBtn[9] = (ImageButton) findViewById(R.id.post_item_image_ten);

		etTitle = (EditText) findViewById(R.id.post_edit_title);
		etContent = (EditText) findViewById(R.id.post_edit_content);
		gridView = (AdaptiveGridView) findViewById(R.id.post_gridview);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.pic1));
		app = (AppContext) getApplication();
		intent = getIntent();

		isShare = intent.getBooleanExtra("isShare", false);
		if (isShare) {
			tweet = (Tweet) intent.getSerializableExtra("tweet");
			// Shared images go into slots 0 to 8 from their small-picture URLs, and each one
			// reveals the next slot. An image with an empty smallpic is skipped without revealing
			// the next slot.
			for (int i = 0; i < tweet.getImages().size() && i < 9; i++) {
				Doc doc = tweet.getImages().get(i);
				if (!doc.get("smallpic").equals("")) {
					bmpManager.loadBitmap(doc.get("smallpic"), imgBtn[i]);
					imgBtn[i + 1].setVisibility(View.VISIBLE);
				}
			}
		} else {
			tweet = new Tweet();
		}

		// Title and body can come from standard send-intent extras; a data Uri is added as the
		// first picture.
		etTitle.setText(intent.getStringExtra(Intent.EXTRA_TITLE));
		etContent.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
		Uri uri = intent.getData();
		if (uri != null) {
			addPhoto(uri);
		}
		// Called last, because the handler writes into tweet, txtShareFriendSter and gridView,
		// which must already exist.
		loadData(false);
	}

	public void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("发表");
		mHeaderView.setRightTextVisible();
		mHeaderView.setRightText("发布");
		mHeaderView.setHeaderRightTextListener(this);
		mHeaderView.setHeaderViewListener(this);
	}

	public static boolean hasSpecialCharacter(String str) {
		String reg = "^([a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * For slot i, a hidden slot i+1 means slot i is the add slot, so a picture is requested. In
	 * share mode the tweet's own images do nothing when tapped. Any other filled slot offers
	 * deletion. The tenth slot has no case, so picture input stops at slot nine.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.post_item_image_one:// image one
			currentBtn = 0;
			if (!imgBtn[1].isShown()) {
				uploadPhoto();
			} else if (isShare && currentBtn < tweet.getImages().size()) {

			} else {
				deleteImage();
			}
			break;
		case R.id.post_item_image_two:// image two
			currentBtn = 1;
			if (!imgBtn[2].isShown()) {
				uploadPhoto();
			} else if (isShare && currentBtn < tweet.getImages().size()) {

			} else {
				deleteImage();
			}
			break;
		case R.id.post_item_image_three:// image three
			currentBtn = 2;
			if (!imgBtn[3].isShown()) {
				uploadPhoto();
			} else if (isShare && currentBtn < tweet.getImages().size()) {

			} else {
				deleteImage();
			}
			break;
		case R.id.post_item_image_four:// image four
			currentBtn = 3;
			if (!imgBtn[4].isShown()) {
				uploadPhoto();
			} else if (isShare && currentBtn < tweet.getImages().size()) {

			} else {
				deleteImage();
			}
			break;
		case R.id.post_item_image_five:// image five
			currentBtn = 4;
			if (!imgBtn[5].isShown()) {
				uploadPhoto();
			} else if (isShare && currentBtn < tweet.getImages().size()) {

			} else {
				deleteImage();
			}
			break;
		case R.id.post_item_image_six:// image six
			currentBtn = 5;
			if (!imgBtn[6].isShown()) {
				uploadPhoto();
			} else if (isShare && currentBtn < tweet.getImages().size()) {

			} else {
				deleteImage();
			}
			break;
		case R.id.post_item_image_seven:// image seven
			currentBtn = 6;
			if (!imgBtn[7].isShown()) {
				uploadPhoto();
			} else if (isShare && currentBtn < tweet.getImages().size()) {

			} else {
				deleteImage();
			}
			break;
		case R.id.post_item_image_eight:// image eight
			currentBtn = 7;
			if (!imgBtn[8].isShown()) {
				uploadPhoto();
			} else if (isShare && currentBtn < tweet.getImages().size()) {

			} else {
				deleteImage();
			}
			break;
		case R.id.post_item_image_nine:// image nine
			currentBtn = 8;
			if (!imgBtn[9].isShown()) {
				uploadPhoto();
			} else if (isShare && currentBtn < tweet.getImages().size()) {

			} else {
				deleteImage();
			}
			break;

		case R.id.post_share_friendster:// share who
			choiceShareFriendSter();
			break;

		default:
			break;
		}

	}

	// 此处是在使用图库或者拍照获取到图片后执行的操作
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Cancelled or failed picks leave the tweet and the slots unchanged.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		Bitmap bitmap = null;
		switch (requestCode) {
		// Request 1 comes from the camera option in uploadPhoto, and its picture is read from
		// photoUri rather than from data.
		case 1:// 拍照
			theLarge = photoUri.getPath();

			File fi = new File(theLarge);
			if (!fi.exists()) {
				Util.toastS(this, "获取文件失败");
				return;
			}
			// The file is appended whether or not decoding succeeds, so the file list can grow
			// without a preview.
			tweet.addFile(fi);

			if (bitmap == null && !StringUtils.isEmpty(theLarge)) {

				BitmapFactory.Options opts = new BitmapFactory.Options();// 解析图片的尺寸和大小信息
				opts.inJustDecodeBounds = true;// Get the size of picture
				BitmapFactory.decodeFile(fi.getAbsolutePath(), opts);
				opts.inJustDecodeBounds = false;// Get the real picture
				// 在读入图片时进行缩放，以减少带入内存的无用数据。
				int width = opts.outWidth;
				int height = opts.outHeight;
				float maxWidth = 100f;// 设置宽度为100
				float maxHeight = 100f;// 设置高度为100
				int sampleSize = 1;
				// Sample size is the longer side divided by 100, truncated. A 4000x3000 photo
				// gives sampleSize = 40, a 40-wide decode stored as 100x75. A square image never takes
				// either branch and decodes at full size.
				if (width > height && width > maxWidth) {
					sampleSize = (int) (opts.outWidth / maxWidth);
				} else if (width < height && height > maxHeight) {
					sampleSize = (int) (opts.outHeight / maxHeight);
				}
				if (sampleSize <= 0)
					sampleSize = 1;
				opts.inSampleSize = sampleSize;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;// 该模式是默认的,可不设
				opts.inPurgeable = true;// 同时设置才会有效
				opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收

				bitmap = BitmapFactory.decodeFile(fi.getAbsolutePath(), opts);
			}
			break;
		// Request 0 comes from the gallery chooser, and its path is resolved three ways in turn:
		// the non-standard Uri, the media store path, then ImageUtils.getPath.
		case 0:// 图库
			if (data != null) {
				Uri thisUri = data.getData();
				String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
				// 如果是标准Uri
				if (StringUtils.isEmpty(thePath)) {
					theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
				} else {
					theLarge = thePath;
				}
				if (theLarge == null) {
					theLarge = ImageUtils.getPath(this, thisUri);
				}
				if (theLarge == null) {
					Util.toastS(this, "获取数据失败!");
					return;
				}
				File f = new File(theLarge);
				if (!f.exists()) {
					Util.toastS(this, "获取文件失败");
					return;
				}
				// The file is added before the type check, so a non-image file stays in the tweet
				// after the toast.
				tweet.addFile(f);
				String filename = FileUtils.getFileFormat(theLarge);
				if (!"photo".equals(MediaUtils.getContentType(filename))) {// 判断选择是否为图片
					Util.toastS(this, R.string.choose_image);
					return;
				}

				// While AppContext.isMethodsCompat(7) holds, the media store micro thumbnail is
				// tried first; the 100x100 decode of the file is the fallback.
				if (AppContext.isMethodsCompat(7)) {
					String imgName = FileUtils.getFileName(theLarge);
					bitmap = ImageUtils.loadImgThumbnail(this, imgName, MediaStore.Images.Thumbnails.MICRO_KIND);

				}
				if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
					bitmap = ImageUtils.loadImgThumbnail(theLarge, 100, 100);
				}
			}
			break;
		default:
			break;
		}

		// A thumbnail is kept under /kidbb/Camera/ on external storage. A source already named
		// thumb_ that exists there is reused. Otherwise thumb_<name> is reused or created, so
		// picking /sdcard/DCIM/a.jpg yields <saveDir>thumb_a.jpg.
		if (bitmap != null) {
			// 存放照相图片的文件目录
			String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kidbb/Camera/";
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdirs();// 创建照片的存储目录
			}

			String largeFileName = FileUtils.getFileName(theLarge);
			String largeFilePath = saveDir + largeFileName;
			// 判断ThumbApath是否是缩略图，若不是，则建立缩略图
			if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()) {
				theThumbnail = largeFilePath;
				imgFile = new File(theThumbnail);
			} else {
				String thumbFileName = "thumb_" + largeFileName;
				theThumbnail = saveDir + thumbFileName;
				if (new File(theThumbnail).exists()) {
					imgFile = new File(theThumbnail);
				} else {
					try {
						ImageUtils.createImageThumbnail(this, theLarge, theThumbnail, 1024, 80);
						imgFile = new File(theThumbnail);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			((AppContext) getApplication()).setProperty(tempTweetImageKey, theThumbnail);
			// Only slots 0 to 8 take a preview, which keeps currentBtn + 1 within the ten-slot
			// array.
			if (currentBtn < 9) {
				imgBtn[currentBtn].setImageBitmap(bitmap);
				imgBtn[currentBtn + 1].setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("deprecation")
	private void getImage(Uri uri) {
		Bitmap bitmap = null;
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		String theLarge;
		// 如果是标准Uri
		if (StringUtils.isEmpty(thePath)) {
			theLarge = ImageUtils.getAbsoluteImagePath(this, uri);
		} else {
			theLarge = thePath;
		}
		String filename = FileUtils.getFileFormat(theLarge);
		if (!"photo".equals(MediaUtils.getContentType(filename))) {// 判断选择是否为图片
			Util.toastS(this, R.string.choose_image);
			return;
		}

		if (AppContext.isMethodsCompat(7)) {
			String imgName = FileUtils.getFileName(theLarge);
			bitmap = ImageUtils.loadImgThumbnail(this, imgName, MediaStore.Images.Thumbnails.MICRO_KIND);

		}
		if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
			bitmap = ImageUtils.loadImgThumbnail(theLarge, 100, 100);
		}

		if (bitmap != null) {
			// 存放照相图片的文件目录
			String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kidbb/Camera/";
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdirs();// 创建照片的存储目录
			}

			String largeFileName = FileUtils.getFileName(theLarge);
			String largeFilePath = saveDir + largeFileName;
			String theThumbnail;
			// 判断ThumbApath是否是缩略图，若不是，则建立缩略图
			if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()) {
				theThumbnail = largeFilePath;
				new File(theThumbnail);
			} else {
				String thumbFileName = "thumb_" + largeFileName;
				theThumbnail = saveDir + thumbFileName;
				if (new File(theThumbnail).exists()) {
					new File(theThumbnail);
				} else {
					try {
						ImageUtils.createImageThumbnail(this, theLarge, theThumbnail, 1024, 80);
						new File(theThumbnail);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			((AppContext) getApplication()).setProperty(tempTweetImageKey, theThumbnail);
			if (currentBtn < 9) {
				imgBtn[currentBtn].setImageBitmap(bitmap);
				imgBtn[currentBtn + 1].setVisibility(View.VISIBLE);
			}
		}
	}

	private void getImageFile(Uri uri) {
		ContentResolver cr = this.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;
		String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			options.inSampleSize = 1;
			bitmap = MethodsCompat.getThumbnail(cr, cursor.getInt(0), MediaStore.Images.Thumbnails.MICRO_KIND, options);
		}
		if (cursor != null) {
			cursor.close();
		}

		if (currentBtn < 9) {
			imgBtn[currentBtn].setImageBitmap(bitmap);
			imgBtn[currentBtn + 1].setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 上传图片
	 */
	public void uploadPhoto() {
		items = new String[] { getString(R.string.media_library), getString(R.string.camera) };
		Dialog dialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Gallery pick, answered in onActivityResult as request 0.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					intent = Intent.createChooser(intent, "选择图片");
					startActivityForResult(intent, 0);
					break;
				case 1:
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可以用，可用进行存储
					if (hasSdcard()) {
						// The camera writes to a timestamped JPEG in the external storage root.
						// photoUri is set before launch, so two shots in the same second share a
						// name.
						SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						String filename = timeStampFormat.format(new Date()) + ".jpg";
						photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename));
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

						startActivityForResult(intentFromCapture, 1);
					} else {
						Util.toastS(PostMoment.this, R.string.no_storage);
					}
					break;
				}
			}
		}).create();
		dialog.show();
	}

	/**
	 * 检查Sdcard
	 */
	@SuppressWarnings("deprecation")
	public boolean hasSdcard() {
		// True only for MEDIA_MOUNTED, so read-only or missing storage counts as absent.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Lists every circle by name, with a fixed fallback name when fs_name is missing. Choosing one
	 * sets the tweet's circle id and rebuilds the label grid, but leaves the share flags set by
	 * the handler untouched. With no circles loaded it only shows a toast.
	 */
	public void choiceShareFriendSter() {
		if (sterArray != null && sterArray.length() > 0) {
			items = new String[sterArray.length()];
			for (int i = 0; i < sterArray.length(); i++) {
				items[i] = new String(sterArray.optJSONObject(i).optString("fs_name", "妙圈"));
			}
			Dialog dialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					txtShareFriendSter.setText(items[which]);
					tweet.setFsid(sterArray.optJSONObject(which).optInt("fs_id"));
					gridViewAdapter = new LabelGridViewAdapter(PostMoment.this, sterArray.optJSONObject(which).optJSONArray("fs_tag"));
					gridView.setAdapter(gridViewAdapter);
				}
			}).create();
			dialog.show();
		} else {
			Util.toastL(this, "你还没有加入任何圈子哦");
		}

	}

	public void deleteImage() {
		items = new String[] { getString(R.string.delete) };
		Dialog dialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Remove the file for the slot, counted after any shared images, then shift the previews left
				// while the next slot is shown. The last filled preview's slot is hidden, which
				// re-exposes it as the add slot. Slot order must keep matching the tweet's file
				// order.
				tweet.deleteFile(isShare ? currentBtn - tweet.getImages().size() : currentBtn);
				// The bound i < 9 keeps imgBtn[i + 1] inside the array. Example: slots 0 to 2 are
				// filled and slot 3 is the add slot. Deleting slot 1 copies 2 into 1 and 3 into 2,
				// stops at 3 because slot 4 is hidden, then hides slot 3, so slot 2 becomes the
				// add slot.
				int i = currentBtn;
				for (; i < 9 && imgBtn[i + 1].isShown(); i++) {
					imgBtn[i].setImageDrawable(imgBtn[i + 1].getDrawable());
				}
				imgBtn[i].setVisibility(View.GONE);
			}
		}).create();
		dialog.show();
	}

	private void loadData(final boolean isRefresh) {

		// Runs off the main thread and hands its result to handler on the main thread. The message
		// is sent with obj unset, so handleMessage takes its null branch and shows the load-failed
		// toast.
		new Thread() {
			public void run() {
				// 消息不带数据发出，由handler处理
				Message msg = handler.obtainMessage(131073);
				HashMap param = new HashMap() {
					{
						put("action", "getMyFriendSter");
						put("userid", app.getLoginUid());
					}
				};
				String uri = "getMyFriendSter" + app.getLoginUid();
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 捕捉返回事件按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕捉返回事件按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns true for every key without calling super, so no key event reaches the
			// default handling and only back has an effect.
			this.finish();
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Paired with onResume so both analytics services record when the screen is shown.
		super.onPause();
		// 统计
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// 统计
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera output Uri across recreation; it is null when no photo was
		// requested.
		outState.putParcelable("photoUri", photoUri);
	}

	/**
	 * Handles a picture passed as the launching intent's data. It runs from onCreate while
	 * currentBtn is 0, so the preview lands in slot 0. An unresolved path is ignored silently,
	 * while a non-image only shows a toast and stays in the tweet's files.
	 */
	void addPhoto(Uri intentUri) {
		Bitmap bitmap = null;
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(intentUri);
		// 如果是标准Uri
		if (StringUtils.isEmpty(thePath)) {
			theLarge = ImageUtils.getAbsoluteImagePath(this, intentUri);
		} else {
			theLarge = thePath;
		}
		if (theLarge == null) {
			theLarge = ImageUtils.getPath(this, intentUri);
		}
		if (theLarge != null) {

			tweet.addFile(new File(theLarge));
			String filename = FileUtils.getFileFormat(theLarge);
			if (!"photo".equals(MediaUtils.getContentType(filename))) {// 判断选择是否为图片
				Util.toastS(this, R.string.choose_image);
			} else {
				if (AppContext.isMethodsCompat(7)) {
					String imgName = FileUtils.getFileName(theLarge);
					bitmap = ImageUtils.loadImgThumbnail(this, imgName, MediaStore.Images.Thumbnails.MICRO_KIND);
				}
				if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
					bitmap = ImageUtils.loadImgThumbnail(theLarge, 100, 100);
				}
				if (bitmap != null) {
					String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kidbb/Camera/";
					File dir = new File(saveDir);
					if (!dir.exists()) {
						dir.mkdirs();// 创建照片的存储目录
					}
					String largeFileName = FileUtils.getFileName(theLarge);
					String largeFilePath = saveDir + largeFileName;
					// Same thumbnail reuse rule as onActivityResult, and the result is stored
					// under the same property key.
					if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()) {
						theThumbnail = largeFilePath;
						imgFile = new File(theThumbnail);
					} else {
						String thumbFileName = "thumb_" + largeFileName;
						theThumbnail = saveDir + thumbFileName;
						if (new File(theThumbnail).exists()) {
							imgFile = new File(theThumbnail);
						} else {

							try {
								ImageUtils.createImageThumbnail(this, theLarge, theThumbnail, 1024, 80);
								imgFile = new File(theThumbnail);

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					((AppContext) getApplication()).setProperty(tempTweetImageKey, theThumbnail);
					if (currentBtn < 9) {
						imgBtn[currentBtn].setImageBitmap(bitmap);
						imgBtn[currentBtn + 1].setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Requires a login, then a non-empty trimmed title and body, each failure stopping with a
	 * toast.
	 */
	public void publish() {
		if (app.isLogin()) {
			title = etTitle.getText().toString().trim();
			content = etContent.getText().toString().trim();
			if (StringUtils.isEmpty(title)) {
				Util.toastS(this, "要加标题哦");
				return;
			}
			if (StringUtils.isEmpty(content)) {
				Util.toastS(this, "写点什么吧");
				return;
			}
			// No labels until the circle list has produced an adapter. The fsid check comes after
			// the labels, title and body are already written into the tweet.
			String labels = gridViewAdapter == null ? "" : gridViewAdapter.getCheckedLabelString();
			tweet.setLabelString(labels);
			tweet.setTitle(title);
			tweet.setBody(content);
			// A circle id of 0 means neither the handler nor the circle chooser has set one.
			if(tweet.getFsid()==0){
				Util.toastL(this, "请先加入圈子");
				return;
			}
		} else {
			Toast.makeText(PostMoment.this, "请登录后发布", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void rightTextClickListener() {
		publish();

	}

	@Override
	public void pressBackListener() {
		finish();

	}

	@Override
	public void moreClickListener() {}
}
