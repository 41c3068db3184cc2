/*
 * Opens the schemes screen against the stub loyalty server after a stored login. It first checks
 * that recreating the screen mid-load closes the first instance's progress dialog, then that the
 * reloaded list shows the server's four schemes under a "Schemes" title. row() flattens a list row
 * into one string so each row is compared in a single assertion.
 */
package com.valvotia.loyalty.Activity;

import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class SchemesTest {

    /**
     * Joins the six row fields in a fixed order, each followed by '|', so an expected string ends
     * with a bar, as in "VV-SW-6A|...|2024-12-31|"; every id must name a TextView in the row or
     * the cast fails.
     */
    private static String row(View row) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.product_code, R.id.product_name, R.id.product_range, R.id.rewards,
                R.id.valid_from, R.id.valid_till}) {
            text.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void schemesActivityListsTheServersSchemes() {
        LoyaltyServer server = TestSupport.server();
        loginAs(server, MAIN_USER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchemesActivity.class);
        ActivityController<SchemesActivity> controller = Robolectric.buildActivity(SchemesActivity.class, intent);
        // Turned while loading, the screen closes the old spinner and loads again.
        synchronized (server) {
            // setup() runs create, start and resume; this first instance is kept because
            // recreate() puts a new one into the controller, and only the old one's dialog is
            // checked.
            SchemesActivity turned = controller.setup().get();
            controller.recreate();
            assertFalse(turned.progressDialog.isShowing());
        }
        // After recreate(), controller.get() returns the new instance, whose own load fills the
        // list checked below.
        SchemesActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.scheme_list);
        // Waiting for more than one laid-out child lets getChildAt(0) and getChildAt(1) return
        // rows; the adapter holds four, of which only these two are compared.
        until(() -> list.getChildCount() > 1);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Schemes", ((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.title_text)).getText().toString());
        assertEquals("VV-SW-6A|Modular Switch 6A|Modular Switches|50 points|2024-01-01|2024-12-31|",
                row(list.getChildAt(0)));
        assertEquals("VV-SK-16A|Power Socket 16A|Modular Switches|80 points|2024-01-01|2024-12-31|",
                row(list.getChildAt(1)));
    }
}
