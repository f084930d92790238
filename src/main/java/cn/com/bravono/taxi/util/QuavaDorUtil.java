/*
 * Wraps a local text-to-speech engine in a lazily created singleton. The private constructor
 * creates and configures the static engine on the application context. speek points the output at
 * a new timestamped wav file and starts synthesis, while onStop halts playback and onDestroy
 * releases the engine and the singleton. doAuth is a separate static step: it initializes the auth
 * engine with the same key pair and device id, then runs authorization on a background thread and
 * only logs the result.
 */
package cn.com.bravono.taxi.util;

import android.content.Context;

import cn.com.bravono.taxi.app.TaxiApp;

import com.quavador.AIError;
import com.quavador.common.Util;
import com.quavador.export.engines.AILocalTTSEngine;
import com.quavador.export.listeners.AIAuthListener;
import com.quavador.export.listeners.AITTSListener;
import com.quavador.speech.AIAuthEngine;

import java.io.FileNotFoundException;

public class QuavaDorUtil {

	/**
	 * Null until the first getInstance, and null again after onDestroy.
	 */
	private static QuavaDorUtil instance;

	/**
	 * Static, so every instance shares one engine; onDestroy sets it and the instance to null, so
	 * the next getInstance creates both again.
	 */
	static private  AILocalTTSEngine mEngine;

	public static QuavaDorUtil getInstance(){

		if(instance == null){
			instance = new  QuavaDorUtil();
		}

		return instance;
	}

	private QuavaDorUtil(){
		String RES = "anonyf.v0.4.1.bin";
		// Uses the application context, so the engine does not depend on any activity.
		initEngine(RES, TaxiApp.getInstance());
	}


	// 底库文件名
	final static String zipFileName = "tts.zip";

	final static String APPKEY = "YOUR_APP_KEY"; // 用户识别唯一产品的一个凭证
	final static String APPSECRET = "YOUR_APP_SECRET"; // 用来给用户连接云服务时加密用户请求过程的一个秘钥

	// 引擎初始化
	private void initEngine(String RES, Context mContext) {
		if (mEngine != null)
			mEngine.destory(); // 防止重复初始化
		mEngine = AILocalTTSEngine.createInstance();
		mEngine.setResource(zipFileName, RES);
		mEngine.setRealBack(true); // 设置是否真正的返回
		mEngine.setUseCahce(false, 20); // 设置是否使用缓存，缓存容量
		mEngine.setDBable("i am a partner of quavador");
		// 初始化AILocalTTSEngine
		mEngine.init(mContext, new AILocalTTSListenerImpl(), APPKEY, APPSECRET);
		// The margins and speech rate are applied after init is called.
		mEngine.setLeftMargin(25); // 设置需要合成的文本前后空音长度
		mEngine.setRightMargin(25); // 设置需要合成的文本前后空音长度
		mEngine.setSpeechRate(0.9f); // 设置语音播报的语速
		// The device id comes from the same Util.getIMEI call that doAuth uses.
		mEngine.setDeviceId(Util.getIMEI(mContext));
	}

	/**
	 * Only init status, readiness and completion are logged; progress and errors are ignored.
	 */
	private class AILocalTTSListenerImpl implements AITTSListener {

		@Override
		public void onInit(int status) {
			SysDeug.logD("quavador", "初始化 - " + status);
		}

		@Override
		public void onProgress(int currentTime, int totalTime, boolean isRefTextTTSFinished) {
		}

		@Override
		public void onError(String utteranceId, AIError error) {
		}

		@Override
		public void onReady(String utteranceId) {
			SysDeug.logD("quavador", "播放");
		}

		@Override
		public void onCompletion(String utteranceId) {
			SysDeug.logD("quavador", "合成完毕");
		}
	}

	//授权
	public static void  doAuth(){
		// This local mEngine is the auth engine and shadows the static TTS field inside this
		// method.
		final AIAuthEngine mEngine = AIAuthEngine.getInstance(TaxiApp.getInstance());
		try {
			// A FileNotFoundException is only printed, and the method still registers the listener
			// and starts authorization.
			mEngine.init(APPKEY, APPSECRET, Util.getIMEI(TaxiApp.getInstance()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The listener is attached before the thread starts, so results from doAuth reach it.
		mEngine.setOnAuthListener(new AIAuthListener() {
			@Override
			public void onAuthSuccess() {
				SysDeug.logD("quavador","授权成功");

			}
			@Override
			public void onAuthFailed(String result) {
				SysDeug.logD("quavador","授权失败");

			}
		});

		// Each call starts a new thread, so doAuth returns at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mEngine.doAuth();

			}
		}).start();
	}




	/**
	 * Does nothing once the engine is null, for example after onDestroy on a reference that is
	 * still held.
	 */
	public void speek(String str){
		if(mEngine != null){
		// The millisecond timestamp gives each call its own file name.
		mEngine.setSavePath(TaxiApp.getMSdcarDownloadDir() + "/linzhilin/" + System.currentTimeMillis() + ".wav"); // 生成的合成语音的存储路径
			 // Every call uses the same utterance id "1024", so listener callbacks cannot tell
			 // utterances apart.
			 mEngine.speak(str, "1024");
		}
	}

	public void onStop(){
		if(mEngine != null){
			// Stopping keeps the engine, so speek still works afterwards.
			mEngine.stop();
		}
	}
	public void onDestroy(){
		if(mEngine != null){
			mEngine.destory();
			mEngine = null;
		}
		// The instance is cleared even if the engine was already null, so the next getInstance
		// rebuilds both.
		instance = null;
	}
}
