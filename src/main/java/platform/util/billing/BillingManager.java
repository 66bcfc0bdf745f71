/*
 * Drives in-app purchases through an IabHelper and reports each outcome to a BillingDelegate. A
 * request goes straight to the handler once the service has started. Before that, it waits in
 * purchaseList while setup runs, and the inventory query that follows setup first settles items
 * already owned and then dispatches it. The handler shows a black overlay and launches the store
 * flow. The result passes through userPurchaseFinished and possibly a consume step to
 * doDelegateSuccess or doDelegateFailed, which remove the overlay and call the delegate on the GL
 * thread. mapItem, filled by addProductItem, decides how each product is treated.
 */
package platform.util.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import platform.util.PlatformUtil;
import platform.util.billing.imppack.IabHelper;
import platform.util.billing.imppack.IabResult;
import platform.util.billing.imppack.Inventory;
import platform.util.billing.imppack.Purchase;

public class BillingManager {
	
	/**
	 * Created lazily by startService and set back to null by destroy. The purchase and consume
	 * paths dereference it without a null check, so they must run only after setup.
	 */
	protected IabHelper mHelper;
	
	/**
	 * Read only when startService creates the helper, so setPublicKey has to be called before the
	 * service first starts.
	 */
	private String base64EncodedPublicKey = "";
	
	static final String TAG = "BillingManager";
	
	/**
	 * Request code given to both purchase flows when they launch the store activity.
	 */
	static final int RC_REQUEST = 10001;
	
	/**
	 * When true, errors passed to complain and every delegate outcome are also shown as alert
	 * dialogs.
	 */
	public static boolean bTestMode = false;
	
	/**
	 * Overlay that exists only while a purchase flow is under way; removeBlackView drops it on
	 * every delegate outcome.
	 */
	private View blackView = null;

	public static void register() { 
		JNIGetBilling.getShared();
	}
	
	void setPublicKey(String key){
		base64EncodedPublicKey = key;
	}
	
	/**
	 * Product types stored in mapItem; an unregistered product reads as ITEM_TYPE_CONSUME because
	 * getItemType defaults to 0.
	 */
	public final static int ITEM_TYPE_CONSUME 	  = 0;
	public final static int ITEM_TYPE_NONCONSUME  = 1;
	public final static int ITEM_TYPE_SUBSCRIBE   = 2;
	
	/**
	 * Maps each product ID, in the letter case it was registered with, to one of the ITEM_TYPE
	 * values.
	 */
	private Map<String,Integer> mapItem = new HashMap<String,Integer>();

	
	/**
	 * Purchase requests waiting for setup to finish; purchaseByProductID adds only when it is
	 * empty, so it holds at most one ID.
	 */
	private List<String> purchaseList = new ArrayList<String>();
	
	enum ServiceState { 
		NONSTART, RUNSTART, HASSTART}
	
	/**
	 * Registering an existing key again overwrites its type.
	 */
	void addProductItem(String key,int type){
		if(mapItem.containsKey(key)){
			mapItem.remove(key);
		}
		mapItem.put(key, type);
	}
	
	/**
	 * Moves from NONSTART to HASSTART only when setup succeeds, and back to NONSTART in destroy;
	 * while setup is running it stays NONSTART.
	 */
	private ServiceState server_state = ServiceState.NONSTART;
	
	class BillItem{ 
		public String ItemID;
		public String ItemType;
	}
	
	public static final int MSG_PURCHASE 		= 1;
	public static final int MSG_TEXT 			= 2;
	public static final int MSG_STARTSERVICE 	= 3;
	public static final int MSG_PURCHASE_OK 	= 4;
	public static final int MSG_PURCHASE_FAILED = 5;
	
