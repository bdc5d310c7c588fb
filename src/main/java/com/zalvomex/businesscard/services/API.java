package com.zalvomex.businesscard.services;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared Retrofit instance for the whole app; createService swaps in a configured client
 * on its first call only.
 */
public class API {
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(Params.ROOT_PATH)
                    .addConverterFactory(GsonConverterFactory.create());
    private static Retrofit retrofit = builder.build();
    /**
     * Keeps the "password=" prefix in group 1 so the replacement can put "****" after it; the
     * match stops at the next '&' or whitespace.
     */
    private static final Pattern PASSWORD_QUERY_PARAM =
            Pattern.compile("(?i)([?&]password=)[^&\\s]*");
    /**
     * Matches a JSON "password" string value up to its closing quote, stepping over escaped
     * characters so an escaped quote does not end the match early.
     */
    private static final Pattern PASSWORD_JSON_FIELD =
            Pattern.compile("(?i)(\"password\"\\s*:\\s*\")(?:[^\"\\\\]|\\\\.)*");
    /**
     * Logs full request and response bodies, so every line goes through maskPasswords first;
     * signInUser sends the password as a query parameter.
     */
    private static HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    HttpLoggingInterceptor.Logger.DEFAULT.log(maskPasswords(message));
                }
            })
            .setLevel(HttpLoggingInterceptor.Level.BODY);

    /**
     * Masks query-string passwords first, then JSON ones. A line like "POST
     * .../signInUser?email=a&password=abc" becomes "...password=****".
     */
    private static String maskPasswords(String message) {
        if (message == null) return null;
        String masked = PASSWORD_QUERY_PARAM.matcher(message).replaceAll("$1****");
        return PASSWORD_JSON_FIELD.matcher(masked).replaceAll("$1****");
    }
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

    /**
     * The first call sets the shared client's timeouts and interceptors, and it keeps the Context
     * of that call for NetworkConnectionInterceptor. Later calls reuse that client.
     */
    public static <S> S createService(Class<S> serviceClass, Context context) {

        /*
        * Verifying if the logging interceptor has been already added to prevent it
        * from being added multiple times and then logging the same call
        * as many times as it has been added to the interceptors list
        * */
        if (!httpClient.interceptors().contains(logging)) {
            httpClient.connectTimeout(10_000, TimeUnit.MILLISECONDS);
            httpClient.readTimeout(10_000, TimeUnit.MILLISECONDS);
            httpClient.writeTimeout(10_000, TimeUnit.MILLISECONDS);
            // Sends every request, the absolute vCard and geocoding URLs included, to the server
            // that the businesscard.server setting names; runs first so the log shows that address.
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder()
                            .url(Params.toServer(request.url().toString())).build());
                }
            });
            httpClient.addInterceptor(logging);
            // The order matters. Logging runs before the connectivity check, so a request refused
            // for no connectivity is still logged.
            httpClient.addInterceptor(new NetworkConnectionInterceptor(context));
            builder.client(httpClient.build());
            retrofit = builder.build();
        }
        return retrofit.create(serviceClass);
    }

    public class Params {
        public static final String SUFFIX_ROOT_PATH = "_ah/api/";
        public static final String VERSION = "v1/";
        public static final String CHANNEL = "communicationchannel/";

        public static final String ROOT_PATH =
                 "https://api-host.example/" +
                "";

        /**
         * Maps url to the server that the JVM property businesscard.server names (like
         * http://127.0.0.1:8080), keeping its path and query; unset, url comes back unchanged.
         */
        public static String toServer(String url) {
            HttpUrl server = HttpUrl.parse(System.getProperty("businesscard.server", ""));
            HttpUrl target = url == null ? null : HttpUrl.parse(url);
            if (server == null || target == null) return url;
            return target.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port())
                    .build().toString();
        }
    }
}
