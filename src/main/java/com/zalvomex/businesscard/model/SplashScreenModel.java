package com.zalvomex.businesscard.model;

import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.CardBackGroundResponse;
import com.zalvomex.businesscard.db.model.PendingCardId;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.interfaces.SplashScreen;
import com.zalvomex.businesscard.services.API;
import com.zalvomex.businesscard.services.NetworkConnectionInterceptor;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <h1>SplashScreenModel</h1>
 * This class is the Model of MVP patter and works for split the responsibility of the call of api and Realm database
 * @see SplashScreen.ModelSplashScreen
 */

public class SplashScreenModel implements SplashScreen.ModelSplashScreen {

    /**
     * This attribute store the info of type Presenter implemented on the View part
     */
    private final SplashScreen.PresenterSplashScreen presenter;
    /**
     * Inherit the Realm database controller
     */
    private RealmInstance realmInstance;
    /**
     * Inherit service to enable the call to the user API
     */
    private CommunicationChannelService.UserService userService;
    /**
     * Inherit service that talk with backend
     */
    private CommunicationChannelService.BCardService bCardService;
    /**
     * Saves the call
     */
    private Call<UserResponse> userCall;

    /**
     * This build the SplashScreenModel object and set the required attributes to connect with backend
     *
     * @param presenter SplashScreen.PresenterSplashScreen
     */
    public SplashScreenModel(SplashScreen.PresenterSplashScreen presenter) {
        // The presenter must already supply a context here, because both services are built from
        // it before this constructor returns.
        this.presenter = presenter;
        this.realmInstance = RealmInstance.getInstance();
        userService = API.createService(CommunicationChannelService.UserService.class, presenter.getContext());
        bCardService = API.createService(CommunicationChannelService.BCardService.class, presenter.getContext());

    }

    /**
     * This method obtains the Realm controller again when it is missing
     */
    private void checkRealmInstance() {
        // Only a null controller is replaced; an existing one is kept and reused by every later
        // call.
        if(realmInstance == null) {
            realmInstance = RealmInstance.getInstance();
        }
    }

    /**
     * Interface implemented
     * @see SplashScreen.ModelSplashScreen#getUser()
     */
    @Override
    public User getUser() {
        checkRealmInstance();
        // Callers must handle a null user, both when no controller could be obtained and when the
        // database holds no user.
        return realmInstance != null ? realmInstance.getUser() : null;
    }

    /**
     * Interface implemented
     * @see SplashScreen.ModelSplashScreen#downloadCardBackgrounds()
     */
    @Override
    public void downloadCardBackgrounds() {

        // The result is fire and forget: a failure is ignored and nothing reaches the presenter,
        // so the splash flow never waits on backgrounds.
        bCardService.getCardBackground()
                .enqueue(new Callback<CardBackGroundResponse>() {
                    @Override
                    public void onResponse(Call<CardBackGroundResponse> call, Response<CardBackGroundResponse> response) {
                        // A response without a body, such as an HTTP error, is passed on as null
                        // and then dropped by the helper.
                        saveCardBackgrounds(response.body());
                    }

                    @Override
                    public void onFailure(Call<CardBackGroundResponse> call, Throwable t) {

                    }
                });

    }

    /**
     * Interface implemented
     * @see SplashScreen.ModelSplashScreen#singInUser(String, String, APICallback)
     */
    @Override
    public void singInUser(String email, String password, final APICallback<UserResponse> callback) {

        // The call is kept in a field, and each sign in replaces the previous one.
        userCall = userService.signInUser(email, password);
        userCall.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                // Any response without a body, including HTTP error codes, is reported as an error
                // with no payload.
                if(response.body() != null) {
                    callback.onSuccess(response.body());
                }
                else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // A missing connection is reported with a UserResponse carrying code 0, so the
                // callback can tell it apart from the null used for every other failure.
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new UserResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, "", null));
                }
                else {
                    callback.onError(null);
                }

            }
        });
    }

    /**
     * This is a helper method to save the backgrounds of card in Realm
     * @param response CardBackGroundResponse
     */
    private void saveCardBackgrounds(CardBackGroundResponse response) {

        // Unlike the other database methods, this one does not run checkRealmInstance, so it
        // relies on the controller set in the constructor.
        if (response == null) { return;}
        realmInstance.saveCardBackgrounds(response.getList());
    }

    /**
     * Interface implemented
     * @see SplashScreen.ModelSplashScreen#saveUser(User)
     */
    @Override
    public void saveUser(User user) {
        // A null user is ignored rather than written.
        if (user == null) { return;}
        checkRealmInstance();
        if (realmInstance != null) {
            realmInstance.saveUser(user);
        }
    }

    /**
     * Interface implemented
     * @see SplashScreen.ModelSplashScreen#removeUser()
     */
    @Override
    public void removeUser() {
        checkRealmInstance();
        if (realmInstance != null) {
            realmInstance.removeUser();
        }
    }

    /**
     * Interface implemented
     * @see SplashScreen.ModelSplashScreen#savePendingIdCard(String, String)
     */
    @Override
    public void savePendingIdCard(String path, String cardId) {
        checkRealmInstance();
        if (realmInstance != null) {
            // The card id must be a decimal number; any other text makes Long.parseLong throw
            // NumberFormatException, and a null id fails the same way.
            realmInstance.setPendingIdCard(new PendingCardId(path, Long.parseLong(cardId)));
        }
    }
}
