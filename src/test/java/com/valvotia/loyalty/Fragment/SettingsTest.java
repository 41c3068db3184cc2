/*
 * Checks the settings tab of the home screen under Robolectric against a stub server. The areas
 * covered are language choice and its persistence across a new start, the night mode switch, the
 * contact form and the dial button. It also covers the web pages, the catalogue, social links and
 * the store pages of other apps. setUp logs in, and settings() builds the home activity with the
 * stored fragment preference set to settings. Views are then read from the fragment tagged
 * settings_fragment on whichever activity HomeScreenActivity.activity currently holds. Because
 * language and night mode changes replace the activity, settingsOf is called again after them, and
 * outside links are checked through the intents the activity starts.
 */
package com.valvotia.loyalty.Fragment;

import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.next;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valvotia.loyalty.Activity.AboutUsActivity;
import com.valvotia.loyalty.Activity.CatalogueDetailActivity;
import com.valvotia.loyalty.Activity.HomeScreenActivity;
import com.valvotia.loyalty.Activity.WelcomeActivity;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collection;

import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Expected home tab title once Tamil is applied, kept as a literal so the check does not read
     * the current locale's resources.
     */
    static final String TAMIL_HOME = "முகப்பு";
    /**
     * Prefix the policy and terms pages are expected to put before their PDF addresses.
     */
    static final String PDF_VIEWER = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

    LoyaltyServer server;
    PreferenceHelper prefs;
    HomeScreenActivity home;

    @Before
    public void setUp() {
        server = TestSupport.server();
        loginAs(server, MAIN_USER);
        // Built on the application context, so it reads and writes the same preferences the
        // activities use.
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    /** The home screen of a logged-in user who left it on the settings tab. */
    private View settings() {
        // The stored fragment key decides which tab the home screen opens on, so it is written
        // before the activity is built.
        prefs.setString(Constants.FRAGMENT, Constants.SETTINGS_FRAGMENT);
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertEquals(R.id.settings, HomeScreenActivity.bottomNavigationView.getSelectedItemId());
        return settingsOf();
    }

    private static String homeTabTitle() {
        return HomeScreenActivity.bottomNavigationView.getMenu().findItem(R.id.home).getTitle().toString();
    }

    /** The settings tab of the home screen now showing. */
    private static View settingsOf() {
        // Idling first lets a pending recreation or fragment transaction finish; reading from the
        // static activity rather than home covers the case where home has been replaced.
        shadowOf(Looper.getMainLooper()).idle();
        return ((HomeScreenActivity) HomeScreenActivity.activity).getSupportFragmentManager()
                .findFragmentByTag("settings_fragment").getView();
    }

    private static void layOut(View view) {
        // A RecyclerView creates its child views only when laid out, so an exact 1000 by 1000 pass
        // is forced before getChildAt is used.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown, so a waiting condition can keep checking
        // instead of failing.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        // The isLightTheme attribute resolves to nonzero data for a light theme and to zero for a
        // dark one.
        return value.data != 0;
    }

    /**
     * Activities of earlier tests stay alive in Robolectric's shared sandbox, and a night mode
     * change makes AppCompat recreate every activity it knows; it is left knowing this test's one.
     */
    @SuppressWarnings("unchecked")
    private void forgetEarlierActivities() throws ReflectiveOperationException {
        Field field = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        field.setAccessible(true);
        ((Collection<WeakReference<AppCompatDelegate>>) field.get(null)).removeIf(ref -> ref.get() != home.getDelegate());
    }

    /** A click that must ask another app to view the given address. */
    private void assertOpens(View view, String url) {
        view.performClick();
        // Each call pops one started intent, so successive assertOpens calls pair up in order with
        // successive clicks.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void languageIsCheckedSavedAppliedAndKeptAtTheNextStart() {
        // Hindi is stored before the activity starts, so its radio button shows as checked, and
        // merely showing the choice starts no new activity.
        prefs.setString(Constants.SELECTED_LANGUAGE, "hi");
        View view = settings();
        assertTrue(((RadioButton) view.findViewById(R.id.hindi)).isChecked());
        assertNull(shadowOf(home).peekNextStartedActivity());

        view.findViewById(R.id.txt_language).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.language_layout).getVisibility());
        // Picking Tamil saves ta, finishes home and starts a new HomeScreenActivity that clears
        // the task; the new one opens on the home tab and stores home_fragment as the current
        // fragment.
        view.findViewById(R.id.tamil).performClick();
        assertEquals("ta", prefs.getString(Constants.SELECTED_LANGUAGE));
        assertTrue(home.isFinishing());
        HomeScreenActivity restarted = next(home, HomeScreenActivity.class);
        assertTrue((restarted.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(R.id.home, HomeScreenActivity.bottomNavigationView.getSelectedItemId());
        assertEquals("home_fragment", prefs.getString(Constants.FRAGMENT));
        assertEquals(TAMIL_HOME, homeTabTitle());

        // A new start: the process begins in the device's language, English.
        RuntimeEnvironment.setQualifiers("en");
        // Confirms the resources are English again, so the Tamil title after the launcher runs
        // must come from the saved language being applied at start.
        assertEquals("Home", RuntimeEnvironment.getApplication().getString(R.string.home));
        WelcomeActivity launcher = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next(launcher, HomeScreenActivity.class);
        assertEquals(TAMIL_HOME, homeTabTitle());
    }

    @Test
    public void nightModeSwitchStoresTheModeAndHomeComesBackOnSettings() throws ReflectiveOperationException {
        SwitchCompat light = settings().findViewById(R.id.night_switch);
        // Called after settings() so home exists, because only home's delegate is kept.
        forgetEarlierActivities();
        assertFalse(light.isChecked());
        assertTrue(isLight(home));

        // The click stores 32 as the night mode and replaces the activity; settingsOf reads the
        // new activity's tab, which is dark, still on settings and shows the switch checked.
        light.performClick();
        assertEquals(32, prefs.getInt(Constants.NIGHT_MODE));
        View view = settingsOf();
        assertNotSame(home, HomeScreenActivity.activity);
        assertFalse(isLight(HomeScreenActivity.activity));
        assertEquals(R.id.settings, HomeScreenActivity.bottomNavigationView.getSelectedItemId());
        SwitchCompat dark = view.findViewById(R.id.night_switch);
        assertTrue(dark.isChecked());

        // Switching back stores 16 and brings back a light theme with the switch off.
        dark.performClick();
        assertEquals(16, prefs.getInt(Constants.NIGHT_MODE));
        view = settingsOf();
        assertTrue(isLight(HomeScreenActivity.activity));
        assertFalse(((SwitchCompat) view.findViewById(R.id.night_switch)).isChecked());
    }

    @Test
    public void contactUsSendsTheQuery() {
        View view = settings();
        view.findViewById(R.id.txt_contact_us_layout).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.contact_us_layout).getVisibility());
        ((EditText) view.findViewById(R.id.mobile_number)).setText("9123456780");
        ((EditText) view.findViewById(R.id.subject)).setText("Scan not credited");
        ((EditText) view.findViewById(R.id.message)).setText("My last scan shows no points.");
        view.findViewById(R.id.btn_submit).performClick();

        // Success shows as an alert with this message; the form is then hidden and its fields
        // cleared, and the server receives the logged-in number as mobileNumber besides the typed
        // phoneNumber.
        until(() -> "Your query has been sent successfully.".equals(dialogMessage()));
        assertEquals(View.GONE, view.findViewById(R.id.contact_us_layout).getVisibility());
        assertEquals("", ((EditText) view.findViewById(R.id.subject)).getText().toString());
        JsonObject query = server.inquiries().get(0);
        assertEquals(MAIN_USER, query.get("mobileNumber").getAsString());
        assertEquals("9123456780", query.get("phoneNumber").getAsString());
        assertEquals("Scan not credited", query.get("subject").getAsString());
        assertEquals("My last scan shows no points.", query.get("message").getAsString());

        // Sent again, and left for the home tab before the answer: the tab takes no answer.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        view.findViewById(R.id.txt_contact_us_layout).performClick();
        ((EditText) view.findViewById(R.id.mobile_number)).setText("9123456780");
        ((EditText) view.findViewById(R.id.subject)).setText("Second scan");
        ((EditText) view.findViewById(R.id.message)).setText("Also missing.");
        // Holding the server's monitor across the submit and the tab switch keeps any server work
        // that synchronizes on it from finishing until the settings fragment has been replaced.
        synchronized (server) {
            view.findViewById(R.id.btn_submit).performClick();
            home.findViewById(R.id.home).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        TestSupport.answered();
        // The second query still reaches the server, so two inquiries are recorded in all.
        assertEquals(2, server.inquiries().size());
    }

    @Test
    public void contactUsEmptyFieldsGetErrorsAndNothingIsSent() {
        View view = settings();
        view.findViewById(R.id.txt_contact_us_layout).performClick();
        EditText mobile = view.findViewById(R.id.mobile_number);
        EditText subject = view.findViewById(R.id.subject);
        EditText message = view.findViewById(R.id.message);
        // All three errors appear after one click, so each field is checked on its own rather than
        // stopping at the first empty one.
        view.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter Mobile Number", mobile.getError().toString());
        assertEquals("Enter Subject", subject.getError().toString());
        assertEquals("Enter Message", message.getError().toString());

        mobile.setText("9123456780");
        subject.setText("Scan not credited");
        view.findViewById(R.id.btn_submit).performClick();
        // With two fields filled only the message error remains; nothing is sent until all three
        // are present, and one inquiry in total reaches the server.
        assertEquals("Enter Message", message.getError().toString());

        message.setText("My last scan shows no points.");
        view.findViewById(R.id.btn_submit).performClick();
        until(() -> "Your query has been sent successfully.".equals(dialogMessage()));
        assertEquals(1, server.inquiries().size());
    }

    @Test
    public void callButtonOpensTheDialer() {
        settings().findViewById(R.id.btn_call).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed and no
        // call permission is needed.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:" + home.getString(R.string.call_number), intent.getDataString());
    }

    @Test
    public void pagesOpenAboutUsWithTheirAddress() {
        View view = settings();
        // Each row holds the clicked view id, the expected custom action bar title and the address
        // the web view should load; each click must start an AboutUsActivity matching its row.
        Object[][] pages = {
                {R.id.about_us, "About Us", "https://company.example/about-us"},
                {R.id.faq, "FAQ", "https://company.example/dhan-utsav-faq"},
                {R.id.privacy_policy, "Privacy Policy",
                        PDF_VIEWER + "https://www.company.example/public/live/Dhan-Utsav-Privacy-Policy.pdf"},
                {R.id.terms_conditions, "Terms & Conditions",
                        PDF_VIEWER + "https://www.company.example/public/live/Dhan-Utsav-TC.pdf"}};
        for (Object[] page : pages) {
            view.findViewById((Integer) page[0]).performClick();
            AboutUsActivity about = next(home, AboutUsActivity.class);
            TextView title = about.getSupportActionBar().getCustomView().findViewById(R.id.title_text);
            assertEquals(page[1], title.getText().toString());
            WebView webView = about.findViewById(R.id.web_view);
            assertEquals(page[2], shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void catalogueListsTheServersItemsAndSeeAllOpensTheGrid() {
        View view = settings();
        view.findViewById(R.id.txt_catalogue).performClick();
        // Visibility is waited on, since the list layout may change only after the server answers.
        until(() -> view.findViewById(R.id.catalogue_list_layout).getVisibility() == View.VISIBLE);
        RecyclerView list = view.findViewById(R.id.catalogue_list);
        layOut(list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Children 0 and 2 are the first and last of the three items, in the order the server
        // lists them.
        assertEquals("Switches 2024", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Fans and Regulators", ((TextView) list.getChildAt(2).findViewById(R.id.title)).getText().toString());

        view.findViewById(R.id.see_all).performClick();
        CatalogueDetailActivity detail = next(home, CatalogueDetailActivity.class);
        assertEquals(3, ((GridView) detail.findViewById(R.id.catalogue_grid)).getAdapter().getCount());
    }

    @Test
    public void socialMediaIconsOpenTheirChannels() {
        View view = settings();
        view.findViewById(R.id.txt_social_media).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.social_media_list_layout).getVisibility());
        RecyclerView list = view.findViewById(R.id.social_media_list);
        layOut(list);
        // Eight address resources in the order the icons are laid out; the child count must match,
        // and each icon's click is checked against the address at its position.
        int[] urls = {R.string.social_internet_url, R.string.social_facebook_url, R.string.social_instagram_url,
                R.string.social_youtube_url, R.string.social_twitter_url, R.string.social_pinterest_url,
                R.string.social_linkedin_url, R.string.social_googleplus_url};
        assertEquals(urls.length, list.getChildCount());
        for (int i = 0; i < urls.length; i++) {
            assertOpens(list.getChildAt(i), home.getString(urls[i]));
        }
    }

    @Test
    public void ourAppsOpenTheirStorePages() {
        View view = settings();
        view.findViewById(R.id.txt_apps).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.apps_list_layout).getVisibility());
        // Each app button is expected to open its store page by appending its package name to this
        // prefix.
        String store = "https://play.google.com/store/apps/details?id=";
        assertOpens(view.findViewById(R.id.gm_catalogue), store + "com.valvotia.gmcatalogue");
        assertOpens(view.findViewById(R.id.gm_world), store + "com.valvotia.world");
        assertOpens(view.findViewById(R.id.g_bus), store + "com.gvs.knx");
        assertOpens(view.findViewById(R.id.gm_konnect), store + "com.valvotia.iot");
        assertOpens(view.findViewById(R.id.i_fi), store + "com.valvotia.ifi");
    }
}
