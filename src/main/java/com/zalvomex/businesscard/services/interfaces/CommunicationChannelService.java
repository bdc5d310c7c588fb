/*
 * Retrofit service interfaces for the backend, grouped by area, which API.createService turns into
 * clients. Relative paths resolve against API.Params.ROOT_PATH. Absolute annotations (VCard, Maps)
 * and @Url calls bypass that base, although API's interceptor still rewrites their host when
 * businesscard.server is set.
 */
package com.zalvomex.businesscard.services.interfaces;

import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.BCardResponse;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.CardBackGroundResponse;
import com.zalvomex.businesscard.db.model.CollectionResponse;
import com.zalvomex.businesscard.db.model.Mod_BlobStore;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.db.model.Wallet;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CommunicationChannelService {

    /**
     * Equals API.Params.SUFFIX_ROOT_PATH + CHANNEL + VERSION, so changing those constants does not
     * change these paths.
     */
    final String PATH_API = "_ah/api/communicationchannel/v1/";

    interface UserService {

        @POST(PATH_API + "insertUser")
        Call<UserResponse> createUser(@Body User user);

        @GET(PATH_API + "getUserByEmail")
        Call<UserResponse> getUserByEmail(@Query("email") String email);

        /**
         * The password travels in the query string and so is part of the URL. API's logger masks
         * password= values before printing.
         */
        @POST(PATH_API + "signInUser")
        Call<UserResponse> signInUser(@Query("email") String email, @Query("password") String password);

        @PUT(PATH_API + "updateUser")
        Call<UserResponse> updateUser(@Body User user);

        @POST(PATH_API + "insertLoginLink")
        Call<BasicResponse> insertLoginLink(@Query("email") String email);

        @POST(PATH_API + "loginLink")
        Call<UserResponse> loginLink(@Query("id") String id);

    }

    interface WalletService {

        @GET(PATH_API + "getWallet")
        Call<CollectionResponse<Wallet>> getWallet(@Query("id") String id);

        /**
         * Takes the wallet entry's id, not a card id, and sends it as the query parameter id.
         */
        @DELETE(PATH_API + "removeBCardFromWallet")
        Call<BasicResponse> removeBCardFromWallet(@Query("id") String walletId);

        @POST(PATH_API + "addCardToWallet")
        Call<BasicResponse> addCardToWallet(@Query("cardId") String cardId, @Query("userId") String userId);
    }

    interface BCardService {

        @GET(PATH_API + "getBCard")
        Call<BCardResponse> getBCard(@Query("id") String id);

        @POST(PATH_API + "insertBCard")
        Call<BCardResponse> insertBCard(@Body BCard bCard);

        /**
         * Combines a uId query parameter with the card serialized as a JSON body.
         */
        @POST(PATH_API + "insertBCardOnly")
        Call<BasicResponse> insertBCardOnly(@Query("uId") String userId, @Body BCard bCard);

        @PUT(PATH_API + "updateBCard")
        Call<BCardResponse> updateBCard(@Body BCard bCard);

        @DELETE(PATH_API + "removeBCard")
        Call<BCardResponse> removeBCard(@Query("id") String bcardId);

        @GET(PATH_API + "getBCardFromWalletId")
        Call<BCardResponse> getBCardFromWalletId(@Query("walletId") String walletId);

        /**
         * Like allBackground, this is a POST that sends no body, only query parameters.
         */
        @POST(PATH_API + "allMyCards")
        Call<CollectionResponse<BCard.MyBCard>> allMyCards(@Query("userId") String userId);

        @POST(PATH_API + "allBackground")
        Call<CardBackGroundResponse> getCardBackground();
    }

    interface Upload {
        @Multipart
        @POST("upload")
        Call<Mod_BlobStore> uploadImage(@Part MultipartBody.Part file);
    }

    interface VCard {
        /**
         * The absolute URL overrides the Retrofit base, and Retrofit URL-encodes the vCard text
         * into the card query parameter.
         */
        @GET("https://api-host.example" + "/vcard")
        Call<ResponseBody> createVCard(@Query("card") String vCardString);
    }

    interface Extras {
        /**
         * The caller supplies the URL on each call. A relative value resolves against the base
         * URL, while an absolute one is used as given.
         */
        @GET
        Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
    }

    interface Maps {
        /**
         * Shadows the outer PATH_API inside Maps, so both methods hit the same geocoding JSON
         * endpoint and differ only in sending address or latlng. The raw ResponseBody leaves JSON
         * parsing to the caller.
         */
        String PATH_API = "https://maps.googleapis.com/maps/api/geocode/json";

        @GET(PATH_API)
        Call<ResponseBody> getLocationFromAddress(@Query("address") String address,
                                                  @Query("key") String key);

        @GET(PATH_API)
        Call<ResponseBody> getAddressFromLocation(@Query("latlng") String latlng,
                                                  @Query("key") String key);
    }
}
