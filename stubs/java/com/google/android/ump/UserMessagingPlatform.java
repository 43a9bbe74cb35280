// Stand-in for the User Messaging Platform: consent information and consent form. What the
// service answers and what the person answers on the form are inputs (setUp, setUpdateFails).
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    static int consentStatus = ConsentInformation.ConsentStatus.REQUIRED;
    static boolean formAvailable = true;
    static String personsAnswer = "1111111111";
    static boolean updateFails = false;

    private static final ConsentInformation consentInformation = new ConsentInformation();

    // Input: the consent status the service reports (a ConsentInformation.ConsentStatus value),
    // whether it has a form to show, and the TCF purpose-consents string the person's answer on
    // the form stores. Defaults: REQUIRED, true, "1111111111".
    public static void setUp(int status, boolean isFormAvailable, String answer) {
        consentStatus = status;
        formAvailable = isFormAvailable;
        personsAnswer = answer;
    }

    // Input: whether the consent information update request fails. Default: false.
    public static void setUpdateFails(boolean fails) {
        updateFails = fails;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadConsentForm(Context context,
            OnConsentFormLoadSuccessListener successListener,
            OnConsentFormLoadFailureListener failureListener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (!formAvailable) {
            mainHandler.post(() -> failureListener.onConsentFormLoadFailure(new FormError("no consent form available")));
            return;
        }
        mainHandler.post(() -> successListener.onConsentFormLoadSuccess(new ConsentForm()));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
