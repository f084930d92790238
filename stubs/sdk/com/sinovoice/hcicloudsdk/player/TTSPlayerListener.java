// Stand-in for the sinovoice TTS SDK: what a TTSPlayer tells its owner, on the main thread.
package com.sinovoice.hcicloudsdk.player;

public interface TTSPlayerListener {

    void onPlayerEventStateChange(TTSCommonPlayer.PlayerEvent event);

    /** iStart/iEnd: the characters of the text being spoken. */
    void onPlayerEventProgressChange(TTSCommonPlayer.PlayerEvent event, int iStart, int iEnd);

    void onPlayerEventPlayerError(TTSCommonPlayer.PlayerEvent event, int iErrCode);
}
