package cn.garrotro.quanjia.util;

import android.content.Context;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.bean.Result;
import cn.garrotro.quanjia.common.URLs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one local picture to the picture store (multipart field "file") and gives back the URL
 * where it is stored. Blocking: run it off the UI thread.
 */
public class UploadRequest {

	/** The picture store; it keeps the file and answers {"data": {"url": ...}}. */
	public static final String UPLOAD_URL = URLs.URL_API_HOST + "v1/upload/pic";

	private Context mContext;
	private String mPath;

	public UploadRequest(Context context, String path) {
		mContext = context;
		mPath = path;
	}

	/** The uploaded file's URL, or "unsuccessful" when the upload fails. */
	public String putObjectFromLocalFile() {
		File file = new File(mPath);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "image");
		Map<String, File> files = new HashMap<String, File>();
		// The file is keyed by its name; all files go under the multipart field "file".
		files.put(file.getName(), file);
		try {
			// The application object must be an AppContext; any failure, including a failed cast,
			// ends in "unsuccessful".
			Result result = ((AppContext) mContext.getApplicationContext()).postResult(UPLOAD_URL,
					params, "file", files);
			// Expects the result object to be the URL string; an empty URL counts as failure.
			String url = (String) result.getObject();
			if (!StringUtil.isEmpty(url)) {
				return url;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callers must test for this text, not for null.
		return "unsuccessful";
	}
}
