package com.zalvomex.businesscard;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalvomex.businesscard.backend.BackendServer;
import com.zalvomex.businesscard.core.SharedPreferencesManager;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.services.API;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import io.realm.Realm;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts as a fresh app process would: the backend stand-in on 127.0.0.1 with the
 * setting pointed at it, an empty local store and the app's process-wide singletons unset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void freshProcess() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        setStatic(API.class, "httpClient", new OkHttpClient.Builder());
        setStatic(RealmInstance.class, "realm", null);
        setStatic(RealmInstance.class, "realmInstance", null);
        setStatic(SharedPreferencesManager.class, "preferences", null);
        setStatic(Realm.class, "defaultConfiguration", null);
        Field tables = Realm.class.getDeclaredField("tables");
        tables.setAccessible(true);
        ((Map<?, ?>) tables.get(Realm.getDefaultInstance())).clear();
        server = StartApp.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <A extends Activity> A launch(Class<A> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs the main looper until condition holds. */
    protected static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        StartApp.idleUntil(condition);
    }

    /** The server's services as the app builds them. */
    protected static <S> S service(Class<S> type) {
        return API.createService(type, RuntimeEnvironment.getApplication());
    }

    /** Signs a new user up on the backend (password "secreto") and returns the server's copy. */
    protected static User registeredUser(String email) throws Exception {
        User user = new User();
        user.setEmail(email);
        user.setName("Ana");
        user.setLastName("López");
        user.setPassword(Utils.md5("secreto"));
        return service(CommunicationChannelService.UserService.class).createUser(user).execute()
                .body().getUser();
    }

    /** Signs the given user in locally, as the app stores its session. */
    protected static User signedIn(String email) throws Exception {
        User user = registeredUser(email);
        RealmInstance.getInstance().saveUser(user);
        return user;
    }

    /** Makes the device report no connected network. */
    protected static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
