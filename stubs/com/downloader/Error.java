// Stand-in for PRDownloader (com.downloader): what went wrong in a download.
package com.downloader;

public class Error {
    private final Exception cause;

    public Error(Exception cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "Error(" + cause + ")";
    }
}
