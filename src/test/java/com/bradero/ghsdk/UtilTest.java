/*
 * Tests Util's device queries and its HTTP call against a local com.sun.net.httpserver server.
 * setUp clears the registered main activity and starts the server on a free port. For each request
 * the server records the method, X-Game header, Content-Type and body into seen; it answers
 * /missing with 404 and every other path with 200 and a small JSON body. tearDown stops the server
 * and restores the default locale. The method argument is a Types.HttpMethod ordinal: unknown
 * values give null, while a refused connection gives a response with code 0.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Device information and HTTP requests for the native side.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private HttpServer server;
    private String url;
    private String seen;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        Util.setMainActivity(null);
        // Port 0 lets the system choose a free port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Absent headers print as null, so "GET d8 null " means the request had an X-Game
            // header, no Content-Type and an empty body.
            seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " "
                + exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, StandardCharsets.UTF_8);
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            byte[] answer = (missing ? "{\"error\":\"no such thing\"}" : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells the server that no body follows, which HEAD needs.
            exchange.sendResponseHeaders(missing ? 404 : 200, exchange.getRequestMethod().equals("HEAD") ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!exchange.getRequestMethod().equals("HEAD")) out.write(answer);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        Locale.setDefault(locale);
    }

    @Test
    public void deviceInformation() {
        // With no activity registered, both ids come back empty.
        assertEquals("", Util.getAppId());
        assertEquals("", Util.getAdId());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The locale is changed after the activity exists, yet language, country and currency
        // follow it, so they are read when asked for.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr", Util.getCurrentLanguageCode());
        assertEquals("fr", Util.getCurrentCountryCode());
        assertEquals("EUR", Util.getCurrentCurrency());
        assertEquals("android", Util.getPlatform());
        assertEquals("com.bradero.game", Util.getAppId());
        String adId = Util.getAdId();
        assertFalse(adId.isEmpty());
        // A second call returns the same ad id.
        assertEquals(adId, Util.getAdId());
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), Util.getDeviceId());
        assertEquals(Build.MODEL, Util.getDeviceModel());
        assertEquals(Build.BRAND, Util.getDeviceBrand());
        assertEquals(Build.VERSION.RELEASE, Util.getOsVersion());
        assertEquals("1", Util.getAppVersion());
        assertEquals("5.2.0", Util.getBradeRoSdkVersion());
    }

    @Test
    public void getPostAndHeadRequests() {
        // Request headers are passed as a JSON object string; an empty body on GET sends no
        // Content-Type.
        HttpResponse get = Util.sendHttpRequest(url + "/a", "", Types.HttpMethod.kHttpGet.ordinal(), "{\"X-Game\":\"d8\"}", 5000);
        assertEquals(200, get.code);
        assertEquals("{\"ok\":true}", new String(get.data, StandardCharsets.UTF_8));
        // The response header is looked up as "Content-type", the casing the returned map holds
        // here.
        assertEquals("application/json", get.headers.get("Content-type").get(0));
        assertEquals("GET d8 null ", seen);

        HttpResponse post = Util.sendHttpRequest(url + "/a", "{\"level\":3}", Types.HttpMethod.kHttpPost.ordinal(), "", 5000);
        assertEquals(200, post.code);
        // A POST with a body gets Content-Type "application/json; charset=UTF-8" even though the
        // header argument is empty.
        assertEquals("POST null application/json; charset=UTF-8 {\"level\":3}", seen);

        // A timeout of -1 is accepted, and a HEAD response has an empty, not null, data array.
        HttpResponse head = Util.sendHttpRequest(url + "/a", "", Types.HttpMethod.kHttpHead.ordinal(), "", -1);
        assertEquals(200, head.code);
        assertEquals(0, head.data.length);
        assertTrue(seen.startsWith("HEAD"));
    }

    @Test
    public void errorsAndUnsupportedMethods() throws Exception {
        // A 404 still returns the server's error body as data.
        HttpResponse missing = Util.sendHttpRequest(url + "/missing", "", Types.HttpMethod.kHttpGet.ordinal(), "", 5000);
        assertEquals(404, missing.code);
        assertEquals("{\"error\":\"no such thing\"}", new String(missing.data, StandardCharsets.UTF_8));

        // 7 and -1 are not HttpMethod ordinals and give null instead of a response.
        assertNull(Util.sendHttpRequest(url, "", 7, "", 5000));
        assertNull(Util.sendHttpRequest(url, "", -1, "", 5000));

        // Once the server is stopped, the next request fails to connect.
        server.stop(0);
        HttpResponse refused = Util.sendHttpRequest(url, "", Types.HttpMethod.kHttpGet.ordinal(), "", 5000);
        // A failed connection returns code 0 with null headers and null data, unlike the null
        // result for an unknown method.
        assertEquals(0, refused.code);
        assertNull(refused.headers);
        assertArrayEquals(null, refused.data);
    }
}
