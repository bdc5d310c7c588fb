/*
 * Drives the wallet screen. It loads the signed-in user's saved cards through the model into a
 * WalletAdapter, removes entries, filters them by search text and forwards navigation and progress
 * to the view. The user is read once in the constructor, and initAdapter must run before
 * getWallet, removeWallet or searchBCards, which all use the adapter. A removal takes effect in
 * the list at once and is undone on error, and the empty-list message is refreshed after loads and
 * removals.
 */
package com.zalvomex.businesscard.presenter;

import android.content.Context;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.adapter.WalletAdapter;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.CollectionResponse;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.Wallet;
import com.zalvomex.businesscard.interfaces.Home;
import com.zalvomex.businesscard.model.WalletModel;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;

public class WalletPresenter implements Home.Fragments.WalletFragment.WalletPresenter {

    private Home.Fragments.WalletFragment.WalletView view;
    private Home.Fragments.WalletFragment.WalletModel model;

    private WalletAdapter walletAdapter;
    private User user;

    public WalletPresenter(Home.Fragments.WalletFragment.WalletView view) {

        this.view = view;
        this.model = new WalletModel(this);
        this.user = model.getUserInSession();
    }

    @Override
    public void openBCard(String bcardId) {

        view.openBCard(bcardId);
    }

    @Override
    public void initAdapter(Context context) {

        walletAdapter = new WalletAdapter(context, this);
        view.setAdapter(walletAdapter);
    }

    @Override
    public void removeWallet(String walletId, final int position) {

        // Saved before removal so onError can put this same entry back at its old index.
        final Wallet walletTmp = walletAdapter.getItem(position);
        APICallback<BasicResponse> service = new APICallback<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse basicResponse) {
            }

            @Override
            public void onError(Object object) {
                // The entry is restored on every error, before any message is chosen.
                walletAdapter.restoreItem(walletTmp, position);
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
        model.removeWallet(walletId, service);

        walletAdapter.removeItem(position);
        // Checked right after the removal, so deleting the last entry shows the empty message at
        // once.
        view.showEmptyListMessage(walletAdapter.getItemCount() == 0);
    }

    @Override
    public void getWallet(final boolean pullToRefresh) {

        APICallback<CollectionResponse<Wallet>> service = new APICallback<CollectionResponse<Wallet>>() {
            @Override
            public void onSuccess(CollectionResponse<Wallet> response) {

                if (!response.getObjects().isEmpty()) {

                    walletAdapter.addItems(response.getObjects());
                }
                // Uses the adapter count rather than the response size, so an empty response shows
                // the message only if the list holds no rows.
                view.showEmptyListMessage(walletAdapter.getItemCount() == 0);
                if (pullToRefresh) {
                    view.terminatePullToRefresh();
                }
            }

            @Override
            public void onError(Object object) {

                // Any failure shows the empty message, even while the adapter still holds rows
                // from an earlier load.
                view.showEmptyListMessage(true);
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
        // The user and its id must be non-null here; both come from the session read in the
        // constructor.
        model.getWallet(user.getId().toString(), service);
    }

    @Override
    public void searchBCards(String word) {

        // Matching is left to the adapter's Filter, which under the Android Filter contract runs
        // the filtering off the calling thread and publishes results later.
        walletAdapter.getFilter().filter(word);
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public void showProgress(boolean visibility, int msg) {
        view.showProgress(visibility, msg);
    }
}
