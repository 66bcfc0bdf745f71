/*
 * Drives Google Play billing v3 through a bound IInAppBillingService. startSetup binds the service
 * and records whether subscriptions are supported. launchPurchaseFlow starts a buy intent, and the
 * host activity must pass its result to handleActivityResult. queryInventoryAsync and consumeAsync
 * make their remote calls on a new thread and post the listener callback to the main looper. Each
 * purchase the service reports goes through verifyPurchase, and only a verified one reaches an
 * Inventory or a success result. dispose unbinds the service and drops the purchase listener, so
 * setup must run again after it.
 */
package platform.util.billing.imppack;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of Google Play's In-app Billing v3 service. Every purchase is checked against its
 * signature with the app's public key; a purchase that fails the check is not owned.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Codes from -1001 downward are produced only inside this class, for failures found before or
	 * after the service call; service codes pass through IabResult unchanged.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	/**
	 * These item-type strings are sent to the service as they are; Purchase keeps the type it was
	 * built with, and consumeAsync accepts only ITEM_TYPE_INAPP.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * API version passed on every service call; setup fails unless the service supports it for
	 * inapp items.
	 */
	static final int API_VERSION = 3;
	static final String TAG = "IabHelper";

	private Context mContext;
	/**
	 * verifyPurchase rejects every purchase while this key is null or empty.
	 */
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * Bound to the main looper, so callbacks from the worker threads of queryInventoryAsync and
	 * consumeAsync run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Non-null only between onServiceConnected and a disconnect or dispose; the purchase, query
	 * and consume paths call it without a null check, so they belong after a successful setup.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Set during setup; it decides whether a subscription purchase may start and whether the
	 * inventory query also reads subs.
	 */
	private boolean mSubscriptionsSupported = false;
	/**
	 * Set by flagStartAsync and cleared by flagEndAsync; it is only reported through
	 * getIsAsyncInProgress.
	 */
	private boolean mAsyncInProgress = false;

	/**
	 * Request code of the last launched buy intent; handleActivityResult ignores results that
	 * carry any other code.
	 */
	private int mRequestCode;
	/**
	 * SKU and type of the purchase in flight, kept so purchaseFailed can return an attempted
	 * Purchase and handleActivityResult can give the returned one its type.
	 */
	private String mPurchasingSku;
	private String mPurchasingItemType;
	/**
	 * Listener of the purchase in flight; each launch replaces it and dispose clears it.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Only stores its arguments; nothing is bound until startSetup.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Writes under the IabHelper tag only after enableDebugLogging(true).
	 */
	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	/**
	 * Binds to the Play Store's billing service and asks it whether billing v3 is supported. With
	 * no such service installed, setup fails with BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The explicit package limits the bind to the Play Store app's service rather than any app
		// that declares this action.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Resolving first lets a device without the service answer at once, before any bind is
		// tried.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			// Runs on the main thread when the bind completes; each connection calls the setup
			// listener once, with the first failure or with success.
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				String packageName = mContext.getPackageName();
				try {
					// asInterface can yield null, and that case is reported as billing unavailable
					// instead of being dereferenced.
					int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					// Subscription support only sets the flag; setup still succeeds when it is
					// false.
					mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName,
							ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
					return;
				}
				logDebug("Setup successful; subscriptions " + mSubscriptionsSupported);
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};
		// BIND_AUTO_CREATE starts the service if needed; the connection arrives later through
		// mServiceConn, so startSetup returns before its listener is called unless the service was
		// missing.
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinds only when a connection was created; afterwards mService is null.
	 */
	public void dispose() {
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public boolean getIsAsyncInProgress() {
		return mAsyncInProgress;
	}

	/**
	 * The methods that set this flag clear it again on each failure they catch and once their
	 * result arrives.
	 */
	void flagStartAsync(String operation) {
		logDebug("Starting async operation: " + operation);
		mAsyncInProgress = true;
	}

	void flagEndAsync() {
		mAsyncInProgress = false;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	/**
	 * Fails through the listener, with -1009, when setup found subscriptions unsupported.
	 */
	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * Asks the service for a buy intent and starts it for a result with requestCode. The result
	 * comes back through handleActivityResult.
	 */
	void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Stored before any check so that purchaseFailed, called from the early exits below, can
		// name the attempted SKU to the new listener.
		mPurchasingSku = sku;
		mPurchasingItemType = itemType;
		mPurchaseListener = listener;
		// Rejected before flagStartAsync, so this exit leaves the in-progress flag as it was.
		if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
			purchaseFailed(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."));
			return;
		}
		flagStartAsync("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				flagEndAsync();
				purchaseFailed(new IabResult(response, "Unable to buy item"));
				return;
			}
			// BUY_INTENT is read only after an OK response; the request code is recorded just
			// before launching so handleActivityResult can match the result.
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			// Returns at once; the outcome reaches the activity's onActivityResult, which must
			// forward it to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			flagEndAsync();
			purchaseFailed(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."));
		} catch (RemoteException e) {
			flagEndAsync();
			purchaseFailed(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"));
		}
	}

	/**
	 * Takes the result of the purchase flow started with this helper's request code; returns false
	 * for any other request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The host activity can pass every result through and learn from the return value whether
		// billing took it.
		if (requestCode != mRequestCode) return false;
		// The flow ends here whatever the outcome, so the flag is cleared before any branch.
		flagEndAsync();
		if (data == null) {
			purchaseFailed(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"));
			return true;
		}
		int responseCode = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Example: RESULT_OK with response 0 parses and verifies the purchase; RESULT_OK with
		// response 5 reports code 5 as a problem purchasing; RESULT_CANCELED becomes -1005
		// whatever the response; any other result code becomes -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			try {
				// Parsing uses the type recorded at launch; a null or malformed purchase string is
				// caught and reported as BAD_RESPONSE with purchaseFailed's attempted purchase.
				purchase = new Purchase(mPurchasingItemType, purchaseData);
			} catch (Exception e) {
				purchaseFailed(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."));
				return true;
			}
			// A failed signature still hands the parsed purchase to the listener, but with
			// VERIFICATION_FAILED, so callers must check the result before granting anything.
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			purchaseFailed(new IabResult(responseCode, "Problem purchasing item."));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			purchaseFailed(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."));
		} else {
			purchaseFailed(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."));
		}
		return true;
	}

	/**
	 * Tells the purchase listener of a failure, with the SKU that was being bought.
	 */
	void purchaseFailed(IabResult result) {
		// Built from a one-field JSON object, so only the SKU and item type carry values;
		// optString leaves orderId and token as empty strings. On a JSONException the attempt
		// stays null, and with no listener set, as after dispose, nothing is called.
		Purchase attempted = null;
		try {
			attempted = new Purchase(mPurchasingItemType, new JSONObject().put("productId", mPurchasingSku).toString());
		} catch (JSONException e) {
		}
		if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, attempted);
	}

	/**
	 * Reads the owned "inapp" and "subs" purchases off the UI thread and answers on it.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Set on the calling thread before the worker starts, so getIsAsyncInProgress reads true
		// as soon as this method returns.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					// Subscriptions are read only when the inapp query succeeded and setup found
					// them supported; the first non-OK response becomes the result, and purchases
					// gathered before it stay in inv.
					int response = queryPurchases(inv, ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported)
						response = queryPurchases(inv, ITEM_TYPE_SUBS);
					if (response != BILLING_RESPONSE_RESULT_OK)
						result = new IabResult(response, "Error refreshing inventory (querying owned items).");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// Cleared on the worker thread before the callback is posted, so the flag can read
				// false while the listener is still queued.
				flagEndAsync();
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through the owned items of one type: the first call passes a null token, each later
	 * call passes the previous page's continuation token, and the loop stops when that token is
	 * null or empty. Example: a first page with token "t1" and a second page without one make two
	 * service calls. The first non-OK page response is returned, and earlier pages' purchases
	 * remain in inv.
	 */
	int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) return response;
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists are paired by index; an entry that fails verification
			// is logged and skipped rather than failing the whole query.
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				String purchaseData = purchaseDataList.get(i);
				if (verifyPurchase(mSignatureBase64, purchaseData, signatureList.get(i))) {
					inv.addPurchase(new Purchase(itemType, purchaseData));
				} else {
					Log.w(TAG, "Purchase signature verification FAILED; not adding " + purchaseData);
				}
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Consumes an owned "inapp" purchase off the UI thread and answers on it.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// Any type other than inapp is refused without calling the service.
					if (!purchase.getItemType().equals(ITEM_TYPE_INAPP)) {
						result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
								"Items of type '" + purchase.getItemType() + "' can't be consumed.");
					} else {
						// The token comes from the purchase's purchaseToken field, and the
						// service's response code goes straight into the result.
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku()
								: "Error consuming sku " + purchase.getSku());
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				flagEndAsync();
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/**
	 * A missing code counts as OK; the Play Store sends it as an Integer or a Long.
	 */
	int getResponseCode(Bundle b) {
		// Reading through Number covers both boxed types with one cast, and a null bundle is
		// treated like a missing key; a value of any other type throws ClassCastException.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	/**
	 * True only when the signature is a valid SHA1withRSA signature of the data under the Base64
	 * X.509 public key.
	 */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// A null or empty key or signature, or null data, returns false before any crypto work; an
		// empty data string still goes on to verification.
		if (base64PublicKey == null || base64PublicKey.isEmpty() || signedData == null || signature == null
				|| signature.isEmpty()) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			// The key is rebuilt on each call; a malformed key, bad Base64 or an unavailable
			// algorithm all land in the catch and count as unverified.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the default charset, which is UTF-8 on Android, to turn the JSON
			// string back into the signed bytes.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}
}
