/*
 * Wraps a cloud speech-synthesis SDK to speak text aloud. init loads account details and starts
 * the SDK with paths, keys and optional log settings. It then renews authorisation if that has
 * expired or cannot be read, and only after that creates the player. play builds a new synthesis
 * config on each call and speaks through that player. Failures before the player exists show a
 * toast and leave it null, so play returns at once; onDestroy releases the player and the SDK.
 */
package cn.com.bravono.taxi.voice;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.com.bravono.taxi.app.TaxiApp;

import com.sinovoice.hcicloudsdk.android.tts.player.TTSPlayer;
import com.sinovoice.hcicloudsdk.api.HciCloudSys;
import com.sinovoice.hcicloudsdk.common.AuthExpireTime;
import com.sinovoice.hcicloudsdk.common.InitParam;
import com.sinovoice.hcicloudsdk.common.tts.TtsConfig;
import com.sinovoice.hcicloudsdk.common.tts.TtsInitParam;
import com.sinovoice.hcicloudsdk.player.TTSCommonPlayer;
import com.sinovoice.hcicloudsdk.player.TTSPlayerListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * TTS语音播报
 *
 */
public class TTs {
	public static final String TAG = "TTs";
	
	private AccountInfo mAccountInfo;

	private TtsConfig ttsConfig = null;

	// ttsPlayer 可播放器，用于播放合成后音频数据
	private TTSPlayer mTtsPlayer = null;

	private Context context;

	public static TTs instance = null;
	
	/**
	 * Creates the shared instance on first call through the no-argument constructor, which runs
	 * the full init against the application context.
	 */
	public static TTs getInstance(){
		if (instance == null){
			instance = new TTs();
		}
		return instance;
	}
	
	public TTs(){
		init(TaxiApp.getInstance());
	}

	/**
	 * Only stores the context and does not run init, so mTtsPlayer stays null and play does
	 * nothing until init is called.
	 */
	public TTs(Context context) {
		this.context = context;
	}

	public  void init(Context context) {

		
		// 初始化账号信息
		
		mAccountInfo = AccountInfo.getInstance();
		// Setup goes on only if the account data loads; otherwise nothing is started and the
		// player stays null.
		boolean bLoadResult = mAccountInfo.loadAccountInfo(TaxiApp.getInstance());

		if (bLoadResult) {
			// 初始化
			InitParam initParam = getInitParam(context);
			String strConfig = initParam.getStringConfig();
			Log.i(TAG, "\nhciInit");
			try {
				int initResult = HciCloudSys.hciInit(strConfig, context);
				// hciInit results of 0 and 101 are both accepted as a started SDK.
				if (initResult != 0 && initResult != 101) {
					Toast.makeText(context, "hciInit error: "+ HciCloudSys.hciGetErrorInfo(initResult),Toast.LENGTH_SHORT).show();
				}else{
					
					// 检查并更新授权
					initResult = checkAuthAndUpdateAuth();
					if (initResult != 0) {
						Toast.makeText(context, "CheckAuthAndUpdateAuth error: "+ HciCloudSys.hciGetErrorInfo(initResult),Toast.LENGTH_SHORT).show();
						HciCloudSys.hciRelease();
					} else {
						// 授权成功后再初始化播放器
						boolean bPlayerResult = initPlayer(context);
						if (!bPlayerResult) {
							Toast.makeText(context, "播放器初始化失败",Toast.LENGTH_LONG).show();
						}
					}
				}
			} catch (Exception e) {
			}
		}

	}
	/**
	 * 语音播报方法。
	 * @param text 播报的文本
	 */
	public  void play(String text){
		// 播放器未初始化时不播报
		if (mTtsPlayer == null) {
			return;
		}
		// The config is rebuilt on every call from the current cap key, replacing the one set in
		// initPlayer.
		String capKey = mAccountInfo.getCapKey();
		// 合成配置初始化
		ttsConfig = new TtsConfig();
		ttsConfig.addParam("audioFormat", "pcm16k16bit");// 设置音频编码格式
		ttsConfig.addParam("capKey", capKey);
		ttsConfig.addParam("speed", "5");
		ttsConfig.addParam("property","cn_xiaokun_common");
		
		// 状态 2、3：播放中或暂停
		if (mTtsPlayer.getPlayerState() == 2
				|| mTtsPlayer.getPlayerState() == 3) {
			// 先停止播放器，再开始播放
			mTtsPlayer.stop();
		}
		// 播放器处于可播放状态(1)，开始合成和播放
		if (mTtsPlayer.getPlayerState() == 1) {
			mTtsPlayer.play(text, ttsConfig.getStringConfig());
		}
	}
	/**
	 * Passed to the player in initPlayer; each callback only logs the event name and its numbers.
	 */
	public class TTSEventProcess implements TTSPlayerListener {

