/*
 * Two storage helpers: checkSdcard is true only when external storage is mounted read-write, and
 * saveInMemory opens a private internal file for writing, a stream the caller must close.
 */
package cn.com.bravono.taxi.common;

import android.content.Context;
import android.os.Environment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SDInfo {

	public static boolean checkSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Creates (or empties) the file of that name in the app's internal files folder. */
	public static FileOutputStream saveInMemory(Context ctx, String name) throws FileNotFoundException {
		return ctx.openFileOutput(name, Context.MODE_PRIVATE);
	}
}
