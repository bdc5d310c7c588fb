/*
 * Wraps the user endpoints and the local session store for LogInPresenter. Each of the four API
 * methods builds a Retrofit call and hands it to enqueue with a ready "no connection" response of
 * its own type. The presenter therefore gets a server body, null or that code-0 response. Session
 * methods go straight to the RealmInstance singleton.
 */
package com.zalvomex.businesscard.model;

import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.interfaces.LogIn;
import com.zalvomex.businesscard.services.API;
import com.zalvomex.businesscard.services.NetworkConnectionInterceptor;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Model behind the log in screen: the user kept in the local Realm store and the user calls of the
 * API (sign in, look up by email, mailed sign-in link).
 */
public class LogInModel implements LogIn.ModelLogIn {

    private final CommunicationChannelService.UserService service;
    private final RealmInstance realmInstance;

    public LogInModel(LogIn.PresenterLogIn presenter) {
        // Runs during construction, so presenter.getContext must already work; this is why
        // LogInPresenter sets its view before creating this model.
        service = API.createService(CommunicationChannelService.UserService.class, presenter.getContext());
        realmInstance = RealmInstance.getInstance();
    }

    @Override
    public User getUserInsession() {
        return realmInstance.getUser();
    }

    @Override
    public void saveUser(User user) {
        realmInstance.saveUser(user);
    }

    @Override
    public void deleteUser() {
        realmInstance.removeUser();
    }

    @Override
    public void logIn(String email, String password, APICallback<UserResponse> callback) {
        enqueue(service.signInUser(email, password), callback, new UserResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, "", null));
    }

    @Override
    public void isUserExist(String email, APICallback<UserResponse> callback) {
        enqueue(service.getUserByEmail(email), callback, new UserResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, "", null));
    }

    @Override
    public void resetPassword(String email, APICallback<BasicResponse> callback) {
        // A BasicResponse is used here because this call answers with a code only, and the
        // presenter's showError checks for both response types.
        enqueue(service.insertLoginLink(email), callback, new BasicResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, ""));
    }

    @Override
    public void loginWithLink(String id, APICallback<UserResponse> callback) {
        enqueue(service.loginLink(id), callback, new UserResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, "", null));
    }

    /**
     * Passes a body to onSuccess; a missing body or a failure gives onError null, and a missing
     * connection gives onError the noConnection response (code 0).
     */
    private static <T> void enqueue(Call<T> call, final APICallback<T> callback,
                                    final Object noConnection) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Retrofit leaves the body null for HTTP error statuses, so those also reach
                // onError(null) and end in the generic communication error.
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Only the interceptor's NoConnectivityException counts as offline. A timeout or
                // any other I/O error gives null, so a timed-out logIn shows the communication
                // error, not the no-connection one.
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(noConnection);
                } else {
                    callback.onError(null);
                }
            }
        });
    }
}
