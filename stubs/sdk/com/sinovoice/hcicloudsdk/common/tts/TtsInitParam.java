// Stand-in for the sinovoice TTS SDK: the configuration of TTSPlayer.init.
package com.sinovoice.hcicloudsdk.common.tts;

import com.sinovoice.hcicloudsdk.common.ParamBase;

public class TtsInitParam extends ParamBase {
}
