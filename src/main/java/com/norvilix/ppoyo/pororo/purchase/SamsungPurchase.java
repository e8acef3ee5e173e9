/*
 * Starts a purchase by opening SamsungPurchaseActivity after marking the purchase pending and
 * setting the in-progress flag. The extras carry the item group id, the item id from the first
 * payment field and a Unity key from the second. The flag is cleared through the static
 * endPayment. Restore and activity results do nothing here.
 */
package com.norvilix.ppoyo.pororo.purchase;

import android.content.Intent;

import com.norvilix.ppoyo.pororo.util.AppAgent;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;

public class SamsungPurchase extends BasePurchase {

	public static final String ITEM_GROUP_ID = "YOUR_ITEM_GROUP_ID";
	public static final String UNITY_ITEM_ID = "ItemId";
	public static final String APPLICATION_ITEM_GROUP_ID = "ItemGroupId";
	public static final String UNITY_INAPP_KEY = "unityKey";
	
    public SamsungPurchase(UnityPlayerNativeActivity unityActivity) {
		super(unityActivity);
	}

	public void payment(String tmp_pid) {
    	isPayment = false;
    	if(!isPayment) {
	    	helper.setYetPurchase(tmp_pid);
	    	// Needs at least two fields, or pid[1] throws.
	    	String[] pid = tmp_pid.split(AppAgent.Split);
	    	isPayment = true;

	        // The extra keys are the constants above, so reading them back must use the same
	        // names.
	        Intent intent = new Intent(context, SamsungPurchaseActivity.class);
	        
	        intent.putExtra(APPLICATION_ITEM_GROUP_ID, ITEM_GROUP_ID);
	        intent.putExtra(UNITY_ITEM_ID, pid[0]);
			intent.putExtra(UNITY_INAPP_KEY, pid[1]);
	        context.startActivity(intent);
    	}
    }
    
    public static void endPayment() {
    	isPayment = false;
    }
    
    public void restore() {
    	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

}
