/*
 * Sets up the Baidu navigation SDK and passes a two-node route to it. init first finds mounted
 * external storage and makes sure an app folder exists there, and only then starts the SDK with
 * that path. routeplanToNavi later starts route planning. Its listener either reports failure
 * through the callback, or signals success and opens BNDemoGuideActivity with the start node.
 * mSDCardPath is shared state that initDirs writes and initNavi reads, so init has to run before
 * any navigation.
 */
package cn.com.bravono.taxi.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import cn.com.bravono.taxi.BNDemoGuideActivity;
import cn.com.bravono.taxi.common.Callback;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaiDuNaviUtil {
	/**
	 * The folder name created under external storage, also passed to the SDK init as its folder
	 * name.
	 */
	private static final String APP_FOLDER_NAME = "MEIDINAVI_";
	/**
	 * Rewritten on every initDirs call, and null whenever storage is not mounted.
	 */
	private static String mSDCardPath = null;
	/**
	 * Holds the text of the last auth outcome; it is only written and logged.
	 */
	private static String authinfo = null;

	public static void init(Activity mContext) {
		// The SDK is never started when no storage directory can be prepared.
		if (initDirs()) {
			initNavi(mContext);
		}
	}

	private static String getSdcardDir() {
		// Any state other than MEDIA_MOUNTED returns null.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	private static boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		// An existing folder counts as success, and mkdir's boolean result is ignored, so only a
		// thrown exception returns false.
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private static void initNavi(Activity mContext) {

		// The native library path is a subfolder of the app's private files directory and is set
		// before init.
		BaiduNaviManager.getInstance().setNativeLibraryPath(new File(mContext.getFilesDir(), "BaiduNaviSDK_SO").getAbsolutePath());
		// Init reports back only through this listener, and every outcome is only logged, so
		// callers of init get no success signal.
		BaiduNaviManager.getInstance().init(mContext, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
			@Override
			public void onAuthResult(int status, String msg) {
				// Status 0 is treated as success; any other status is a failure with the SDK
				// message appended.
				if (0 == status) {
					authinfo = "key校验成功!";
				} else {
					authinfo = "key校验失败, " + msg;
				}
				SysDeug.logD("xxb", "navi - > " + authinfo);
			}

			public void initSuccess() {
				SysDeug.logD("xxb", "navi - > 百度导航引擎初始化成功");
			}

			public void initStart() {
				SysDeug.logD("xxb", "navi - > 百度导航引擎初始化开始");
			}

			public void initFailed() {
				SysDeug.logD("xxb","navi - > 百度导航引擎初始化失败");
			}
		}, null );
	}

	public static void routeplanToNavi(Activity mContext, BNRoutePlanNode sNode, BNRoutePlanNode eNode,
			Callback<String> callback) {
		// A null start or end node returns silently without invoking the callback.
		if (sNode == null || eNode == null) {
			return;
		}

		// The first node is the start and the second the destination.
		List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		list.add(sNode);
		list.add(eNode);
		BaiduNaviManager.getInstance().launchNavigator(mContext, // 上下文
				list, // 节点列表
				1, // 算路方式
				true,
				new DemoRoutePlanListener(mContext, sNode, callback));
	}

	public static class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;
		private Activity activity;
		Callback<String> callback;

		public DemoRoutePlanListener(Activity activity, BNRoutePlanNode node, Callback<String> callback) {
			mBNRoutePlanNode = node;
			this.activity = activity;
			this.callback = callback;
		}

		@Override
		public void onJumpToNavigator() {
			// The callback receives an empty string before the guide screen opens; a null callback
			// is skipped.
			if (callback != null)
				callback.handle("");

			Intent intent = new Intent(activity, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			// The guide screen reads the start node under the key "routePlanNode".
			bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			// On failure the callback gets an Exception and no screen is started.
			if (callback != null)
				callback.error(new Exception("导航失败"));
		}
	}

}
