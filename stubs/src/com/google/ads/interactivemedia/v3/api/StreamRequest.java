/** Stand-in for the IMA SDK (not available here): a DAI stream request. */
package com.google.ads.interactivemedia.v3.api;

public class StreamRequest {
    public enum StreamFormat { DASH, HLS }

    private StreamFormat format = StreamFormat.HLS;

    StreamRequest() {
    }

    public void setFormat(StreamFormat format) {
        this.format = format;
    }
}
