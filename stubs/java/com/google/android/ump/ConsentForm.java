// Stand-in for the User Messaging Platform: the consent form. Showing it stands for the person
// answering: their answer (input, UserMessagingPlatform.setUp) is stored as a real form stores it.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

public class ConsentForm {
    private static final String TAG = "UMP";

    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String answer = UserMessagingPlatform.personsAnswer;
            Log.i(TAG, "consent form answered IABTCF_PurposeConsents=" + answer);
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("IABTCF_PurposeConsents", answer)
                    .commit();
            UserMessagingPlatform.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
            dismissedListener.onConsentFormDismissed(null);
        });
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
