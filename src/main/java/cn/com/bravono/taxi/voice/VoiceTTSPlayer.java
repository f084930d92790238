/*
 * Thin wrapper that passes playback of a sound resource id or file path, and the is-playing check,
 * to one AudioPlayer built from the given context.
 */
package cn.com.bravono.taxi.voice;

import android.content.Context;

/**
 * 语音的播放
 *
 */
public class VoiceTTSPlayer {
	// 上下文
	private Context mContext;
	/** 声音播放器 */
	private AudioPlayer mAudioPlayer;

	/** 初始化语音播放 */
	public VoiceTTSPlayer(Context context) {
		mContext = context;
		// Made once per wrapper, so both mp3Player overloads and isAudioPlaying share this player.
		mAudioPlayer = new AudioPlayer(mContext);
	}

	/**
	 * 播放语音文件
	 * 
	 * @param resId
	 *            资源id
	 */
	public void mp3Player(int resId) {
		mAudioPlayer.mp3Player(resId);
	}

	/**
	 * 播放语音文件
	 * 
	 * @param path
	 *            文件路径
	 */
	public void mp3Player(String path) {
		mAudioPlayer.mp3Player(path);
	}

	public boolean isAudioPlaying() {
		return mAudioPlayer.isPlaying();
	}

}
