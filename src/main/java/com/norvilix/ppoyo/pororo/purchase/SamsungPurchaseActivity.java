/*
 * Runs one Samsung in-app purchase from start to result. onCreate reads the item group, item and
 * Unity key from the launching intent, checks the IAP package and starts account authentication.
 * An OK account result (request 2) binds the IAP service, and a successful bind runs InitTask in
 * the background. A successful init starts the purchase (request 1), and a paid result with status
 * 0 runs VerifyClientToServer, which fetches the verify URL and compares payment ids. Every
 * handled outcome ends in resetInAppPurchases, which calls SamsungPurchase.endPayment and, only on
 * success, writes pur.dat, notifies Unity and finishes.
 */
package com.norvilix.ppoyo.pororo.purchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.ErrorVO;
import com.sec.android.iap.sample.vo.PurchaseVO;
import com.sec.android.iap.sample.vo.VerificationVO;
import com.norvilix.ppoyo.pororo.util.AppAgent;
import com.norvilix.ppoyo.pororo.util.PreferHelper;
import com.norvilix.ppoyo.pororoPhone.en.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.RejectedExecutionException;

public class SamsungPurchaseActivity extends Activity {
	private static final String TAG = SamsungPurchaseActivity.class.getSimpleName();

	private static final int TEST_SUCCESS_MODE = 1;
	private static final int TEST_FAIL_MODE = 1;

	private static final int COMMERCIAL_MODE = 0;

	/**
	 * Written by InitTask.doInBackground on a worker thread and read afterwards in onPostExecute
	 * on the UI thread.
	 */
	private ErrorVO mErrorVO = null;
	/**
	 * Shared by the whole flow: shown in onCreate, then replaced by the verify task's own dialog.
	 * Each dismissal checks isShowing, so dismissing twice is harmless.
	 */
	private ProgressDialog mProgressDialog = null;

	private String mItemGroupId = null;
	private String mItemId = null;

	private InitTask mInitTask = null;

	private SamsungIapHelper mSamsungIapHelper = null;
	private VerifyClientToServer mVerifyClientToServer = null;
	
