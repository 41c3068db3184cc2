/*
 * Checks the PDF page reached from the home screen in two ways: the How To Use icon and the home
 * slider. Each test confirms the page title and the embedded viewer address, then runs the shared
 * share routine. The first share click downloads the PDF over loopback and shows a toast. The
 * second click sends the saved copy. The order matters, because the share button downloads when no
 * copy is saved and sends one once it is.
 */
package com.valvotia.loyalty.Activity;

import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.next;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;


import com.ncorti.slidetoact.SlideToActView;
import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.LoyaltyServer;

/**
 * The "How To Use" and "Schemes" PDF pages. Their fixed https addresses on the company's host are
 * answered by the replacement server (TestSupport.loopbackOnly), so the share button's download
 * really fetches the PDF over loopback into the Catalogue folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    /**
     * The page loads the PDF's address appended to this embedding-viewer prefix, so the tests
     * compare the whole prefixed URL with the WebView's last load.
     */
    static final String VIEWER = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

    LoyaltyServer server;
    HomeScreenActivity home;

    @Before
    public void setUp() {
        // The stub server and device storage are prepared before the login, and the login comes
        // before the home activity is built, so home starts in a logged-in state.
        server = TestSupport.server();
        TestSupport.deviceStorage();
        loginAs(server, MAIN_USER);
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    /**
     * The title, refresh and share controls sit in the action bar's custom view, so lookups go
     * through that view.
     */
    private static View bar(AboutUsActivity page, int id) {
        return page.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** Share with no copy downloads it; share again sends the downloaded copy. */
    private void shareDownloadsThenShares(AboutUsActivity page, String title, String served) throws IOException {
        // The expected copy is the page title plus ".pdf" under Catalogue, spaces kept, for
        // example "Catalogue/Dhan Utsav Schemes.pdf".
        File file = new File(Environment.getExternalStorageDirectory(), "Catalogue/" + title + ".pdf");
        // No copy may exist yet; otherwise the first click would send a file instead of
        // downloading one.
        assertFalse(file.exists());
        bar(page, R.id.share).performClick();
        // The download finishes off the test thread, so the check polls until the latest toast
        // reads the title followed by " downloaded".
        until(() -> (title + " downloaded").equals(ShadowToast.getTextOfLatestToast()));
        // A download-only click must start no activity.
        assertNull(shadowOf(page).getNextStartedActivity());
        // Reads the PDF the stub server serves, relative to the working directory, and requires a
        // byte-for-byte match with the saved copy.
        byte[] pdf = Files.readAllBytes(Paths.get("stubs/server/live", served));
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));

        bar(page, R.id.share).performClick();
        // With the copy now present, the same button starts a send intent instead.
        Intent send = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The stream is a file-provider content URI, and Uri.encode turns each space into %20, for
        // example "Dhan Utsav User Manual" becomes "Dhan%20Utsav%20User%20Manual".
        assertEquals(Uri.parse("content://com.valvotia.loyalty.fileprovider/catalogue/" + Uri.encode(title) + ".pdf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void howToUseLoadsRefreshesAndSharesTheManual() throws IOException {
        home.findViewById(R.id.how_to_use).performClick();
        AboutUsActivity page = next(home, AboutUsActivity.class);
        assertEquals("How To Use", ((TextView) bar(page, R.id.title_text)).getText().toString());
        WebView web = page.findViewById(R.id.web_view);
        String manual = VIEWER + "https://www.company.example/public/live/Dhan_Utsav_Manual.pdf";
        assertEquals(manual, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, bar(page, R.id.refresh).getVisibility());

        // Blanks the WebView first, so the assertion after the refresh click proves that refresh
        // loads the manual again.
        web.loadUrl("about:blank");
        bar(page, R.id.refresh).performClick();
        assertEquals(manual, shadowOf(web).getLastLoadedUrl());

        assertEquals(View.VISIBLE, bar(page, R.id.share).getVisibility());
        shareDownloadsThenShares(page, "Dhan Utsav User Manual", "Dhan_Utsav_Manual.pdf");
    }

    @Test
    public void schemesPageFromTheHomeSliderSharesTheSchemesPdf() throws IOException {
        SlideToActView slider = home.findViewById(R.id.slideToView);
        // Completing the slide counts as the user's swipe; the next activity appears only after
        // the main looper runs what the swipe posted.
        slider.completeSlider();
        // Advances the main looper clock two seconds, so work posted with a delay after the slide
        // runs before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AboutUsActivity page = next(home, AboutUsActivity.class);
        assertEquals("Schemes", ((TextView) bar(page, R.id.title_text)).getText().toString());
        assertEquals(VIEWER + "https://www.company.example/public/live/Dhan-Utsav-Schemes.pdf",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        shareDownloadsThenShares(page, "Dhan Utsav Schemes", "Dhan-Utsav-Schemes.pdf");
    }
}
