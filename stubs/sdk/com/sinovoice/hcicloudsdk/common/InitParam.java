// Stand-in for the sinovoice TTS SDK: the configuration of HciCloudSys.hciInit.
package com.sinovoice.hcicloudsdk.common;

public class InitParam extends ParamBase {
}