	/**
	 * Set from the "unityKey" extra and used as the last path segment of the line savePaySuccess
	 * writes.
	 */
	String unityKey="";
	/**
	 * Filled only when verification succeeds, just before resetInAppPurchases(true) writes it to
	 * pur.dat.
	 */
	String purchaseId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);

		// With no intent or no extras, the item ids stay null and are still passed to
		// startPurchase later.
		Intent intent = getIntent();
		if( intent != null ) {
			Bundle extras = intent.getExtras();
			if( extras != null ) {
				mItemGroupId = extras.getString("ItemGroupId");
				mItemId = extras.getString("ItemId");
				unityKey = extras.getString("unityKey");
			}
		}

		// The dialog stays up across the account activity. It is dismissed on bind failure, when
		// init completes, or when account authentication is cancelled.
		mProgressDialog = showProgressDialog(this);
		mSamsungIapHelper = new SamsungIapHelper(this);

		// SAMSUNG IAPHELPER - Check  samsung iap package is installed
		if( mSamsungIapHelper.isInstalledIapPackage(SamsungPurchaseActivity.this) ) {

			// SAMSUNG IAPHELPER - Check samsung iap package is valid.
			if( mSamsungIapHelper.isValidIapPackage(SamsungPurchaseActivity.this) ) {

				// SAMSUNG IAPHELPER - Samsung account authentication & Start In-App Purchases
				mSamsungIapHelper.startAccountActivity(SamsungPurchaseActivity.this);
			} else {
				showInAppDialog(this, getString(R.string.in_app_purchase), getString(R.string.invalid_iap_package), true, null);

				// resetInAppPurchases(false) only ends the payment and does not finish this
				// activity itself.
				resetInAppPurchases(false);
			}
		} else {
			// No further step runs from here in this case, so the progress dialog shown above is
			// left as it is.
			mSamsungIapHelper.installIapPackage(this);
		}

		return;
	}

	/**
	 * Bind Samsung IAP Service
	 */
	public void bindIapService() {
		String pathSuccess = getBaseContext().getExternalCacheDir()+"/pororo/payment.txt";
		String pathFail = getBaseContext().getExternalCacheDir()+"/pororo/paymentF.txt";
		
		File testSuccess = new File(pathSuccess);
		File testFail = new File(pathFail);
		// The mode is chosen from marker files in the external cache dir. On a debuggable build,
		// payment.txt selects the success test mode, or else paymentF.txt the fail test mode. A
		// non-debuggable build always uses commercial mode whatever files exist.
		boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		if(debuggable && testSuccess.exists()) {	
			mSamsungIapHelper.setMode(TEST_SUCCESS_MODE);
		} else if(debuggable && testFail.exists()) {
			mSamsungIapHelper.setMode(TEST_FAIL_MODE);
		} else {
			mSamsungIapHelper.setMode(COMMERCIAL_MODE);
		}
		// SAMSUNG IAPHELPER - Bind iap service.
		mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
			@Override
			public void onBindIapFinished(int errorCode) {
				// Error code 0 means the bind worked. Init then runs off the UI thread through
				// safeInitTask.
				if( errorCode == 0 ) {
					// SAMSUNG IAPHELPER - Initialize inapp purchase
					initIAP();
				} else {
					dismissProgressDialog(mProgressDialog);

					mSamsungIapHelper.showIapDialog(SamsungPurchaseActivity.this
						, getString(R.string.in_app_purchase)
						, getString(R.string.msg_iap_service_bind_failed)
						, true
						, null);

					resetInAppPurchases(false);
				}
			}
		});
	}

	/**
	 * Startup samsung in-app purchase processing.
	 */
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _intent) {
		// Request 1 is the purchase started in InitTask.onPostExecute. Request 2 is handled as the
		// account authentication result that follows onCreate.
		switch( _requestCode ) {
		// Buy item request
		case 1:
		{
			// A null result returns without calling resetInAppPurchases, so the payment is not
			// ended and the activity stays open.
			if( _intent == null ) {
				return;
			}

			String itemId = "";
			String thirdPartyName = "";
			// Starts at 1 so that, with missing extras, the result can never count as a successful
			// purchase.
			int statusCode = 1;
			String errorString = "";
			PurchaseVO purchaseVO = null;

			Bundle extras = _intent.getExtras();
			if( extras != null ) {
				thirdPartyName =  extras.getString("THIRD_PARTY_NAME");
				statusCode =  extras.getInt("STATUS_CODE");
				errorString = extras.getString("ERROR_STRING");
				itemId = extras.getString("ITEM_ID");
				// The purchase details arrive as the RESULT_OBJECT string. They are parsed here
				// and later supply the verify URL, purchase id and payment id.
				purchaseVO = new PurchaseVO(extras.getString("RESULT_OBJECT"));
			} else {
				mSamsungIapHelper.showIapDialog(SamsungPurchaseActivity.this, getString(R.string.dlg_title_payment_error), getString(R.string.msg_payment_was_not_processed_successfully), true, null);
			}

			// Result codes other than OK and CANCELED fall through without any dialog or reset.
			if( Activity.RESULT_OK == _resultCode ) {
				if( statusCode == 0 ) {
					// SAMSUNG IAPHELPER - verify client to server.
					safeVerifyClientToServerTask(purchaseVO);
				} else {
					showInAppDialog(this
						, getString(R.string.dlg_title_payment_error)
						, "-itemId : " + itemId + "\n-thirdPartyName : " + thirdPartyName + "\n-statusCode : " + statusCode + "\n-errorString" + " : " + errorString
						, true
						, null);

					resetInAppPurchases(false);
				}
			} else if( Activity.RESULT_CANCELED == _resultCode ) {
				showInAppDialog(this
					, getString(R.string.dlg_title_payment_cancelled)
					, "-itemId : " + itemId + "\n-thirdPartyName : " + thirdPartyName + "\n-statusCode : " + statusCode
					, true
					, null);

				resetInAppPurchases(false);
			}
		}
		break;

		// Samsung account activity request
		case 2:
		{
			if ( Activity.RESULT_OK == _resultCode ) {
				// SAMSUNG IAPHELPER - Bind iap service.
				bindIapService();
			} else if( Activity.RESULT_CANCELED == _resultCode ) {
				dismissProgressDialog(mProgressDialog);

				// Show message too cancelling samsung account authentication & resetInApp.
				mSamsungIapHelper.showIapDialog(SamsungPurchaseActivity.this
					, getString(R.string.dlg_title_samsungaccount_authentication)
					, getString(R.string.msg_authentication_has_been_cancelled)
					, true
					, null);
				resetInAppPurchases(false);
			}
		}
		break;
		}
	}

	/**
	 * Starts the initialization of Samsung In-app purchases.
	 */
	public void initIAP() {
		safeInitTask();
	}

	/**
	 * Execute task of initialize Samsung In-app purchases
	 */
	private void safeInitTask() {
		try {
			// Cancels an unfinished earlier task before the reference is replaced, so only the
			// newest init can deliver its result.
			if( mInitTask != null && mInitTask.getStatus() != AsyncTask.Status.FINISHED ) {
				mInitTask.cancel(true);
			}
			mInitTask = new InitTask();
			mInitTask.execute();
		} catch (RejectedExecutionException e) {
			Log.e(TAG, "safeInitTask()\n"+e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "safeInitTask()\n"+e.toString());
		}
	}

	/**
	 * Task of initialize Samsung In-app purchases
	 */
	private class InitTask extends AsyncTask<String, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// False only when init throws. Error codes that init returns normally are examined in
			// onPostExecute.
			Boolean bRet = true;

			try {
				// SAMSUNG IAPHELPER - Call initialize method of In-app purchases.
				mErrorVO = mSamsungIapHelper.init();
			} catch( Exception e ) {
				e.printStackTrace();
				bRet = false;
				Log.e(TAG, e.getMessage());
			}
			return bRet;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog(mProgressDialog);
            if( result == true ) {
        		// SAMSUNG IAPHELPER - Check initialize error.
        		if( mErrorVO.getErrorCode() == 0 ) {
                   	Toast.makeText(SamsungPurchaseActivity.this, R.string.msg_success_initialize_iap, Toast.LENGTH_SHORT).show();

    				// SAMSUNG IAPHELPER - Start samsung in-app purchases.
                   	mSamsungIapHelper.startPurchase(SamsungPurchaseActivity.this, 1, mItemGroupId, mItemId);
        		} else if (mErrorVO.getErrorCode() == -1001) {
        			Runnable OkBtnRunnable = new Runnable() {
        				@Override
						public void run() {
        					Intent intent = new Intent();
        					intent.setData(Uri.parse(mErrorVO.getExtraString()));
        					// Needed because the intent is launched from a Runnable that the
        					// helper's dialog invokes.
        					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        					try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
        				}
        			};

        			// SAMSUNG IAPHELPER - SamsungIapHelper upgrade is required.
        			showInAppDialog(SamsungPurchaseActivity.this
        				, getString(R.string.in_app_purchase)
        				, getString(R.string.msg_iap_upgrade_is_requred) + "\n\n" + mErrorVO.getErrorString()
        				, true
        				, OkBtnRunnable);

        			resetInAppPurchases(false);
        			Log.e(TAG, mErrorVO.getErrorString());
        		} else {
        			// SAMSUNG IAPHELPER - Failed to initialize in-app purchases.
        	    	showInAppDialog(SamsungPurchaseActivity.this
        	    		, getString(R.string.in_app_purchase)
        	    		, getString(R.string.msg_failed_to_initialize_iap)
        	    		, true
        	    		, null);

        	    	Log.e(TAG, mErrorVO.getErrorString());
        	    	resetInAppPurchases(false);
        		}
            } else {
            	Log.e(TAG, "initTask false...");
            	showInAppDialog(SamsungPurchaseActivity.this
            		, getString(R.string.in_app_purchase)
            		, getString(R.string.msg_failed_to_initialize_iap)
            		, true
            		, null);

            	resetInAppPurchases(false);
            }
		}
	}
	

	/**
	 * execute task of verify client to server
	 * @param _purchaseVO
	 */
	private void safeVerifyClientToServerTask(PurchaseVO _purchaseVO) {
        try {
            // Same replace-and-cancel rule as safeInitTask, applied to the verification task.
            if( mVerifyClientToServer != null && mVerifyClientToServer.getStatus() != AsyncTask.Status.FINISHED ) {
                mVerifyClientToServer.cancel(true);
            }
            mVerifyClientToServer = new VerifyClientToServer(_purchaseVO);
            mVerifyClientToServer.execute();
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "safeInitTask()\n"+e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "safeInitTask()\n"+e.toString());
        }
    }

	/**
	 * Task of verify client to server
	 */
	private class VerifyClientToServer extends AsyncTask<Void, Void, Boolean> {
		PurchaseVO mPurchaseVO = null;
		VerificationVO mVerificationVO = null;

		public VerifyClientToServer(PurchaseVO _purchasedVO) {
			mPurchaseVO = _purchasedVO;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Without a verify URL, purchase id or payment id, verification cannot be built.
			// Cancelling here skips doInBackground and onPostExecute. onCancelled then dismisses
			// the dialog, but no reset runs.
			if( mPurchaseVO == null
				|| TextUtils.isEmpty(mPurchaseVO.getVerifyUrl())
				|| TextUtils.isEmpty(mPurchaseVO.getPurchaseId())
				|| TextUtils.isEmpty(mPurchaseVO.getPaymentId()) ) {
				cancel(true);
			}

			// Overwrites the shared field. The first dialog was already dismissed in
			// InitTask.onPostExecute.
			mProgressDialog = showProgressDialog(SamsungPurchaseActivity.this);
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog(mProgressDialog);
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean bRet = true;

			try {
				// SAMSUNG IAPHELPER - verification to in-app purchases.
				StringBuffer strUrl = new StringBuffer();
				strUrl.append(mPurchaseVO.getVerifyUrl());
				// The purchase id is appended with "&", so a verify URL "<verifyUrl>" becomes
				// "<verifyUrl>&purchaseID=<purchaseId>".
				strUrl.append("&purchaseID=" + mPurchaseVO.getPurchaseId());

				String strResponse = null;
				int retryCount = 0;
				// The loop makes up to 3 attempts and stops early on the first non-empty body.
				// With 10 s connect and 10 s read timeouts each, a fully failing run can block
				// about 60 s.
				do {
					strResponse = getHttpGetData(strUrl.toString(), 10000, 10000);
					retryCount++;
				} while( retryCount < 3 && TextUtils.isEmpty(strResponse) );
				if( strResponse == null || TextUtils.isEmpty(strResponse) ) {
					return false;
				}
				
				mVerificationVO = new VerificationVO(strResponse);

				// Both conditions are required: the server status must be the string "true", and
				// its payment id must equal the one from the purchase result.
				if( mVerificationVO != null && "true".equals(mVerificationVO.getmStatus())
					&& mPurchaseVO.getPaymentId().equals(mVerificationVO.getmPaymentId())) {
					bRet = true;
				} else {
					bRet = false;
				}
			} catch( Exception e ) {
				e.printStackTrace();
				bRet = false;
			}

			return bRet;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog(mProgressDialog);
			// purchaseId must be set before the reset, because savePaySuccess reads this field as
			// the value it records.
			if( result ) {
				purchaseId = mPurchaseVO.getPurchaseId();
            	resetInAppPurchases(true);
            } else {
            	showInAppDialog(SamsungPurchaseActivity.this
            		, getString(R.string.dlg_title_payment_error)
            		, getString(R.string.msg_invalid_purchase) + "\n-ItemId : " + mPurchaseVO.getItemId()  + "\n-paymentId : " + mPurchaseVO.getPaymentId()
            		, true
            		, null);
            	
            	resetInAppPurchases(false);
            }
		}

		/**
		 * Returns the whole response body as a String. It returns null for a non-200 response or
		 * any exception, and the retry loop treats that null as empty.
		 */
		private String getHttpGetData(String _strUrl, int _connTimeout,	int _readTimeout) {
			String strResult = null;
			BufferedInputStream bis = null;
			ByteArrayOutputStream buffer = null;
			HttpURLConnection httpConnection = null;

			try {
				URL url = new URL(_strUrl);
				URLConnection con = url.openConnection();
				con.setConnectTimeout(10000);
				con.setReadTimeout(10000);

				httpConnection = (HttpURLConnection)con;
				httpConnection.setRequestMethod("GET");
				httpConnection.connect();

				// This early return still runs the finally block, where the streams are still
				// null.
				if( httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
					return null;
				}

				bis = new BufferedInputStream(httpConnection.getInputStream(), 1024 * 4);
				buffer = new ByteArrayOutputStream(1024 * 4);

				byte[] b = new byte[1024 * 4];
				// Copies the body in 4 KB chunks until read reports -1.
				// ByteArrayOutputStream.toString then decodes it with the platform default
				// charset.
				while ( true ) {
					int len = bis.read(b, 0, (1024 * 4));
					if( len == -1 ) {
						break;
					}
					buffer.write(b, 0, len);
				}
				buffer.flush();

				strResult = buffer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if( bis != null ) {
						bis.close();
					}
				} catch(Exception e) {
				}
				try {
					if( buffer != null ) {
						buffer.close();
					}
				} catch (IOException e) {
				}
			}

			return strResult;
		}
	}


	/**
	 * Show progress dialog
	 * @param _context
	 * @return the shown progress dialog
	 */
	public ProgressDialog showProgressDialog(Context _context) {
		// Indeterminate with an empty title. The caller keeps the returned dialog so it can be
		// dismissed later.
		return ProgressDialog.show(_context, "", getString(R.string.waiting_ing), true);
	}

	/**
	 * Dismiss progress dialog
	 * @param _progressDialog
	 */
	public void dismissProgressDialog(ProgressDialog _progressDialog) {
		try {
			if( _progressDialog != null && _progressDialog.isShowing() ) {
				_progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling with true also stops onPostExecute from running, so unfinished tasks do not show
	 * dialogs or finish a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// SAMSUNG IAPHELPER - remove OnIapBindListener.
		if( mSamsungIapHelper != null ) {
			mSamsungIapHelper.dispose();
		}
		if( mInitTask != null && mInitTask.getStatus() != AsyncTask.Status.FINISHED ) {
            mInitTask.cancel(true);
        }
		if( mVerifyClientToServer != null && mVerifyClientToServer.getStatus() != AsyncTask.Status.FINISHED ) {
			mVerifyClientToServer.cancel(true);
		}
	}

	
	/**
	 * Reset In-App Purchases & finish activity
	 * @param _isSuccess
	 */
	public void resetInAppPurchases(boolean _isSuccess) {
		// Called on every handled outcome, success or failure, before any success-only work.
		SamsungPurchase.endPayment();
		if( _isSuccess ) {
			// On success the stored purchase-pending marker is overwritten with "no".
			new PreferHelper(SamsungPurchaseActivity.this).setYetPurchase("no");
			savePaySuccess(unityKey);
			// Notifies the Unity object NativeManager with an empty payload. The activity is
			// finished only on this success path.
			UnityPlayer.UnitySendMessage("NativeManager", "OnSuccessPayment", "");
			finish();
		}
	}
	
	private void savePaySuccess(String nid) {
    	// Builds a line such as "purchase/pororo/<Market>/<DeviceID>/<unityKey>?time=<17-digit
    	// stamp>" followed by AppAgent.Split and purchaseId. FileWriter without append replaces
    	// any earlier pur.dat.
    	String head = "purchase/pororo/" + AppAgent.Market + "/" + AppAgent.DeviceID + "/" + nid + "?time=" + getTimeSecond();
        String jsonKey = purchaseId;
		try {
			BufferedWriter br = new BufferedWriter(new FileWriter(new File(
					getBaseContext().getExternalCacheDir(), "pur.dat")));
			String writeLine = (head + AppAgent.Split + jsonKey);
			br.write(writeLine);
			Log.e("purchasereslut", "==" + writeLine);
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Local time down to milliseconds, formatted as 17 digits, for example 4-digit year followed
	 * by month through milliseconds.
	 */
	String getTimeSecond() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date dd = new Date(System.currentTimeMillis());
		return sdf.format(dd);
	}

	/**
	 * Show samsung in app dialog (use SamsungIapHelper variable)
	 * @param _activity
	 * @param _title
	 * @param _message
	 * @param _isFinish
	 * @param _OkBtnRunnable
	 */
	void showInAppDialog(Activity _activity, String _title, String _message, boolean _isFinish, Runnable _OkBtnRunnable) {
		mSamsungIapHelper.showIapDialog(_activity, _title, _message, _isFinish, _OkBtnRunnable);
	}
}
