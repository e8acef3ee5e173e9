/*
 * Runs in-app billing through IabHelper for the Unity game, in one of two modes chosen by
 * isRestoreMode. A purchase goes payment → payStart (shows a loading overlay, stores productId) →
 * setIabHelper (async setup, then inventory query) → a 200 ms delayed handler message →
 * onBuyButtonClicked → mPurchaseFinishedListener, with consumables passing on to
 * mConsumeFinishedListener. The purchase and consume listeners end in resetInAppPurchases, which
 * removes the overlay and calls the callback stored by payReturn. Restore reuses the setup and
 * inventory query, but reports owned purchases to Unity as JSON instead of buying. Purchase data
 * and signature pass between steps through the static AppAgent fields.
 */
package com.norvilix.ppoyo.pororo.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.norvilix.ppoyo.pororo.util.AppAgent;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;
import com.norvilix.ppoyo.pororoPhone.en.R;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePurchase extends BasePurchase {

    // Debug tag, for logging
	static final String TAG = "Pororo Ppoyo IAB";

	/**
	 * Set for each payment from the fifth payment field. It picks the subscription or in-app flow,
	 * and decides whether the purchase is consumed or reported at once.
	 */
	boolean isSubscription = false;
    /**
     * Static, so it is shared by every instance. payStart writes it and onBuyButtonClicked reads
     * it.
     */
    static String productId = "";

    /**
     * Order id of the last successful purchase. It is cleared at each payment and passed to
     * elbeVikTransaction.
     */
    String orderId = "";

    final String FILE_PATH = context.getExternalCacheDir() + "/pur.dat";


    // Request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // The helper object
    IabHelper mHelper;
    /**
     * Full-screen overlay that payStart adds and resetInAppPurchases removes, both on the main
     * thread.
     */
    FrameLayout loading_view;
    Purchase mPurchase;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // In restore mode a failed query is not reported here. It falls to the inventory
            // check, and with a null inventory nothing reaches Unity.
            if (!isRestoreMode && result.isFailure()) {
                resetInAppPurchases(false);
                writeMessage("mGotInventoryListener", result.getMessage());
                Toast.makeText(mainActivity, result.getMessage() , Toast.LENGTH_SHORT).show();
            } else if (inventory != null){
                if (isRestoreMode) {
                    String retValue = "";
                    JSONObject json = new JSONObject();
                    Log.e("Purchase", inventory.toString());
                    Log.e("Purchase", act.toString());
                    Log.e("Purchase", act.getApplication().toString());
                    Log.e("Purchase", act.getApplication().getPackageName());
                    ArrayList<Purchase> purchaseList = inventory.getPurchaseList(act.getApplication().getPackageName());
                    // With no purchases retValue stays empty, so Unity receives an empty string.
                    if(purchaseList.size() > 0)
                    {
                        JSONArray jlist = new JSONArray();

                        for(Purchase purchase : purchaseList)
                        {
                            JSONObject sub = new JSONObject();
                            JSONArray list = new JSONArray();
                            // getReceiptJson reads these static fields, so they are overwritten
                            // for each purchase before it is called.
                            AppAgent.purchaseData = purchase.getOriginalJson();
                            AppAgent.dataSignature = purchase.getSignature();

                            list.put(getReceiptJson());

                            // Only in-app items are consumed. Each completion runs
                            // mConsumeFinishedListener and so resetInAppPurchases.
                            if(purchase.getItemType().equalsIgnoreCase("inapp"))
                                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                            try { sub.accumulate("restore", list); } catch(Exception e) { }
                            jlist.put(sub);
                        }
                        // Two owned items give
                        // {"restore":[{"restore":[{receipt,signature}]},{"restore":[{receipt,signature}]}]}.
                        try { json.accumulate("restore", jlist); } catch(Exception e) { }

                        retValue = json.toString();
                    }
                    Log.e("PurchaseRestore", retValue);
                    UnityPlayer.UnitySendMessage("NativeManager", "PurchaseRestore", retValue);
                }
                else {
                    // Outside restore mode a usable inventory means setup succeeded, so the buy
                    // flow starts 200 ms later through hnd.
                    hnd.sendEmptyMessageDelayed(0, 200);
                }
            }
        }
    };

    UnityPlayerNativeActivity act;

    /**
     * Every message, whatever its what value, launches the purchase flow. The handler is bound to
     * the looper of the thread that builds this object.
     */
    Handler hnd = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            onBuyButtonClicked();
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            // Failure, including cancellation, reports false and shows the cancel string instead
            // of the helper message.
            if (result.isFailure()) {

                resetInAppPurchases(false);
                writeMessage("mPurchaseFinishedListener", result.getMessage());
                Toast.makeText(mainActivity, mainActivity.getString(R.string.purchase_cancel), Toast.LENGTH_SHORT).show();
                return;
            }
            else {
            	orderId = purchase.getOrderId();
        		mPurchase = purchase;
            	AppAgent.purchaseData = purchase.getOriginalJson();
            	AppAgent.dataSignature = purchase.getSignature();

				//구독 아이템은 바로 응답 날리고
				// 프로덕트 아이템은 먹는 약임
				if (isSubscription) {
					resetInAppPurchases(true);
				} else {
					mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
				}
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // On success the consumed purchase's data replaces the static receipt fields before
            // success is reported.
            if (result.isSuccess()) {
            	AppAgent.purchaseData = purchase.getOriginalJson();
            	AppAgent.dataSignature = purchase.getSignature();
            	resetInAppPurchases(true);
            }
            else {
            	resetInAppPurchases(false);
            }
        }
    };

	/**
	 * Key handed to IabHelper for signature checks, read once from getBase64Key when the instance
	 * is built.
	 */
	String base64EncodedPublicKey = getBase64Key();
    public GooglePurchase(UnityPlayerNativeActivity act) {
    	super(act);
        this.act = act;
    }

    ;

    @Override
    public void payment(String tmp_pid)
    {
    	isRestoreMode = false;
        helper.setYetPurchase(tmp_pid);
        String[] pid = tmp_pid.split(AppAgent.Split);
    	isPayment = true;
		// Five fields ending in "s" give true. Four fields, or a fifth field of "I", give false.
		isSubscription = (pid.length >= 5 && pid[4] != null && pid[4].equalsIgnoreCase("S")) ? true : false;
		Log.e("Unity", isSubscription + " : " + pid.length + " : " + (pid.length >= 5 ? pid[4] : null));
        orderId = "";
        mPurchase = null;
    	payStart(pid[0]);
        // The callback clears the pending marker on both outcomes. Only success saves pid[1] and
        // notifies Unity.
        payReturn(new IOnResult() {
			public void OnResult(boolean isSuccess) {
                helper.setYetPurchase("no");
				if(isSuccess)
                {
					savePaySuccess(pid[1]);
                    sendPurchase(pid);
                }
			};			
		});
    }

    void showErrorMessage(String message) {

        Log.e("Pororo Phone Purchase", message);
        Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the value savePaySuccess just stored, then calls elbeVikTransaction unless a sixth
     * field equals "I" in any case. Six fields ending in "i" skip it; five fields always run it.
     * Unity then gets the receipt JSON.
     */
    void sendPurchase(String[] pid)
    {
        helper.setPurchaseApi("");
        if(pid.length < 6 || (pid.length >= 6 && pid[5] != null && !pid[5].equalsIgnoreCase("I"))) {
            BasePurchase.elbeVikTransaction(pid, orderId);
        }

        UnityPlayer.UnitySendMessage("NativeManager", "OnSuccessPayment", getReceiptJson().toString());
    }

    /**
     * Builds {"receipt": parsed purchaseData, "signature": ...}. If purchaseData fails to parse,
     * the exception is printed and an object with neither key is returned.
     */
    JSONObject getReceiptJson()
    {
        JSONObject json = new JSONObject();
        String recepit = AppAgent.purchaseData;
        String sign = AppAgent.dataSignature;

        try {
            JSONObject sub1 = new JSONObject(recepit);
            json.accumulate("receipt", sub1);
            json.accumulate("signature", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    boolean savePaySuccess(String nid){
    	helper.setPurchaseApi(nid);
    	return true;
    }

    boolean writeApi(String api) {
        return true;
    }

    /**
     * 17-digit local timestamp, from year down to milliseconds.
     */
    String getTimeSecond() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date dd = new Date(System.currentTimeMillis());
		return sdf.format(dd);
    }

	@Override
	public void restore() {
		isRestoreMode = true;
		setIabHelper();
	}

    /**
     * Builds a new IabHelper on each call. A setup failure only shows a toast, so no result
     * callback runs.
     */
    void setIabHelper() {
    	// Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(act, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        	public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    writeMessage("setIabHelper", result.getMessage());
                    Toast.makeText(mainActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The listener acts on isRestoreMode: buy after a delay, or report owned
                // purchases.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    private void writeMessage(String where, String message) {
    }

    // Launches the purchase flow for the current product
	public void onBuyButtonClicked () {
		// Both flows report to mPurchaseFinishedListener under request code RC_REQUEST.
		if(isSubscription) {
			mHelper.launchSubscriptionPurchaseFlow(act , productId,
					RC_REQUEST, mPurchaseFinishedListener);
		}
		else {
			mHelper.launchPurchaseFlow(act, productId,
					RC_REQUEST, mPurchaseFinishedListener);
		}
    }


    public void resetInAppPurchases(final boolean isSuccess, final boolean sendLog) {

		// Posting to the main looper keeps the view change on the UI thread whatever thread calls
		// this.
		Handler h = new Handler(act.getMainLooper());

		h.postDelayed(new Runnable() {
			public void run() {
				act.rootview1.removeView(loading_view);
			}
		}, 0);

		// Unity is told to send its purchase log only on failure, and only when sendLog is set.
		if(!isSuccess && sendLog) {
			Log.e("Unity", "SendPurchaseLog");
			UnityPlayer.UnitySendMessage("NativeManager", "SendPurchaseLog", "");
		}

        isPayment = false;
        // Dereferenced unconditionally, so payReturn must have stored a callback first.
        iOnResult.OnResult(isSuccess);
    }

	/**
	 * Default form sends the Unity failure log.
	 */
	public void resetInAppPurchases(final boolean isSuccess) {
        resetInAppPurchases(isSuccess, true);
	}
	
	/**
	 * Overridable source of the billing key, read at construction.
	 */
	protected String getBase64Key() {
		return "YOUR_BASE64_PUBLIC_KEY";
	}

	BasePurchase.IOnResult iOnResult;
	/**
	 * Adds the overlay on the main thread, then records the product and starts billing setup.
	 */
	public void payStart(String key) {

		Handler h = new Handler(act.getMainLooper());
		h.postDelayed(new Runnable() {
			public void run() {
				LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				loading_view = (FrameLayout) mInflater.inflate(R.layout.pay_loading, null);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				act.rootview1.addView(loading_view, params);
			}
		}, 0);

        productId = key;
    	setIabHelper();
    }
    
    public void payReturn(BasePurchase.IOnResult result) {
    	this.iOnResult = result;
	}

	/**
	 * Disposes and drops the helper; a later onActivityResult then throws inside its try and only
	 * prints.
	 */
	public void onDestroy() {
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Pass on the activity result to the helper for handling
			if (mHelper.handleActivityResult(requestCode, resultCode, data) && resultCode == Activity.RESULT_CANCELED) {
				resetInAppPurchases(false, false);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}


	
}
