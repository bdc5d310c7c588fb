/*
 * Groups the contracts for the home screen and its two fragment areas, my cards and wallet, each
 * split into view, presenter and model. The home presenter handles account removal, the pending
 * card, password updates and adding a card to the wallet. Its model exposes getPendingCardId and
 * removePendingCard for the pending card. Each fragment presenter creates its adapter in
 * initAdapter(Context) and hands it to the view through setAdapter. Model calls that reach the
 * server report through an APICallback, while session and user lookups return directly.
 */
package com.zalvomex.businesscard.interfaces;

import android.content.Context;

import com.zalvomex.businesscard.adapter.MyCardsAdapter;
import com.zalvomex.businesscard.adapter.WalletAdapter;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.BCardResponse;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.CollectionResponse;
import com.zalvomex.businesscard.db.model.PendingCardId;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.db.model.Wallet;
import com.zalvomex.businesscard.services.interfaces.APICallback;

/**
 * This class contains the interfaces that used by Home activity.
 */
public interface Home {

    interface ViewHome{
        Context getContext();
        void removeUserSuccess();
        void onError(int message);
        /**
         * Takes the card id as a primitive long, while most other calls in these interfaces pass
         * card ids as strings.
         */
        void showCardPreview(long idBCard);
        void successInsertBCardToWallet();
        void finishUpdatePassword();
        void showAddConflictCardToast();
    }
    interface PresenterHome{
        Context getContext();
        void removeUser();
        void removeUserSuccess();
        /**
         * Takes no arguments; the model's getPendingCardId and removePendingCard are the matching
         * calls for reading and clearing the pending card.
         */
        void processPendingCard();
        void updateUserPassword(String password);
        /**
         * Same arguments as the model method below, minus the callback.
         */
        void insertBCardToWallet(String bCardId, String userId);
    }
    interface ModelHome{
        User getUser();
        void removeUser();
        void insertBCardToWallet(String bCardId, String userId, APICallback<BasicResponse> callback);
        void removePendingCard();
        PendingCardId getPendingCardId();
        /**
         * Returns the user id as a primitive long, whereas the fragment models take user ids as
         * strings.
         */
        long getIdUser();
        /**
         * updatePassword goes through a callback with a UserResponse, while updateUser below takes
         * the User and returns nothing.
         */
        void updatePassword(User user, APICallback<UserResponse> callback);
        void updateUser(User user);
    }

    interface Fragments{
        interface MyCards{
            interface MyCardsView{
                void setErrorInternetUnAvailable();
                void onError(int message);
                void showProgress(boolean show, int message);
                void terminatePullToRefresh();
                void openMyBCard(String bCardId);
                void printBCard(String bCardId);
                void onSuccessDeleteUser();
                void shareBCard(String bCardId);
                /**
                 * Receives the adapter built in the presenter's initAdapter.
                 */
                void setAdapter(MyCardsAdapter adapter);
                Context getContext();
            }

            interface MyCardsPresenter{
                void deleteUserInSession();
                void initAdapter(Context context);
                /**
                 * The flag matters when the call ends, so the view's terminatePullToRefresh can
                 * stop the refresh indicator.
                 */
                void getAllUserCards(boolean pullToRefresh);
                void openMyBCard(String bCardId);
                void printBCard(String bCardId);
                /**
                 * position is the row in the list, passed together with the card id.
                 */
                void deleteBCard(String bCardId, int position);
                void shareBCard(String bCardId);
                void showProgress(boolean showProgress, int message);
                Context getContext();
            }

            interface MyCardsModel{
                User getUserInSession();
                void deleteUserInSession();
                /**
                 * Results arrive as a CollectionResponse of BCard.MyBCard, a type nested in BCard.
                 */
                void allMyCards(String userId, APICallback<CollectionResponse<BCard.MyBCard>> callback);
                void deleteBCard(String bCardId, APICallback<BCardResponse> callback);
            }
        }

        interface WalletFragment{
            interface WalletView{
                void setErrorInternetUnAvailable();
                void onError(int message);
                void showProgress(boolean show, int message);
                void showEmptyListMessage(boolean show);
                void terminatePullToRefresh();
                Context getContext();
                void openBCard(String bCardId);
                void setAdapter(WalletAdapter adapter);
            }

            interface WalletPresenter{
                /**
                 * True for a pull-to-refresh, so the refresh indicator is stopped when the call
                 * ends.
                 */
                void getWallet(boolean pullToRefresh);
                void initAdapter(Context context);
                void openBCard(String bCardId);
                /**
                 * Like deleteBCard, it takes both the item id and its list position.
                 */
                void removeWallet(String walletId, int position);
                /**
                 * Takes a free-text query.
                 */
                void searchBCards(String query);
                void showProgress(boolean show, int message);
                Context getContext();
            }

            interface WalletModel{
                /**
                 * The user id is a String, and results come back as a CollectionResponse of Wallet
                 * entries.
                 */
                void getWallet(String userId,  APICallback<CollectionResponse<Wallet>> callback);
                void removeWallet(String walletId, APICallback<BasicResponse> callback);
                User getUserInSession();
            }
        }
    }
}
