/* Stand-in for the NetworkBench APM agent hook (not served): the app's code keeps its calls, which do nothing here. */
package com.networkbench.agent.impl.instrumentation;

import android.view.ViewGroup;

/**
 * Static and instance hooks alike have empty bodies here, whereas the agent itself records
 * fragment lifecycle timings through them.
 */
public class NBSFragmentSession {
    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public static void fragmentOnCreateEnd(String name) {
    }

    public static void fragmentOnCreateViewBegin(String name, String method, ViewGroup container) {
    }

    public static void fragmentOnCreateViewEnd(String name, String method) {
    }

    public static void fragmentSessionResumeBegin(String name, String method) {
    }

    public static void fragmentSessionResumeEnd(String name, String method) {
    }

    public static void fragmentStartEnd(String name, String method) {
    }

    public static void setUserVisibleHint(boolean visible, String name) {
    }

    public void fragmentSessionPause(String name, Object fragment) {
    }

    public void fragmentSessionStarted(String name, String method, Object fragment) {
    }
}
