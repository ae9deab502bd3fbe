/*
 * Wraps an in-app billing helper for MainActivity and reports finished purchases to the Unity
 * side. createBilling must run first: it builds the helper, starts setup and creates the
 * listeners. On successful setup it queries the inventory and consumes an owned SKU listed in
 * coinSkus. callBilling starts a purchase, and a successful purchase is then consumed. A
 * successful consume shows a toast and sends the SKU to the Unity object "Platform" through
 * OnPurchaseSuccess. handleActivityResult forwards the billing activity result, and onDestroy
 * releases the helper.
 */
package com.oblaria.prisonstorm;

import android.content.Intent;
import android.widget.Toast;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.IabResult;
import com.doodlemobile.gamecenter.billing.util.Inventory;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.UUID;

public class PurchaseHelper {

	private MainActivity activity;
	private IabHelper mIabHelper;
	private final static int REQUESTCODE = 10000001;
	

	public PurchaseHelper(MainActivity activity)
	{
		this.activity = activity;
	}
	


	
	public void onDestroy()
	{
		try
		{
			if (mIabHelper != null)
				mIabHelper.dispose();
			
			mIabHelper = null;
			// Clearing the listeners drops their references to the activity; createBilling has to
			// run again before billing works.
			mGotInventoryListener = null;
			mPurchaseFinishedListener = null;
			mConsumeFinishedListener = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	{		

		LogUtils.purchase(" purchase handle activity result: " + resultCode + " " + data);
		// Returns false when billing was never set up or when the helper does not handle this
		// result, leaving the caller to process it.
		return mIabHelper != null && mIabHelper.handleActivityResult(requestCode,
				resultCode, data);
	}

	public void callBilling(String sku)
	{
		try
		{
			// Before createBilling succeeds, or after onDestroy, a purchase request is skipped
			// with only a log line.
			if (mIabHelper == null)
			{
				LogUtils.purchase("PurchaseHelper callBilling error: mIabHelper=null!!!!");
				return;
			}
			
			LogUtils.purchase("=== call billing!"+sku);
			mIabHelper.launchPurchaseFlow(activity, sku, REQUESTCODE,
					mPurchaseFinishedListener, "geniusking" + UUID.randomUUID().toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * SKUs to consume when found in the inventory. They must be set before the inventory query
	 * finishes, or nothing is consumed by that query.
	 */
	public String[] coinSkus;

	public void createBilling()
	{
		if (!Var.IsValid(Var.base64EncodedPublicKey))
		{
			LogUtils.out("PurchaseHelper createBilling error: not a valid base64EncodePublicKey");
			return;
		}
		
		try
		{
			mIabHelper = new IabHelper(activity, Var.base64EncodedPublicKey);
		}
		catch (Exception e)
		{
		}
		
		// If construction threw, mIabHelper is null and setup is skipped, though the listeners
		// below are still created.
		if (mIabHelper != null)
		{
			mIabHelper.enableDebugLogging(false);
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					LogUtils.purchase("on iabsetup finished!");
					// A null result is treated like success, and the inventory is still queried.
					if (result != null && !result.isSuccess()) {
						return;
					}

					mIabHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
		
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        	LogUtils.purchase("on purchase finished! try to consume it, result:"+result);
	        	
	            // Likewise, a null result goes on to consume the purchase.
	            if (result != null && result.isFailure()) {
	               return;
	            }
	            else {
	                mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
	            }
	        }
		};
		
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
		{
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				
				LogUtils.purchase("consume finished! result:"+result+"  purchase: "+purchase);
				if (result!=null && result.isSuccess()) 
				{
					Toast.makeText(activity, "Purchase successful. Good Luck!", Toast.LENGTH_LONG).show();
					
					try
					{
						String strSku = purchase.getSku();
						if (strSku != null)
						{
							// Unity receives only the SKU string. A null SKU sends nothing, even
							// though the success toast has already been shown.
							UnityPlayer.UnitySendMessage("Platform", "OnPurchaseSuccess", strSku);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
					Toast.makeText(activity, "Error Purchasing. If money charged, reopen the game.", Toast.LENGTH_LONG).show();
			}
		};
		
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				
				LogUtils.purchase("on query inventory finished! result: "+result);
					if (result == null || result.isFailure()) {
						return;
					}
					
					if (coinSkus == null) return;
					
					for(int i=0;i<coinSkus.length;++i)
					{
						if(inventory.hasPurchase(coinSkus[i]))
						{
							mIabHelper.consumeAsync(inventory.getPurchase(coinSkus[i]),
									mConsumeFinishedListener);
							// Only the first owned SKU, in coinSkus order, is consumed per query;
							// any others wait for a later query.
							break;//consume one
						}
					}
			}
		};
	}

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;	 
	
}
