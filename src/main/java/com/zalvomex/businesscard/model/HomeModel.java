/*
 * Serves the home screen. It covers the session user stored in Realm, password updates and wallet
 * inserts over Retrofit, and a pending card id kept locally. removeUser clears the stored user and
 * then notifies the presenter on the same thread. Network results go through APICallback, with a
 * non-null body counted as success. updatePassword maps every failure to onError(null), while
 * insertBCardToWallet marks a lost connection with an INTERNET_CONNECTION_UNAVAILABLE response.
 */
package com.zalvomex.businesscard.model;

import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.PendingCardId;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.interfaces.Home;
import com.zalvomex.businesscard.services.API;
import com.zalvomex.businesscard.services.NetworkConnectionInterceptor;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeModel implements Home.ModelHome {

    /**
     * Static fields, shared by every HomeModel and reassigned by each constructor with the current
     * presenter's context.
     */
    private static CommunicationChannelService.UserService service;
    private static CommunicationChannelService.WalletService walletService;
    private static Call<UserResponse> call;
    private static Call<BasicResponse> baseCall;
    private Home.PresenterHome presenter;
    private RealmInstance realmInstance;

    public HomeModel(Home.PresenterHome presenter) {
        this.presenter = presenter;
        service = API.createService(CommunicationChannelService.UserService.class, this.presenter.getContext());
        walletService = API.createService(CommunicationChannelService.WalletService.class, this.presenter.getContext());
        this.realmInstance = RealmInstance.getInstance();
    }

    @Override
    public void removeUser() {
        this.realmInstance.removeUser();
        // The presenter is notified only after the Realm removal has returned, on the calling
        // thread.
        this.presenter.removeUserSuccess();
    }

    @Override
    public User getUser() {
        return this.realmInstance.getUser();
    }

    @Override
    public long getIdUser() {
        User sesUser = this.realmInstance.getUser();
        // With no stored user this yields 0, so a caller sees 0 both for "no session" and for a
        // stored id of 0.
        return sesUser == null ? 0L : sesUser.getId();
    }

    /**
     * Sends the whole User to the general user-update endpoint. Unlike the other network methods,
     * a lost connection is not singled out: every failure reaches onError(null).
     */
    @Override
    public void updatePassword(User user, final APICallback<UserResponse> callback) {
        call = service.updateUser(user);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                callback.onError(null);
            }
        });
    }

    @Override
    public void updateUser(User user) {
        // Saves to Realm only; the server is not contacted.
        this.realmInstance.saveUser(user);
    }

    @Override
    public void insertBCardToWallet(String cardId, String userId,final APICallback<BasicResponse> callback) {
        baseCall = walletService.addCardToWallet(cardId, userId);
        baseCall.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                if(response.body() != null){
                    callback.onSuccess(response.body());
                }else{
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                if(t instanceof NetworkConnectionInterceptor.NoConnectivityException){
                    callback.onError(new BasicResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE,""));
                }else{
                    callback.onError(null);
                }
            }
        });
    }

    @Override
    public PendingCardId getPendingCardId() {
        // Guards against a missing Realm reference by returning null instead of dereferencing it.
        if(this.realmInstance == null){
            return null;
        }else{
            return this.realmInstance.getPendingIdCard();
        }
    }

    @Override
    public void removePendingCard() {
        // Does nothing when no Realm reference is held, so calling it is harmless in that state.
        if(this.realmInstance != null){
            realmInstance.removePendingIdCard();
        }
    }
}
