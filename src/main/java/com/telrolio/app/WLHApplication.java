/*
 * Process-wide state for the app. Static members hold: the shared OkHttp client; a lazily built
 * Swagger client whose interceptor adds the token to user and favorites requests; the bearer token
 * and the email it was issued for; and the signed-in email, with a subject that broadcasts changes
 * to it. Instance members, reached through getInstance, hold the current cemetery, the title and
 * flags derived from it, and a last device fix. onCreate must run before any static call that
 * reads preferences through instance.
 */
package com.telrolio.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telrolio.data.CypressApiService;
import com.telrolio.data.DroidEngineerService;
import com.telrolio.data.TelroLioPrivateDroidService;
import com.telrolio.data.TelroLioUploadService;
import com.telrolio.swagger.data.LoginRequest;
import com.telrolio.swagger.data.SwaggerCemetery;
import com.telrolio.swagger.service.SwaggerService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Holds the service clients, the signed-in account and the current cemetery for every screen.
 */
public class WLHApplication extends Application {
    private static final String API_URL = "https://api.cemetery.example/";
    private static final String PRIVATE_DROID_URL = "https://portal.example/private/droid/";
    private static final String CYPRESS_URL = "https://cypress.cemetery.example/";
    private static final String UPLOAD_URL = "https://upload.cemetery.example/";
    private static final String DROID_ENGINEER_URL = "https://engineer.cemetery.example/";
    private static final String PREFS = "ApplicationPreferences";

    /**
     * Set in onCreate and null until then, so the static helpers that use it work only after the
     * Application is created.
     */
    private static WLHApplication instance;
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static SwaggerService swaggerService;
    /**
     * volatile because the interceptor reads and writes it on network threads, while setToken may
     * run on the main thread.
     */
    private static volatile String token;
    /** The saved email the token was issued for. */
    private static volatile String tokenEmail;
    private static String usersEmail = "";
    /**
     * PublishSubject emits only changes made through setUsersEmail; a new subscriber does not get
     * the current value.
     */
    private static PublishSubject<String> userEmailSubject = PublishSubject.create();

