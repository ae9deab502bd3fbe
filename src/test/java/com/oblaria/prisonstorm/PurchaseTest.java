/*
 * Robolectric tests that drive MainActivity's PurchaseHelper against the IabHelper stub and read
 * back what reached the game's scripts from the "Unity" log tag. Every stub answer is posted to
 * the main looper, so each step idles it before asserting. The owned map and the public key are
 * static, so setUp and tearDown reset them and no test sees another's state.
 */
package com.oblaria.prisonstorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Before
    public void setUp() {
        // Without this, a purchase left unconsumed by an earlier test would show up in the next
        // test's inventory query.
        IabHelper.owned.clear();
    }

    @After
    public void tearDown() {
        // Resetting to empty means a test that doesn't set a key runs with no billing.
        Var.base64EncodedPublicKey = "";
    }

    @Test
    public void withoutAKeyBillingIsNeverSetUp() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.purchaseHelper.callBilling("coins");
        // Idling first shows that no setup answer later launched a purchase screen either.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void aPaidPurchaseIsConsumedAndDeliveredAndACancelledOneIsNot() {
        // The key must be set before buildActivity, because onCreate calls createBilling.
        Var.base64EncodedPublicKey = "a test key";
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the stub's posted setup answer, and any inventory query it starts, before the first
        // purchase.
        ShadowLooper.idleMainLooper();

        game.purchaseHelper.callBilling("coins");
        IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        // The stub's handleActivityResult ignores results for any other request code, so a
        // mismatch here would mean no purchase could ever finish.
        assertEquals(10000001, screen.requestCode);
        // This goes through MainActivity.onActivityResult into purchaseHelper, and the stub posts
        // a failure with a null purchase.
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(unityLog().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());

        game.purchaseHelper.callBilling("coins");
        screen = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // RESULT_OK made the stub record "coins" as owned. Idling then ran the purchase answer and
        // the consume answer posted from it.
        assertEquals("Platform OnPurchaseSuccess coins", unityLog());
        assertEquals("Purchase successful. Good Luck!", ShadowToast.getTextOfLatestToast());
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void anOwnedPurchaseIsDeliveredAtSetupOnlyWhenItsSkuIsACoinSku() {
        Var.base64EncodedPublicKey = "a test key";
        IabHelper.owned.put("coins", new Purchase("coins"));
        IabHelper.owned.put("noads", new Purchase("noads"));
        // create() alone leaves the setup answer queued, so coinSkus is replaced before setup and
        // the inventory query run.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).create().get();
        game.purchaseHelper.coinSkus = new String[] {"gems", "coins"};
        ShadowLooper.idleMainLooper();

        assertEquals("Platform OnPurchaseSuccess coins", unityLog());
        // Only "coins" was consumed; "noads" stays owned because it is not in coinSkus.
        assertEquals(1, IabHelper.owned.size());
        assertTrue(IabHelper.owned.containsKey("noads"));
    }

    /**
     * Lines are joined with no separator, so a delivery made twice gives a doubled string and
     * fails the equality checks.
     */
    private static String unityLog() {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains("Purchase")) {
                lines.append(item.msg);
            }
        }
        return lines.toString();
    }
}
