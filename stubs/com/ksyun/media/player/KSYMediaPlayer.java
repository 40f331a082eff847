/*
 * Stand-in for the KSY player SDK's KSYMediaPlayer (not served): only the members the app calls, written from
 * its callers. It is a player without sound output: preparing opens the data source it was given (a file, or
 * a URL on this machine, the only host reachable from here: http(s) is fetched, any other scheme gets a TCP
 * connection) and reports prepared, or error -1004 (I/O) when the source cannot be opened. A reload opens the
 * source again and reports info 50001 (reloaded) and plays on, or the same error. Reports come later on the
 * main thread, as the SDK's do. Start, pause, stop, volume and release change its state.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;

public class KSYMediaPlayer implements IMediaPlayer {

    public enum KSYReloadMode {
        KSY_RELOAD_MODE_ACCURATE
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(context);
        }
    }

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, ERROR, END }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private String dataSource;
    private float leftVolume = 1f, rightVolume = 1f;
    private boolean screenOnWhilePlaying;
    private float bufferTimeMax;
    private int prepareTimeout, readTimeout, videoScalingMode;

    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;

    private KSYMediaPlayer(Context context) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
    }

    public void setBufferTimeMax(float seconds) {
        bufferTimeMax = seconds;
    }

    public void setTimeout(int prepareSeconds, int readSeconds) {
        prepareTimeout = prepareSeconds;
        readTimeout = readSeconds;
    }

    public void setVideoScalingMode(int mode) {
        videoScalingMode = mode;
    }

    public void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        state = State.IDLE;
        dataSource = null;
    }

    public void setDataSource(String path) throws IOException {
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        if (open(dataSource)) {
            state = State.PREPARED;
            mainHandler.post(() -> {
                if (preparedListener != null) {
                    preparedListener.onPrepared(this);
                }
            });
        } else {
            fail();
        }
    }

    public void start() {
        if (state == State.PREPARED || state == State.PAUSED || state == State.STARTED) {
            state = State.STARTED;
        }
    }

    public void pause() {
        if (state == State.STARTED) {
            state = State.PAUSED;
        }
    }

    public void stop() {
        if (state == State.PREPARED || state == State.STARTED || state == State.PAUSED) {
            state = State.STOPPED;
        }
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public float getVolume() {
        return leftVolume;
    }

    /** Opens the source again; the player plays on once it could. */
    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        if (state == State.END) {
            return;
        }
        mainHandler.removeCallbacksAndMessages(null);
        dataSource = path;
        if (open(path)) {
            state = State.STARTED;
            mainHandler.post(() -> {
                if (infoListener != null) {
                    infoListener.onInfo(this, 50001, 0);
                }
            });
        } else {
            fail();
        }
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        state = State.END;
    }

    private void fail() {
        state = State.ERROR;
        mainHandler.post(() -> {
            if (errorListener != null) {
                errorListener.onError(this, -1004, 0);
            }
        });
    }

    /** Whether the source can be opened: a readable file, or a URL on this machine that answers. */
    private static boolean open(String source) {
        if (source == null || source.isEmpty()) {
            return false;
        }
        try {
            URI uri = source.contains("://") ? new URI(source) : null;
            if (uri == null || "file".equals(uri.getScheme())) {
                File file = uri == null ? new File(source) : new File(uri);
                new FileInputStream(file).close();
                return true;
            }
            String host = uri.getHost();
            if (host == null || !(host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]"))) {
                return false;
            }
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                HttpURLConnection http = (HttpURLConnection) new URL(source).openConnection();
                http.setConnectTimeout(2000);
                http.setReadTimeout(2000);
                try {
                    return http.getResponseCode() / 100 == 2;
                } finally {
                    http.disconnect();
                }
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host.replace("[", "").replace("]", ""),
                        uri.getPort() < 0 ? 1935 : uri.getPort()), 2000);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
