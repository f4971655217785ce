/*
 * Runs one purchase as a separate activity: onCreate takes the running game activity, initializes
 * the billing SDK, builds a callback that turns the SDK result into one of the status strings,
 * then starts billing at once. The bill ID comes from the game activity's _billID, so Puzzleblast
 * must already exist and hold that ID. The status goes back through the game activity's
 * onPayCallback.
 */
package com.rentelin.puzzleblast;

import android.app.Activity;
import android.os.Bundle;

import cn.cmgame.billing.api.GameInterface;

public class BillActivity extends Activity {
	
	public static final String kCodeUnknown	= "unknown";
	public static final String kCodeSucc = "successed";
	public static final String kCodeCancelled = "cancelled";
	public static final String kCodeFailed = "failed";
	public static final String kCodeTimeout = "timeout";
	public static final String kCodeDenied = "denied";
	
	public static Puzzleblast _puzzleInstance;
	/**
	 * Set in onCreate before payBill runs, and payBill passes whatever this field holds.
	 */
	public static GameInterface.IPayCallback _payCallback;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _puzzleInstance = Puzzleblast.getSharedInstance();
        
        GameInterface.initializeApp(this);
        _payCallback = new GameInterface.IPayCallback(){
        	public void onResult(int result, String billingIndex, Object obj)
    		{		
        		// Every switch branch overwrites this value.
        		String codeStr = kCodeCancelled;
        		// Result 2 gives failed, and any code other than 1 or 2 (for example 3) gives
        		// cancelled.
        		switch (result){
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
        		// Forwarded on the UI thread, because onPayCallback shows a Toast. finish()
        		// follows every outcome, so this activity never stays open after a result.
        		final String code = codeStr;
        		BillActivity.this.runOnUiThread(new Runnable() {
        			public void run() {
        				_puzzleInstance.onPayCallback(code);
        				BillActivity.this.finish();
        			}
        		});
    		}
         };
         // Billing starts inside onCreate, so opening this activity is itself the purchase
         // request.
         payBill(_puzzleInstance._billID);
    }
    
    public void payBill(String billID) {
         GameInterface.doBilling(this, true, true, billID, null, _payCallback);
    }
}
