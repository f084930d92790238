// Stand-in for the sinovoice TTS SDK: the player states (as getPlayerState returns them; this
// stand-in has no pause, state 3) and the events a TTSPlayer reports.
package com.sinovoice.hcicloudsdk.player;

public abstract class TTSCommonPlayer {

    protected static final int PLAYER_STATE_NOT_INIT = 0;
    /** Ready to play. */
    protected static final int PLAYER_STATE_IDLE = 1;
    protected static final int PLAYER_STATE_PLAYING = 2;

    public enum PlayerEvent {
        PLAYER_EVENT_BEGIN, PLAYER_EVENT_END, PLAYER_EVENT_STOP, PLAYER_EVENT_PROGRESS, PLAYER_EVENT_ERROR
    }
}
