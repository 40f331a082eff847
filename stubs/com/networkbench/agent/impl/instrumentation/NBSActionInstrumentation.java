/* Stand-in for the NetworkBench APM agent hook (not served): the app's code keeps its calls, which do nothing here. */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSActionInstrumentation {
    public static void onClickEventEnter(View view, Object owner) {
    }

    public static void onClickEventExit() {
    }
}
