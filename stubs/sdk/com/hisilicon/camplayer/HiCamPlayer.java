/*
 * Stand-in for the camera maker's live-view player (a renderer, which is not rebuilt here). It has
 * only the members XFToolUtil calls: prepare() opens the data source URL and throws when the
 * camera does not answer, isPlaying() is true between start() and stop()/release(), and every
 * state change or error reaches the listener. No picture is decoded or drawn.
 */
package com.hisilicon.camplayer;

import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HiCamPlayer {

    public enum HiCamPlayerState {
        IDLE, PREPARED, STARTED, STOPPED, RELEASED
    }

    public interface HiCamPlayerStateListener {
        void onStateChange(HiCamPlayer mp, HiCamPlayerState state);

        void onFinish(HiCamPlayer mp);

        void onBufferingUpdate(HiCamPlayer mp, int percent);

        void onError(HiCamPlayer mp, String error, int extra);

        void onASRChange(HiCamPlayer mp);
    }

    private HiCamPlayerStateListener listener;
    private String dataSource;
    private SurfaceHolder display;
    private HiCamPlayerState state = HiCamPlayerState.IDLE;

    public void setHiCamPlayerListener(HiCamPlayerStateListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String url) {
        dataSource = url;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /** Opens the stream and reads its first bytes; throws when the camera does not send it. */
    public void prepare() throws IOException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(dataSource).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            InputStream in = connection.getInputStream();
            if (in.read() < 0) {
                throw new IOException("empty stream");
            }
            in.close();
            connection.disconnect();
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(this, e.toString(), 0);
            }
            throw e;
        }
        setState(HiCamPlayerState.PREPARED);
    }

    public void start() {
        if (state != HiCamPlayerState.PREPARED) {
            throw new IllegalStateException("start() before prepare()");
        }
        setState(HiCamPlayerState.STARTED);
    }

    public void stop() {
        setState(HiCamPlayerState.STOPPED);
    }

    public void release() {
        setState(HiCamPlayerState.RELEASED);
        listener = null;
    }

    public boolean isPlaying() {
        return state == HiCamPlayerState.STARTED;
    }

    private void setState(HiCamPlayerState newState) {
        state = newState;
        if (listener != null) {
            listener.onStateChange(this, newState);
        }
    }
}
