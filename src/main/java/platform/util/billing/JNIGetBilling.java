/*
 * Bridges native game code and BillingManager: static entry points forward to one lazily created
 * manager, and JNIBillDelegate passes each purchase outcome on to native methods.
 */
package platform.util.billing;

import android.content.Intent;
import android.util.Log;

public class JNIGetBilling {
	
	private native void doCPluseCompleteTrans(String productID, String orderID);
	private native void doCPluseFailedTrans(String productID,String orderID);
	private native void doCPluseRestoreTrans(String productID,String orderID);
	
	private BillingManager 	bill = null;
	
	private JNIBillDelegate delegate = null;
	
	/**
	 * Installed as the manager's delegate in the constructor, so its native calls arrive on the GL
	 * thread where BillingManager dispatches them.
	 */
	class JNIBillDelegate implements BillingDelegate {

		@Override
		public void doCompleteTrans(String productID, String orderID) { 
			doCPluseCompleteTrans(productID,orderID);
		}

		@Override
		public void doFailedTrans(String productID, String orderID) { 
			Log.d("cocos2d:Android", "doFailedTrans");
			doCPluseFailedTrans(productID,orderID);
		}
		
		@Override
		public void doRestoreTrans(String productID, String orderID) {
			doCPluseRestoreTrans(productID,orderID);
		}
	
	}
	
	JNIGetBilling(){
		this.bill = new BillingManager();
		this.delegate = new JNIBillDelegate();
		this.bill.setDelegate(delegate);
	}
	
	private static JNIGetBilling share_get = null;
	
	public BillingManager getBill() {
		return bill;
	}

	/**
	 * The first call builds BillingManager and its Handler, so the thread of that call, normally
	 * via BillingManager.register, decides where billing messages run.
	 */
	public static JNIGetBilling getShared(){
		if(share_get == null){
			share_get = new JNIGetBilling();
		}
		return share_get;
	}
	
	/**
	 * Must run before startEnvironment or the first purchase, since the key is read only when the
	 * helper is created.
	 */
	public static void setPublicKey(String key){
		getShared().bill.setPublicKey(key);
	}
	
	public static void setIsTestMode(boolean isTest) {
		BillingManager.bTestMode = isTest;
	}
	
	public static void startEnvironment(){
		getShared().bill.startService();
	}
	
	public static void addProductItem(String pid,int type){ 
		getShared().bill.addProductItem(pid, type);
	}
	
	public static void purchase(String pid){
		getShared().bill.purchaseByProductID(pid);
	}
	
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) { 
		return getShared().bill.handleActivityResult(requestCode,resultCode,data);
	}

	public static void destory(){
		getShared().bill.destroy();
	}
	
}
