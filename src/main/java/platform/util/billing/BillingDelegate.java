/*
 * Callbacks through which BillingManager reports purchase outcomes by product ID and order ID.
 */
package platform.util.billing;

interface BillingDelegate {
	public void doCompleteTrans(String productID, String orderID);

	public void doFailedTrans(String productID, String orderID);
	
	public void doRestoreTrans(String productID,String orderID);
}
