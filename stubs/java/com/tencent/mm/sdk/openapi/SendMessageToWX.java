/* Stand-in for the WeChat open SDK, which stands for the WeChat app and its share service and
 * is not rebuilt here: called members only. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }
}
