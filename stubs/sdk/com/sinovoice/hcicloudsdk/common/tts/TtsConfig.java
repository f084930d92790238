// Stand-in for the sinovoice TTS SDK: the configuration of one TTSPlayer.play.
package com.sinovoice.hcicloudsdk.common.tts;

import com.sinovoice.hcicloudsdk.common.ParamBase;

public class TtsConfig extends ParamBase {
}
