/*
 * Serves as the game's Cocos2d-x activity that also receives WeChat callbacks, and bridges billing
 * and sharing between Lua and the Java SDKs. onCreate sets up the WeChat API, the billing SDK and
 * the static state (_sharedInstance, _appAssets, _payCallback) that the static methods read, so
 * those methods need onCreate to have run first. A purchase runs from payBill through the billing
 * SDK and _payCallback to onPayCallback, then to the Lua function saved by registerBillListener on
 * the GL thread. Shares go out through sendTextToWechat or sendAppToWechat on the UI thread.
 * WeChat's answers come back through onResp, which maps the error code to one of the k code
 * strings.
 */
package com.rentelin.puzzleblast.wxapi;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.rentelin.puzzleblast.Puzzleblast;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

public class WXEntryActivity extends Cocos2dxActivity implements IWXAPIEventHandler {
    
    public static final String kAppName="捉妖友人帐";
    public static final String kAppVendor="示例工作室";
    public static final String kAppID="YOUR_WECHAT_APP_ID";
    
    /**
     * Scene codes passed in by callers; the send methods map only kWechatSceneTimeline to the
     * SDK's timeline value, so session and favourite both go out as session.
     */
    public static final int kWechatSceneSession=1;
    public static final int kWechatSceneTimeline=2;
    public static final int kWechatSceneFavourite=3;
    
    /**
     * Result codes handed to Lua and to the Toast mapping in onPayCallback; both the billing
     * result and the WeChat response are reduced to one of these.
     */
    public static final String kCodeSucc="successed";
    public static final String kCodeCancelled="cancelled";
    public static final String kCodeFailed="failed";
    public static final String kCodeDenied="denied";
    public static final String kCodeTimeout="timeout";
    public static final String kCodeUnknown="unknown";
    
    /**
     * User-facing purchase messages, chosen in onPayCallback by the matching code above.
     */
    public static final String kSuccDesc="购买成功";
    public static final String kCancelledDesc="已取消购买";
    public static final String kFailedDesc="购买失败";
    public static final String kDeniedDesc="购买拒绝";
    public static final String kTimeoutDesc="购买超时";
    public static final String kUnknownDesc="购买失败，未知错误";
    
    static {
        // Loaded once when the class is first loaded, before any activity method runs.
        System.loadLibrary("game");
    }
    
    /**
     * Static so the static bridge methods called from Lua can reach the SDK and the activity; all
     * are set in onCreate and replaced if the activity is created again.
     */
    private static IWXAPI _wechatAPI;
    private static GameInterface.IPayCallback _payCallback;
    public static AssetManager _appAssets;
    public static WXEntryActivity _sharedInstance;
    
    /**
     * Lua function handles: -1 means none was registered, and the unregister methods reset them to
     * 0.
     */
    private static int _wechatListener=-1;
    private static int _luaBillFunc=-1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        PSNative.init(this);
        PSNetwork.init(this);
        
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        _wechatAPI = WXAPIFactory.createWXAPI(this, kAppID, false);

        // The app is registered before handleIntent, so the intent that launched this activity is
        // handled by the registered API and delivered to onReq or onResp.
        _wechatAPI.registerApp(kAppID);
        _wechatAPI.handleIntent(getIntent(), this);
        
        _appAssets=this.getResources().getAssets();
        
