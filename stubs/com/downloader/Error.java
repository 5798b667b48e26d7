// Stand-in for PRDownloader (com.downloader), which no registry here serves: see PRDownloader.java.
package com.downloader;

import java.util.List;
import java.util.Map;

/**
 * Why a download failed: the server answered with a status other than 2xx (its status, body and
 * headers), or the connection or the file failed (the exception).
 */
public class Error {
    private final boolean serverError;
    private final int responseCode;
    private final String serverErrorMessage;
    private final Map<String, List<String>> headerFields;
    private final Exception connectionException;

    Error(int responseCode, String serverErrorMessage, Map<String, List<String>> headerFields) {
        this.serverError = true;
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
        this.headerFields = headerFields;
        this.connectionException = null;
    }

    Error(Exception connectionException) {
        this.serverError = false;
        this.responseCode = 0;
        this.serverErrorMessage = null;
        this.headerFields = null;
        this.connectionException = connectionException;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return !serverError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }

    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public Exception getConnectionException() {
        return connectionException;
    }
}
