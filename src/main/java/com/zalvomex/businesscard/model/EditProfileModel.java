/*
 * Supports profile editing. Local reads and writes of the session user, cards and card backgrounds
 * go through RealmInstance, while sign-up, profile update, image upload and logo download run as
 * Retrofit calls. Sign-up, update and upload report through an APICallback: a lost connection
 * becomes a response with INTERNET_CONNECTION_UNAVAILABLE, and other failures become
 * onError(null). downloadLogo instead streams the file into logo.png under the app's external
 * files directory. It then passes the saved absolute path to the presenter, or null on any
 * failure.
 */
package com.zalvomex.businesscard.model;

import android.util.Log;

import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.Mod_BlobStore;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.interfaces.EditProfile;
import com.zalvomex.businesscard.services.API;
import com.zalvomex.businesscard.services.NetworkConnectionInterceptor;
import com.zalvomex.businesscard.services.UploadFile;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileModel implements EditProfile.ModelEditProfile {

    /**
     * Static, so all instances share it, and each constructor replaces it with a service built
     * from the newest presenter's context.
     */
    private static CommunicationChannelService.UserService service;
    private static Call<UserResponse> call;

    private final EditProfile.PresenterEditProfile presenter;
    private final static String TAG = "EditProfileModel";
    /**
     * Fixed download target: every logo download writes to this same file, so each one overwrites
     * the previous logo.
     */
    private File futureStudioIconFile;
    private RealmInstance realmInstance;

    public EditProfileModel(EditProfile.PresenterEditProfile presenter) {
        this.presenter = presenter;
        service = API.createService(CommunicationChannelService.UserService.class, presenter.getContext());
        this.realmInstance = RealmInstance.getInstance();
        // The path is built once, at construction, from getExternalFilesDir(null) plus the
        // separator and "logo.png".
        futureStudioIconFile = new File(presenter.getContext().getExternalFilesDir(null) + File.separator + "logo.png");
    }

    @Override
    public String getDefaultBackground() {
        // With no stored backgrounds this returns an empty string. Otherwise it returns the
        // thumbnail of the first one, fetching the list twice.
        return this.realmInstance.getCardBackgrounds().size() == 0 ? "": this.realmInstance.getCardBackgrounds().get(0).getThumbnail();
    }

    @Override
    public User getUserInSession() {
        return this.realmInstance.getUser();
    }

    @Override
    public BCard getBCard(Long idCard) {
        return this.realmInstance.getBCardById(idCard);
    }

    @Override
    public void saveBCard(BCard bCard) {
        this.realmInstance.addBCard(bCard); //Agrega el objeto bcard
    }

    /**
     * Any non-null body is passed to onSuccess whatever its code, unlike updateUser, which also
     * requires APIResponses.SUCCESS.
     */
    @Override
    public void signUpUser(User user, final APICallback<UserResponse> callback) {
        call = service.createUser(user);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.body() != null) {
                    if (response.body() != null) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(null);
                    }
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new UserResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, "", null));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    @Override
    public void updateUser(User user, final APICallback<UserResponse> callback) {
        call = service.updateUser(user);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.body() != null) {
                    // A body with any other code, for example a rejected update, is reported as
                    // onError(null), and the server's message is not passed on.
                    if (response.body().getCode() == APIResponses.SUCCESS) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(null);
                    }
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new UserResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, "", null));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    @Override
    public void downloadLogo(String logoUrl) {
        // A fresh Extras service is built on every call, and logoUrl is handed to it unchanged as
        // the request URL.
        retrofit2.Call<ResponseBody> call = API.createService(CommunicationChannelService.Extras.class,this.presenter.getContext()).downloadFileWithDynamicUrlSync(logoUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // The disk write runs inside the Retrofit callback. For a non-2xx status the body
                // is null, so the write returns false and the presenter gets null.
                if (EditProfileModel.this.writeResponseBodyToDisk(response.body())) {
                    EditProfileModel.this.presenter.setLocalLogoPath(futureStudioIconFile.getAbsolutePath());
                } else {
                    EditProfileModel.this.presenter.setLocalLogoPath(null);
                }
            }

            // A network failure gives the presenter null, as a failed write does.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                EditProfileModel.this.presenter.setLocalLogoPath(null);
            }
        });
    }

    /**
     * Stores the user in Realm only; no request is made.
     */
    @Override
    public void saveUser(User user) {
        realmInstance.saveUser(user);
    }

    @Override
    public void uploadImage(String filePath, String mimeType, final APICallback<Mod_BlobStore> callback) {
        // Same upload and result mapping as in the other models, using the presenter's context for
        // UploadFile.
        UploadFile file2upload = new UploadFile(this.presenter.getContext());
        file2upload.upload(filePath,mimeType).enqueue(new Callback<Mod_BlobStore>() {
            @Override
            public void onResponse(Call<Mod_BlobStore> call, Response<Mod_BlobStore> response) {
                if(response.body() !=  null){
                    callback.onSuccess(response.body());
                }else{
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<Mod_BlobStore> call, Throwable t) {
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new BasicResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, ""));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    /**
     * Returns true only when the whole stream has been copied into futureStudioIconFile and both
     * streams close cleanly. A null body returns false before any file is opened.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        if (body == null) return false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // The body is copied in 4096-byte chunks. For example, a 10000-byte body is read as
            // 4096, 4096 and 1808 bytes, and the next read returns -1.
            byte[] fileReader = new byte[4096];
            // contentLength() is -1 when the size is unknown. The value is only used in the log
            // line, so it does not affect the copy.
            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0L;

            inputStream = body.byteStream();
            outputStream = new FileOutputStream(futureStudioIconFile);
            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) break;
                outputStream.write(fileReader, 0, read);

                fileSizeDownloaded += read;
                Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
            }
            outputStream.flush();
            // The finally block still runs after this return, and a close failure there replaces
            // the true with false.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // a failed close counts as a failed download
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                // the output file is closed even when closing the input stream failed
                try {
                    if (outputStream != null) outputStream.close();
                } catch (IOException ignored) {
                }
                return false;
            }
        }
    }
}
