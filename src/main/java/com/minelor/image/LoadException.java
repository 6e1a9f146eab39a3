/*
 * Wraps any failure from an image download so DownloadListener.onError receives a single type.
 */
package com.minelor.image;

public class LoadException extends Exception {
    public LoadException() {
        super();
    }

    public LoadException(Throwable cause) {
        super(cause);
    }
}
