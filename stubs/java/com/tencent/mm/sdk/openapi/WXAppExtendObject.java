/* Stand-in for the WeChat open SDK, which stands for the WeChat app and its share service and
 * is not rebuilt here: called members only. */
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public byte[] fileData;
}
