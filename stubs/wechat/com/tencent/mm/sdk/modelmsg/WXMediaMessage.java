// Stand-in for the WeChat SDK's WXMediaMessage; written from the app's calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a shared message carries, e.g. a web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
