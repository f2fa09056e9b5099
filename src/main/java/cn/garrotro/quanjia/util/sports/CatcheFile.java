/*
 * Persists the step storage object by Java serialization in the app's files folder, and writes
 * reply text into the cache folder under a given key. getSportStorge reads back what
 * putSportStorge wrote, and after deleteObject the next read starts from a new empty
 * QSportStorage. Failures are printed and swallowed, so callers cannot tell a failed read or write
 * from a successful one.
 */
package cn.garrotro.quanjia.util.sports;

import android.content.Context;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.stepsensor.QSportStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The sports cache: the step storage object and the day replies kept as files.
 */
public class CatcheFile {

	public static final String INPUT_DATA_STATE = "input_data_state";
	public static final String SENIOR_DATA_INGORE_USER = "senior_data_";
	private static final String STORAGE_FILE = "sport_storage";

	@SuppressWarnings("rawtypes")
	public static QSportStorage getSportStorge(Context context) {
		File f = new File(context.getFilesDir(), STORAGE_FILE);
		if (f.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
				try {
					// The finally block closes the stream whether or not the cast succeeds; any
					// exception, such as a corrupt file or a class that no longer matches, ends in
					// the fresh object below.
					return (QSportStorage) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new QSportStorage();
	}

	@SuppressWarnings("rawtypes")
	public static void putSportStorge(Context context, QSportStorage storage) {
		try {
			// The file is truncated and rewritten on each call, and the storage and everything it
			// holds must be Serializable or the write fails and is only logged.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), STORAGE_FILE)));
			out.writeObject(storage);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteObject(Context context) {
		new File(context.getFilesDir(), STORAGE_FILE).delete();
	}

	/** Keeps a reply under key in the cache folder. */
	public static void putString(String key, String json) {
		try {
			// key is used directly as the file name, so it must not contain path separators; an
			// existing file under the same key is overwritten.
			FileOutputStream out = new FileOutputStream(new File(AppContext.getAppContext().getCacheDir(), key));
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
