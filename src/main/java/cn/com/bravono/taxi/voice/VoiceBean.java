/*
 * Constructing one has no effect beyond the new object, as the constructor stores none of its
 * arguments.
 */
package cn.com.bravono.taxi.voice;

import android.view.View;

/**
 * What an order row speaks: the text, the row's view, and the name of the order's audio file.
 * Nothing reads them back, so none is kept.
 */
public class VoiceBean {

	public VoiceBean(String text, View view, String audioName) {
	}
}
