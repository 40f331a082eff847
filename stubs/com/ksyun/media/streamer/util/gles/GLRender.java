/* Stand-in for the KSY streamer SDK's GL renderer (not served): only handed to the filter manager. */
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
