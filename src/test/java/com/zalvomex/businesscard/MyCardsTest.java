/*
 * Exercises the home screen's own-cards list against the test server that AppTest provides: cards
 * are created on the server with insertCard, HomeActivity is launched, and the list adapter is
 * polled with idleUntil until it holds the expected count. The list shows one more item than the
 * user's cards, with an add tile last, so one card means home(2). Deleting goes through the row's
 * delete button and the confirm dialog. The tests then compare the adapter with cardsOf, which is
 * the server's view, and cover a stopped server, no connection, and deleting again after a card is
 * put back.
 */
package com.zalvomex.businesscard;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvomex.businesscard.adapter.MyCardsAdapter;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.builders.BCardBuilder;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService.BCardService;
import com.zalvomex.businesscard.view.home.HomeActivity;
import com.zalvomex.businesscard.view.profile.EditProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cards list and deleting a card, with their failure and no-connection cases. */
public class MyCardsTest extends AppTest {

    /** A card of user with its elements at their default places, created on the server. */
    static BCard insertCard(User user, String company, String logoUrl) throws Exception {
        // Each visible element is wrapped by Utils.getDefaultByElementType with its own element
        // number, and the thumbnail reuses the logo URL. The user id is what places the card in
        // that user's list, which the first test relies on to show that another user's card is
        // left out.
        BCard card = new BCardBuilder().setUserId(user.getId()).setCountryCode("52").setIndustryCode(3)
                .setCompanyName(Utils.getDefaultByElementType(company, 2))
                .setName(Utils.getDefaultByElementType("Ana", 3))
                .setWorkPosition(Utils.getDefaultByElementType("Gerente", 4))
                .setWhatsApp(Utils.getDefaultByElementType("5512345678", 5))
                .setEmail(Utils.getDefaultByElementType(user.getEmail(), 6))
                .setWebSite(Utils.getDefaultByElementType("https://ana.example", 7))
                .setLogo(Utils.getDefaultByElementType(logoUrl, 1))
                .setAbout("Diseño gráfico").setCompanyAddress("Av. Reforma 1").setCompanyPhone("5555555555")
                .setFacebook("https://www.facebook.com/ana").setTwitter("https://www.twitter.com/")
                .setLinkedin("https://www.linkedin.com/").setBackgroundImage("FFFFFF")
                .setCardThumbnail(logoUrl).createBCard();
        // execute() runs the Retrofit call synchronously on the test thread, and the card returned
        // is the server's copy.
        return service(BCardService.class).insertBCard(card).execute().body().getBCard();
    }

    /** The user's cards as the server lists them. */
    static List<BCard.MyBCard> cardsOf(User user) {
        // Wrapping failures in IllegalStateException means the method declares no checked
        // exception, so the tests can call it inside their idleUntil conditions.
        try {
            return service(BCardService.class).allMyCards(user.getId().toString()).execute().body().getObjects();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view the list shows at position, scrolled to it and laid out. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring and laying out by hand makes the RecyclerView bind its holders. The
        // 20000-pixel exact size leaves room for the scrolled-to row, so
        // findViewHolderForAdapterPosition finds it instead of returning null.
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 20000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String thumbnail() {
        // A URL on the test server, given to insertCard as both the logo and the thumbnail of each
        // inserted card.
        return server.baseUrl() + "/files/ninguna";
    }

    private static MyCardsAdapter cards(HomeActivity home) {
        return (MyCardsAdapter) ((RecyclerView) home.findViewById(R.id.Profile_rvMyCards)).getAdapter();
    }

    /**
     * Waits for the adapter count rather than asserting at once, because the list fills only after
     * the app's request returns. The count includes the trailing add tile.
     */
    private static HomeActivity home(int items) throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        idleUntil(() -> cards(home).getItemCount() == items);
        return home;
    }

    /**
     * Confirms with the dialog's positive button, then drains the main looper so that work the app
     * posted in response has run before the caller asserts.
     */
    private static void delete(HomeActivity home, int position) {
        item(home.findViewById(R.id.Profile_rvMyCards), position).findViewById(R.id.MyCards_btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pullToRefresh(HomeActivity home) {
        // The layout is the list's parent. The spinner is turned on first, as a swipe would do.
        // The listener is then read from the private mListener field and called directly, so the
        // app's own refresh handler runs without a touch gesture.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) home.findViewById(R.id.Profile_rvMyCards).getParent();
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    @Test
    public void listShowsOwnCardsRefreshesAndAddTileOpensTheNewCardForm() throws Exception {
        // The other user's card must not appear: the count of 2 is the signed-in user's single
        // card plus the add tile.
        User ana = signedIn("ana@example.com");
        insertCard(ana, "Acme", thumbnail());
        insertCard(registeredUser("otro@example.com"), "Otra", thumbnail());
        HomeActivity home = home(2);
        assertEquals("Acme", cards(home).getItem(0).getCompanyName());

        insertCard(ana, "Beta", thumbnail());
        // A card added on the server shows up only after the refresh. The spinner being off
        // afterwards shows that the handler stops it when done.
        pullToRefresh(home);
        idleUntil(() -> cards(home).getItemCount() == 3);
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.Profile_rvMyCards).getParent()).isRefreshing());

        // Position 2 is the last item, the add tile, which starts EditProfileActivity with the
        // flag for creating a new card.
        item(home.findViewById(R.id.Profile_rvMyCards), 2).findViewById(R.id.MyCards_root).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(Constants.AddNewBCardFlag, false));
    }