    private SwaggerCemetery cemetery;
    private String appTitle;
    private String appMultiTitle = "";
    private boolean multiCem;
    private double latitude;
    private double longitude;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        token = null;
        usersEmail = getSharedPreferences(PREFS, MODE_PRIVATE).getString("auth_creds_email", "");
        userEmailSubject = PublishSubject.create();
    }

    public static WLHApplication getInstance() {
        return instance;
    }

    /* -- services ------------------------------------------------------------------------------ */
    private static <T> T create(String baseUrl, OkHttpClient client, Class<T> service) {
        // Builds a fresh Retrofit client with Gson conversion and RxJava call adaptation. The
        // non-Swagger getters call this every time, so each call returns a new instance.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * Synchronized so that only one Swagger client is ever built; later calls return that client.
     */
    public static synchronized SwaggerService getSwaggerService() {
        if (swaggerService == null) {
            OkHttpClient authClient = httpClient.newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String path = request.url().encodedPath();
                    // Only paths ending in /Users/Me or containing Favorites get the token; all
                    // other requests go out unchanged.
                    if (path.endsWith("/Users/Me") || path.contains("Favorites")) {
                        // Signs in again when no token is held, or when the saved email no longer
                        // matches the email the token was issued for, for example after switching
                        // accounts.
                        if (token == null || !savedCredsEmail().equals(tokenEmail)) {
                            signInWithSavedCreds();
                        }
                        // If sign-in was skipped because no saved creds exist, the request is sent
                        // without an Authorization header.
                        if (token != null) {
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                    }
                    return chain.proceed(request);
                }
            }).build();
            swaggerService = create(API_URL, authClient, SwaggerService.class);
        }
        return swaggerService;
    }

    // A user call before setToken (sign-in fetches Users/Me first), or while the token held is another
    // account's, signs in again with the saved creds.
    private static void signInWithSavedCreds() {
        SharedPreferences prefs = instance.getSharedPreferences(PREFS, MODE_PRIVATE);
        String email = prefs.getString("auth_creds_email", "");
        String pass = prefs.getString("auth_creds_pass", "");
        // Signs in only when both the saved email and the saved password are non-empty. toBlocking
        // waits for the login response on the thread that runs the intercepted request.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {
            token = getSwaggerService().login(LoginRequest.getFieldMap(email, pass))
                    .toBlocking().value().getToken();
            tokenEmail = email;
        }
    }

    private static String savedCredsEmail() {
        return instance.getSharedPreferences(PREFS, MODE_PRIVATE).getString("auth_creds_email", "");
    }

    public static TelroLioPrivateDroidService getPrivateDroidService(Context context) {
        // These getters do not use the context argument. Each builds a client on the plain
        // httpClient, without the token interceptor.
        return create(PRIVATE_DROID_URL, httpClient, TelroLioPrivateDroidService.class);
    }

    public static CypressApiService getCypressApiService(Context context) {
        return create(CYPRESS_URL, httpClient, CypressApiService.class);
    }

    public static DroidEngineerService getDroidEngineerService(Context context) {
        return create(DROID_ENGINEER_URL, httpClient, DroidEngineerService.class);
    }

    public static TelroLioUploadService getUploadService(Context context) {
        return create(UPLOAD_URL, httpClient, TelroLioUploadService.class);
    }

    /* -- account ------------------------------------------------------------------------------- */
    public static String getUsersEmail() {
        return usersEmail;
    }

    public static void setUsersEmail(String email) {
        usersEmail = email;
        // Pushes the new email to subscribers of getUserEmailObservable; this method does not
        // write the value to preferences.
        userEmailSubject.onNext(email);
    }

    public Observable<String> getUserEmailObservable() {
        return userEmailSubject;
    }

    public static void setToken(String newToken) {
        token = newToken;
        // Records the currently saved email, so the interceptor treats the token as valid until
        // those creds change.
        tokenEmail = savedCredsEmail();
    }

    public static boolean isUserLoggedIn() {
        // True with either a token or a non-empty email. Since onCreate clears the token, after a
        // restart the email restored from preferences alone counts as signed in.
        return token != null || !TextUtils.isEmpty(usersEmail);
    }

    public static String getUsersFirstName(SharedPreferences prefs) {
        return prefs.getString("me_data_firstname", "");
    }

    public static String getUsersLastName(SharedPreferences prefs) {
        return prefs.getString("me_data_lastname", "");
    }

    public static String getUsersPhoneNumber(SharedPreferences prefs) {
        return prefs.getString("me_data_phone", "");
    }

    /* -- cemetery ------------------------------------------------------------------------------ */
    public void setCemetery(SwaggerCemetery cemetery) {
        // Resets the multi-cemetery title and flag, so setCemeteryMulti must set its values after
        // calling this.
        this.cemetery = cemetery;
        appTitle = cemetery.getName();
        appMultiTitle = "";
        multiCem = false;
    }

    public void setCemeteryMulti(SwaggerCemetery cemetery) {
        setCemetery(cemetery);
        appMultiTitle = cemetery.getName();
        multiCem = true;
    }

    public int getAppCemID() {
        // -1 means no cemetery is set.
        return cemetery != null ? cemetery.id() : -1;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String title) {
        appTitle = title;
    }

    public String getAppMultiTitle() {
        return appMultiTitle;
    }

    public boolean isMultiCem() {
        return multiCem;
    }

    public String getWebsite() {
        // Each cemetery getter returns null, false or an empty string when no cemetery is set.
        return cemetery != null ? cemetery.getWebsite() : null;
    }

    public boolean isCem360available() {
        return cemetery != null && cemetery.isCemetery360();
    }

    public String getCem360Url() {
        return cemetery != null ? cemetery.getCemetery360Url() : null;
    }

    public boolean cemeterySupportsMemorial() {
        return cemetery != null && cemetery.areMemorialsEnabled();
    }

    public boolean cemeterySupportsGraveNumber() {
        return cemetery != null && cemetery.isGraveNumberEnabled();
    }

    public boolean isCemeteryUsingMapbox() {
        return cemetery != null && cemetery.isUsingMapBox();
    }

    public String getFlPhoneRecords() {
        return cemetery != null ? cemetery.getRecordsDeptPhoneNumber() : "";
    }

    /**
     * "Forest Lawn - Glendale" gives "Forest Lawn"; a name without " - " is returned as is.
     */
    public static String getMainCemeteryNameFromMultiCemSite(String name) {
        if (name == null || !name.contains(" - ")) {
            return name;
        }
        // Cuts at the first separator, so "A - B - C" gives "A".
        return name.substring(0, name.indexOf(" - "));
    }

    /* -- last device fix ----------------------------------------------------------------------- */
    public double getLatitude() {
        // 0.0 until a setter stores a fix.
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
