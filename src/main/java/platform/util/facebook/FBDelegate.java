/*
 * Callback contract for reporting Facebook login, logout, invite and wall-post results.
 */
package platform.util.facebook;

public interface FBDelegate 
{
	void loginSuccess();
	void loginError(String error);
	void logout();
	void InviteFriend(int resType , Object[] FUIDs);
	void PostMyWall(int resType);
}
