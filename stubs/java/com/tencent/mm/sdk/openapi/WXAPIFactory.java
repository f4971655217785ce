/* Stand-in for the WeChat open SDK, which stands for the WeChat app and its share service and
 * is not rebuilt here: called members only. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Makes the IWXAPI: WeChat is the installed package com.tencent.mm; a request goes to it as an
 * activity intent with its fields as extras, and WeChat's intents back ("errCode" for an
 * answer, "type" for a request) become handler calls.
 */
public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored in this stub, unlike the WeChat SDK, which uses it to decide
     * whether WeChat's app signature is checked.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        private PackageInfo wechat() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        public boolean isWXAppInstalled() {
            return wechat() != null;
        }

        public int getWXAppSupportAPI() {
            PackageInfo info = wechat();
            return info == null ? 0 : (int) info.getLongVersionCode();
        }

        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent intent = new Intent().setPackage(WECHAT_PACKAGE)
                    .putExtra("appId", appId)
                    .putExtra("type", req.getType())
                    .putExtra("transaction", req.transaction);
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                intent.putExtra("scene", send.scene)
                        .putExtra("title", send.message.title)
                        .putExtra("description", send.message.description)
                        .putExtra("thumbData", send.message.thumbData);
                if (send.message.mediaObject instanceof WXTextObject) {
                    intent.putExtra("text", ((WXTextObject) send.message.mediaObject).text);
                } else if (send.message.mediaObject instanceof WXAppExtendObject) {
                    WXAppExtendObject app = (WXAppExtendObject) send.message.mediaObject;
                    intent.putExtra("extInfo", app.extInfo).putExtra("fileData", app.fileData);
                }
            }
            context.startActivity(intent);
            return true;
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent.hasExtra("errCode")) {
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.transaction = intent.getStringExtra("transaction");
                handler.onResp(resp);
                return true;
            }
            if (intent.hasExtra("type")) {
                final int type = intent.getIntExtra("type", 0);
                BaseReq req = type == 4 ? new ShowMessageFromWX.Req() : new BaseReq() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                req.transaction = intent.getStringExtra("transaction");
                handler.onReq(req);
                return true;
            }
            return false;
        }
    }
}
