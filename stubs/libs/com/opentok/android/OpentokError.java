// Stand-in for the OpenTok video SDK's error: no registry serves it, and a video service cannot
// run here. Session.SessionListener.onError receives it.
package com.opentok.android;

public class OpentokError {

    private final String message;

    public OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
