package cn.com.bravono.taxi.voice;

import android.view.View;

/**
 * What an order row speaks: the text, the row's view, and the name of the order's audio file.
 */
public class VoiceBean {
	public final String text;
	public final View view;
	public final String audioName;

	public VoiceBean(String text, View view, String audioName) {
		this.text = text;
		this.view = view;
		this.audioName = audioName;
	}
}
