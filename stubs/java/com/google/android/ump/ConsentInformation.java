// Stand-in for the User Messaging Platform: the app's consent information. Its status and form
// availability are inputs set through UserMessagingPlatform.setUp.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Answers from static inputs in UserMessagingPlatform instead of asking the service;
 * requestConsentInfoUpdate ignores its activity and parameters and only posts the matching
 * listener to the main looper.
 */
public class ConsentInformation {
    private static final String TAG = "UMP";

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (UserMessagingPlatform.updateFails) {
            Log.i(TAG, "requestConsentInfoUpdate failed");
            mainHandler.post(() -> failureListener.onConsentInfoUpdateFailure(new FormError("consent information update failed")));
            return;
        }
        Log.i(TAG, "requestConsentInfoUpdate status=" + UserMessagingPlatform.consentStatus
                + " formAvailable=" + UserMessagingPlatform.formAvailable);
        mainHandler.post(successListener::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        return UserMessagingPlatform.formAvailable;
    }

    public int getConsentStatus() {
        return UserMessagingPlatform.consentStatus;
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
