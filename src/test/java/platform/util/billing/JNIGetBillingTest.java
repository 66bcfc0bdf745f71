/*
 * Drives JNIGetBilling's purchase flow against a local billing service that Robolectric binds in
 * place of the Play Store. It checks which native calls cpp() reports and which SKUs and tokens
 * the store was asked to sell and consume. Each test starts with a fresh RSA public key and two
 * products, one consumable and one not. buy() binds the store, waits for the buy request, then
 * answers the purchase screen with data signed by a chosen key and waits for the outcome.
 */
package platform.util.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.miviza.rainbowpop.RunningApp;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class JNIGetBillingTest extends RunningApp {
	/**
	 * Tokens the store was asked to consume; JUnit makes a new instance per test, so it starts
	 * empty.
	 */
	private final List<String> consumed = new ArrayList<String>();
	/**
	 * SKUs the store got buy requests for; buy() polls it to see the purchase reach the store.
	 */
	private final List<String> asked = new ArrayList<String>();
	private KeyPair keys;

	/** The test's own Play Store: it sells every SKU it is asked for and owns nothing yet. */
	class Store extends IInAppBillingService.Stub {
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			asked.add(sku);
			Bundle buy = new Bundle();
			buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent("buy"), 0));
			return buy;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			Bundle owned = new Bundle();
			// Nothing is owned, so the test's own purchase is the only one the store knows.
			owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return owned;
		}

		public int consumePurchase(int apiVersion, String packageName, String token) {
			consumed.add(token);
			return 0;
		}
	}

	@Before
	public void noPurchaseRunning() throws Exception {
		// Starts with no purchase in progress and an empty log, so each test's cpp() result holds
		// only its own calls.
		JNIGetBilling.destory();
		cpp();
		ShadowLog.clear();
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// Purchases are checked against this key: data signed with keys.getPrivate() passes and
		// data signed with any other key fails, as purchaseWithABadSignatureFails shows.
		JNIGetBilling.setPublicKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		JNIGetBilling.addProductItem("Gem_Pack", BillingManager.ITEM_TYPE_CONSUME);
		JNIGetBilling.addProductItem("No_Ads", BillingManager.ITEM_TYPE_NONCONSUME);
	}

	private void openStore() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.android.vending";
		service.serviceInfo.name = "Billing";
		// Makes the Play Store bind intent resolve, and the next line answers the bind with a
		// Store; without this, as in the first test, the purchase fails at setup.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, service);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "Billing"), new Store());
	}

	/** Buys pid in the store and answers the purchase screen with data signed by signer. */
	private List<String> buy(String pid, int resultCode, KeyPair signer) throws Exception {
		openStore();
		JNIGetBilling.purchase(pid);
		// The purchase goes on off the test thread, so this polls for up to 500 × 10 ms = 5 s for
		// the buy request; if none comes, asked.get(0) below throws.
		for (int i = 0; i < 500 && asked.isEmpty(); i++) {
			cpp();
			Thread.sleep(10);
		}
		// The product id is the SKU the store saw, e.g. gem_pack for Gem_Pack, yet the native
		// callbacks name Gem_Pack.
		String data = "{\"orderId\":\"order-1\",\"productId\":\"" + asked.get(0) + "\",\"purchaseToken\":\"token-1\"}";
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(signer.getPrivate());
		signature.update(data.getBytes());
		Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signature.sign()));
		activity.onActivityResult(BillingManager.RC_REQUEST, resultCode, result);
		for (int i = 0; i < 500 && cpp().isEmpty(); i++)
			Thread.sleep(10);
		return cpp();
	}

	@Test
	public void purchaseWithNoStoreFailsAfterTheSetupAlert() {
		JNIGetBilling.purchase("Gem_Pack");
		assertEquals(Arrays.asList("doCPluseFailedTrans(, )"), cpp());
		assertEquals("請檢查是否有登入Goole帳號！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cancelledPurchaseFailsForItsProduct() throws Exception {
		assertEquals(Arrays.asList("doCPluseFailedTrans(Gem_Pack, )"), buy("Gem_Pack", Activity.RESULT_CANCELED, keys));
		assertEquals(Arrays.asList("gem_pack"), asked);
	}

	@Test
	public void purchaseWithABadSignatureFails() throws Exception {
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The order id from the unverified data is still reported, but nothing is consumed.
		assertEquals(Arrays.asList("doCPluseFailedTrans(Gem_Pack, order-1)"), buy("Gem_Pack", Activity.RESULT_OK, other));
		assertTrue(consumed.isEmpty());
	}

	@Test
	public void consumablePurchaseIsConsumedAndCompletes() throws Exception {
		assertEquals(Arrays.asList("doCPluseCompleteTrans(Gem_Pack, order-1)"), buy("Gem_Pack", Activity.RESULT_OK, keys));
		assertEquals(Arrays.asList("token-1"), consumed);
	}

	@Test
	public void nonConsumablePurchaseCompletesWithoutBeingConsumed() throws Exception {
		assertEquals(Arrays.asList("doCPluseCompleteTrans(No_Ads, order-1)"), buy("No_Ads", Activity.RESULT_OK, keys));
		assertTrue(consumed.isEmpty());
	}
}
