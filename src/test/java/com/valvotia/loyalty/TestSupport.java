package com.valvotia.loyalty;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import java.util.HashMap;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;
import androidx.core.content.FileProvider;
import android.os.Environment;
import android.content.pm.ProviderInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import okhttp3.OkHttpClient;

import stubserver.LoyaltyServer;

/**
 * Shared steps of the tests: the replacement server, a stored login, and waiting for the app's
 * network callbacks, which arrive on the main looper.
 */
public final class TestSupport {

    public static final String MAIN_USER = "9876500001";
    public static final String RECEIVER = "9876500005";
    public static final String UNVERIFIED_USER = "9876500002";
    public static final String EMPTY_USER = "8765400004";

    private TestSupport() {
    }

    /** The server, with its state reloaded from the seed. */
    public static LoyaltyServer server() {
        loopbackOnly();
        LoyaltyServer server = LoyaltyServer.shared();
        server.reset();
        return server;
    }

    /**
     * Keeps the app's https addresses on this machine, for the whole JVM: the company's file host
     * (www.company.example, fixed addresses in the app) is answered by the replacement server, and
     * any other https address (the image links Glide and Picasso load) fails as an unknown host.
     */
    public static void loopbackOnly() {
        if (System.getProperties().putIfAbsent("loyalty.loopbackOnly", "set") != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!"www.company.example".equals(url.getHost())) {
                    throw new UnknownHostException(url.getHost());
                }
                return new URL("http", "127.0.0.1", Integer.getInteger("loyalty.server.port", 8089), url.getFile())
                        .openConnection();
            }
        });
    }

    /**
     * Stores what a login by OTP stores: the token and the user as the server sends it. What an
     * earlier login stored is cleared first, as a logout does.
     */
    public static void loginAs(LoyaltyServer server, String mobile) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(RuntimeEnvironment.getApplication());
        preferenceHelper.clearData();
        preferenceHelper.setString(com.valvotia.loyalty.Common.Constants.USER_TOKEN, server.tokenOf(mobile));
        preferenceHelper.setString(com.valvotia.loyalty.Common.Constants.USER_DATA, server.user(mobile).toString());
        preferenceHelper.setString(com.valvotia.loyalty.Common.Constants.PHONE_NUMBER, mobile);
    }

    /**
     * Storage as on a device: Robolectric puts the public folders (Pictures) outside the external
     * storage folder that FileProvider's external-path means, so they are put back under it. And
     * FileProvider keeps its roots in a static cache made in the JVM's first test, while Robolectric
     * gives every test its own folders: the cache is dropped and the manifest's provider attached again.
     */
    public static void deviceStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.valvotia.loyalty.fileprovider", PackageManager.GET_META_DATA);
        Robolectric.buildContentProvider(FileProvider.class).create(info);
    }

    /** Runs the main looper until the condition holds, the server's answers arriving meanwhile. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no request of the app is running any more, then runs the callbacks they left on
     * the main looper. With the server held (synchronized on it), a screen can be left before its
     * answer comes.
     */
    public static void answered() {
        until(() -> Stream.of(RetrofitClientInstance.getRetrofitInstance(), RetrofitClientInstance.getRetrofitInstance2(),
                        RetrofitClientInstance.getGamifyInstance(), RetrofitClientInstance.testRetrofitInstance())
                .allMatch(retrofit -> ((OkHttpClient) retrofit.callFactory()).dispatcher().runningCallsCount() == 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked for, after it has asked. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, started[0]);
        return controller.setup().get();
    }
}
