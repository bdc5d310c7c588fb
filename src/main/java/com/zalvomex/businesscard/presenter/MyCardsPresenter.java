/*
 * Connects the my-cards screen to its model and list adapter. The constructor reads the signed-in
 * user from the model once. The view must call initAdapter before loading or deleting, because
 * both use the adapter field from their callbacks. Loading cards and deleting one each go through
 * the model with an APICallback whose results update the adapter and the view. Deletion is
 * optimistic: the row is removed at once and put back at the same position if the request fails,
 * while the remaining methods only forward clicks and progress requests to the view.
 */
package com.zalvomex.businesscard.presenter;

import android.content.Context;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.adapter.MyCardsAdapter;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.BCardResponse;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.CollectionResponse;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.interfaces.Home;
import com.zalvomex.businesscard.model.MyCardsModel;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;

public class MyCardsPresenter implements Home.Fragments.MyCards.MyCardsPresenter {

    private Home.Fragments.MyCards.MyCardsView view;
    private Home.Fragments.MyCards.MyCardsModel model;
    private MyCardsAdapter myCardsAdapter;
    /**
     * Read once in the constructor; getAllUserCards dereferences both this user and its id, so
     * both must be non-null by then.
     */
    private User user;

    public MyCardsPresenter(Home.Fragments.MyCards.MyCardsView view) {
        this.view = view;
        model = new MyCardsModel(this);
        user = model.getUserInSession();
    }

    @Override
    public void deleteBCard(String cardId, final int postionToRemove) {

        // Kept before removal so the error callback can reinsert this same item at the same index;
        // the callback captures it together with the final position.
        final BCard.MyBCard myBCardTmp = myCardsAdapter.getItem(postionToRemove);
        APICallback<BCardResponse> service = new APICallback<BCardResponse>() {
            @Override
            public void onSuccess(BCardResponse bCardResponse) {
            }

            @Override
            public void onError(Object object) {

                // The row is restored on every error before any message is chosen, so a
                // BCardResponse with a code other than the no-internet one restores the row with
                // no message.
                myCardsAdapter.restoreItem(myBCardTmp, postionToRemove);
                if (object == null) {
                    view.onError(R.string.message_dialog_error_communication);
                } else if (object instanceof BCardResponse) {

                    BCardResponse response = (BCardResponse) object;

                    if (response.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) { //Internet issues
                        view.setErrorInternetUnAvailable();
                    }
                }
            }
        };
        model.deleteBCard(cardId, service);

        // The row leaves the list right after the request is issued, without waiting for the
        // answer, using the same index getItem read above.
        myCardsAdapter.removeItem(postionToRemove);
    }

    @Override
    public void initAdapter(Context context) {

        // Must run before getAllUserCards or deleteBCard, whose callbacks use this adapter.
        myCardsAdapter = new MyCardsAdapter(context, this);
        view.setAdapter(myCardsAdapter);
    }

    @Override
    public void getAllUserCards(final boolean pullToRefresh) {

        APICallback<CollectionResponse<BCard.MyBCard>> service = new APICallback<CollectionResponse<BCard.MyBCard>>() {
            @Override
            public void onSuccess(CollectionResponse<BCard.MyBCard> response) {

                if (pullToRefresh) {
                    view.terminatePullToRefresh();
                }

                // An empty result leaves the adapter untouched; a non-empty one is handed to
                // addItems as a whole.
                if (!response.getObjects().isEmpty()) {
                    myCardsAdapter.addItems(response.getObjects());
                }
            }

            @Override
            public void onError(Object object) {

                // The refresh indicator is stopped on both outcomes, so it never stays visible
                // after a failed pull.
                if (pullToRefresh) {
                    view.terminatePullToRefresh();
                }

                if (object == null) {
                    view.onError(R.string.message_dialog_error_communication);
                } else if (object instanceof BasicResponse) {

                    BasicResponse response = (BasicResponse) object;

                    if (response.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) { //Internet issues
                        view.setErrorInternetUnAvailable();
                    }
                }
            }
        };
        model.allMyCards(user.getId().toString(), service);
    }

    @Override
    public void openMyBCard(String cardId) {
        view.openMyBCard(cardId);
    }

    @Override
    public void deleteUserInSession() {
        // Clears the stored session through the model and reports success at once; no result is
        // checked.
        model.deleteUserInSession();
        view.onSuccessDeleteUser();
    }

    @Override
    public void showProgress(boolean visibility, int msg) {
        view.showProgress(visibility, msg);
    }

    @Override
    public void printBCard(String id) {
        view.printBCard(id);
    }

    @Override
    public void shareBCard(String id) {
        view.shareBCard(id);
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }
}
