/*
 * Runs one doctor-consultation chat thread, identified by problem_id. Messages are fetched with
 * GetChatInfoHelper and shown through ChatInfoAdapter in a pull-to-refresh list, and onDataChanged
 * routes each reply by its thread tag ("getchatinfo" or "sendmsgtoserver"). Text is posted
 * straight away by sendMsgToServer. Images from the gallery or camera, and held-to-record voice
 * clips, are first uploaded by SendChunyuImgTask or SendChunyuAudioTask to get a URL, which is
 * then posted. A successful post triggers a new fetch, which rebuilds the adapter; problem_status,
 * shared with the adapter, decides whether the input bar and the appraisal link appear.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.Result;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.doctorconsultation.GetChatInfoHelper;
import cn.garrotro.quanjia.http.request.doctorconsultation.SendMsgToServerHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.ImageUtils;
import cn.garrotro.quanjia.util.MethodsCompat;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询详情
 */
public class DoctorQuestionDetailActivity extends BaseActivity implements HeaderView.HeaderViewListener,DomCallbackListener{
	private EditText et_msg;
	private TextView tv_msg;
	private Button btn_send;
	private PullToRefreshListView lv_question_detail;
	/**
	 * List the first adapter is built over; onCreate, initView and onStart each replace it with a
	 * new empty list.
	 */
	private ArrayList<HashMap<String,String>> data;
	private AppContext app;
	private User user;
	private ChatInfoAdapter adapter;
	/**
	 * Sent as "problem_id" with every fetch, every send and the appraisal screen; it comes from
	 * the launching intent or from saved state.
	 */
	private String problem_id="";
	/**
	 * While true, the next onStart fetches the thread; onStart clears it after the first attempt.
	 */
	private boolean isInit = true;
	private GetChatInfoHelper getChatInfoHelper;
	private SendMsgToServerHelper sendMsgToServerHelper;
	private ConnectivityManager cm;
	private Button mBtnVoice;
	private ImageButton ib_camera;
	private ImageLoader imageLoader;
	/**
	 * Rows of the last successful fetch, with the status header removed; every fetch reply builds
	 * a new adapter over this list.
	 */
	private ArrayList<HashMap<String, String>> chatData;
	/**
	 * Defaults to -1 when the intent has no value; 2 or 4 shows the appraisal link in the footer,
	 * and 4 or 5 swaps the input bar for the closed bar.
	 */
	private int problem_status = -1;
	/**
	 * ly_shuru is the input bar and ly_guanbi the bar shown instead of it; getView switches them
	 * once a closed status (4 or 5) is seen.
	 */
	private LinearLayout ly_shuru;
	private LinearLayout ly_guanbi;

	/**
	 * 上传的照片的URI
	 */
	private Uri photoUri;
	/**
	 * 上传的照片的地址
	 */
	private String photoPath;
	/**
	 * 上传的照片
	 */
	private Bitmap currPhoto;

	private MediaPlayer player1;



	/***-----------------audio---------------*/
	private ListView mVoidListView;
	private List<String> mVoicesList;

	private static final String LOG_TAG = "AudioRecordTest";
	/**
	 * Directory for voice recordings; startVoice creates it when it is missing.
	 */
	private static final String PATH = "/sdcard/MyVoiceForder/Record/";
	/**
	 * Path of the current or last recording, set by startVoice and read by stopVoice and by the
	 * upload on touch release.
	 */
	private String mFileName = null;

	/**
	 * One player shared by every voice message; it is replaced after stop and release because a
	 * released player cannot be reused, and onDestroy releases it.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Null between recordings; startVoice creates a recorder and stopVoice releases it and sets it
	 * back to null.
	 */
	private MediaRecorder mRecorder = null;
	private Button btn_ok;
	private TextView textView2;

	private ImageButton ib_record;

	/***------------图片--------------*/
	private String[] items;
	public static final float DISPLAY_WIDTH = 200;// 图片显示的宽度
	public static final float DISPLAY_HEIGHT = 200;// 图片显示的高度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_question_detail);

		// 获取缓存登录信息
		app = ((AppContext) getApplication());
		//加载图片
		imageLoader= MyImageLoader.createImgLoader(this,imageLoader);
		// user is cached here, but the request builders read getLoginInfo() again at call time.
		user=app.getLoginInfo();
		// On recreation, problem_id, problem_status and photoUri come from saved state.
		if(savedInstanceState!=null){
			data = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("data");
			isInit = savedInstanceState.getBoolean("isInit");
			savedInstanceState.getString("msg");
			problem_id = savedInstanceState.getString("problem_id");
			problem_status = savedInstanceState.getInt("problem_status", -1);
			photoUri = savedInstanceState.getParcelable("photoUri");
		}else {
			// 旧activity传过来的
			problem_id = getIntent().getStringExtra("problem_id");
			problem_status = getIntent().getIntExtra("problem_status",-1);
			// The adapter built here is replaced by the one initView creates right after.
			data=new ArrayList<HashMap<String,String>>();
			adapter=new ChatInfoAdapter(this,data);
		}

