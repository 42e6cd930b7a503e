/*
 * Holds the single Retrofit instance that the repositories use to build their API proxies.
 * onAfterInject must run before getRetrofit, because until then the field is null. It creates the
 * OkHttp client, whose interceptor adds cache, client-version and stored-session headers to every
 * request. It then builds Retrofit with the server base URL, the shared Jackson mapper and a
 * main-thread callback executor.
 */
package com.sl.orderclient.rest;

import android.content.Context;
import android.net.Uri;

import com.sl.orderclient.functions.CommonFunctions;
import com.sl.orderclient.utils.JsonUtil;
import com.sl.orderclient.utils.MyPrefs_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

@EBean(scope = EBean.Scope.Singleton)
public class RestClient {

    private final String TAG = RestClient.class.getName();

    @RootContext
    protected Context context;

    @Pref
    protected MyPrefs_ myPrefs;

    private OkHttpClient.Builder httpClientBuilder;

    private Retrofit.Builder builder;

    @AfterInject
    protected void onAfterInject() {

        // The timeouts are 20s to connect and 45s to read. The session preference is read again on
        // each request, so a session saved later is sent without rebuilding the client.
        httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder()
                                .addHeader("Cache-Control", "no-cache")
                                .addHeader("client", String.format("android;%d", CommonFunctions.getVersionCode(context)));

                        Request original = chain.request();
                        builder.method(original.method(), original.body());

                        // Attach the stored session, if any
                        String session = myPrefs.session().getOr(null);
                        if (session != null) {
                            builder.addHeader("session", session);
                        }

                        return chain.proceed(builder.build());
                    }
                });

        Uri base = Uri.parse( com.sl.orderclient.BuildConfig.SERVER_URL );
        HttpUrl.Builder baseUrlBuilder = new HttpUrl.Builder()
                .scheme(base.getScheme())
                .host(base.getHost())
                .addPathSegments("rest/taxi/");


        this.builder = new Retrofit.Builder()
                .baseUrl(baseUrlBuilder.build())
                .addConverterFactory(JacksonConverterFactory.create(JsonUtil.buildObjectMapper()))
                // Callbacks on the main thread, as Retrofit does on an Android VM.
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);

        this.retrofit = this.builder
                .client(this.httpClientBuilder.build()).build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    private Retrofit retrofit;


}
