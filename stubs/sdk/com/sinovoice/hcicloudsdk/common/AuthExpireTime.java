// Stand-in for the sinovoice TTS SDK: the end of the licence that HciCloudSys.hciGetAuthExpireTime
// fills in. There is no licence here, so it stays 0.
package com.sinovoice.hcicloudsdk.common;

public class AuthExpireTime {

    /** Seconds since 1970. */
    private long expireTime;

    public long getExpireTime() {
        return expireTime;
    }
}
