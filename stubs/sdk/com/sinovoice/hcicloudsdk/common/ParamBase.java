// Stand-in for the sinovoice TTS SDK: the "key=value,key=value" configuration strings that its
// init and play calls take.
package com.sinovoice.hcicloudsdk.common;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ParamBase {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public String getStringConfig() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
