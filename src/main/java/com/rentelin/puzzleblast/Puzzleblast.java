/*
 * Main game activity linking Lua scripts to the WeChat and billing SDKs. onCreate loads the SDKs
 * and stores the activity in a static shared instance, which every static entry point uses, so
 * those entry points need onCreate to have finished. For a purchase, payBill stores the ID and
 * starts billing. The callback maps the result to a status string, and onPayCallback shows a toast
 * and forwards the code to a registered Lua handler on the GL thread. For a share, sendAppToWechat
 * stores the share fields and opens WXEntryActivity, and results come back through
 * onWechatListener.
 */
package com.rentelin.puzzleblast;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.rentelin.puzzleblast.wxapi.WXEntryActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

public class Puzzleblast extends Cocos2dxActivity{
	static {
        System.loadLibrary("game");
    }
	
	public static final String kAppID = "YOUR_WECHAT_APP_ID";
	/**
	 * Lua handler for share results: -1 until registered and 0 after it is unregistered.
	 */
	public static int _wechatListener = -1;
	
	public static final String kCodeUnknown	= "unknown";
	public static final String kCodeSucc = "successed";
	public static final String kCodeCancelled = "cancelled";
	public static final String kCodeFailed = "failed";
	public static final String kCodeTimeout = "timeout";
	public static final String kCodeDenied = "denied";
	/**
	 * Toast texts, one for each status. kUnknownDesc covers any code that onPayCallback does not
	 * test, kCodeDenied included.
	 */
	public static final String kUnknownDesc = "购买失败，未知错误";
	public static final String kSuccDesc = "购买成功";
	public static final String kCancelledDesc = "已取消购买";
	public static final String kFailedDesc = "购买失败";
	public static final String kTimeoutDesc = "购买超时";
	public static final String kDeniedDesc = "购买拒绝";
	
	/**
	 * Lua handler for purchase results, with the same -1 and 0 states as _wechatListener.
	 */
	private static int _luaBillFunc = -1;
	public static Puzzleblast _sharedInstance;
	private static GameInterface.IPayCallback _payCallback; 
	/**
	 * Set by payBill and read by BillActivity when it starts.
	 */
	public String _billID;
	private static IWXAPI _wechatAPI;
	public String _wechatTitle;
	public String _wechatDescription;
	public String _wechatThumb;
	public int _wechatScene;
	/**
	 * sendAppToWechat sets this to true, and nothing in this class sets it back.
	 */
	public boolean _wechatSharePending;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		PSNative.init(this);
		PSNetwork.init(this);
		
		// The API object must exist before registerApp, and isWechatInstalled relies on it too.
		set_wechatAPI(WXAPIFactory.createWXAPI(this, kAppID, true));
		get_wechatAPI().registerApp(kAppID);
		
