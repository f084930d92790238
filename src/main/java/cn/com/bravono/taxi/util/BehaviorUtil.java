package cn.com.bravono.taxi.util;

import android.util.Log;

import cn.com.bravono.taxi.app.TaxiApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's usage log: each action (a code, maybe a detail, the time) is appended to a file in
 * the app's files folder, one JSON object a line, and sent to the server by upload
 * (behaviorAction/upload). Sent lines leave the file only when the server accepts them. All file
 * and network work runs on one background thread, in call order.
 */
public class BehaviorUtil {
	private static final String TAG = "BehaviorUtil";
	private static final String FILE_NAME = "behavior.log";
	/** putAction sends the log by itself once it holds this many actions. */
	static final int BATCH = 50;

	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private static Long taxiId;
	private static String platform;
	private static String version;
	private static int count = -1;

	public static void putAction(int action) {
		putAction(String.valueOf(action), null);
	}

	public static void putAction(int action, String info) {
		putAction(String.valueOf(action), info);
	}

	public static void putAction(final String action, final String info) {
		final long time = System.currentTimeMillis();
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jo = new JSONObject();
					jo.put("action", action);
					if (info != null) {
						jo.put("info", info);
					}
					jo.put("time", time);
					File file = file();
					if (file == null) {
						return;
					}
					FileOutputStream out = new FileOutputStream(file, true);
					try {
						out.write((jo.toString() + "\n").getBytes("UTF-8"));
					} finally {
						out.close();
					}
					if (count < 0) {
						count = readLines(file).length();
					} else {
						count++;
					}
					if (count >= BATCH) {
						send();
					}
				} catch (Exception e) {
					Log.w(TAG, "putAction", e);
				}
			}
		});
	}

	/** Who the following uploads are from: the driver (null before sign-in), platform, version. */
	public static synchronized void putUserInfo(Long id, String platformType, String versionName) {
		taxiId = id;
		platform = platformType;
		version = versionName;
	}

	/**
	 * Sends the log. With force false it waits until the log holds a full batch.
	 */
	public static void upload(final boolean force) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				File file = file();
				if (file == null) {
					return;
				}
				count = readLines(file).length();
				if (count > 0 && (force || count >= BATCH)) {
					send();
				}
			}
		});
	}

	/** On the worker: sends every line of the file and, when accepted, drops them from it. */
	private static void send() {
		File file = file();
		JSONArray datas = readLines(file);
		if (datas.length() == 0) {
			return;
		}
		try {
			JSONObject param = new JSONObject();
			param.put("action", "behaviorAction");
			param.put("method", "upload");
			Long id;
			synchronized (BehaviorUtil.class) {
				id = taxiId;
				if (id != null) {
					param.put("taxiId", id);
				}
				param.put("platform", platform);
				param.put("version", version);
			}
			param.put("datas", datas);
			String reply = XTCPUtil.send(id == null ? 0L : id, param);
			if (new JSONObject(reply).optInt("error", -1) == 0) {
				dropLines(file, datas.length());
			}
		} catch (Exception e) {
			Log.w(TAG, "upload", e);
		}
	}

	private static File file() {
		TaxiApp app = TaxiApp.getInstance();
		return app == null ? null : new File(app.getFilesDir(), FILE_NAME);
	}

	/** The log's actions; a line that does not parse is left out. */
	private static JSONArray readLines(File file) {
		JSONArray lines = new JSONArray();
		if (file == null || !file.exists()) {
			return lines;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					try {
						lines.put(new JSONObject(line));
					} catch (JSONException e) {
						Log.w(TAG, "bad line: " + line);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "read", e);
		}
		return lines;
	}

	/** Rewrites the file without its first n actions (those sent). */
	private static void dropLines(File file, int n) throws Exception {
		JSONArray lines = readLines(file);
		StringBuilder rest = new StringBuilder();
		for (int i = n; i < lines.length(); i++) {
			rest.append(lines.getJSONObject(i).toString()).append('\n');
		}
		FileOutputStream out = new FileOutputStream(file, false);
		try {
			out.write(rest.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		count = lines.length() - n;
	}
}