		@Override
		public void onPlayerEventPlayerError(TTSCommonPlayer.PlayerEvent event, int iErrCode) {
			Log.i(TAG, "onError " + event.name() + " code: " + iErrCode);
		
		}
		
		@Override
		public void onPlayerEventProgressChange(TTSCommonPlayer.PlayerEvent event, int iStart, int iEnd) {
			Log.i(TAG, "onProcessChange " + event.name() + " from " + iStart+ " to " + iEnd);
		}

		@Override
		public void onPlayerEventStateChange(TTSCommonPlayer.PlayerEvent event) {
			Log.i(TAG, "onStateChange " + event.name());
		
		}
	}
	
	public  boolean initPlayer(Context context) {
		
		final String cap_key_infos = mAccountInfo.getCapKey();
		final TtsInitParam ttsInitParam = new TtsInitParam();
		
		// The files directory path with "files" replaced by "lib", e.g. "/data/data/pkg/files"
		// becomes "/data/data/pkg/lib".
		String dataPath = context.getFilesDir().getAbsolutePath().replace("files", "lib");
		ttsInitParam.addParam("dataPath", dataPath);
		ttsInitParam.addParam("initCapKeys", cap_key_infos);
		ttsInitParam.addParam("fileFlag", "android_so");
		
		mTtsPlayer = new TTSPlayer();
		ttsConfig = new TtsConfig();
		mTtsPlayer.init(ttsInitParam.getStringConfig(), new TTSEventProcess());
	
		// 判断播放器是否初始化成功（状态 1：可播放）
		return mTtsPlayer.getPlayerState() == 1;
	}
	
	
	
	 /**
     * 更新授权：授权未过期时直接返回，过期或获取不到到期时间时调用hciCheckAuth <br>
     * 
     * @return 成功返回 0，失败返回其他错误码<br>
     */
    public int checkAuthAndUpdateAuth() {
        // 获取授权到期时间
        AuthExpireTime objExpireTime = new AuthExpireTime();
        // Expiry comes in seconds, so it is multiplied by 1000L before being compared with
        // currentTimeMillis, e.g. 1,000,000 s becomes 1,000,000,000 ms. A failed read and an
        // expired time both fall through to hciCheckAuth.
        int iRet = HciCloudSys.hciGetAuthExpireTime(objExpireTime);
        if (iRet == 0) {
            // 显示授权日期
            Date date = new Date(objExpireTime.getExpireTime() * 1000L);
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Log.i(TAG, "expire time: " + sdf.format(date));
            // 判断授权是否过期
            if (objExpireTime.getExpireTime() * 1000L > System.currentTimeMillis()) {
            	Log.i(TAG, "checkAuth success");
            	return iRet;
            }
        }
        // 过期，或者没有获取到，需要调用checkAuth 更新授权
        iRet = HciCloudSys.hciCheckAuth();
        if (iRet == 0) {
            Log.i(TAG, "checkAuth success");
           
        } else {
            Log.e(TAG, "checkAuth failed: " + iRet);
          
        }
        
        return iRet;
    }
    
    
	private InitParam getInitParam(Context con) {
		
		// The files directory serves as the authorisation path here and as the base of the data
		// path in initPlayer.
		String authDirPath = con.getFilesDir().getAbsolutePath();
		
		// 获取config配置参数
		InitParam initparam = new InitParam();
		
		// 授权文件路径
		initparam.addParam("authPath", authDirPath);
		
		// 是否自动访问云授权
		initparam.addParam("autoCloudAuth", "no");
		
		initparam.addParam("cloudUrl", AccountInfo.getInstance().getCloudUrl());
		
		initparam.addParam("developerKey", AccountInfo.getInstance().getDeveloperKey());
		
		initparam.addParam("appKey", AccountInfo.getInstance().getAppKey());
		

		
		// 根据需要设置log
		String sdcardState = Environment.getExternalStorageState();
		
		// 检测sd是否可用
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String packageName = con.getPackageName();
			
			// Example: "<sd root>/sinovoice/<package name>/log/"; the folder is created if
			// missing, and logging is set up only when external storage is mounted.
			String logPath = sdPath + File.separator + "sinovoice" + File.separator + packageName + File.separator + "log"
					+ File.separator;
			
			File fileDir = new File(logPath);
			
			if (fileDir.exists() == false) {
				fileDir.mkdirs();
			}
			
			initparam.addParam("logFilePath", logPath);
			
			// 日志数量
			initparam.addParam("logFileCount", "5");
			
			// 日志大小(KByte)
			initparam.addParam("logFileSize", "1024");
			
			// 日志等级
			initparam.addParam("logLevel", "5");
			
		}
		
		return initparam;
	}
	
	 /**
	  * The player is released only if it was created, but the SDK release runs on every call.
	  */
	 public void onDestroy() {
	        if (null != mTtsPlayer) {
	        	mTtsPlayer.release();
	        }
	        HciCloudSys.hciRelease();
	    }

}