	/**
	 * Serializes purchase launches, alert dialogs and service start on the thread that created the
	 * manager.
	 */
	class BillingHandler extends Handler{
		@Override  
		public void handleMessage(Message msg){ 
			switch(msg.what){ 
			case MSG_PURCHASE: 
			{ 
				purchaseInHandler((BillItem)msg.obj);
				break;
			} 
			case MSG_TEXT: 
			{ 
				alertInHandler((String)msg.obj);
				break;
			} 
			case MSG_STARTSERVICE: 
			{ 
				startService();
				break;
			} 
			} 
		} 
	}
	
	
	/**
	 * After setup, every owned SKU is treated as a finished purchase, so owned consumables get
	 * consumed and other owned items are reported as successes again. Only then is the waiting
	 * request sent. If the query fails, each waiting ID is reported failed with an empty order ID
	 * instead.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        Log.d(TAG, "Query inventory finished.");
	      
	        if (result.isFailure()) {
	        	for(int i = 0; i < purchaseList.size(); i++){
	        		doDelegateFailed(purchaseList.get(i),"");
	        	}
	        	purchaseList.clear();
	            complain("Failed to query inventory: " + result);
	            return;
	        }
	        
	    	List<String> skus = inventory.getAllOwnedSkus();
	    	for(int i = 0; i < skus.size(); i++){
	    		String pid = skus.get(i);
	    		Purchase p = inventory.getPurchase(pid);
	    		userPurchaseFinished(p);
	    	}
	    	for(int i = 0; i < purchaseList.size(); i++){
        		sendPurchaseMsg(purchaseList.get(i));
        	}
	    	purchaseList.clear();

	    }
	};	
	
	
	/**
	 * On failure the purchase may be null, in which case the delegate receives empty product and
	 * order IDs.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	        
	        if (result.isFailure()) {
	            Log.d(TAG, "Purchase failed.");
	            complain("Error purchasing: " + result);
	            String _sku     = "";
                String _orderid = "";
                
                if(purchase != null){
                	_sku = purchase.getSku();
                	_orderid = purchase.getOrderId(); 
                }
	            doDelegateFailed(_sku,_orderid);
	        } else {
	            Log.d(TAG, "Purchase successful.");
	            
	            userPurchaseFinished(purchase);
	        }
	    }
	};
	
	
    /**
     * Success is reported only after the consume call succeeds, so the delegate never hears of a
     * consumable that the store still holds as owned.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

	        if (result.isSuccess()) {
	        	
	        	doDelegateSuccess(purchase.getSku(),purchase.getOrderId());

	        }else{
	        	
	        	doDelegateFailed(purchase.getSku(),purchase.getOrderId());
	        	
	        	complain("Error while consuming: " + result);
	        }
	        
	        Log.d(TAG, "End consumption flow.");
	    }
	};
	
	
	
	/**
	 * Does nothing unless the state is NONSTART. A failed setup calls destroy, which reports one
	 * failure with empty IDs and drops any waiting request.
	 */
	public void startService(){
		if(this.server_state == ServiceState.NONSTART){
			if(this.mHelper == null){
				this.mHelper = new IabHelper(PlatformUtil.getMainActivity(), base64EncodedPublicKey);
			}
			
			// enable debug logging (for a production application, you should set this to false).
			this.mHelper.enableDebugLogging(true);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");
					if (!result.isSuccess()) {
						alert("請檢查是否有登入Goole帳號！");
						Log.d(TAG, "Setup error.");
						destroy();
					}else{
						server_state = ServiceState.HASSTART;

						// IAB is fully set up. Now, let's get an inventory of stuff we own.
						Log.d(TAG, "Setup successful. Querying inventory.");
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			});
		}
	}
	
	/**
	 * Disposes the helper and returns to the unstarted state, so the next purchase triggers a
	 * fresh setup. The delegate gets a failure with empty IDs even when nothing was pending.
	 */
	void  destroy(){
		if (mHelper != null) mHelper.dispose();
		this.server_state = ServiceState.NONSTART;
		this.mHelper = null;
		this.purchaseList.clear();
		doDelegateFailed("","");
	}
	
	/**
	 * Starts the billing service first if it is not running; ignored while a purchase is pending.
	 * */
	public void purchaseByProductID(final String pid){
		// While one request waits for setup, further requests are dropped without any callback; in
		// state RUNSTART neither branch below runs.
		if(purchaseList.size() > 0) return;
		if(this.server_state  == ServiceState.NONSTART){
			Log.d("cocos2d:Android", "be server_state");
			this.purchaseList.add(pid);
			sendStartService();
			Log.d("cocos2d:Android", "ed server_state");
		}else if(this.server_state == ServiceState.HASSTART){
			sendPurchaseMsg(pid);
		}
	}
	
	/**
	 * Restores the registered spelling by lowercasing each key and comparing it with mid as given.
	 * Example: registered "Gem_Pack" is sent to the store as "gem_pack", the returned SKU
	 * "gem_pack" matches, and "Gem_Pack" is returned. Returns "" when no key matches.
	 */
	String getOriginalProductID(String mid){
		Set<String>  keys = mapItem.keySet();
		Object[] tmp = keys.toArray();
		for(int i = 0 ; i < tmp.length ;i++){
			String s = (String)tmp[i];
			if(s.toLowerCase().compareTo(mid) == 0){
				return s;
			}
		}
		return "";
	}

	
	/**
	 * Both report paths remove the overlay first, then queue the delegate call with runOnGLThread,
	 * so delegate methods run on the GL thread.
	 */
	void doDelegateFailed(String productID,String orderId) {
		removeBlackView();
		Cocos2dxActivity ccActivity = (Cocos2dxActivity)PlatformUtil.getMainActivity();
		ccActivity.runOnGLThread(new DealFailedRunnable(productID,orderId));
	}
	
	void doDelegateSuccess(String productID,String orderid) {
		removeBlackView();
		Cocos2dxActivity ccActivity = (Cocos2dxActivity)PlatformUtil.getMainActivity();
		ccActivity.runOnGLThread(new DealSuccessRunnable(productID,orderid));
	}

	
	 /**
	  * Carries the raw store IDs to the GL thread; each subclass translates the product ID with
	  * getOriginalProductID before calling the delegate.
	  */
	 abstract class IapDealRunnable implements Runnable{
		 protected String product_id = "";
		 protected String order_id   = "";
		 
		 public IapDealRunnable(String productid,String orderid){ 
			product_id = productid;
			order_id = orderid; 
		 }
	 }
	 
	 class DealFailedRunnable extends IapDealRunnable
	 {
		 	DealFailedRunnable(String productid,String orderid){ 
				super(productid,orderid);
			 }
		    public void run()
		    {
		    	String original = getOriginalProductID(product_id);
		    	if(bTestMode ){
		    		String content = "";
		    		content = content + "Buy " + original +" Failed\ufffdI";
		    		alert(content);
		    		Log.d(TAG,"do FailedTrans");
		    	}
		 
	            // With no delegate set, the outcome goes no further than the test-mode alert.
	            if (delegate != null)
	            	delegate.doFailedTrans(original, order_id);
	        }
	}
	 
	 class DealSuccessRunnable extends IapDealRunnable
	 {
		 DealSuccessRunnable(String productid,String orderid){ 
				super(productid,orderid);
		 }
		 public void run()
		 {

			 String original = getOriginalProductID(product_id);
			 if(bTestMode ){
				 String content = "";
				 content = content + "Buy " + original +" Success\ufffdI";
				 alert(content);
			 }
			 
	         if (delegate != null)
	        	 delegate.doCompleteTrans(original, order_id);
	     }
	}
	
	/**
	 * Routes a completed purchase by type. A consumable "inapp" item is consumed first and
	 * reported from mConsumeFinishedListener, a non-consumable is reported at once, and purchases
	 * of any other item type are reported at once. An "inapp" item registered as
	 * ITEM_TYPE_SUBSCRIBE matches neither branch and produces no callback; a null purchase is
	 * ignored.
	 */
	void userPurchaseFinished(Purchase purchase) { 
	    if(purchase != null){
	    	String pid = purchase.getSku();
	    	
	    	if(purchase.getItemType().compareTo("inapp") == 0){

	    		int value = getItemType(getOriginalProductID(pid));
	    		if(value == ITEM_TYPE_CONSUME){
	    			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	    		}else if(value == ITEM_TYPE_NONCONSUME){
	    			doDelegateSuccess(pid,purchase.getOrderId());
	    		}
	    	}else{
	    		doDelegateSuccess(pid,purchase.getOrderId());
	    	}
	    }
    }
	
	/**
	 * Undoes the setup in purchaseInHandler: removes the overlay, returns focus to the game
	 * surface and sets PlatformUtil type back to 0. Does nothing when no overlay is shown.
	 */
	void removeBlackView() {
		if(blackView != null){
		    ViewGroup group = PlatformUtil.getMainViewGroup();
			group.clearChildFocus(blackView);
			group.removeView(blackView);

			Activity ac = PlatformUtil.getMainActivity();
			focusGLSurfaceView(ac.getWindow().getDecorView(),"");

			blackView = null;
			PlatformUtil.setType(0);		
		}
	}
	
	/**
	 * Walks the view tree depth-first and requests focus on each Cocos2dxGLSurfaceView it reaches;
	 * indent grows by one space per level.
	 */
	void focusGLSurfaceView(View parent,String indent){
		if(parent instanceof ViewGroup){
			ViewGroup group = (ViewGroup) parent;
			for(int i = 0; i < group.getChildCount();i++){
				focusGLSurfaceView(group.getChildAt(i),indent+" ");
			}
		}else if(parent instanceof Cocos2dxGLSurfaceView){
			parent.requestFocus();
		}
	}
	
	/**
	 * The overlay is added only when absent, so a second launch reuses it. The subscription flow
	 * is chosen when createBillItem marked the item "subs", and the developer payload is always
	 * empty.
	 */
	void purchaseInHandler(BillItem bill) { 

		if(blackView == null){
		    ViewGroup group = PlatformUtil.getMainViewGroup();
			blackView = new View(PlatformUtil.getMainActivity());
			blackView.setBackgroundColor(Color.BLACK);
			group.addView(blackView);
			PlatformUtil.setType(1);
	     }
		String payload = "";
		Activity act = PlatformUtil.getMainActivity();
		Log.d(TAG,bill.ItemID);
		if(bill.ItemType.compareTo("subs") == 0){
			Log.d(TAG,"SUBS" +bill.ItemID);
			mHelper.launchSubscriptionPurchaseFlow(act, bill.ItemID, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		}else{
			Log.d(TAG,"INAPP" +bill.ItemID);
			mHelper.launchPurchaseFlow(act, bill.ItemID, RC_REQUEST, mPurchaseFinishedListener, payload);
		} 
	}
	
	/**
	 * Has to be fed from the activity's onActivityResult so the helper can see the purchase
	 * result; returns false before setup or after destroy.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { 
		if (mHelper == null) return false; 
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * Falls back to 0 (ITEM_TYPE_CONSUME) for unknown IDs, including the "" that
	 * getOriginalProductID returns when nothing matches.
	 */
	int getItemType(String pid){ 		
		int type = 0;
		Integer integer = mapItem.get(pid);
		if(integer != null){ 
			type = integer.intValue();
		}
		return type;
	}
	
	/**
	 * The type is looked up with pid as given, but the store gets the lowercased ID. Example:
	 * "Gem_Pack" registered as 2 becomes ItemID "gem_pack" with ItemType "subs".
	 */
	BillItem createBillItem(String pid){
		BillItem bill = new BillItem();
		int type = getItemType(pid);
		bill.ItemID = pid.toLowerCase();
		if(type == ITEM_TYPE_SUBSCRIBE){
			bill.ItemType = "subs";
		}else{ 
			bill.ItemType = "inapp";
		}
		return bill;
	}
	
	
	/**
	 * While the helper is busy with another async operation, the request is reported failed at
	 * once with an empty order ID rather than queued.
	 */
	void sendPurchaseMsg(String pid){
		if(mHelper.getIsAsyncInProgress()){
			Log.d(TAG,"SEND CANCEL");
			doDelegateFailed(pid,"");
		}else{
			Message m = new Message(); 
			m.what = MSG_PURCHASE; 
			m.obj = createBillItem(pid);
			getBillHelper().sendMessage(m);
		}
	}
	
	void sendStartService(){
		Message m = new Message(); 
		m.what = MSG_STARTSERVICE; 
		getBillHelper().sendMessage(m);
	}
	
	/**
	 * Always logs the error; shows a dialog only in test mode.
	 */
	void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        if(BillingManager.bTestMode){ 
        	alert("Error: " + message);
        }
    }
	
	void alertInHandler(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(PlatformUtil.getMainActivity());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
	
	/**
	 * Posts the text to the handler, so the dialog is built on the handler's thread whichever
	 * thread calls this.
	 */
	void alert(String message){ 
		Log.d(TAG, "alert: " + message);
		Message m = new Message(); 
		m.what = MSG_TEXT; 
		m.obj = message;
		getBillHelper().sendMessage(m);
	}
	
	private BillingHandler billHelper;
	public BillingHandler getBillHelper() {
		return billHelper;
	}
	public void setBillHelper(BillingHandler billHelper) {
		this.billHelper = billHelper;
	}
	
	// 委派對象
	private BillingDelegate delegate;

	public BillingDelegate getDelegate() {
		return delegate;
	}

	/**
	 * 設定委派對象
	 * @param delegate
	 */
	public void setDelegate(BillingDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * The no-argument Handler constructor binds to the current thread's Looper, so the
	 * constructing thread must have one (otherwise it throws) and handles every billing message.
	 */
	BillingManager(){
		this.setBillHelper(new BillingHandler());
	}
	
}
