/*
 * Drives BillingHelper under Robolectric against a billing client whose account TestStore
 * controls, and checks the strings its callback produces. Each setup resets the store and builds
 * the helper on a freshly set-up Activity. start() calls startSetup and then idles the main
 * looper, so the connection and purchase flow finish before the assertions run. Each result is
 * flattened to code|message|purchase token, so the tests compare plain strings across a destroyed
 * client, an unlisted product, an owned pending purchase and the purchase-update code mapping.
 */
package com.android.vending.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    /**
     * Each expected flattened result is a response code, the helper's message, then "null" for no
     * purchase. Code -1 comes from calls on a destroyed client, 1 from a flow that ended unpaid,
     * and 4 from a product the store did not list.
     */
    private static final String NOT_CONNECTED = "-1|Play Store service is not connected now - potentially transient state.|null";
    private static final String CANCELED = "1|User canceled the purchase.|null";
    private static final String NOT_AVAILABLE = "4|Requested product is not available for purchase.|null";

    /**
     * Holds every callback in arrival order. It is cleared between phases so that later assertions
     * see only the new calls.
     */
    private final List<String> results = new ArrayList<>();
    private BillingHelper helper;

    @Before
    public void setUp() {
        // TestStore keeps static account state, so without this reset one test's owned or unlisted
        // products would carry into the next.
        TestStore.reset();
        helper = new BillingHelper(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * startSetup runs with account id "o1". Idling the main looper lets queued main-thread work
     * run, so results are filled before the caller asserts.
     */
    private void start(String productId) {
        helper.startSetup(productId, "o1", (result, purchase) -> results.add(result.getResponseCode() + "|"
                + result.getDebugMessage() + "|" + (purchase == null ? "null" : purchase.getPurchaseToken())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the code matters here: the assertions below expect the helper's own text for each code,
     * not "store says".
     */
    private static BillingResult code(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("store says").build();
    }

    @Test
    public void clientNotReadyAfterDestroyReportsMinusOne() {
        // The account is unpaid after reset, so the first flow ends with code 1.
        start("gold_1");
        assertEquals(Collections.singletonList(CANCELED), results);
        results.clear();

        // After destroy, queryPurchases and launchBillingFlow each report -1 through the callback,
        // and launchBillingFlow also returns -1; its argument here is null.
        helper.destroy();
        helper.queryPurchases();
        assertEquals(-1, helper.launchBillingFlow(null));
        assertEquals(Arrays.asList(NOT_CONNECTED, NOT_CONNECTED), results);
    }

    @Test
    public void productMissingFromStoreAnswerReportsFour() {
        TestStore.unlist("gone");
        start("gone");
        assertEquals(Collections.singletonList(NOT_AVAILABLE), results);
    }

    @Test
    public void ownedUnacknowledgedPurchaseIsConsumedBeforeNewFlow() throws Exception {
        // The acknowledged gold_2 record must remain. The unacknowledged gold_1 record is
        // consumed, and its token t-gold_1 is delivered with code 0 before any new flow.
        Purchase acknowledged = TestStore.own("gold_2", "o0", true);
        TestStore.own("gold_1", "o0", false);

        start("gold_1");
        assertEquals(Collections.singletonList("0||t-gold_1"), results);
        assertEquals(Collections.singletonList(acknowledged), TestStore.owned());

        // Only acknowledged purchases left: they do not block the next flow.
        results.clear();
        start("gold_1");
        assertEquals(Collections.singletonList(CANCELED), results);
    }

    @Test
    public void purchaseUpdateCodesMapToTheirMessages() {
        start("gold_1");
        results.clear();

        // These codes are fed in directly, bypassing the store, and the results are checked by
        // position in this order. Code 0 with an empty purchase list reports 4, the same as an
        // unlisted product.
        helper.onPurchasesUpdated(code(7), null);
        helper.onPurchasesUpdated(code(5), null);
        helper.onPurchasesUpdated(code(1), null);
        helper.onPurchasesUpdated(code(3), null);
        helper.onPurchasesUpdated(code(0), Collections.emptyList());

        assertEquals("7|The user already owns this item.|null", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("5|Developer error means that Google Play does not recognize"));
        assertEquals(Arrays.asList(CANCELED, "3|Fatal error during the API action.|null", NOT_AVAILABLE),
                results.subList(2, 5));
    }
}
