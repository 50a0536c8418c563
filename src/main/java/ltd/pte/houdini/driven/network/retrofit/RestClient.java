/*
 * Builds Retrofit service proxies for one base URL, using an RxJava call adapter and a Gson
 * converter whose date format is yyyy-MM-dd. A static initializer builds a default client and
 * Retrofit once, when the class loads, and the single-argument buildAPIService hands that out
 * directly. The other overloads change one shared OkHttpClient.Builder (authorization interceptor,
 * timeouts) and build a fresh Retrofit on every call. Changes one call makes to that builder stay
 * there for the next call. All state is static, so getInstance only controls access.
 */
package ltd.pte.houdini.driven.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ltd.pte.houdini.driven.network.retrofit.interceptor.AuthorizationInterceptor;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 2 REST Client
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class RestClient {
    // Read once when the class loads, so setting driven.rest.url later has no effect on services
    // built afterwards.
    private static final String BASE_URL = System.getProperty("driven.rest.url", "https://app-server.example");

    private static RestClient onlyOne = null;
    private static Gson gsonWithDateFormatter = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd").create();
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gsonWithDateFormatter));
    private static HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
    // Shared by every overload that takes an authorization, a Gson or a timeout. Interceptors and
    // timeouts set on it persist and go into every client built from it later.
    private static OkHttpClient.Builder httpClientBuilder;
    private static OkHttpClient httpClient;
    // Its client was built in the static block, before any AuthorizationInterceptor could be
    // added, so it carries only the header interceptor added there.
    public static Retrofit retrofit;

    static {
        logger.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        httpClientBuilder = new OkHttpClient.Builder();

        httpClient = httpClientBuilder
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder()
                                .cacheControl(new CacheControl.Builder()
                                        .noCache()
                                        .noStore()
                                        .build())
                                .cacheControl(CacheControl.FORCE_NETWORK)
                                .header("Accept", "application/json");

                        // The second cacheControl call replaces the header the first one set, so
                        // the request goes out with CacheControl.FORCE_NETWORK's directive plus
                        // Accept: application/json.
                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                })
                .build();

        retrofit = builder.client(httpClient).build();
    }

    private RestClient() {}

    public static RestClient getInstance() {
        if (onlyOne == null) {
            onlyOne = new RestClient();
        }

        return onlyOne;
    }

    // Uses the static retrofit, so no authorization header is added and the 60 s read and 20 s
    // connect timeouts apply.
    public <T> T buildAPIService(Class<T> serviceClass) {

        return retrofit.create(serviceClass);
    }

    // A null gson makes the four-argument overload fall back to the yyyy-MM-dd Gson, and the
    // timeout defaults to 60 seconds.
    public <T> T buildAPIService(
            Class<T> serviceClass,
            String authorization) {
        return buildAPIService(serviceClass, authorization, null, 60);
    }

    public <T> T buildAPIService(
            Class<T> serviceClass,
            String authorization,
            Gson gson) {
        return buildAPIService(serviceClass, authorization, gson, 60);
    }

    // With a non-null authorization, it looks for an equal AuthorizationInterceptor in the shared
    // builder through the list's equals-based contains. It adds one if none is found, and
    // otherwise updates the one already there. A null authorization leaves the builder as it is,
    // so a header set by an earlier call is still sent. For example, timeout 120 writes 120 s read
    // and write timeouts into the builder, keeps connect at 20 s, then builds a new client and
    // Retrofit.
    public <T> T buildAPIService(
            Class<T> serviceClass,
            String authorization,
            Gson gson,
            int timeout) {

        if (authorization != null) {
            AuthorizationInterceptor ai = new AuthorizationInterceptor(authorization);

            //add authorization header
            if (!httpClientBuilder.interceptors().contains(ai)) {
                httpClientBuilder.addInterceptor(ai);
            } else {
                // Reuses the instance already in the list instead of adding a second equal one, so
                // the new value applies wherever that instance is installed.
                int indice = httpClientBuilder.interceptors().indexOf(ai);
                ai = (AuthorizationInterceptor) (httpClientBuilder.interceptors().get(indice));
                ai.setAuthorization(authorization);
            }
        }

        Retrofit.Builder instance = new Retrofit.Builder();

        if (gson != null) {
            instance.addConverterFactory(GsonConverterFactory.create(gson));
        } else {
            instance.addConverterFactory(GsonConverterFactory.create(gsonWithDateFormatter));
        }

        instance = instance.baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

        instance.client(httpClientBuilder
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build());

        return instance.build().create(serviceClass);
    }

    // Sets up the client like the four-argument overload, but never touches authorization and has
    // no fallback Gson. Any AuthorizationInterceptor left in the shared builder by earlier calls
    // is still applied.
    public <T> T buildAPIService(
            Class<T> serviceClass,
            Gson gson,
            int timeout) {
        Retrofit.Builder instance = new Retrofit.Builder();
        return instance.baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClientBuilder
                        .readTimeout(timeout, TimeUnit.SECONDS)
                        .writeTimeout(timeout, TimeUnit.SECONDS)
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .build())
                .build().create(serviceClass);
    }
}
