/* Stand-in for the WeChat open SDK, which stands for the WeChat app and its share service and
 * is not rebuilt here: called members only. */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;
}