    @Test
    public void deletingACardRemovesItFromTheListAndTheServer() throws Exception {
        User ana = signedIn("ana@example.com");
        insertCard(ana, "Acme", thumbnail());
        insertCard(ana, "Beta", thumbnail());
        // Three items: two cards and the add tile.
        HomeActivity home = home(3);
        delete(home, 0);
        // Checked right after delete with no wait, so the row is already gone once the main looper
        // is idle. The server is then polled until it lists one card.
        assertEquals(2, cards(home).getItemCount());
        idleUntil(() -> cardsOf(ana).size() == 1);
        // The remaining card is the second one, both on the server and in the list, which proves
        // that position 0 removed the first card.
        assertEquals("Beta", cardsOf(ana).get(0).getCompanyName());
        assertEquals("Beta", cards(home).getItem(0).getCompanyName());
    }

    @Test
    public void cardIsPutBackWhenTheServerFails() throws Exception {
        User ana = signedIn("ana@example.com");
        insertCard(ana, "Acme", thumbnail());
        HomeActivity home = home(2);
        // With the server stopped, the delete request fails. After the error dialog appears, the
        // card is back at position 0 and the count is restored.
        server.stop();
        delete(home, 0);
        String error = home.getString(R.string.message_dialog_error_communication);
        idleUntil(() -> error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(2, cards(home).getItemCount());
        assertEquals("Acme", cards(home).getItem(0).getCompanyName());
    }

    @Test
    public void withoutConnectionDeleteSaysSoAndKeepsTheCard() throws Exception {
        User ana = signedIn("ana@example.com");
        insertCard(ana, "Acme", thumbnail());
        HomeActivity home = home(2);
        // Offline, the delete shows the no-connection text on screen and the card keeps its place.
        goOffline();
        delete(home, 0);
        String offline = home.getString(R.string.internet_connection_unavailable);
        idleUntil(() -> StartApp.screen(home).contains(offline));
        assertEquals("Acme", cards(home).getItem(0).getCompanyName());
        assertEquals(2, cards(home).getItemCount());

        // An offline refresh still stops the spinner and leaves the list as it was.
        pullToRefresh(home);
        idleUntil(() -> !((SwipeRefreshLayout) home.findViewById(R.id.Profile_rvMyCards).getParent()).isRefreshing());
        assertEquals(2, cards(home).getItemCount());
    }

    @Test
    public void deletingTheCardAfterOnePutBackDeletesThatCard() throws Exception {
        User ana = signedIn("ana@example.com");
        insertCard(ana, "Acme", thumbnail());
        insertCard(ana, "Beta", thumbnail());
        HomeActivity home = home(3);
        // The active NetworkInfo is saved before goOffline so the connection can be restored later
        // through the shadow ConnectivityManager.
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        goOffline();
        // Deleting the first card while offline puts it back, giving three items again.
        delete(home, 0);
        idleUntil(() -> cards(home).getItemCount() == 3);
        shadowOf(manager).setActiveNetworkInfo(online);

        // Position 1 must still be the second card after the put-back. If positions were off, the
        // wrong card would go, and the server would keep the second card instead of the first.
        delete(home, 1);
        idleUntil(() -> cardsOf(ana).size() == 1);
        assertEquals("Acme", cardsOf(ana).get(0).getCompanyName());
        assertEquals("Acme", cards(home).getItem(0).getCompanyName());
        assertEquals(2, cards(home).getItemCount());
    }
}