		GameInterface.initializeApp(this);
        _payCallback = new GameInterface.IPayCallback(){
        	public void onResult(final int resultCode, final String billingIndex, final Object obj){
                Puzzleblast.this.runOnUiThread(new Runnable() {
                    public void run() {
                    	 String codeStr = kCodeCancelled;
                         switch (resultCode){
                         	case 1:
                         		// result 1 with payload "10" is reported as a timeout
                         		if("10".equals(obj.toString())){
                         			codeStr = kCodeTimeout;
                         		}else{
                         			codeStr = kCodeSucc;
                         		}
                         		break;
                         	case 2:
                         		codeStr = kCodeFailed;
                         		break;
                         	default:
                         		codeStr = kCodeCancelled;
                         		break;
                         }
                         _sharedInstance.onPayCallback(codeStr);
                    }
            	});
        	}
        };
        // Assigned last, so a static entry point reached before this line finds null.
        _sharedInstance = this;
	}
	
	public static Puzzleblast getSharedInstance(){
		return _sharedInstance;
	}
	
	public static boolean isWechatInstalled(){
		return get_wechatAPI().isWXAppInstalled();
	}
	
	public static void sendTextToWechat(String title, String description, int scene){
		// Kept like an app share with no thumbnail, which the share screen sends as a text.
		sendAppToWechat(title, description, null, scene);
    }
	
	public static void sendAppToWechat(String title, String description, String thumb, int scene){
		
		// All five fields are set on the UI thread before WXEntryActivity is started, so that
		// activity starts after they hold the new values. A null thumb is what sendTextToWechat
		// passes.
		_sharedInstance.runOnUiThread(new Runnable() {
            public void run() {
            	_sharedInstance._wechatTitle = title;
            	_sharedInstance._wechatDescription = description;
            	_sharedInstance._wechatThumb = thumb;
            	_sharedInstance._wechatScene = scene;
            	_sharedInstance._wechatSharePending = true;
            	_sharedInstance.newWechatActivity();
            }
    	});
	}
	
	public void newWechatActivity(){
		System.out.print("newWechatListener");
		Intent myIntent = new Intent(this, WXEntryActivity.class);
		startActivity(myIntent);
	}
	
	/**
	 * Shows the raw code rather than a description, closes the shared WXEntryActivity, then sends
	 * the code to the Lua share handler.
	 */
	public void onWechatListener(String codeStr){
		Toast.makeText(this, codeStr, Toast.LENGTH_LONG).show();
		WXEntryActivity._sharedInstance.finish();
		callLuaOnGLWithHandler(_wechatListener, codeStr);
	}
	
	public static void registerWechatListener(int listener){
		_wechatListener = listener;
	}
	
	public static void unregisterWechatListener(){
		// The handle is copied first because the runnable runs later on the GL thread, after the
		// field has already been reset to 0.
		final int listener = _wechatListener;
		_sharedInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.releaseLuaFunction(listener);
			}
		});
		_wechatListener = 0;
	}
	
	public static void registerBillListener(int billListener){
		_luaBillFunc = billListener;
	}
	
	public static void unregisterBillListener(){
		// Copied for the same reason as in unregisterWechatListener.
		final int billListener = _luaBillFunc;
		_sharedInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.releaseLuaFunction(billListener);
			}});
		_luaBillFunc = 0;
	}
	public static boolean isMusicEnabled(){
		  return GameInterface.isMusicEnabled();
 	}
	
	/**
	 * Lua calls go through runOnGLThread so they run on the GL thread.
	 */
	public void callLuaOnGLWithName(String funcName, String funcArg){
		_sharedInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funcName, funcArg);
			}
		});
	}
	
	public void callLuaOnGLWithHandler(int functionHandler, String funcArg){
		_sharedInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionHandler, funcArg);
			}});
		
	}
	
	public static void payBill(String billID){
		
		// The ID is stored before posting, which lets BillActivity read it from the shared
		// instance.
		_sharedInstance._billID = billID;
		
		_sharedInstance.runOnUiThread(new Runnable() {
            public void run() {
            	 GameInterface.doBilling(_sharedInstance, true, true, billID, null, _payCallback);
            }
    	});
        
	}
	
	public void onPayCallback(String codeStr){
		
		String codeDesc = kUnknownDesc;
		
		// These tests compare references. The constants here and in BillActivity are identical
		// literals, which Java interns to the same objects, so codes from either callback match.
		// For example, "timeout" gives kTimeoutDesc, while "denied" falls through to kUnknownDesc.
		if(codeStr == kCodeSucc){
			codeDesc = kSuccDesc;
		}else if(codeStr == kCodeCancelled){
			codeDesc = kCancelledDesc;
		}else if(codeStr == kCodeFailed){
			codeDesc = kFailedDesc;
		}else if(codeStr == kCodeTimeout){
			codeDesc = kTimeoutDesc;
		}
		
		Toast.makeText(this, codeDesc, Toast.LENGTH_LONG).show();
		// Lua receives the status code, not the displayed description.
		_sharedInstance.callLuaOnGLWithHandler(_luaBillFunc,codeStr);
		 
    }
	
	public static IWXAPI get_wechatAPI() {
		return _wechatAPI;
	}

	public static void set_wechatAPI(IWXAPI _wechatAPI) {
		Puzzleblast._wechatAPI = _wechatAPI;
	}
}
