/*
 * Stand-in for the KSY live streamer SDK's KSYStreamer (not served): only the members the app calls, written
 * from its callers. It keeps its settings and pushes as far as this machine allows. startStream() first needs
 * the app's leave to record audio, then opens a TCP connection to the push URL's host and port (1935, RTMP's,
 * when none is given) and holds it until stopStream(); only this machine (the loopback address) can be reached
 * from here, so any other host counts as unreachable. What happened is reported later on the main thread, as
 * the SDK does: info 0 once the connection is open; error -2003 without the microphone, -1010 without an RTMP
 * push URL, -1006 when the host cannot be reached. A failed push has ended: startStream() may be called again.
 */
package com.ksyun.media.streamer.kit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class KSYStreamer {

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private final GLRender glRender = new GLRender();

    private String url;
    private int previewWidth, previewHeight, targetWidth, targetHeight;
    private float previewFps, targetFps;
    private int initVideoKBitrate, maxVideoKBitrate, minVideoKBitrate;
    private int audioSampleRate, audioKBitrate, audioEncodeProfile, encodeMethod, rotateDegrees;
    private boolean frontCameraMirror, statModule, audioOnly;

    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private StatsLogReport.OnLogEventListener logListener;

    private Socket connection;
    private boolean streaming;
    private boolean released;

    public KSYStreamer(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPreviewResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setTargetResolution(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setPreviewFps(float fps) {
        previewFps = fps;
    }

    public void setTargetFps(float fps) {
        targetFps = fps;
    }

    public float getTargetFps() {
        return targetFps;
    }

    public void setVideoKBitrate(int initKbps, int maxKbps, int minKbps) {
        initVideoKBitrate = initKbps;
        maxVideoKBitrate = maxKbps;
        minVideoKBitrate = minKbps;
    }

    public int getInitVideoKBitrate() {
        return initVideoKBitrate;
    }

    public int getMaxVideoKBitrate() {
        return maxVideoKBitrate;
    }

    public int getMinVideoKBitrate() {
        return minVideoKBitrate;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return filterMgt;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public void setAudioSampleRate(int sampleRate) {
        audioSampleRate = sampleRate;
    }

    public void setAudioKBitrate(int kbps) {
        audioKBitrate = kbps;
    }

    public void setFrontCameraMirror(boolean mirror) {
        frontCameraMirror = mirror;
    }

    public void setEncodeMethod(int method) {
        encodeMethod = method;
    }

    public void setRotateDegrees(int degrees) {
        rotateDegrees = degrees;
    }

    public void setEnableStreamStatModule(boolean enable) {
        statModule = enable;
    }

    public void setAudioEncodeProfile(int profile) {
        audioEncodeProfile = profile;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    /** No camera preview runs on this host, so there is nothing to stop. */
    public void stopCameraPreview() {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
        logListener = listener;
    }

    /**
     * Starts a push to the URL set; false when already pushing or released. The outcome comes through the
     * listeners.
     */
    public boolean startStream() {
        if (streaming || released) {
            return false;
        }
        streaming = true;
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            fail(-2003);
            return true;
        }
        URI uri;
        try {
            uri = url == null ? null : new URI(url);
        } catch (Exception e) {
            uri = null;
        }
        if (uri == null || !"rtmp".equals(uri.getScheme()) || uri.getHost() == null) {
            fail(-1010);
            return true;
        }
        String host = uri.getHost();
        if (!host.equals("localhost") && !host.startsWith("127.") && !host.equals("[::1]")) {
            fail(-1006);
            return true;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host.replace("[", "").replace("]", ""),
                    uri.getPort() < 0 ? 1935 : uri.getPort()), 2000);
        } catch (IOException e) {
            close(socket);
            fail(-1006);
            return true;
        }
        connection = socket;
        mainHandler.post(() -> {
            if (infoListener != null) {
                infoListener.onInfo(0, 0, 0);
            }
        });
        return true;
    }

    /** Ends the push; false when there was none. Reports still pending are dropped. */
    public boolean stopStream() {
        mainHandler.removeCallbacksAndMessages(null);
        close(connection);
        connection = null;
        boolean was = streaming;
        streaming = false;
        return was;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void release() {
        stopStream();
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    private void fail(int what) {
        streaming = false;
        mainHandler.post(() -> {
            if (errorListener != null) {
                errorListener.onError(what, 0, 0);
            }
        });
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
