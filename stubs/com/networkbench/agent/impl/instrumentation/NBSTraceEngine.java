/* Stand-in for the NetworkBench APM agent hook (not served): the app's code keeps its calls, which do nothing here. */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {
    public static void startTracingInFragment(String name) {
    }
}
