/*
 * Gathers ad-consent status with Google's User Messaging Platform and hands a single boolean to
 * native code through returnConsent. The constructor requests a consent info update; if a form is
 * available, loadForm loads it and shows it when consent is REQUIRED or display is forced, and
 * otherwise the result is read from stored flags or from the status. Each path that completes,
 * failures included, ends in one returnConsent call, and every failure reports false.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class AdsConsentHandler {
    public AdsConsentHandler(Activity activity, Context context)
    {
        mActivity = activity;
        mContext = context;

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);
        mConsentInformation.requestConsentInfoUpdate(
            mActivity,
            params,
            new ConsentInformation.OnConsentInfoUpdateSuccessListener()
            {
                @Override
                public void onConsentInfoUpdateSuccess()
                {
                    if(mConsentInformation.isConsentFormAvailable())
                    {
                        loadForm(false);
                    }
                    else
                    {
                        // Without a form, consent counts as given only when the status is
                        // NOT_REQUIRED, so REQUIRED or UNKNOWN both report false.
                        boolean consent = (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED);
                        returnConsent(consent);
                    }
                }
            },
            new ConsentInformation.OnConsentInfoUpdateFailureListener()
            {
                @Override
                public void onConsentInfoUpdateFailure(FormError formError)
                {
                    Log.d("[DEBUG][Consent]", "requestConsentInfo failed! Error: " + formError);
                    returnConsent(false);
                }
            });
    }

    /**
     * With forceShow false, the form appears only when the status is REQUIRED; with true, it
     * appears even after a choice was made, and dismissing it reports the new choice.
     */
    public void loadForm(boolean forceShow)
    {
        UserMessagingPlatform.loadConsentForm(
                mContext,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
                {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm)
                    {
                        mConsentForm = consentForm;
                        if(mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || forceShow)
                        {
                            consentForm.show(
                                mActivity,
                                new ConsentForm.OnConsentFormDismissedListener()
                                {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError)
                                    {
                                        // Runs when the form closes, whatever formError holds; the
                                        // choice is read back from preferences rather than from
                                        // the error.
                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                                        // IABTCF_PurposeConsents holds per-purpose 0/1 flags in
                                        // the default SharedPreferences. A '0' for purpose 1 (the
                                        // first flag), or no string stored after the form, counts
                                        // as refusal; any other value reports consent.
                                        String type = prefs.getString("IABTCF_PurposeConsents", "");
                                        Log.d("[DEBUG][Consent]", "Consent type is " + type);

                                        returnConsent(!type.isEmpty() && !type.startsWith("0"));
                                    }
                                });
                        }
                        else
                        {
                            // When the form is not shown, the result comes from the flags a
                            // previous form stored, where a leading '0' reports refusal.
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                            String type = prefs.getString("IABTCF_PurposeConsents", "");
                            Log.d("[DEBUG][Consent]", "Consent type is " + type);

                            returnConsent(!type.startsWith("0"));
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener()
                {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError)
                    {
                        Log.d("[DEBUG][Consent]", "Consent form loading failed! Error: " + formError);
                        returnConsent(false);
                    }
                }
        );
    }

    /**
     * True only when consent applies to this user and a form exists to collect it; both values
     * come from the last consent info update.
     */
    public boolean isSubject()
    {
        return (mConsentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED && mConsentInformation.isConsentFormAvailable());
    }

    /**
     * Implemented in native code; it receives the outcome of every completed consent path.
     */
    public native static void returnConsent(boolean consent);

    private Activity mActivity;
    private Context mContext;

    private ConsentForm mConsentForm;
    private ConsentInformation mConsentInformation;
}