		// initData must run before any rows are bound, because getView attaches the
		// onMsgClickListener it creates, and the click handling uses mPlayer.
		initData();
		initView();

	}

	private void initData(){
		mVoicesList = new ArrayList<>();
		mPlayer = new MediaPlayer();

		// Shared by both message bubbles; getView stores the media URL in each bubble's tag, so
		// plain text bubbles (no tag) do nothing.
		onMsgClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = (String)v.getTag();
				if(StringUtils.isEmpty(url) || !url.startsWith("http://")){
					return;
				}
				//判断点击的消息是否是 聊天的语音信息 还是 图片信息
				List<String> strings = new ArrayList<String>();
				String lowerUrl = url.toLowerCase();
				// The file extension decides audio or image, compared after lowercasing, so
				// ".../a.AMR" also plays as audio.
				if(lowerUrl.endsWith(".amr") || lowerUrl.endsWith(".mp3") || lowerUrl.endsWith(".3gp")){
					//尝试播放语音
					try {
						// A player in use is stopped, released and replaced so the new clip does
						// not overlap the old one.
						if (mPlayer.isPlaying()){
							mPlayer.stop();
							mPlayer.release();
							mPlayer =new MediaPlayer(); //重新实例化
						}
						// reset returns the player to the idle state, where setDataSource is
						// accepted even after an earlier clip finished.
						mPlayer.reset();
						//播放语音
						mPlayer.setDataSource(url);
						// The remote stream is prepared off the UI thread and starts once it is
						// ready.
						mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
						mPlayer.prepareAsync();
						// The toast appears when preparation is queued, not when sound actually
						// starts.
						MyToast.showToast("正在播放");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					if(url.contains("_100.")){
						 url = url.replace("_100.","_550.");
						strings.add(url);
					}else {
						strings.add(url);
					}
					Intent images_browser = new Intent(DoctorQuestionDetailActivity.this, ImageShower.class);
					images_browser.putStringArrayListExtra("images", (ArrayList<String>) strings);
					images_browser.putExtra("position", 0);
					startActivity(images_browser);
				}
			}
		};
	}

	private void initView(){
		//titletext
		HeaderView mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("提问咨询");
		mHeaderView.setHeaderViewListener(this);
		ly_shuru = (LinearLayout) findViewById(R.id.ly_shuru);
		ly_guanbi = (LinearLayout) findViewById(R.id.ly_guanbi);
		btn_send = (Button) findViewById(R.id.btn_send);
		textView2 = (TextView) findViewById(R.id.textView2);
		ib_record = (ImageButton) findViewById(R.id.ib_record);
		ib_camera = (ImageButton) findViewById(R.id.ib_camera);
		// Opens the gallery-or-camera chooser; the chosen image comes back through
		// onActivityResult with request 0 or 1.
		ib_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadPhoto();
			}
		});
		//语音
		ib_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View ve) {
				// The message is queued on the main looper, so handleMessage runs after this click
				// returns and sees textView2's visibility already toggled below.
				Message msg = new Message();
				msg.what = 1000;
				myHandler.sendMessage(msg);
				if (textView2.getVisibility() == View.GONE) {
					// et_msg is assigned later in initView, but clicks only arrive after initView
					// has finished, so it is set by then.
					et_msg.setVisibility(View.GONE);
					btn_send.setVisibility(View.GONE);
					textView2.setVisibility(View.VISIBLE);
				} else {
					et_msg.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.VISIBLE);
					textView2.setVisibility(View.GONE);
				}
			}
		});


		et_msg=(EditText)findViewById(R.id.et_msg);
		lv_question_detail = (PullToRefreshListView)findViewById(R.id.lv_question_detail);
		data=new ArrayList<HashMap<String,String>>();
		adapter=new ChatInfoAdapter(this,data);
		// The list starts empty, so onStart must load the rows again.
		isInit = true;
		lv_question_detail.setAdapter(adapter);
		lv_question_detail.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// cm is assigned in onStart, which runs before the list can be pulled.
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni == null || !ni.isConnectedOrConnecting()) {
					MyToast.showToast("无网络，请检查网络连接");
				} else {
					getChatInfo();
				}
			}
		});
	}
	//判断是否有sd
	public boolean hasSdcard(){
		String status = Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 上传本地照片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request codes: 0 is the gallery, 1 the camera, 4 the appraisal screen; cancelled results
		// are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data != null) {
					Uri thisUri = data.getData();

					// Three ways of resolving the path are tried in turn, non-standard URI, then
					// standard, then ImageUtils.getPath; a toast is shown only if all three give
					// null.
					String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
					// 如果是标准Uri
					if (StringUtils.isEmpty(thePath)) {
						photoPath = ImageUtils.getAbsoluteImagePath(this, thisUri);
					} else {
						photoPath = thePath;
					}
					if (photoPath == null) {
						photoPath = ImageUtils.getPath(this, thisUri);
					}
					if(photoPath==null) {
						Util.toastS(this, "获取数据失败!");
						return;
					}else{
						//发送图片消息
						File file=new File(photoPath);
						if(file.exists()){
							Map<String, File> tempfiles = new HashMap<String, File>();
							tempfiles.put("file", file);
							// The task reads only the file map (params[0]); the path argument is
							// passed but not used.
							new SendChunyuImgTask().execute(tempfiles,photoPath);
						}else{
							Util.toastS(this, "获取文件失败");
						}
						}
				}
				break;
				case 1:
					// photoUri was set in uploadPhoto before the camera started and is kept in
					// saved state, so it is still set if this activity was recreated while the
					// camera was open.
					photoPath = photoUri.getPath();
					File file=new File(photoPath);
					if(file.exists()){
						Map<String, File> tempfiles = new HashMap<String, File>();
						tempfiles.put("file", file);
						new SendChunyuImgTask().execute(tempfiles,photoPath);
					}else{
						Util.toastS(this, "获取文件失败");
					}
					break;
				case 4:
					// Returning from a completed appraisal reloads the thread.
					getChatInfo();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the DATA column of the first row, decodes it into currPhoto, starts the upload and
	 * returns the same path.
	 */
	public String getRealPathFromURI(Activity act, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		photoPath=cursor.getString(column_index);
		currPhoto=decodeBitmap(photoPath);
		Map<String, File> tempfiles = new HashMap<String, File>();
		File file=new File(photoPath);
		tempfiles.put("file", file);
		new SendChunyuImgTask().execute(tempfiles,photoPath);
		return cursor.getString(column_index);
	}

	/**
	 * The first pass fills only the size fields; no sample size is set between the passes, so the
	 * second decode is at full resolution.
	 */
	private Bitmap decodeBitmap(String path){
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		op.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, op);
	}
	/**
	 * 获取图片的缩略图并上传图片
	 */
	private void getImageFile(Uri uri) {
		// 得到ContentResolver对象
		ContentResolver cr = this.getContentResolver();
		// 创建BitmapFactory对象
		BitmapFactory.Options opts = new BitmapFactory.Options();
		String[] project = { MediaStore.Images.Media._ID,
				MediaStore.Images.ImageColumns.DISPLAY_NAME };

		// Looks up the image id and requests a micro thumbnail; the upload below uses
		// uri.getPath() whether or not a row was found.
		Cursor cursor = managedQuery(uri, project, null, null, null);
		int i = 0;
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				// 设定缩放的比例
				opts.inSampleSize = 1;
				// 得到图片的id
				i = cursor.getInt(0);

				MethodsCompat.getThumbnail(cr, i,
						MediaStore.Images.Thumbnails.MICRO_KIND, opts);
			}
		}
		Map<String, File> tempfiles = new HashMap<String, File>();
		File file=new File(uri.getPath());
		tempfiles.put("file", file);
		new SendChunyuImgTask().execute(tempfiles,uri.getPath());


	}
	/**
	* 上传本地照片
	 */
	public void uploadPhoto() {
		// The index of each item is the "which" value in the click handler: 0 is the gallery, 1
		// the camera.
		items = new String[] { getString(R.string.media_library), getString(R.string.camera) };
		new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								// Request code 0 is handled by the gallery branch of
								// onActivityResult.
								startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
								break;
							case 1:
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 判断存储卡是否可以用，可用进行存储
								if (hasSdcard()) {
									// The camera file is named from the current time as 14 digits
									// plus ".jpg", in the external storage root.
									SimpleDateFormat timeStampFormat = new SimpleDateFormat(
											"yyyyMMddHHmmss");
									String filename = timeStampFormat.format(new Date())
											+ ".jpg";
									// With EXTRA_OUTPUT the camera returns no data, so the target
									// URI is kept in photoUri for request code 1.
									photoUri = Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(), filename));
									intentFromCapture.putExtra(
											MediaStore.EXTRA_OUTPUT, photoUri);
									DoctorQuestionDetailActivity.this
											.startActivityForResult(intentFromCapture,
													1);
								} else {
									MyToast.showToast(R.string.no_storage);
								}

								break;
							default:
								break;
						}
					}
				}).show();
	}
	/**
	 * 语音按钮监听
	 * @param paramView
	 */

	public void startRecord(View paramView) {
		// Same toggle as the ib_record listener, but it does not post message 1000, so no
		// touch-to-record listener is attached from here.
		if (textView2.getVisibility() == View.GONE) {
			et_msg.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			textView2.setVisibility(View.VISIBLE);
		} else {
			et_msg.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		app=(AppContext) this.getApplication();
		// cm is refreshed on every start and is also used by pull-to-refresh and the recording
		// upload.
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		//访问之前判断网络的连接情况
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Loads only on the first start after creation; initView sets isInit, so a recreated
		// activity reloads too.
		if (isInit) {
			data=new ArrayList<HashMap<String,String>>();
			if(ni==null||!ni.isConnectedOrConnecting()){
				Toast.makeText(this, "无网络，请检查网络连接", Toast.LENGTH_SHORT).show();
			}else {
				getChatInfo();
			}
			// Cleared even when offline, so later starts do not retry; pull-to-refresh is then the
			// way to load.
			isInit=false;
		}
	}
	/**
	 *获取信息
	 */
	private void getChatInfo(){
		// 定义访问后台的Command标识
		String thread_tag = "getchatinfo";
		// A new helper is created for each request; its tag is what onDataChanged and onError
		// match against.
		getChatInfoHelper = new GetChatInfoHelper(this,thread_tag);
		getChatInfoHelper.setUiDataListener(this);
		HashMap<String, Object> params = new HashMap<String, Object>() {
			private static final long serialVersionUID = 1L;{
			put("token", app.getLoginInfo().getToken());
			put("profile_id", app.getLoginInfo().getProfile_id());
			put("problem_id",problem_id+"");

		}};
		// The reply arrives in onDataChanged as a list whose first entry carries status and msg.
		getChatInfoHelper.sendGETRequest(URLs.ACTION_QUESTION_DETAIL, params);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the list, the init flag, the draft text, problem_id, problem_status and photoUri.
		// onCreate restores all but the draft.
		outState.putSerializable("data",data);
		outState.putInt("problem_status", problem_status);
		outState.putParcelable("photoUri", photoUri);
		outState.putBoolean("isInit", isInit);
		outState.putString("msg",et_msg.getText().toString());
		outState.putString("problem_id",problem_id);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * 返回健的监听事件
	 * @param view
     */
	public void back(View view) {
		finish();
	}

	public void sendMsg(View view){
		// Input made only of whitespace is rejected; real text goes on to sendMsgToServer, which
		// reads et_msg itself.
		if(et_msg.getText().toString().trim().equals("")){
			Toast.makeText(this, "请输入发送内容",Toast.LENGTH_LONG).show();
		}else{
			// The button stays disabled until onDataChanged (for "sendmsgtoserver") or onError
			// turns it back on.
			btn_send.setClickable(false);
			btn_send.setText("发送中");

			// Empty image and audio URLs mark this as a plain text message.
			sendMsgToServer("","");

		}
	}
	@Override
	public void onDataChanged(final String thread_tag, final Object result) {
		// The first list entry is a status/msg header. Only on status 200 is it removed and the
		// rest becomes chatData. On other codes chatData keeps its previous value, or starts empty.
		if ("getchatinfo".equals(thread_tag)){
			ArrayList<HashMap<String,String>> list=((ArrayList<HashMap<String,String>>)result);
			if(list.size()>0){
				String status=list.get(0).get("status");
				String s=list.get(0).get("msg");
				// status must be a numeric string; a non-numeric value makes parseInt throw here.
				int statuscode=Integer.parseInt(status);
				if(200==statuscode){
					list.remove(0);
					chatData = list;
				}else if(chatData==null){
					chatData = new ArrayList<HashMap<String,String>>();
				}
				// A new adapter is created on every fetch reply, so the footer row and the
				// status-driven views are built again.
				adapter = new ChatInfoAdapter(this,chatData);
				lv_question_detail.setAdapter(adapter);
				// Scrolls to the last message of chatData.
				lv_question_detail.setSelection(chatData.size()-1);
				lv_question_detail.setDivider(getResources().getDrawable(android.R.color.transparent));
				// Stops the pull-to-refresh spinner and stamps it with the current time.
				lv_question_detail.onRefreshComplete(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
		}
		else if ("sendmsgtoserver".equals(thread_tag)) {
			JSONObject resultJson = (JSONObject)result;
			try {
				int status=resultJson.getInt("status");
				String msg=resultJson.getString("msg");
				if(200==status){
					// On success the thread is fetched again to show the new message, and the
					// draft is cleared.
					getChatInfo();
					et_msg.setText("");
				}else {
					Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The button is turned back on whatever the status, even after a JSON parse failure.
			btn_send.setText("发送");
			btn_send.setClickable(true);
		}
	}

	@Override
	public void onError(String error_tag,String errorMsg) {
		// Both request kinds fail into this method, so it resets the send button and the refresh
		// spinner whichever one failed.
		btn_send.setText("发送");
		btn_send.setClickable(true);
		lv_question_detail.onRefreshComplete(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
	/**
	 * 发送消息到服务器
     */
	private void sendMsgToServer(String image_url,String audio_url) {
		// 定义访问后台的Command标识
		String thread_tag = "sendmsgtoserver";
		sendMsgToServerHelper = new SendMsgToServerHelper(this,thread_tag);
		sendMsgToServerHelper.setUiDataListener(this);
		// content is read from et_msg for image and audio posts too, so a draft typed before
		// sending a photo goes along with it.
		HashMap<String, String> params = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;{
			put("token", app.getLoginInfo().getToken());
			put("profile_id", app.getLoginInfo().getProfile_id()+"");
			String content = et_msg.getText().toString().trim();
			if(StringUtils.isEmpty(content)){
				content = "";
			}
			put("content", content);
			put("problem_id",problem_id);
			put("image_url",image_url);
			put("audio_url",audio_url);
		}};
		// Posted as a form; the reply reaches onDataChanged as a JSONObject under
		// "sendmsgtoserver".
		sendMsgToServerHelper.sendPOSTRequest(URLs.ACTION_QUESTION_ADD, params);
	}

	/**
	 * 聊天数据
	 *
	 */
	class ChatInfoAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<HashMap<String,String>> data;

		/**
		 * Keeps the caller's list reference, so later changes to that list show on the next
		 * redraw.
		 */
		public ChatInfoAdapter(Context context,ArrayList<HashMap<String,String>> data) {
			super();
			this.data = data;
			this.context=context;
			inflater=LayoutInflater.from(this.context);
		}
		public int getCount() {
			// One extra row for the footer hint, e.g. 3 messages give 4 rows, with the footer at
			// position 3.
			return data.size()+1;
		}
		public HashMap<String,String> getItem(int position) {
			// The footer position returns null because it has no message behind it.
			return position+1>data.size() ? null : data.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			// Footer row: the appraisal link shows for status 4 or 2 and starts
			// DoctorAppraiseActivity with request code 4.
			if(data.size()==position){
				view=inflater.inflate(R.layout.doctor_question_detail_hint, null, false);
				TextView tv_to_pingjia = (TextView) view.findViewById(R.id.tv_to_appraise);
				if(problem_status==4||problem_status==2){
					tv_to_pingjia.setVisibility(View.VISIBLE);
					}else{
					tv_to_pingjia.setVisibility(View.GONE);
				}
				tv_to_pingjia.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DoctorQuestionDetailActivity.this,DoctorAppraiseActivity.class);
						intent.putExtra("problem_id",problem_id);
						startActivityForResult(intent,4);
					}
				});
			}else {
				HashMap<String, String> item = data.get(position);
				// reply_type 2 is the user's own message; any other value is drawn as a doctor
				// message.
				int reply_type=Integer.parseInt(item.get("reply_type"));
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.doctor_question_detail_list_item, null, false);
				holder.tv_time = (TextView)view.findViewById(R.id.tv_time);
				holder.tv_name_doctor = (TextView)view.findViewById(R.id.tv_name_doctor);
				holder.tv_content_self = (TextView)view.findViewById(R.id.tv_content_self);
				holder.tv_content_doctor = (TextView)view.findViewById(R.id.tv_content_doctor);
				holder.display_self_time = (TextView)view.findViewById(R.id.display_self_time);
				holder.display_doctor_time = (TextView)view.findViewById(R.id.display_doctor_time);
				holder.iv_touxiang_doctor = (ImageView)view.findViewById(R.id.iv_touxiang_doctor);
				final String time=item.get("time");
				final String content=item.get("content");
				final String name = item.get("doctor_name");
				final String zhicheng = item.get("doctor_title");
				final String audio_url = item.get("audio_url");
				final String image_url = item.get("image_url");
				//当问题终结状态就不允许在继续添加了！！
				if(problem_status==4||problem_status==5){
					ly_shuru.setVisibility(View.GONE);
					ly_guanbi.setVisibility(View.VISIBLE);
				}
				//时间显示逻辑
				if(position>0){
					HashMap<String,String> itemTmp = data.get(position-1);
					String lastTime = itemTmp.get("time");
					//不相等才有一个更新 同时显示时间
					if(!time.equals(lastTime)){
						holder.tv_time.setVisibility(View.VISIBLE);
						// time is parsed as a long timestamp and formatted by TimeUtil, so a
						// non-numeric value throws here.
						String  formatDate = TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(time),"yyyy-MM-dd HH:mm:ss");
						holder.tv_time.setText(formatDate);
					}
				}else {
					holder.tv_time.setVisibility(View.VISIBLE);
					String formatDate =
							TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(time), "yyyy-MM-dd HH:mm:ss");
					holder.tv_time.setText(formatDate);
				}

				final String doctor_id = item.get("doctor_id");
				if(2==reply_type){//reply_type 回答类型，1表示医生，2表示自己
					holder.tv_name_doctor.setVisibility(View.GONE);
					holder.tv_content_doctor.setVisibility(View.GONE);
					holder.iv_touxiang_doctor.setVisibility(View.GONE);
					holder.tv_content_self.setVisibility(View.VISIBLE);

					//处理图片
					if (!StringUtils.isEmpty(image_url)) {
						// Only the first row passes its text to ImgTask, which writes the text
						// before the images; in other rows with an image the text is not shown.
						if (position == 0) { //处理图片和文字的情况
							new ImgTask(holder.tv_content_self).execute(image_url, content);
						} else {
							new ImgTask(holder.tv_content_self).execute(image_url);
						}
						// The whole image_url string is kept as the tag, which is what the click
						// listener opens.
						holder.tv_content_self.setTag(image_url);
					} else if(!StringUtils.isEmpty(content)){
						// For the user's own messages the order is image, then text, then audio;
						// only the first non-empty field is shown.
						holder.tv_content_self.setText(content);
					}else if(!StringUtils.isEmpty(audio_url)){
						final Drawable drawable = getResources().getDrawable(R.drawable.chatfrom_voice_playing_f3);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						holder.tv_content_self.setCompoundDrawables(drawable, null, null, null);
						holder.tv_content_self.setTag(audio_url);
					}
				}else {
					/**医生头像*/
					holder.tv_content_self.setVisibility(View.GONE);
					holder.tv_name_doctor.setVisibility(View.VISIBLE);
					holder.tv_content_doctor.setVisibility(View.VISIBLE);
					holder.iv_touxiang_doctor.setVisibility(View.VISIBLE);
					holder.tv_name_doctor.setText(name + "\n" + zhicheng);
					//处理消息类型
					if(!StringUtils.isEmpty(content)){
						holder.tv_content_doctor.setText(content);
					}else if(!StringUtils.isEmpty(audio_url)){
						final Drawable drawable = getResources().getDrawable(R.drawable.chatto_voice_playing_f3);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						holder.tv_content_doctor.setCompoundDrawables(drawable, null, null, null);
						holder.tv_content_doctor.setTag(audio_url);
					}else if (!StringUtils.isEmpty(image_url)) {
						new ImgTask(holder.tv_content_doctor).execute(image_url);
						holder.tv_content_doctor.setTag(image_url);
					}

					// Every doctor gets the same bundled avatar; tapping it opens that doctor's
					// profile by doctor_id.
					holder.iv_touxiang_doctor.setImageResource(R.drawable.doctor_pic);

					holder.iv_touxiang_doctor.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intentdoctorrenzheng = new Intent(context,ChunyuDoctorRenzheng.class);
							intentdoctorrenzheng.putExtra("doctor_id",doctor_id);
							startActivity(intentdoctorrenzheng);
						}
					});
				}

				// Both bubbles share the listener; their tags decide between playing audio and
				// opening an image.
				holder.tv_content_doctor.setOnClickListener(onMsgClickListener);
				holder.tv_content_self.setOnClickListener(onMsgClickListener);
			}
			return view;
		}
		class ViewHolder {
			TextView tv_time,tv_name_doctor,tv_content_doctor, tv_content_self,display_doctor_time,display_self_time;
			ImageView iv_touxiang_doctor;
		}
	}

	/**
	 * 聊天中图片和文字混合的消息的处理
	 */
	class ImgTask extends AsyncTask<String, Void, ArrayList<Bitmap>> {
		//存放内容里面的所有相片路径http url
		private String url;
		//存放相片的字符串数据
		private String[] urls;
		private String msg = "";
		private View view;
		private ArrayList<Bitmap> bitmaps;
		public ImgTask(View v) {
			this.view = v;
			bitmaps = new ArrayList<Bitmap>();
		}

		@Override
		protected ArrayList< Bitmap> doInBackground(String... params) {
			try {

				url = params[0];
				// params[0] may list several comma-separated URLs, e.g. "u1,u2" gives two
				// downloads; null downloads are skipped, so bitmaps can be shorter than urls.
				urls = url.split(",");
				Util.d("长度",urls.length+"");
				for (int i = 0; i < urls.length; i++) {
					Bitmap img = ImageUtils.getImageBitmap(urls[i]);
					if(img!=null){
						bitmaps.add(img);
					}
				}
				// The optional second argument is the text written before the images.
				if(params.length==2){
					this.msg = params[1];
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmaps;
		}

		@Override
		protected void onPostExecute(ArrayList<Bitmap> result) {
			super.onPostExecute(result);
			// An empty result, with every download failed, shows a failure toast and leaves the
			// view unchanged.
			if (result.size() <= 0) {
				Toast.makeText(DoctorQuestionDetailActivity.this, "图片加载失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(result.get(0));
				} else if (view instanceof TextView) {
					//文字处理
					TextView textView = (TextView) view;
		             // The text is written first so that the images are appended after it.
		             textView.setText(msg);
					 String imgString = "";
					//图片处理
					if(textView.getText().length() <= msg.length()) {
						//添加图片前如果有文字则先输出文字 否则第一个图标以上会是空白(聊天感觉不美观)
						//设置图片的大小
						for (int i = 0; i < result.size(); i++) {
							//这里失败应该加默认图片,应急的时候考虑吧(先不考虑不然写的东西太多不好调试)
							if (imgString != null && !imgString.equals("")) {
							}
							//第一张图片前不允许换行
							if (msg.equals("")) {
								// With no text, the first image is added without a leading line
								// break; otherwise each image starts on a new line.
								imgString = "<img src='" + urls[i] + "'/>";
							} else {
								imgString = "<br/><img src='" + urls[i] + "'/>";
							}

							//设置图片的大小 加载图片
							final Bitmap b = result.get(i);
							// The ImageGetter ignores the source URL and returns the bitmap
							// already downloaded for this index.
							CharSequence charSequence = Html.fromHtml(imgString,
									new Html.ImageGetter() { 	// 用来处理<img>标签
										@Override
										public Drawable getDrawable(String source) {
											Drawable drawable = new BitmapDrawable(
													getResources(), b); //设置图片的信息
											int w = getResources().getDisplayMetrics().widthPixels;
											int h = getResources().getDisplayMetrics().heightPixels;

											int dw = 0,dh=0;
											// If either side is at least half the screen, the
											// image is drawn at 10% of the screen size, e.g. on a
											// 1080x1920 screen an 800x600 bitmap is shown as
											// 108x192; smaller bitmaps keep their own size.
											if((b.getWidth()>=w*0.5)||(b.getHeight()>=h*0.5)){
												dw = (int)(w*0.1F);
												dh = (int)(h*0.1F);
											}else {
												dw = b.getWidth();
												dh = b.getHeight();
											}
											Util.d("w-h",w+""+h);
											Util.d("dw-dh",dw+""+dh);

											drawable.setBounds(0, 0,
													dw,dh);

											return drawable;
										}
									}, null);
							//直接显示
							textView.append(charSequence);
						}
					}
					// Lets spans in the appended HTML respond to taps.
					textView.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		}
	}

	/**
	 * 聊天点击播放语音或查看图片
	 */
	private View.OnClickListener onMsgClickListener;


	@Override
	protected void onDestroy() {
	Intent intent_widget=new Intent();
		// Tells receivers of the QUESTION action, with code MSG_REFRESH, that the detail screen has
		// closed.
		intent_widget.setAction(Constant.ACTION_QUESTION);
		intent_widget.putExtra("action", Constant.MSG_REFRESH);
		sendBroadcast(intent_widget);
		super.onDestroy();
		// mPlayer was created in initData, so it is present here; setting it to null drops the
		// reference after release.
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
	}

	/** header处理事件begin */
	@Override
	public void moreClickListener() {

	}

	/**
	 * Hides the keyboard for the focused view before finishing, so it does not stay on screen
	 * after the activity closes.
	 */
	@Override
	public void pressBackListener() {
		//隐藏键盘
		if(getCurrentFocus()!=null){
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		finish();

	}
	/**header处理事件end*/

	/**-----------------Audio----------------------*/
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Posted by the ib_record click once voice mode has been toggled.
				case 1000:
					if (textView2.getVisibility()==View.VISIBLE) {
						// A new touch listener is attached each time voice mode is shown;
						// recodingStatus records whether the press actually started a recording.
						textView2.setOnTouchListener(new View.OnTouchListener() {
							boolean recodingStatus;
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
										//执行底部的开始录音
										recodingStatus = startVoice();
								} else if (event.getAction() == MotionEvent.ACTION_UP) {
									if(recodingStatus){
										recodingStatus = stopVoice();//结束录音
										if (recodingStatus){

											//判断网络的条件
											NetworkInfo ni = cm.getActiveNetworkInfo();
											// When offline the recording stays on disk and is not
											// uploaded.
											if(ni==null||!ni.isConnectedOrConnecting()){
												MyToast.showToast("无网络，请检查网络连接");
											}else {
												Map<String, File> tempfiles = new HashMap<String, File>();
												File file=new File(mFileName);
												tempfiles.put("file", file);
												new SendChunyuAudioTask().execute(tempfiles,mFileName);
												MyToast.showToast("发送中");
											}

										}
									}
								}
								// Returning false leaves the touch event unconsumed.
								return false;
							}
						});
					}

					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Uploads one image file, then posts its returned URL as a chat message; the progress dialog
	 * covers the upload.
	 */
	class SendChunyuImgTask extends AsyncTask<Object, Void, String> {
		ProgressDialog progressDialog;
		Map<String, File> map = new HashMap<String, File>();

			@Override
			protected String doInBackground(Object... params) {
				// Only the file map is read; the map's "file" key becomes the multipart field of
				// the upload.
				map = (Map<String, File>) params[0];
				String imaurl=null;
				try {
					HashMap<String, Object> canshu = new HashMap<String, Object>() {
						{
							put("type", "image");
						}
					};
					// The upload endpoint receives type "image", and the Result object is taken to
					// be the uploaded file's URL.
					Result res = app.postResult(URLs.CHUNYU_UPLOAD_PIC, canshu, "file", map);
					imaurl = (String) res.getObject();

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return imaurl;
			}

			@Override
			protected void onPostExecute(String result) {
				// progressDialog is set in onPreExecute, which runs before the background work, so
				// it is not null here.
				if (progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				super.onPostExecute(result);
				if (result == null) {
					MyToast.showToast("服务器忙，请重试");
				} else {
					// The uploaded URL goes out as image_url, together with any text still in
					// et_msg.
					sendMsgToServer(result, "");
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				progressDialog = ProgressDialog.show(DoctorQuestionDetailActivity.this, null, "正在提交数据",
						true, true,
						new DialogInterface.OnCancelListener() {//最后一个参数 是否可以用BACK 取消

							@Override
							public void onCancel(DialogInterface arg0) {
								// Cancelling the dialog cancels the task; a cancelled AsyncTask
								// calls onCancelled instead of onPostExecute, so no message is
								// sent.
								SendChunyuImgTask.this.cancel(true);
							}

						});
				progressDialog.setCanceledOnTouchOutside(false);//触摸屏幕不会取消
			}


		}
	/**
	 * Same upload as SendChunyuImgTask but with type "audio" and no progress dialog; the URL is
	 * posted as audio_url.
	 */
	private class SendChunyuAudioTask extends AsyncTask<Object, Void, String> {
		Map<String, File> mapaudio = new HashMap<String, File>();

		@Override
		protected String doInBackground(Object... params) {
			mapaudio = (Map<String, File>) params[0];
			String audiourl=null;
			try {
				HashMap<String, Object> canshu = new HashMap<String, Object>() {
					{
						put("type", "audio");
					}
				};
				Result res = app.postResult(URLs.CHUNYU_UPLOAD_PIC, canshu, "file", mapaudio);
				audiourl = (String) res.getObject();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return audiourl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.showToast("服务器忙，请重试");
			} else {
				sendMsgToServer("", result);

			}

		}


	}
	/*开始录音*/
	private boolean startVoice() {
		// Each recording gets a unique random name under PATH, so earlier clips are not
		// overwritten.
		mFileName = PATH + UUID.randomUUID().toString() + ".amr";
		String sD = Environment.getExternalStorageState();
		// An unmounted card is only logged; the recorder is still set up and fails later if the
		// path cannot be written.
		if (!sD.equals(Environment.MEDIA_MOUNTED)) {
			Util.i(LOG_TAG, "SD Card is not mounted,It is  " + sD + ".");
		}

		File file = new File(mFileName);
		File fileParent = file.getParentFile();
		if (!fileParent.exists()) {
			if (!fileParent.mkdirs()) {
				Util.i(LOG_TAG, "Path to file could not be created");
			}
		}
		// Any recorder left from an earlier attempt is released before a new one is created.
		if (mRecorder != null) {
			mRecorder.release();
		}
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setOutputFile(mFileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mRecorder.prepare();
			mRecorder.start();
			MyToast.showToast("开始录音");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any setup failure stopVoice releases the recorder; the file is then empty or small,
		// so a failure toast is shown and false is returned.
		stopVoice();
		return false;
	}
	/*结束录音*/
	private boolean stopVoice() {
		mRecorder.release();
		File file = new File(mFileName);
		mRecorder = null;
		// Size thresholds: over 7000 bytes is accepted and added to mVoicesList; 2001 to 7000 gets
		// a "too short" toast; 2000 or less is treated as a failed recording, e.g. a 5000-byte
		// file returns false with the "too short" toast.
		if(file.length() > 7000){
			mVoicesList.add(mFileName);
			return true;
		}else if (file.length() > 2000) {
			MyToast.showToast("录音太短啦，重新录一次吧");
		}else {
			MyToast.showToast("录音失败，请检查权限设置");
		}
		return false;
	}

}
