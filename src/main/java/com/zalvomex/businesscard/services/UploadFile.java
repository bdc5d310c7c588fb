/*
 * Uploads a local file as a multipart request through the Upload service that API.createService
 * builds. The constructor must run before upload, since upload uses the service it creates.
 */
package com.zalvomex.businesscard.services;

import android.content.Context;

import com.zalvomex.businesscard.db.model.Mod_BlobStore;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class UploadFile {
    /**
     * These fields are static, so every new UploadFile replaces the service and last call that all
     * instances share.
     */
    private static CommunicationChannelService.Upload service;
    private static Call<Mod_BlobStore> callUpload;

    public UploadFile(Context context) {
        service = API.createService(CommunicationChannelService.Upload.class, context);
    }

    /**
     * The file is sent as a form part named "file" under its own file name. The returned Call has
     * not run yet; the caller must execute or enqueue it.
     */
    public Call<Mod_BlobStore> upload(String filePath, String mimeType) {
        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);
        MultipartBody.Part fileBody =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        callUpload = service.uploadImage(fileBody);
        return callUpload;
    }
}
