/*
 * Supplies the my-cards fragment. It reads and clears the session user in Realm, fetches an
 * agent's cards as a CollectionResponse of BCard.MyBCard, and deletes a card by id through the
 * card service. Both network calls are enqueued asynchronously. A non-null body is reported as
 * success, a missing body as onError(null), and a lost connection as an error response with
 * INTERNET_CONNECTION_UNAVAILABLE.
 */
package com.zalvomex.businesscard.model;

import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.BCardResponse;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.CollectionResponse;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.interfaces.Home;
import com.zalvomex.businesscard.services.API;
import com.zalvomex.businesscard.services.NetworkConnectionInterceptor;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCardsModel implements Home.Fragments.MyCards.MyCardsModel {

    private Home.Fragments.MyCards.MyCardsPresenter presenter;
    /**
     * Static, so every MyCardsModel shares it, and each constructor rebuilds it from the new
     * presenter's context.
     */
    private static CommunicationChannelService.BCardService service;
    /**
     * These hold only the most recent list and delete requests; each new request overwrites the
     * previous reference.
     */
    private static Call<CollectionResponse<BCard.MyBCard>> call;
    private static Call<BCardResponse> callResponse;
    private RealmInstance realmInstance;

    public MyCardsModel(Home.Fragments.MyCards.MyCardsPresenter presenter) {
        this.presenter = presenter;
        service = API.createService(CommunicationChannelService.BCardService.class, this.presenter.getContext());
        this.realmInstance = RealmInstance.getInstance();
    }

    @Override
    public User getUserInSession() {
        return this.realmInstance.getUser();
    }

    @Override
    public void allMyCards(String agentId, final APICallback<CollectionResponse<BCard.MyBCard>> callback) {
        // The agent id is passed through as given; this method does not read the session user to
        // supply it.
        call = service.allMyCards(agentId);
        call.enqueue(new Callback<CollectionResponse<BCard.MyBCard>>() {
            @Override
            public void onResponse(Call<CollectionResponse<BCard.MyBCard>> call, Response<CollectionResponse<BCard.MyBCard>> response) {
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<CollectionResponse<BCard.MyBCard>> call, Throwable t) {
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    // The offline error is a BasicResponse, not a CollectionResponse, so onError
                    // handlers must not assume the list type.
                    callback.onError(new BasicResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, ""));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    @Override
    public void deleteBCard(String idCard, final APICallback<BCardResponse> callback) {
        callResponse = service.removeBCard(idCard);
        callResponse.enqueue(new Callback<BCardResponse>() {
            @Override
            public void onResponse(Call<BCardResponse> call, Response<BCardResponse> response) {
                // The body's own code is not checked here, so a body reporting a failed deletion
                // still reaches onSuccess, and the caller must inspect it.
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<BCardResponse> call, Throwable t) {
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new BCardResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, "", null));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    @Override
    public void deleteUserInSession() {
        // Clears the stored user in Realm without notifying the presenter, unlike
        // HomeModel.removeUser.
        this.realmInstance.removeUser();
    }
}
