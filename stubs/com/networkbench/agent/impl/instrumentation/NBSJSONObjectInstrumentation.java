/* Stand-in for the NetworkBench APM agent hook (not served): hands on to JSONObject.toString(). */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {
    public static String toString(JSONObject json) {
        return json.toString();
    }
}
