// Stand-in for the Google Mobile Ads SDK (not served here): an ad error with its message.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
