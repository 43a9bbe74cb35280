/*
 * Manages a session with the Facebook Android library: it restores a saved token, runs the
 * authorize dialog, logs out and posts feed stories. The token and its expiry are kept in the
 * activity's private preferences. mIsLoggedIn is set when both are loaded or after a completed
 * login, and cleared after a completed logout. publishStream and onActivityResult branch on that
 * flag. Login and logout outcomes go to native code through FbDidLogin, FbDidNotLogin and
 * FbDidLogout. The constructor calls EngineActivity.getInstance(), so the activity must exist
 * first.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookHandler {
	
	private static final String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
 	
	private Facebook mFacebook = new Facebook(FACEBOOK_ID);
	private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	private boolean mIsLoggedIn = false;
	private SharedPreferences mPrefs;
	
	class StreamInfo {
		String attachName;
		String attachCaption;
		String attachDescription;
		String attachLink;
		
		StreamInfo(String _attachName, String _attachCaption,
				   String _attachDescription, String _attachLink) {
			attachName = _attachName;
			attachCaption = _attachCaption;
			attachDescription = _attachDescription;
			attachLink = _attachLink;
		}
	}

	/**
	 * A saved token or expiry is applied to mFacebook even when the other is missing, but the flag
	 * is set only when both are present, with a non-zero expiry.
	 */
	public FacebookHandler() {
		mPrefs = EngineActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		
		if (access_token != null) {
			mFacebook.setAccessToken(access_token);
		}
		
		long expires = mPrefs.getLong("access_expires", 0);
		if (expires != 0) {
			mFacebook.setAccessExpires(expires);
		}
	
		if (access_token != null && expires != 0) {
			mIsLoggedIn = true;
		}
	}
	
	public void login()
	{
		Log.i("JAVA", "Facebook.login()");
		// When the session is already valid nothing is done and no native callback fires.
		if (!mFacebook.isSessionValid()) {
			// The dialog's result comes back through onActivityResult, which passes it to
			// authorizeCallback.
			mFacebook.authorize(EngineActivity.getInstance(), new String[] { "publish_stream" },
				new DialogListener() {
					public void onFacebookError(FacebookError e) {
						Log.w("JAVA", e.toString());
						FbDidNotLogin();
					}
					
					public void onError(DialogError e) {
						Log.w("JAVA", e.toString());
						FbDidNotLogin();
					}
					
					public void onComplete(Bundle values) {
						// The token and expiry are saved so the constructor can restore the
						// session on the next launch.
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString("access_token", mFacebook.getAccessToken());
						editor.putLong("access_expires", mFacebook.getAccessExpires());
						editor.commit();
						
						mIsLoggedIn = true;
						FbDidLogin();
					}
					
					// A cancel is reported the same way as an error.
					public void onCancel() {
						FbDidNotLogin();
					}
				});
		}
	}
	
	public void logout() {
		Log.i("JAVA", "Facebook.logout()");
		// The session is cleared only in onComplete; on any error the token stays stored and the
		// flag stays set.
		mAsyncRunner.logout(EngineActivity.getInstance(), new RequestListener() {
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				Log.w("JAVA", e.toString());
			}

			public void onIOException(IOException e, Object state) {
				Log.w("JAVA", e.toString());
			}

			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				Log.w("JAVA", e.toString());
			}

			public void onFacebookError(FacebookError e, Object state) {
				Log.w("JAVA", e.toString());
			}

			public void onComplete(String response, Object state) {
				// mIsLoggedIn and the stored session are cleared only on a completed logout. On any
				// error they stay.
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.remove("access_token");
				editor.remove("access_expires");
				editor.commit();
				mIsLoggedIn = false;
				FbDidLogout();
			}
		});
	}
	
	public void onResume() {
		// The null listener means the outcome of the token refresh is not observed.
		mFacebook.extendAccessTokenIfNeeded(EngineActivity.getInstance(), null);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only while not logged in, so once the flag is set,
		// authorizeCallback no longer sees activity results.
		if (!mIsLoggedIn) {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
		
	public void publishStream(final String attachName, final String attachCapiton,
			 				  final String attachDescription, final String attachLink) {
		Log.i("JAVA", "Facebook.publish()");
		// When not logged in the call does nothing, and nothing is reported back.
		if (mIsLoggedIn)
		{

				Bundle params = new Bundle();
				params.putString("name", attachName);
				params.putString("caption", attachCapiton);
				params.putString("description", attachDescription);
				params.putString("link", attachLink);
				// The four fields are sent as parameters of a POST to "me/feed". A malformed-URL
				// error is ignored silently, while the other errors are logged.
				mAsyncRunner.request("me/feed", params, "POST", new RequestListener() {
					public void onMalformedURLException(
							MalformedURLException e, Object state) {}

					public void onIOException(IOException e, Object state) {
						Log.w("JAVA", e.toString());
					}

					public void onFileNotFoundException(
							FileNotFoundException e, Object state) {
						Log.w("JAVA", e.toString());
					}

					public void onFacebookError(FacebookError e, Object state) {
						Log.w("JAVA", e.toString());
					}

					public void onComplete(String result, Object state) {
						// The listener runs on the async runner's worker thread, so the toast is
						// posted through the engine's job handler.
						EngineActivity.getInstance().getJobHandler().post(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(EngineActivity.getInstance(), "Message published!", Toast.LENGTH_SHORT);
								toast.show();
							}
						});
					}

				}, null);
		}
	}
	
	public boolean isLoggedIn() {
		Log.i("JAVA", "Facebook.isLoggedIn():" + mIsLoggedIn);
		return mIsLoggedIn;
	}
	
	private static native void FbDidNotLogin();
	private static native void FbDidLogout();
	private static native void FbDidLogin();
}
