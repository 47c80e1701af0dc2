/*
 * Robolectric tests of the about screen, reached the way a user reaches it: the main screen is
 * launched, its itmAbout menu item is tapped, and the intent that tap started is built into an
 * AboutActivity. The open() and clicked() helpers are shared by every test, and clicked() turns
 * each logo tap into the URI it asked to view. The tests cover the logo links, the Facebook
 * fallback to a web page, the share menu and the slide animations on back and up.
 */
package com.melrizo.ladictionary;

import static com.melrizo.ladictionary.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    // La pantalla Acerca de tal como la abre el menú itmAbout de la pantalla principal.
    static AboutActivity open() throws Exception {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.itmAbout);
        // The main screen must have set the slide-in transition when it started the about screen.
        assertEquals(R.anim.open_enter_intent, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        // Building from the exact intent that main started means the about screen receives
        // whatever extras main put on it.
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Taps the view and takes the next started intent from Robolectric's queue, which consumes it,
     * then insists it is ACTION_VIEW before returning its data URI.
     */
    static String clicked(AboutActivity about, int id) {
        about.findViewById(id).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void logosOpenTheirPages() throws Exception {
        AboutActivity about = open();
        assertTrue(clicked(about, R.id.imvMelriZo).startsWith("https://"));
        // The creator logo also shows a toast, so that toast is checked right after its click.
        assertEquals(about.getString(R.string.creator_info), ShadowToast.getTextOfLatestToast());
        assertTrue(clicked(about, R.id.imvGooglePlay).startsWith("https://play.google.com/store/apps/dev?id="));
        assertTrue(clicked(about, R.id.imvFacebook).startsWith("fb://page/"));
    }

    @Test
    public void facebookFallsBackToWebPage() throws Exception {
        AboutActivity about = open();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "navegador";
        browser.activityInfo.name = "navegador.Web";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.developer")), browser);
        // The fallback must use exactly the URL the fake browser was registered for, or it would
        // not resolve either.
        assertEquals("https://www.facebook.com/example.developer", clicked(about, R.id.imvFacebook));
    }

    @Test
    public void shareMenuOffersTheApp() throws Exception {
        AboutActivity about = open();
        shadowOf(about).clickMenuItem(R.id.itmShare);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(about.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the share paragraph followed directly by the store link, with no separator.
        assertEquals(about.getString(R.string.para_about_share_app) + "https://play.google.com/store/apps/details?id=com.melrizo.ladictionary",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAndUpCloseWithSlide() throws Exception {
        AboutActivity about = open();
        about.onBackPressed();
        assertTrue(about.isFinishing());
        assertEquals(R.anim.close_enter_intent, shadowOf(about).getPendingTransitionEnterAnimationResourceId());
        // A fresh about screen is needed because the first one has already finished.
        about = open();
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
        assertEquals(R.anim.close_exit_intent, shadowOf(about).getPendingTransitionExitAnimationResourceId());
    }
}
