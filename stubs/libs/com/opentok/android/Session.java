// Stand-in for the OpenTok video SDK's session: no registry serves it, and a video service cannot
// run here. Nothing goes over the network and no media flows. connect(token) makes this session's
// own Connection and reports connected; sendSignal hands the signal back to this session's
// SignalListener with that Connection, as a real session echoes its own signals; disconnect()
// reports disconnected. Every report is posted on the main looper. Without a token, or when a
// signal is sent while not connected, SessionListener.onError is called.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onError(Session session, OpentokError error);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public static class Builder {

        public Builder(Context context, String apiKey, String sessionId) {
        }

        public Session build() {
            return new Session();
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private Connection connection;

    /** This session's own connection, or null while not connected. */
    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    public void connect(final String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isEmpty()) {
                    error("No token to connect with");
                } else if (connection == null) {
                    connection = new Connection();
                    if (sessionListener != null) {
                        sessionListener.onConnected(Session.this);
                    }
                }
            }
        });
    }

    public void sendSignal(final String type, final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection == null) {
                    error("Not connected");
                } else if (signalListener != null) {
                    signalListener.onSignalReceived(Session.this, type, data, connection);
                }
            }
        });
    }

    public void disconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    connection = null;
                    if (sessionListener != null) {
                        sessionListener.onDisconnected(Session.this);
                    }
                }
            }
        });
    }

    private void error(String message) {
        if (sessionListener != null) {
            sessionListener.onError(this, new OpentokError(message));
        }
    }
}
