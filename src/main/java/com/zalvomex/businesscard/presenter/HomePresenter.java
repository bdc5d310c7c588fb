/*
 * Home-screen presenter that sends user removal, password changes and wallet insertion to
 * HomeModel and reports the results to the view. processPendingCard consumes a pending card id
 * kept by the model. It removes that id first, then either opens the card preview or adds the card
 * to the session user's wallet, depending on the id's path.
 */
package com.zalvomex.businesscard.presenter;

import android.content.Context;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.PendingCardId;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.interfaces.Home;
import com.zalvomex.businesscard.model.HomeModel;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;

public class HomePresenter implements Home.PresenterHome {
    private Home.ViewHome view;
    private Home.ModelHome model;

    public HomePresenter(Home.ViewHome view) {
        this.view = view;
        model = new HomeModel(this);
    }

    @Override
    public void removeUser() {
        model.removeUser();
    }

    @Override
    public void removeUserSuccess() {
        view.removeUserSuccess();
    }

    @Override
    public void updateUserPassword(String password) {
        updatePassword(password);
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    private void updatePassword(String password) {
        // The password is set on the model's user object before the request is sent; model.getUser
        // must return a user.
        User user = model.getUser();
        user.setPassword(password);

        APICallback<UserResponse> callback = new APICallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                // Only a success stores the user returned by the server. Both outcomes call
                // finishUpdatePassword so the view stops waiting, and a failure shows no error
                // message.
                model.updateUser(userResponse.getUser());
                view.finishUpdatePassword();
            }

            @Override
            public void onError(Object object) {
                view.finishUpdatePassword();
            }
        };

        model.updatePassword(user, callback);
    }

    @Override
    public void insertBCardToWallet(String idBCard, String idUser) {
        // Same result mapping as the wallet insert on the card preview, but with no progress
        // indicator: SUCCESS reports the insert, 409 shows the conflict toast, and other codes are
        // ignored.
        APICallback<BasicResponse> apiCallback = new APICallback<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse basicResponse) {
                if (basicResponse != null) {
                    switch (basicResponse.getCode()) {
                        case APIResponses.SUCCESS:
                            view.successInsertBCardToWallet();
                            break;
                        case 409:
                            view.showAddConflictCardToast();
                            break;
                    }
                }
            }

            @Override
            public void onError(Object object) {
                if (object == null) {
                    view.onError(R.string.message_dialog_error_communication);
                } else {
                    if (object instanceof BasicResponse) {
                        BasicResponse basicResponse = (BasicResponse) object;
                        if (basicResponse.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) {
                            view.onError(R.string.internet_connection_unavailable);
                        }
                    }
                }
            }
        };
        model.insertBCardToWallet(idBCard, idUser, apiCallback);
    }

    @Override
    public void processPendingCard() {
        PendingCardId pendingCardId = model.getPendingCardId();
        if (pendingCardId != null) {
            // The pending id is removed before dispatch, so it is handled at most once, and a path
            // other than "card" or "share" is simply discarded.
            model.removePendingCard();
            switch (pendingCardId.getPath()) {
                case "card":
                    view.showCardPreview(pendingCardId.getId());
                    break;
                case "share":
                    // The card id and the model's user id are converted with String.valueOf to
                    // match the string parameters of the insert.
                    insertBCardToWallet(String.valueOf(pendingCardId.getId()), String.valueOf(model.getIdUser()));
                    break;
            }
        }
    }
}
