/*
 * Callback that receives a loaded URL with its PNG bytes, or with null when the load failed.
 */
package platform.util;

interface MultithreadLoadImageDelegate
{
	public void doLoadFinishURL( String url, byte[] datas );
}
