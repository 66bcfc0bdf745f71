/*
 * Holds a static register method whose body does nothing when called.
 */
package platform.util;

public class JNITestUnit
{
	public static void register()
	{
		
	}
}