        GameInterface.initializeApp(this, kAppName, kAppVendor, null, null, null);
        // Billing results are moved to the UI thread, where a code is picked: result 1 is success
        // unless obj reads "10", which is reported as timeout; 2 is failed; any other value,
        // including 0, counts as cancelled.
        _payCallback=new GameInterface.IPayCallback() {
            @Override
            public void onResult(int resultCode, String billingIndex, Object obj) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        String codeStr;
                        switch (resultCode) {
                        case 1: {
                            codeStr=kCodeSucc;
                            if ("10".equals(obj.toString())) {
                                codeStr=kCodeTimeout;
                            }
                            break;
                        }
                        case 2: {
                            codeStr=kCodeFailed;
                            break;
                        }
                        default: {
                            codeStr=kCodeCancelled;
                            break;
                        }
                        }
                        _sharedInstance.onPayCallback(codeStr);
                    }
                });
            }
          };
          
        // Set before the pending share below, because both send methods post through
        // _sharedInstance.
        _sharedInstance=this;
        
        // A share that the game keeps for this screen is sent once; one without a thumbnail is
        // sent as a text.
        Puzzleblast game=Puzzleblast.getSharedInstance();
        if (game!=null && game._wechatSharePending) {
            game._wechatSharePending=false;
            if (game._wechatThumb==null) {
                sendTextToWechat(game._wechatTitle, game._wechatDescription, game._wechatScene);
            } else {
                sendAppToWechat(game._wechatTitle, game._wechatDescription, game._wechatThumb, game._wechatScene);
            }
        }
    }
    
    /**
     * Stores the handle only; it is called later from onPayCallback.
     */
    public static void registerBillListener(int luaFunc) {
        _luaBillFunc=luaFunc;
    }
    
    public static boolean isMusicEnabled() {
        return GameInterface.isMusicEnabled();
    }
    
    public static void unregisterBillListener() {
        // The handle is copied first because the field is reset to 0 right away, before the
        // release runs on the GL thread.
        final int luaFunc=_luaBillFunc;
        _sharedInstance.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }
        });
        _luaBillFunc=0;
    }
    
    /**
     * doBilling is posted to the UI thread; its result comes back through _payCallback.
     */
    public static void payBill(final String billID) {
        _sharedInstance.runOnUiThread(new Runnable() {
            public void run() {
                GameInterface.doBilling(_sharedInstance, true, true, billID, null, _payCallback);
            }
        });
    }
    
    public void onPayCallback(String codeStr) {
        String codeDesc=kUnknownDesc;
        // Reference comparisons: the pay callback in onCreate passes these same constant objects,
        // so they match; any other string falls through to the unknown message.
        if (codeStr==kCodeSucc) {
            codeDesc=kSuccDesc;
        } else if (codeStr==kCodeCancelled) {
            codeDesc=kCancelledDesc;
        } else if (codeStr==kCodeFailed) {
            codeDesc=kFailedDesc;
        } else if (codeStr==kCodeTimeout) {
            codeDesc=kTimeoutDesc;
        }
        Toast.makeText(WXEntryActivity.this, codeDesc, Toast.LENGTH_LONG).show();
        // Lua gets the raw code string, not the description, on the GL thread.
        _sharedInstance.callLuaOnGLWithHandler(_luaBillFunc, codeStr);
    }
    
    /**
     * On confirmation the activity is finished and the process ended with status 0; cancelling
     * leaves the game running.
     */
    public static void exitGame() {
        GameInterface.exit(_sharedInstance, new GameInterface.GameExitCallback() {
             public void onConfirmExit() {
                 _sharedInstance.finish();
                 System.exit(0);
             }
             public void onCancelExit() {}
         });
    }
    
    public static WXEntryActivity getSharedInstance() {
        return _sharedInstance;
    }
    
    @Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent, and handleIntent passes the new
        // WeChat call to onReq or onResp.
        setIntent(intent);
        _wechatAPI.handleIntent(intent, this);
    }
    
    private static String buildTransaction(final String type) {  
       // Builds the transaction id from the type plus the current millisecond count, so "text"
       // gives "text" followed by those digits; a null type yields just the number.
       return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
    
    public static void sendTextToWechat(final String title, final String text, final int sceneType) {
        _sharedInstance.runOnUiThread(new Runnable() {
            public void run() {
                WXTextObject textObj = new WXTextObject();  
                textObj.text = text;
                  
                WXMediaMessage msg = new WXMediaMessage(); 
                msg.title=title;
                msg.description = text;
                msg.mediaObject = textObj;
                 
                SendMessageToWX.Req req = new SendMessageToWX.Req();  
                req.transaction = buildTransaction("text");  
                req.message=msg;
                // SDK scene values: 0 = session, 1 = timeline
                req.scene = 0;
                // Example: sceneType 2 gives scene 1, while 1 or 3 leave scene 0.
                if (sceneType==kWechatSceneTimeline) {
                    req.scene = 1;
                }
                 
                _wechatAPI.sendReq(req);
            }
        });
    }
    
    public static void sendAppToWechat(final String title, final String description, final String thumbPath, final int sceneType) {
        _sharedInstance.runOnUiThread(new Runnable() {
            public void run() {
                byte[] filebytes=null;
                int fileLen=0;
                try {
                    // The whole asset is read with one available() and read call; if opening or
                    // reading throws, the trace is printed and filebytes stays null with fileLen
                    // 0, and those values still go to the thumbnail and the message.
                    InputStream inFile=_appAssets.open(thumbPath);
                    fileLen=inFile.available();
                    filebytes=new byte[fileLen];
                    inFile.read(filebytes);
                    inFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                WXAppExtendObject appdata=new WXAppExtendObject();
                appdata.fileData=filebytes;
                appdata.extInfo="来自《"+kAppName+"》的邀请";
                
                WXMediaMessage msg = new WXMediaMessage(); 
                // The same bytes serve as the file data and, scaled to 150 by 150, as the
                // thumbnail.
                msg.setThumbImage(Util.extractThumbNailWithData(filebytes, fileLen, 150, 150, true));
                msg.title=title;
                msg.description = description;
                msg.mediaObject = appdata;
                 
                SendMessageToWX.Req req = new SendMessageToWX.Req();  
                req.transaction = buildTransaction("appdata");  
                req.message=msg;
                // SDK scene values: 0 = session, 1 = timeline
                req.scene = 0;
                if (sceneType==kWechatSceneTimeline) {
                    req.scene = 1;
                }
                 
                _wechatAPI.sendReq(req);
            }
        });
    }
    
    /**
     * Calls a Lua global by name on the GL thread; onWechatListener uses it to reach
     * wechatResponse.
     */
    public void callLuaOnGLWithName(final String funcName, final String funcArg) {
        _sharedInstance.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funcName, funcArg);
            }
        });
    }
    
    /**
     * Posts to the GL thread, since billing results arrive on the UI thread while Lua runs on the
     * GL thread.
     */
    public void callLuaOnGLWithHandler(final int funcHandler, final String funcArg) {
        _sharedInstance.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcHandler, funcArg);
            }
        });
    }

    
    /**
     * Only unregisterWechatListener reads this handle; responses reach Lua by the global name in
     * onWechatListener.
     */
    public static void registerWechatListener(int luaFunc) {
        _wechatListener=luaFunc;
    }
    
    public static void unregisterWechatListener() {
        // A handle of 0 skips the release, so a second call does nothing.
        if (_wechatListener!=0) {
            final int luaFunc=_wechatListener;
            _sharedInstance.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                }
            });
            _wechatListener=0;
        }
    }
    
    public void onWechatListener(String codeStr) {
        Toast.makeText(WXEntryActivity.this, codeStr, Toast.LENGTH_LONG).show();
        callLuaOnGLWithName("wechatResponse", codeStr);
    }

	@Override  
	public void onReq(BaseReq req) {
	    // Request types other than these two are ignored.
	    switch (req.getType()) {  
	    case 3: // get message from WeChat
	        goToGetMsg();  
	        break;  
	    case 4: // show message from WeChat
	        goToShowMsg((ShowMessageFromWX.Req) req);  
	        break;  
	    default:  
	        break;  
	    }
	}
	
	// Both open the app: the game.
	private void goToGetMsg() {
	    startActivity(new Intent(this, Puzzleblast.class));
	}
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
	    startActivity(new Intent(this, Puzzleblast.class));
	}
	
	@Override  
	public void onResp(final BaseResp resp) {
	    _sharedInstance.runOnUiThread(new Runnable() {
            public void run() {
                // Any errCode other than the three handled stays unknown; failed and timeout never
                // arise here.
                String codeStr=kCodeUnknown;
                switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK : {
                    codeStr=kCodeSucc;
                    break;
                }
                case BaseResp.ErrCode.ERR_USER_CANCEL : {
                    codeStr=kCodeCancelled;
                    break;
                }
                case BaseResp.ErrCode.ERR_AUTH_DENIED : {
                    codeStr=kCodeDenied;
                    break;
                }
                }
                // The game takes the answer while it runs; else Lua's global wechatResponse does.
                if (Puzzleblast.getSharedInstance()!=null) {
                    Puzzleblast.getSharedInstance().onWechatListener(codeStr);
                } else {
                    onWechatListener(codeStr);
                }
            }
        });
	}
	
	/**
	 * Needs onCreate to have set _wechatAPI.
	 */
	public static boolean isWechatInstalled() {
	    return _wechatAPI.isWXAppInstalled();
	}


    public static String getWechatSDKVersion() {
        int wxSdkVersion = _wechatAPI.getWXAppSupportAPI();
        // Returned as hexadecimal text, so 255 becomes "ff".
        return Integer.toHexString(wxSdkVersion);
    } 
}
