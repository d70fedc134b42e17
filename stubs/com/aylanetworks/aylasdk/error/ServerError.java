// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.error;

/** The cloud answered with an HTTP error status; the data is its JSON body. */
public class ServerError extends AylaError {

    private final int serverResponseCode;
    private final String serverResponseData;

    public ServerError(int serverResponseCode, String serverResponseData, String message) {
        super(ErrorType.ServerError, message);
        this.serverResponseCode = serverResponseCode;
        this.serverResponseData = serverResponseData;
    }

    public int getServerResponseCode() {
        return serverResponseCode;
    }

    public String getServerResponseData() {
        return serverResponseData;
    }
}
