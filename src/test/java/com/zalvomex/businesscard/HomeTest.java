package com.zalvomex.businesscard;

import android.content.Intent;

import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.PendingCardId;
import com.zalvomex.businesscard.view.CardPreviewActivity;
import com.zalvomex.businesscard.view.home.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home finishing a link: a card link stored before sign-in opens that card, a share link adds it to the wallet. */
public class HomeTest extends AppTest {

    /** Stores the pending link and opens Home as the sign-in does after it. */
    private static HomeActivity withPending(String path, long cardId, boolean fromLogIn) {
        RealmInstance.getInstance().setPendingIdCard(new PendingCardId(path, cardId));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(Constants.PendingCardFlag, true).putExtra("FromLogIn", fromLogIn);
        return launch(HomeActivity.class, intent);
    }

    @Test
    public void cardLinkOpensThatCardOnce() throws Exception {
        signedIn("ana@example.com");
        HomeActivity home = withPending("card", 42, false);
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(CardPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("42", preview.getStringExtra("BCard_ID"));
        assertNull(RealmInstance.getInstance().getPendingIdCard());
        assertTrue(home.isFinishing());

        // Coming from the sign-in, Home stays under the card.
        assertFalse(withPending("card", 42, true).isFinishing());
    }

    /** The share link's wallet add and its 409 answer run through the splash in LogInTest. */
    @Test
    public void shareLinkWithoutConnectionSaysSo() throws Exception {
        signedIn("ana@example.com");
        goOffline();
        HomeActivity home = withPending("share", 42, true);
        idleUntil(() -> home.getString(R.string.internet_connection_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(RealmInstance.getInstance().getPendingIdCard());
    }
}
