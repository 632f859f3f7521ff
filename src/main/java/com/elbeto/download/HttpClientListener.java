package com.elbeto.download;

/**
 * Receives callbacks from HttpClient2 as network transaction proceeds.
 */
public interface HttpClientListener {
    /**
     * Called after we are sure the content length is known (i.e. no exceptional 
     * case was found)
     */
    public void onLengthKnown(HttpClient2 client, long length, long fullLength);
    
    /**
     * Called once per response before any data, with the raw Content-Type header value, which is
     * null when the header is absent.
     */
    public void onContentType(HttpClient2 client, String contentType);
    
    /**
     * Called every time a part of the file is download.
     */
    public void onData(HttpClient2 client, byte[] buffer, int length);
    
    /**
     * Called every time part of the download is completed.
     */
    public void onBytesRead(HttpClient2 client, long bytesRead);
    
    /**
     * Return true if we should stop the transaction as early as possible.
     */
    public boolean shouldPause();
}
