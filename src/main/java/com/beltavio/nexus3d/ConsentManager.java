/*
 * Fetches the user's ad consent status and reports whether personalized ads may be used to the
 * screen that created it, either the main activity or the settings screen. Each constructor starts
 * its own status request at once, so the answer arrives later through that screen's
 * onConsentResult. When the request location is in the EEA or unknown and no choice is stored, a
 * form offering both ad options is loaded and shown, and its handler reports the choice when the
 * form closes. The personalized field holds the shared result.
 */
package com.beltavio.nexus3d;

import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {
    private Context context;
    /**
     * Written by both request paths and by the form handler; it stays false until a status or a
     * form choice sets it, so a failure on a fresh instance reports non-personalized.
     */
    private boolean personalized=false;
    /**
     * Only one of activity and settings is set, depending on the constructor used; the form
     * handler checks activity first to route its result.
     */
    private MainActivity activity;
    private Settings settings;
    private String[] publisherIds = {"pub-0000000000000000"};

    /**
     * The status request starts inside the constructor, and its answer comes later through
     * activity.onConsentResult rather than as a return value.
     */
    public ConsentManager(MainActivity activity) {
        this.activity=activity;
        this.context=activity;
        requestConsentForActivity();
    }

    public ConsentManager(Settings settings) {
        this.settings=settings;
        this.context=settings;
        requestConsentForSettings();
    }

    /**
     * Matches requestConsentForSettings except that every result goes to activity, so a change to
     * the decision logic has to be made in both.
     */
    private void requestConsentForActivity()
    {
        final ConsentInformation consentInfo = ConsentInformation.getInstance(context);

        consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener()
        {
            // When consent is required, PERSONALIZED and NON_PERSONALIZED are reported at once. Any other
            // status opens the form, and the result is reported only from onConsentFormClosed.
            // When consent is not required, personalized is reported.
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus)
            {
                // User's consent status successfully updated.
                if(consentInfo.isRequestLocationInEeaOrUnknown())
                {
                    if(consentStatus==ConsentStatus.PERSONALIZED)
                    {
                        //Consented to personal ads
                        //No form required
                        personalized=true;
                        activity.onConsentResult(personalized);
                    }
                    else if(consentStatus==ConsentStatus.NON_PERSONALIZED)
                    {
                        //Consented to non-personal ads
                        //No form required
                        personalized=false;
                        activity.onConsentResult(personalized);
                    }
                    else
                    {
                        //Unknown status. Show consent form.
                        showConsentForm();
                    }
                }
                else
                {
                    //Consent not required. Show personal ads
                    personalized=true;
                    activity.onConsentResult(personalized);
                }
            }

            // No form is shown here; the screen still receives a callback, carrying the current
            // personalized value.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription)
            {
                // User's consent status failed to update.
                activity.onConsentResult(personalized);
            }
        });
    }

    private void requestConsentForSettings()
    {
        final ConsentInformation consentInfo = ConsentInformation.getInstance(context);

        consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener()
        {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus)
            {
                // User's consent status successfully updated.
                if(consentInfo.isRequestLocationInEeaOrUnknown())
                {
                    // Stored choices are reported without a form; any other status opens
                    // showConsentForm, whose handler later reports to settings because activity is
                    // null on this path.
                    if(consentStatus==ConsentStatus.PERSONALIZED)
                    {
                        personalized=true;
                        settings.onConsentResult(personalized);
                    }
                    else if(consentStatus==ConsentStatus.NON_PERSONALIZED)
                    {
                        personalized=false;
                        settings.onConsentResult(personalized);
                    }
                    else
                    {
                        showConsentForm();
                    }
                }
                else
                {
                    //Consent not required. Show personal ads
                    personalized=true;
                    settings.onConsentResult(personalized);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription)
            {
                // User's consent status failed to update.
                settings.onConsentResult(personalized);
            }
        });
    }

    /**
     * Builds a form offering both personalized and non-personalized ads and starts loading it;
     * ConsentFormHandler.onConsentFormLoaded shows it once loading finishes.
     */
    private void showConsentForm()
    {
        URL privacyUrl = null;
        try
        {
            privacyUrl = new URL("http://studio.example/privacy-policy/");
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        ConsentFormHandler listener = new ConsentFormHandler();
        ConsentForm form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(listener)
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // This must run before form.load(), because the handler's onConsentFormLoaded override
        // calls form.show() and would find form null otherwise.
        listener.setForm(form);
        form.load();
    }

    /**
     * Uses the same EEA-or-unknown test as the request callbacks, without issuing a status request
     * itself.
     */
    public boolean isConsentRequired()
    {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    /**
     * Unlike the request paths, this opens the form even when a choice is already stored; when the
     * test is false, neither screen is notified.
     */
    public void showConsentFormIfRequired()
    {
        if(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown())
            showConsentForm();
    }

    /**
     * A non-static inner class, so its callbacks can update the enclosing personalized field and
     * reach activity or settings.
     */
    public class ConsentFormHandler extends ConsentFormListener
    {
        private ConsentForm form;

        @Override
        public void onConsentFormLoaded()
        {
            super.onConsentFormLoaded();
            form.show();
        }

        public void setForm(ConsentForm form)
        {
            this.form = form;
        }


        @Override
        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree)
        {
            super.onConsentFormClosed(consentStatus, userPrefersAdFree);
            // UNKNOWN or any other status leaves personalized as it was, so a form closed without
            // a choice reports the previous value.
            if(consentStatus==ConsentStatus.PERSONALIZED)
            {
                personalized=true;
            }
            else if(consentStatus==ConsentStatus.NON_PERSONALIZED)
            {
                personalized=false;
            }
            // For an instance built from Settings, activity is null, so the result falls through
            // to settings.
            if(activity!=null)
                activity.onConsentResult(personalized);
            else if(settings!=null)
                settings.onConsentResult(personalized);
        }

        @Override
        public void onConsentFormError(String errorDescription)
        {
            super.onConsentFormError(errorDescription);
            // As when the status update fails, the screen still gets personalized as it stands.
            onConsentFormClosed(ConsentStatus.UNKNOWN, false);
        }

        @Override
        public void onConsentFormOpened()
        {
            super.onConsentFormOpened();
        }

    }
}
