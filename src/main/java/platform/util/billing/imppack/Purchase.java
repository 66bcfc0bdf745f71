package platform.util.billing.imppack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the Play Store reports it: its item type and the fields of its JSON purchase
 * data.
 */
public class Purchase {
	private String mItemType;
	private String mOrderId;
	private String mSku;
	private String mToken;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}

	public String toString() {
		return "Purchase(type:" + mItemType + "): " + mSku + " " + mOrderId;
	}
}
