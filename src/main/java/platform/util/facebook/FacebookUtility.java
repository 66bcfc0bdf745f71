/*
 * Wraps the Facebook Android SDK session for the app's main activity and turns each public request
 * into a message that FBHandler later dispatches to a handle method on its thread. Login runs as a
 * chain of asynchronous steps. The session callback sees the opened session and fetches the user,
 * the user callback posts the friend fetch, and the friend callback calls setSuccess, which
 * reports to the delegate and replays any post or invite queued in cmdAfterLogin. The integer
 * fields fb_state, command and cmdAfterLogin carry state between these steps. The lifecycle
 * forwarders do nothing until onCreate has built the UiLifecycleHelper.
 */
package platform.util.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import platform.util.PlatformUtil;

public class FacebookUtility 
{
	/**
	 * Builds the UiLifecycleHelper and, when no session is active, restores one from the saved
	 * bundle or creates a new one and makes it active. Session state changes are reported to
	 * statusCallback.
	 */
	void onCreate(Bundle savedInstanceState)
	{
		Activity activity = PlatformUtil.getMainActivity();
		Log.d(TAG,"onCreate.......");
	    uiHelper = new UiLifecycleHelper(activity, statusCallback);
	    uiHelper.onCreate(savedInstanceState);
		
	    Session session = Session.getActiveSession();
	    if (session == null) 
	    {
	    	Log.d(TAG,"activity-" + activity);
	        if (savedInstanceState != null) 
	        {
	            // If restoring yields no session, the null check below falls back to a new
	            // session.
	            session = Session.restoreSession(activity,null, statusCallback, savedInstanceState);
	        }
	        if (session == null) 
	        {
	            session = new Session(activity);
	        }
	        Session.setActiveSession(session);
	        // Only a session whose token was loaded from the cache is opened here, with no login
	        // UI; a fresh session stays unopened until login() leads to handleLogin.
	        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) 
	        {
	            session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback));
	        }
	    }
	}
	/**
	 * The null guard is needed because uiHelper exists only after onCreate; the same holds for the
	 * other lifecycle forwarders.
	 */
	public void onResume() 
	{
	    if (uiHelper != null) 
	    {
	        uiHelper.onResume();
	    }
	}
	/**
	 * Runs after the helper has processed the result. RESULT_OK restarts the login chain, and
	 * RESULT_CANCELED marks the login failed and tells the delegate. Other result codes change no
	 * state here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    if (uiHelper != null) 
	    {
	        uiHelper.onActivityResult(requestCode, resultCode, data);
	    }
	    if (Activity.RESULT_OK == resultCode)
	    {
	    	// Resetting the state to NO_LOGIN lets the guard in login(), fb_state != LOGINED,
	    	// pass, so the login message is posted again.
	    	fb_state = NO_LOGIN;
	    	login();
	     } 
	     else if (Activity.RESULT_CANCELED == resultCode) 
	     {
	    	 fb_state = LOGIN_FAILED;
	    	 delegate.loginError("Login Err");
	     }
	}
	public void onPause() 
	{
	    if (uiHelper != null) 
	    {
	        uiHelper.onPause();
	    }
	}
	public void onDestroy() 
	{
	    if (uiHelper != null) 
	    {
	        uiHelper.onDestroy();
	    }
	}
	
	
	/**
	 * Values of fb_state. LOGINED means a login is under way, set by login() before the session
	 * opens. LOGIN_OK means the user and friend fetches both succeeded.
	 */
	public final static int NO_LOGIN = 0;
	public final static int LOGINED = 1;
	public final static int LOGIN_OK = 2;
	public final static int LOGIN_FAILED = 3;
	/**
	 * Message codes for FBHandler's what field, also kept in command and cmdAfterLogin; MSG_NON
	 * means no action is queued.
	 */
	public final static int MSG_NON = 0;
	public final static int MSG_LOGIN = 1;
	public final static int MSG_LOGOUT = 2;
	public final static int MSG_GETUSERINFO = 3;
	public final static int MSG_GETFRIENDS = 4;
	public final static int MSG_POSTMYWELL = 5;
	public final static int MSG_INVITEFRIEND = 6;
	public final static int MSG_PUBLISHCUSTOMSTORIES = 7;
	
    public static String TAG = FacebookUtility.class.getName();
    
    enum FBState 
    {
        NO_LOGIN, 
        LOGINED, 
        LOGIN_OK,
        LOGIN_FAILED,
        
    }
    private UiLifecycleHelper uiHelper;
    private GraphUser          user = null;
    private List<GraphUser>       userFriends = null;
    private FBDelegate        delegate = null;
    private boolean  	      isLoged = false;
    private FBHandler		  handler = null;
    /**
     * Login progress as one of the int constants above; the guards in login, logout, PostMyWall,
     * InviteFriend, publishCustomStories and the friend callback all read it.
     */
    private int            	  fb_state = NO_LOGIN;
    /**
     * The step in progress. MSG_LOGIN makes the next opened-session callback start the user fetch.
     * setSuccess, setFailed and handleLogout reset it to -1.
     */
    private int                command = -1;
    /**
     * The action to replay once login succeeds. PostMyWall or InviteFriend sets it, setSuccess
     * reads it, and the matching handle method clears it.
     */
    private int                cmdAfterLogin = MSG_NON;
    /**
     * Feed dialog fields saved by PostMyWall so they are still available after a login round trip,
     * when publishFeedDialog reads them.
     */
    private String			   postName = "";
    private String			   postLink = "";
    private String			   postCaption = "";
    private String			   postDescription = "";
    private String			   postPicture = "";
    /**
     * Requests dialog title and message saved by InviteFriend for the same reason.
     */
    private String			   inviteTitle = "";
    private String			   inviteMessage = "";
    
    private static final String PERMISSION = "publish_actions";
    
    /**
     * Batch entry names and result references. Inside one RequestBatch a later request can refer
     * to an earlier named entry's result, so the object's image points at the upload's uri and the
     * action points at the created object's id.
     */
    private static final String PHOTO_REQUEST_NAME = "photorequest";
    private static final String PHOTO_REQUEST_RESULT = "{result=photorequest:$.uri}";
    private static final String GAME_REQUEST_NAME = "gamerequest";
    private static final String GAME_REQUEST_RESULT = "{result=gamerequest:$.id}";
    private static final String ADDITIONAL_PERMISSIONS = "publish_actions";
    
    
    /**
     * Static cache of the staged photo uri. Once an upload succeeds, later story publishes reuse
     * it instead of uploading again.
     */
    private static String PHOTO_URIS = null;
    
    
    /**
     * Image bytes that publishPlayerPhoto decodes; setCustomStoriesPhotoData stores its own copy
     * here.
     */
    private byte[]	storiesPhotoData;
    /**
     * Name of the property through which the play action refers to the story object.
     */
    private String	storiesObjectName;
    private String	storiesPhotoPath;
    /**
     * Graph path that the play action is POSTed to.
     */
    private String	storiesActionTypeCode;
    /**
     * Object posted by handleCustomStories. initCustomStoriesObjectWithType must create it first,
     * since the setters do nothing while it is null.
     */
    private OpenGraphObject	storiesObject;
    
    private Map<String, String> storiesPhotoURLs;
    
    private Session.StatusCallback  statusCallback = new SessionStatusCallback();

    /**
     * Handler() binds to the constructing thread's Looper, so that thread must have one; every
     * handle method then runs on it.
     */
    FacebookUtility() 
    {
    	handler		   = new FBHandler();
    	userFriends    = new ArrayList<GraphUser>();
    	Log.d(TAG,"FacebookUtility()");
    }

    /**
     * Sets LOGINED and MSG_LOGIN before posting, so a second call during a running login does
     * nothing and the session callback knows it must fetch the user once the session opens. A call
     * made after LOGIN_OK starts a fresh chain.
     */
    public void login()
    {
    	Log.d(TAG,"LOGIN CMD");
    	if ( fb_state != LOGINED )
        {
    		Log.d(TAG,"LOGIN DDD");
    		fb_state = LOGINED;
    		command = MSG_LOGIN;
    		Message m = new Message();
    		m.what = MSG_LOGIN;
    		handler.sendMessage(m);
        }
    }
    
    /**
     * Posts MSG_LOGOUT unless fb_state is LOGINED; handleLogout does the actual work on the
     * handler thread.
     */
    public void logout()
    {
    	Log.d(TAG,"CMD LOGOUT1");
    	if ( fb_state != LOGINED )
    	{
    		Log.d(TAG,"CMD LOGOUT2");
    		Message m = new Message();
    		m.what = MSG_LOGOUT;
    		handler.sendMessage(m);
    	}
    }
    
    /**
     * Posting defers the fetch to the handler thread instead of running it inside the calling
     * callback.
     */
    void fetchFriedsInfo()
    {
		Message m = new Message();
		m.what = MSG_GETFRIENDS;
		handler.sendMessage(m);
    }
    
    void fetchUserInfo()
    {
		Message m = new Message();
		m.what = MSG_GETUSERINFO;
		handler.sendMessage(m);
    }
    
    /**
     * Returns an empty string until a user fetch succeeds, and again after logout or a failed
     * fetch clears the user.
     */
    public String getUserUID() 
    {
    	String uid = "";
    	if ( user != null )
    	{
    		uid = user.getId();
    	}
        return uid;
    }
    
    public int getState()
    {
        return fb_state;
    }
    
    public String getUserName() 
    {
    	String name = "";
    	if ( user != null )
    	{
    		name = user.getName();
    	}
        return name;
    }
    
    /**
     * Counts the friends cached by the last successful friend fetch; the count is zero before
     * login and after logout.
     */
    public int getFriendCount() 
    {
    	int num = 0;
    	if ( userFriends != null )
    	{
    		num = userFriends.size();
    	}
        return num;
    }
    
    /**
     * Bounds-checked lookup that returns an empty string for an index outside 0 to count-1. With
     * three friends cached, index 3 or -1 both give the empty string.
     */
    public String getFriendNameByIndex(int index) 
    {
    	String name = "";
    	if ( userFriends != null ) 
    	{ 
    		if ( ( index >= 0 ) && ( index < userFriends.size() ) )
    		{
    			GraphUser usr = userFriends.get(index);
    			name = usr.getName();
    		}
    	}
        return name;
    }
    
    public String getFriendUIDByIndex(int index)
    {
    	String uid = "";
    	if ( userFriends != null ) 
    	{ 
    		if ( ( index >= 0 ) && ( index < userFriends.size() ) )
    		{
    			GraphUser usr = userFriends.get(index);
    			uid = usr.getId();
    		}
    	}
    	return uid;
    }
    
    public void setDelegate( FBDelegate dg )
    {
    	delegate = dg;
    }
    
    public FBDelegate getDelegate() 
    {
        return delegate;
    }
    
    /**
     * Final step of the login chain. The state must be LOGIN_OK before the replay, because
     * PostMyWall and InviteFriend post their message directly only in that state; otherwise they
     * would call login() again. The handle method that the replay posts clears cmdAfterLogin.
     */
    void setSuccess()
    {
    	fb_state = LOGIN_OK;
    	if ( delegate != null )
        {
    		Log.d(TAG,"XXXX3");
    		delegate.loginSuccess();
        }
    	if ( cmdAfterLogin == MSG_POSTMYWELL )
    	{
    		PostMyWall(postName,postLink,postCaption,postDescription,postPicture);
    	}
    	else if ( cmdAfterLogin == MSG_INVITEFRIEND )
    	{
    		InviteFriend(inviteTitle,inviteMessage);
    	}
    	command = -1;
    }
    
    /**
     * Reports the request error's message to the delegate, or an empty message when err is null,
     * and ends the current step.
     */
    void setFailed(FacebookRequestError err)
    {
    	String errmsg = "";
    	fb_state = LOGIN_FAILED;
     	if ( delegate != null )
        {
     		if ( err != null )
     		{
     			errmsg = err.getErrorMessage();
     		}
     		delegate.loginError(errmsg);
        }
     	command = -1;
     	Log.d(TAG,"FacebookUtility Err:"+errmsg);
    }
    
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) 
    {
    	if (state.isOpened()) 
        {
            Log.i(TAG, "Logged in...");
        } 
        else if (state.isClosed()) 
        {
            Log.i(TAG, "Logged out...");
        }
    }
    
    /**
     * The SDK calls this on every session state change. When the session is open and command is
     * MSG_LOGIN, it starts the user fetch and moves command to MSG_GETUSERINFO, so later callbacks
     * for the same open session do not fetch again.
     */
    class SessionStatusCallback implements Session.StatusCallback 
    {
        @Override
        public void call(Session session, SessionState state, Exception exception) 
        {
            onSessionStateChange(session, state, exception);
            if ( session.isOpened() )
            {
            	Log.d(TAG,"LOGIN DDD3 ");
            	switch ( command )
            	{
            	case MSG_LOGIN:
            		Log.d(TAG,"LOGIN DDD4 ");
            	    fetchUserInfo();
            	    command = MSG_GETUSERINFO;
            	    break;
            	}    
            }
            else
            {
            	Log.d(TAG,"LOGIN DDD Fail");
            }
        }
    }

    
    /**
     * Maps message codes to handle methods; unknown codes, including MSG_NON, are ignored.
     */
    class FBHandler extends Handler
    {
        public void handleMessage(Message msg) 
        {
            switch( msg.what )
            {
            case MSG_LOGIN:
            	FacebookUtility.this.handleLogin();
                break;
            case MSG_LOGOUT:
            	FacebookUtility.this.handleLogout();
                break;
            case MSG_GETUSERINFO:
            	FacebookUtility.this.handleFetchUserInfo();
                break;
            case MSG_GETFRIENDS:
            	FacebookUtility.this.handleFetchFriedsInfo();
            	break;
            case MSG_POSTMYWELL:
            	FacebookUtility.this.handlePostMyWell();
            	break;
            case MSG_INVITEFRIEND:
            	FacebookUtility.this.handleInviteFriend();
            	break;
            case MSG_PUBLISHCUSTOMSTORIES:
            	FacebookUtility.this.handleCustomStories();
            	break;
            default:
                break;
            }
        }
    }
    /**
     * A session that is neither opened nor closed, whether new or holding a loaded token, is
     * opened for read with the profile, friend-list and email permissions. Any other session goes
     * through Session.openActiveSession with login UI allowed. Either path reports back through
     * statusCallback.
     */
    void handleLogin()
    {
    	Log.d(TAG,"LOGIN DDD2 ");
    	Activity activity = PlatformUtil.getMainActivity();
    	
    	Session session = Session.getActiveSession();
        if ( !session.isOpened() && !session.isClosed() 
        		
        	) 
        {
        	session.openForRead(new Session.OpenRequest(activity).setPermissions( Arrays.asList( "public_profile", "user_friends", "email")).setCallback(statusCallback));
        	Log.d(TAG,"handleLogin:session.openForRead ");
        }
        else
        {
        	Session.openActiveSession(activity, true, statusCallback);
        	Log.d(TAG,"Session.openActiveSession ");
        }
    
    }
    
    /**
     * Closes the session and clears its token only if it is not already closed. The state reset,
     * the cache clearing and the delegate call happen in both cases.
     */
    void handleLogout()
    {
    	Log.d(TAG,"handle logout in");
    	Session session = Session.getActiveSession();
    	if ( !session.isClosed() )
    	{
        	session.closeAndClearTokenInformation();
        	Log.d(TAG,"handle logout \ufffdI\ufffdI"); 
    	}
        Log.d(TAG,"handle logout2 \ufffdI\ufffdI"); 
        fb_state = NO_LOGIN;
        user = null;
        userFriends.clear();
        if ( delegate != null )
        {
        	Log.d(TAG,"handle logout3 \ufffdI\ufffdI");  
        	delegate.logout();
        	Log.d(TAG,"handle logout4 \ufffdI\ufffdI"); 
        }
        command = -1;
    }
    
    
    
    /**
     * Fetches the friend list asynchronously and does nothing without an open session. A
     * successful callback replaces the cached list and calls setSuccess only while fb_state is
     * LOGINED, so a refetch after LOGIN_OK only refreshes the cache.
     */
    public void handleFetchFriedsInfo()
    {
    	
    	Session session = Session.getActiveSession();
    	if ( session != null )
	    {
	        if ( session.isOpened() ) 
	        {
	        	Request request = Request.newMyFriendsRequest(session,
	                new Request.GraphUserListCallback() 
	        	{
	                public void onCompleted(List<GraphUser> users, Response response) 
	                {
	                	// A null response counts as success. In the error branch the response is
	                	// therefore non-null, and the user and friends are cleared before
	                	// setFailed ends the login.
	                	if ( ( response == null )  || ( response.getError() == null ) ) 
	                	{
	                		int count = users.size();
	                        // Cleared first, so a repeated fetch replaces the list instead of
	                        // appending to it.
	                        userFriends.clear();
	                		for ( int i = 0; i < count; i++ )
	                		{
	                			GraphUser usr = users.get(i);
	                			userFriends.add(usr);
	                			
	                			Log.d(TAG,usr.getId());
	                			Log.d(TAG,usr.getName());
	                    		if ( usr.getUsername() != null )
	                    		{
	                    			Log.d(TAG,usr.getUsername());
	                    		}
	                    		if ( usr.getBirthday() != null )
	                    		{
	                    			Log.d(TAG,usr.getBirthday());
	                    		}
	                		}
	                		Log.d(TAG,"XXXX1");
	                		if ( fb_state == LOGINED )
	                		{
	                			Log.d(TAG,"XXXX2");
	                			setSuccess();
	                		}
	                		
	                	}
	                	else
	                	{
	                		user = null;
	                		userFriends.clear();
	                		FacebookRequestError err = response.getError();
	                		setFailed(err);
	                	}
	                }
	            });
	        	Request.executeBatchAsync(request);
	        }
	    }
    }
    
    
    /**
     * Middle step of the login chain. On success it caches the user and posts the friend fetch,
     * whose callback finishes the login. On error it clears the user and reports through
     * setFailed. Nothing is sent without an open session.
     */
    public void handleFetchUserInfo()
    {
    	
    	Session session = Session.getActiveSession();
    	if ( session != null )
	    {
	        if ( session.isOpened() ) 
	        {
	            Request request = Request.newMeRequest(session,
	                new Request.GraphUserCallback() 
	            {
	                // callback after Graph API response with user
	                // object
	                @Override
	                public void onCompleted(GraphUser me,
	                        Response response) 
	                {
	                    if ( ( response == null ) || ( response.getError() == null ) ) 
	                    {
	                    	user = me;
	                    	// Builds a log line that ends with the user's name; it is used only
	                    	// for logging.
	                    	String name = "\ufffd\u03e5\u03aa\u032bH\ufffdW:"+me.getName();
	                    	fetchFriedsInfo();  
	                		command = MSG_GETUSERINFO;
	                    	Log.d(TAG,name);
	                    	
	                    	
	                    	
	                    }
	                    else
	                    {
	                    	user = null;
	                    	FacebookRequestError err = response.getError();
	                    	setFailed(err);
	                    }
	                }
	            });
	            Request.executeBatchAsync(request);
	        }
	    }
    }
    
    /**
     * Shows the feed dialog with the fields saved by PostMyWall and reports a result code to the
     * delegate. Code 0 means a post id came back, code 1 means the user cancelled, either with no
     * post id or with the close button, and code 2 means any other error.
     */
    void publishFeedDialog() 
    {
    	Activity activity = PlatformUtil.getMainActivity();
        Bundle params = new Bundle();
        params.putString("name", postName);
        params.putString("caption", postCaption);
        params.putString("description", postDescription);
        params.putString("link", postLink);
        params.putString("picture", postPicture );
        
        WebDialog feedDialog = (
            new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() 
            {
                @Override
                public void onComplete(Bundle values, FacebookException error) 
                {
                    if (error == null) 
                    {
                        // When the story is posted, report success
                        final String postId = values.getString("post_id");
                        if (postId != null) 
                        {
                        	delegate.PostMyWall(0);
                        } 
                        else 
                        {
                            // User clicked the Cancel button
                        	delegate.PostMyWall(1);
                        }
                    } 
                    else if (error instanceof FacebookOperationCanceledException) 
                    {
                        // User clicked the "x" button
                    	delegate.PostMyWall(1);
                    } 
                    else 
                    {
                        // Generic, ex: network error
                    	delegate.PostMyWall(2);
                    }
                }
            })
            .build();
        feedDialog.show();
    
    }
    
    
    /**
     * Clears the queued action first, so a later setSuccess does not replay it. A me request
     * confirms the session, and the feed dialog is shown from that request's callback; a request
     * error ends in setFailed instead.
     */
    public void handlePostMyWell()
    {
    	cmdAfterLogin = MSG_NON;
    	Session session = Session.getActiveSession();
        if ( session != null )
	    {
	        if ( session.isOpened() ) 
	        {
	        	
		        
	        	Request request = Request.newMeRequest( session, new Request.GraphUserCallback() 
	                {
	                    // callback after Graph API response with user
	                    // object
	                    @Override
	                    public void onCompleted( GraphUser me,
	                            Response response) 
	                    {
	                        if ( ( response == null ) || ( response.getError() == null ) ) 
	                        {
	                        	publishFeedDialog();
	                        	command = MSG_POSTMYWELL;
	                        }
	                        else
	                        {
	                        	user = null;
	                        	FacebookRequestError err = response.getError();
	                        	setFailed(err);
	                        }
	                    }
	                });
	        	
	        	Request.executeBatchAsync(request);
	        }
	    }
    }
    
    
    /**
     * Same pattern as handlePostMyWell. After a successful me request it caches the user and shows
     * a requests dialog built from the saved invite fields.
     */
    public void handleInviteFriend() 
    {
        Session session = Session.getActiveSession();
        cmdAfterLogin = MSG_NON;
        if ( session != null )
	    {
	        if ( session.isOpened() ) 
	        {
	        	Request request = Request.newMeRequest( session, new Request.GraphUserCallback() 
	                {
	                    // callback after Graph API response with user
	                    // object
	                    @Override
	                    public void onCompleted( GraphUser me, Response response) 
	                    {
	                        if ( ( response == null ) || ( response.getError() == null ) ) 
	                        {
	                        	user = me;
	            	    		Activity activity = PlatformUtil.getMainActivity();
	            	            WebDialog requestsDialog = ( new WebDialog.RequestsDialogBuilder(activity,
	            	                    Session.getActiveSession()))
	            	                    .setTitle(inviteTitle)
	            	                    .setMessage(inviteMessage)
	            	                    .setOnCompleteListener(new WebDialog.OnCompleteListener() 
	            	                    {
	            	                        @Override
	            	                        public void onComplete(Bundle values, FacebookException error) 
	            	                        {
	            	                        	// The delegate receives code 2 with an empty array
	            	                        	// on error, code 1 with an empty array when the
	            	                        	// result bundle is empty, and code 0 with the
	            	                        	// bundle's values otherwise.
	            	                        	ArrayList<String> strAry = new ArrayList<String>();
	            	                        	
	            	                            if ( error != null ) 
	            	                            {
	            	                                Log.w(TAG, "Web dialog encountered an error.", error);
	            	                                delegate.InviteFriend(2,strAry.toArray() );
	            	                            } 
	            	                            else 
	            	                            {
	            	                                
	            	                                Log.i(TAG, "Web dialog complete: "+values);
	            	                                
	            	                                if ( !values.isEmpty() ) 
	            	                                {
	            	                                    // Walks the key set for as many steps as the bundle
	            	                                    // has entries. For example, a bundle with three keys
	            	                                    // yields three strings in key-set order, and a value
	            	                                    // that is not a String is added as null by
	            	                                    // getString.
	            	                                    int count = values.size(); 
	            	                                    Iterator<String> it = values.keySet().iterator();
	            	                                    
	            	                                    for ( int i = 0; i < count; i++ ) 
	            	                                    {
	            	                                    	String key = it.next();
	            	                                    	strAry.add(values.getString(key));
	            	                                    }
	            	                                    
	            	                                    delegate.InviteFriend(0,strAry.toArray() );
	            	                                    
	            	                                } 
	            	                                else 
	            	                                {
	            	                                	delegate.InviteFriend(1,strAry.toArray() );
	            	                                }
	            	                            }
	            	                        }
	            	                    })
	            	                    .build();
	            	            requestsDialog.show();
	            	        
	            	        
	            	        
	            	        command = MSG_INVITEFRIEND;
	                    	
	                    	
	                    	
	                    }
	                    else
	                    {
	                    	user = null;
	                    	FacebookRequestError err = response.getError();
	                    	setFailed(err);
	                    }
	                }
	            });
	    		Request.executeBatchAsync(request);
	
	    		
	        }
	    }
    }

    
    public void publishMsgOnFirendWall()
    {
    }
    
    /**
     * True only when there is an active session whose granted permissions include publish_actions;
     * the open state is not checked here.
     */
    private boolean hasPublishPermission() 
    {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }


    /**
     * Saves the fields and queues the action before branching. Outside LOGIN_OK it calls login(),
     * and setSuccess later replays this call with the saved fields. If a login is already running,
     * login() does nothing and the queued action still runs when that login completes.
     */
    public void PostMyWall( String name, String link, String caption, String description, String picture )
    {
    	Log.d(TAG,"PostMyWall");
		postName = name;
		postLink = link;
		postCaption = caption;
		postDescription = description;
		postPicture = picture;
		cmdAfterLogin = MSG_POSTMYWELL;
    	if ( fb_state != LOGIN_OK )
        {
    		login();
        }
    	else
    	{
    		Message m = new Message();
    		m.what = MSG_POSTMYWELL;
    		handler.sendMessage(m);
    	}
		
		
    }
    
    /**
     * Uses the same queue-then-login pattern as PostMyWall, for the requests dialog.
     */
    public void InviteFriend( String title, String message )
    {
    	Log.d(TAG,"InviteFriend");
    	inviteTitle = title;
    	inviteMessage = message;
    	cmdAfterLogin = MSG_INVITEFRIEND;
    	if ( fb_state != LOGIN_OK )
        {
    		login();
        }
    	else
    	{
    		Message m = new Message();
    		m.what = MSG_INVITEFRIEND;
    		handler.sendMessage(m);
    	}
		
		
    }
    
    /**
     * Acts only in LOGIN_OK; in any other state the call is dropped and no login is started. The
     * story object, photo data and action fields must be set before this call.
     */
    public void publishCustomStories()
    {
    	if ( fb_state == LOGIN_OK )
    	{
    		Log.d(TAG,"publishCustomStories()");
    		Message m = new Message();
    		m.what = MSG_PUBLISHCUSTOMSTORIES;
    		handler.sendMessage(m);
    	}
    }
    
    /**
     * With publish permission it POSTs a fixed sample story to the user's feed, with no callback.
     * Without the permission it asks an open session for publish_actions and returns; nothing is
     * posted after the grant unless this is called again.
     */
    public void publishMsgOnSelfWall() 
    {
        Session session = Session.getActiveSession();
        Activity activity = PlatformUtil.getMainActivity();
        if (session != null)
        {

            // Check for publish permissions
            if ( hasPublishPermission() ) 
            {
                Bundle postParams = new Bundle();
                postParams.putString("name", "Facebook SDK for Android");
                postParams.putString("caption", "Build great social apps and get more installs.");
                postParams.putString("description", "The Facebook SDK for Android makes it easier and faster to develop Facebook integrated Android apps.");
                postParams.putString("link", "https://developers.facebook.com/android");
                postParams.putString("picture", "https://raw.github.com/fbsamples/ios-3.x-howtos/master/Images/iossdk_logo.png");
                
                Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, null);
                request.executeAsync();
            } 
            else 
            {
            	
            	if ( session.isOpened() )
            	{
            		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
            				activity, PERMISSION ) );
            	}

            }
        }
    }

    /**
     * Copies the array element by element, so later changes to the caller's array do not reach the
     * stored data; null clears the stored data.
     */
    public void setCustomStoriesPhotoData( byte[] data )
    {
    	storiesPhotoData = null;
    	if ( data != null )
    	{
    		storiesPhotoData = new byte[data.length];
    		for( int i = 0; i < data.length; i++ )
    		{
    			storiesPhotoData[i] = data[i];
    		}
    		
    	}
    }
    public void clearCustomStoriesObject()
    {
    	storiesObject = null;
    }
    public void setCustomStoriesObjectName( String name )
    {
    	storiesObjectName = name;
    }
    
    public void setCustomStoriesObjectActionTypeCode( String code )
    {
    	storiesActionTypeCode = code;
    }
    
    public void setCustomStoriesObjectImagePath( String path)
    {
    	storiesPhotoPath = path;
    }
    
    /**
     * Creates a new object for posting with the given Open Graph type and discards any earlier
     * one.
     */
    public void initCustomStoriesObjectWithType( String type )
    {
    	storiesObject = OpenGraphObject.Factory.createForPost(OpenGraphObject.class, type);
    }
    /**
     * Like every setter below, it has no effect until initCustomStoriesObjectWithType has run.
     */
    public void setCustomStoriesObjectID( String oid )
    {
    	if ( storiesObject != null )
    	{
    		storiesObject.setId(oid);
    	}
    }
    
    public void setCustomStoriesObjectType( String type )
    {
    	if ( storiesObject != null )
    	{
    		storiesObject.setType(type);
    	}
    }
    
    public void setCustomStoriesObjectTitle( String title )
    {
    	if ( storiesObject != null )
    	{
    		storiesObject.setTitle(title);
    	}
    }
    
    public void setCustomStoriesObjectUrl( String ourl )
    {
    	if ( storiesObject != null )
    	{
    		storiesObject.setUrl(ourl);
    	}
    }
    
    public void setCustomStoriesObjectDescription( String description )
    {
    	if ( storiesObject != null )
    	{
    		storiesObject.setDescription(description);
    	}
    }
    
    /**
     * Stores an arbitrary named property on the object.
     */
    public void setCustomStoriesObjectData( String name, String value )
    {
    	if ( storiesObject != null )
    	{
    		
    		storiesObject.setProperty(name, value);
    	}
    }
    
    /**
     * Returns true only for an open session that already holds publish_actions. Without the
     * permission it shows a yes/no dialog and returns false. The Yes listener requests the
     * permission, and that request's callback re-enters handleCustomStories once the permission is
     * granted.
     */
    private boolean canPublish() 
    {
        boolean bCanPublish = false;
        Session session = Session.getActiveSession();
        if ( session != null )
        {
	        if ( session.isOpened() ) 
	        {
	            List<String> permissions = session.getPermissions();
	            if ( permissions.contains(PERMISSION) ) {
	            	bCanPublish = true;
	            } 
	            else 
	            {
	                new AlertDialog.Builder( PlatformUtil.getMainActivity() )
	                    .setTitle("Share on Facebook")
	                    .setMessage("Share game activity with friends?")
	                    .setPositiveButton("Yes", canPublishClickListener)
	                    .setNegativeButton("Maybe Later", dontPublishClickListener)
	                    .show();
	            }
	        }
        }
		return bCanPublish;
       
    }
    
    /**
     * Sets both flags before requesting publish_actions with friends as the default audience, so
     * shouldImplicitlyPublish does not block the retry that newPermissionsCallback makes.
     */
    private DialogInterface.OnClickListener canPublishClickListener = 
            new DialogInterface.OnClickListener() 
            {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) 
        {
            Session session = Session.getActiveSession();
            if ( session != null ) 
            {
                if ( session.isOpened() ) 
                {
                    shouldImplicitlyPublish = true;
                    pendingPublish = true;
                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                    		PlatformUtil.getMainActivity(), 
                            PERMISSION)
                            .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                            .setCallback(newPermissionsCallback );
                    session.requestNewPublishPermissions(newPermissionsRequest);
                }
            }
        }
    };
    /**
     * Declining turns shouldImplicitlyPublish off for good. The only code that sets it back to
     * true is the Yes listener, whose dialog handleCustomStories reaches only while the flag is
     * true.
     */
    private DialogInterface.OnClickListener dontPublishClickListener = 
            new DialogInterface.OnClickListener() 
            {
        public void onClick(DialogInterface dialog, int which) 
        {
            pendingPublish = false;
            shouldImplicitlyPublish = false;
        }
    };
    
    /**
     * shouldImplicitlyPublish starts true, so the first story publish is allowed through to
     * canPublish.
     */
    private boolean shouldImplicitlyPublish = true;
    private boolean pendingPublish = false;
    /**
     * Runs when the permission request finishes. If publish_actions was granted it retries
     * handleCustomStories; a refusal or an exception clears both flags, the same as declining the
     * dialog.
     */
    private Session.StatusCallback newPermissionsCallback = 
            new Session.StatusCallback() 
            {
        public void call(Session session, SessionState state, Exception exception) 
        {
            if ( ( exception == null ) && session.isOpened() && session.getPermissions().contains(PERMISSION) ) 
            {
                handleCustomStories();
            } 
            else 
            {
                pendingPublish = false;
                shouldImplicitlyPublish = false;
            }
        }
    };
    
    /**
     * Builds an object of a fixed type with a title and an empty data object attached.
     */
    private OpenGraphObject createGameObject() 
    {

        // Create a new game object with a title and empty data.
        OpenGraphObject gameGraphObject = OpenGraphObject.Factory.createForPost(OpenGraphObject.class, "testcrossfbk:donut_racing");
        gameGraphObject.setTitle("Sample Donut Racing");

        GraphObject dataObject = GraphObject.Factory.create();
        gameGraphObject.setData(dataObject);

        return gameGraphObject;
    }
    
    /**
     * Decodes the stored bytes into a Bitmap and wraps it in a staging upload request meant for a
     * batch. The callback caches the returned uri in PHOTO_URIS, so later publishes skip the
     * upload.
     */
    private Request publishPlayerPhoto() {
        Activity activity = PlatformUtil.getMainActivity();

        Log.d(TAG,storiesPhotoPath);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        
        // storiesPhotoData must be set before this call. decodeByteArray returns null for bytes it
        // cannot decode, and that case is only logged below.
        Bitmap bitmap = BitmapFactory.decodeByteArray(storiesPhotoData, 0, storiesPhotoData.length, options);
        
        
        if ( bitmap != null )
        {
        	Log.d(TAG,"bitmap is not null");
        }
        else
        {
        	Log.d(TAG,"bitmap is null");
        }

        Request request = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(), bitmap, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if ( response.getError() != null) 
                {
                    Log.e(TAG, "photo staging upload failed: " + response.getError());
                } 
                else 
                {
                	PHOTO_URIS = response.getGraphObject().getProperty("uri").toString();
                }
            }
        });
        // This name is what PHOTO_REQUEST_RESULT refers to; keeping the result on success lets the
        // callback read the uri.
        request.setBatchEntryName(PHOTO_REQUEST_NAME);
        request.setBatchEntryOmitResultOnSuccess(false);

        return request;
    }
    
    /**
     * Creates an action whose property, named by storiesObjectName, holds the given value;
     * handleCustomStories passes the reference to the created object's id.
     */
    private OpenGraphAction createPlayActionWithGame(String game) 
    {
        OpenGraphAction playAction = GraphObject.Factory.create(OpenGraphAction.class);
        playAction.setProperty(storiesObjectName, game);
        return playAction;
    }
    
	/**
	 * Typed view of a Graph response, used to read the id of the posted action.
	 */
	public interface PostResponse extends GraphObject 
    {
        String getId();
    }
    
    /**
     * Publishes the story as one batch: the photo upload if needed, then the object post, then the
     * action post. Later entries refer to earlier ones by name, so the order of adding matters:
     * the upload must come before the object that uses its uri, and the object before the action
     * that uses its id.
     */
    public void handleCustomStories()
    {
    	 if (shouldImplicitlyPublish) 
         {
             if (canPublish()) 
             {

                 RequestBatch requestBatch = new RequestBatch();

                 String photoUri = PHOTO_URIS;
                 
                 // Uploads the photo only when no uri is cached. On the first publish photoUri
                 // becomes the reference to the upload entry and the batch has three requests;
                 // later publishes use the cached uri and send two.
                 if ( photoUri == null ) 
                 {
                     photoUri = PHOTO_REQUEST_RESULT;
                     requestBatch.add(publishPlayerPhoto());
                 }
                 // storiesObject must already exist. It is changed in place, so its image list
                 // keeps photoUri after this call.
                 OpenGraphObject gameObject = storiesObject;
                 
                 gameObject.setImageUrls(Arrays.asList(photoUri));

                 Request gameRequest = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), gameObject,
                         new Request.Callback() 
                         {
                             @Override
                             public void onCompleted(Response response) {
                                 if (response.getError() != null) {
                                     Log.e(TAG, "game object creation failed: " + response.getError());
                                 }
                             }
                         });
                 // Naming this entry lets the action below resolve GAME_REQUEST_RESULT to the new
                 // object's id.
                 gameRequest.setBatchEntryName(GAME_REQUEST_NAME);
                 requestBatch.add(gameRequest);

                 // create the play action
                 OpenGraphAction playAction = createPlayActionWithGame(GAME_REQUEST_RESULT);

                 // Posts the action to the path held in storiesActionTypeCode, with the action as
                 // its graph object; the callback logs the new action's id.
                 Request playRequest = new Request(Session.getActiveSession(), storiesActionTypeCode,
                         null, HttpMethod.POST, new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        if ( response.getError() != null ) 
                        {
                            Log.e(TAG, "Play action creation failed: " + response.getError());
                        } 
                        else 
                        {
                            PostResponse postResponse = response.getGraphObjectAs(PostResponse.class);
                            Log.i(TAG, "Posted OG Action with id: " + postResponse.getId());
                        }
                    }
                         });
                 playRequest.setGraphObject(playAction);
                 requestBatch.add(playRequest);

                 // Everything set up, execute the batch
                 requestBatch.executeAsync();
             }
         }
     
    	
    }

}
