/*
 * Carries one deferred Facebook result to native code. run compares FuncN by identity against the
 * two constants, and any other string makes run do nothing.
 */
package platform.util.facebook;

class JNIFBDelgCallForC implements Runnable
{
	public int ResType = 0;
	public Object[] strAry = null;
	public JNIFBDelegate delg = null;
	public String FuncN = "";

    final static String PostMyWall = "PostMyWall";
    final static String InviteFriend = "InviteFriend";
		
	@Override
	public void run() 
	{
        if (FuncN== InviteFriend)
			delg.doCPluseInviteFriend(ResType , strAry);
        else if (FuncN== PostMyWall)
			delg.doCPlusePostMyWall(ResType);
	}
}
