package ibz.techconsulting.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private static File temp(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    @Test
    public void httpClientHelperFetchesDownloadsUploadsAndPostsJson() throws Exception {
        Map<String, String> seen = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            seen.put(exchange.getRequestMethod() + " " + path, new String(body, "UTF-8"));
            String token = exchange.getRequestHeaders().getFirst("X-Token");
            if (token != null) seen.put("X-Token", token);
            byte[] reply = path.equals("/json") ? ("{\"got\":" + new String(body, "UTF-8") + "}").getBytes("UTF-8") : ("page " + path + "\nend").getBytes();
            if (path.equals("/utf8")) reply = "Grüße, 東京".getBytes("UTF-8");
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("page /menu\nend\n", new HttpClientHelper(base + "/menu").fetch());
            assertEquals("Grüße, 東京\n", new HttpClientHelper(base + "/utf8").fetch());

            File download = temp("download.txt");
            assertTrue(new HttpClientHelper(base + "/file").download(download.getPath()));
            assertEquals("page /file\nend", new String(Files.readAllBytes(download.toPath())));
            File notFound = temp("not-found.txt");
            assertFalse(new HttpClientHelper(base + "/missing").download(notFound.getPath()));
            assertFalse(notFound.exists());

            File upload = temp("upload.txt");
            Files.write(upload.toPath(), "log line".getBytes());
            assertTrue(new HttpClientHelper(base + "/up").upload(upload.getPath()));
            assertEquals("log line", seen.get("PUT /up"));
            assertFalse(new HttpClientHelper(base + "/up2").upload(temp("no-such-file.txt").getPath()));
            assertNull(seen.get("PUT /up2"));

            HttpClientHelper json = new HttpClientHelper(base + "/json");
            json.setHeader("X-Token", "abc");
            assertEquals("{\"got\":{\"a\":\"Ärger\"}}\n", json.postJson("{\"a\":\"Ärger\"}"));
            assertEquals("{\"a\":\"Ärger\"}", seen.get("POST /json"));
            assertEquals("abc", seen.get("X-Token"));
        } finally {
            server.stop(0);
        }
        assertNull(new HttpClientHelper(base + "/gone").fetch());
        assertFalse(new HttpClientHelper(base + "/gone").download(temp("gone.txt").getPath()));
    }

    private static File zip(String... entries) throws Exception {
        File file = temp("archive.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) out.write(("content of " + entry).getBytes());
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void zipExtractorExtractsFilesAndFoldersInsideTheTarget() throws Exception {
        File target = temp("out");
        ZipExtractor extractor = new ZipExtractor(zip("docs/", "docs/a.txt", "b.txt", "sub/deep/c.txt").getPath(), target.getPath() + "/");
        assertTrue(extractor.state.created);
        extractor.extract();
        assertFalse(extractor.state.failed);
        assertEquals("content of docs/a.txt", new String(Files.readAllBytes(new File(target, "docs/a.txt").toPath())));
        assertEquals("content of b.txt", new String(Files.readAllBytes(new File(target, "b.txt").toPath())));
        assertEquals("content of sub/deep/c.txt", new String(Files.readAllBytes(new File(target, "sub/deep/c.txt").toPath())));
    }

    @Test
    public void zipExtractorRefusesAnEntryOutsideTheTarget() throws Exception {
        File target = temp("safe");
        ZipExtractor extractor = new ZipExtractor(zip("../escaped.txt").getPath(), target.getPath() + "/");
        extractor.extract();
        assertTrue(extractor.state.failed);
        assertFalse(temp("escaped.txt").exists());
    }

    @Test
    public void jsonHelperFallsBackOnBadInput() {
        JSONArray array = JsonHelper.parseArray("[{\"id\": \"7\"}, {\"id\": 2.9}, 5]");
        assertEquals(7, JsonHelper.getIntAt(array, "id", 0));
        assertEquals(2, JsonHelper.getIntAt(array, "id", 1));
        assertEquals(0, JsonHelper.getIntAt(array, "id", 2));
        assertEquals("5", JsonHelper.getStringAt(array, 2));
        assertNull(JsonHelper.getStringAt(array, 3));
        assertNull(JsonHelper.parseArray("{"));
        assertNull(JsonHelper.parseObject("[1]"));
        assertEquals("x", JsonHelper.getStringFrom(JsonHelper.parseObject("{\"k\":\"x\"}"), "k"));
        assertNull(JsonHelper.getStringFrom(JsonHelper.parseObject("{}"), "k"));
    }

    @Test
    public void networkStateTrackerMapsTheDetailedState() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkStateTracker tracker = new NetworkStateTracker(manager);
        Object[][] cases = {
                { NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED, true, 0 },
                { NetworkInfo.State.CONNECTING, NetworkInfo.DetailedState.OBTAINING_IPADDR, false, 3 },
                { NetworkInfo.State.DISCONNECTING, NetworkInfo.DetailedState.DISCONNECTING, false, 2 },
                { NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.SCANNING, false, 5 },
                { NetworkInfo.State.SUSPENDED, NetworkInfo.DetailedState.SUSPENDED, false, 4 },
                { NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED, false, 4 },
        };
        for (Object[] c : cases) {
            NetworkInfo info = ShadowNetworkInfo.newInstance((NetworkInfo.DetailedState) c[1], ConnectivityManager.TYPE_WIFI, 0,
                    true, (NetworkInfo.State) c[0]);
            shadowOf(manager).setActiveNetworkInfo(info);
            assertEquals(c[1].toString(), c[2], tracker.isConnected());
            assertEquals(c[1].toString(), c[3], tracker.getStatus());
        }
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.SCANNING, ConnectivityManager.TYPE_MOBILE, 0,
                true, NetworkInfo.State.DISCONNECTED);
        roaming.setRoaming(true);
        shadowOf(manager).setActiveNetworkInfo(roaming);
        assertFalse(tracker.isConnected());
        assertEquals(7, tracker.getStatus());
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(tracker.isConnected());
        assertEquals(4, tracker.getStatus());
    }

    @Test
    public void livePreferencesLoadTheStoredUserProfile() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("live", Context.MODE_PRIVATE);
        prefs.edit().putString("userName", "ann").putString("userPassword", "pw").putInt("appStatus", 3)
                .putStringSet("ann-UserProfile", new HashSet<>(Arrays.asList("02:u-7", "00:Anna", "01:secret"))).commit();
        LivePreferences live = new LivePreferences(prefs);
        assertEquals("Anna", live.profile.header);
        assertEquals("secret", live.profile.password);
        assertEquals("u-7", live.profile.uid);
        assertEquals(0, live.readInt("appStatus", 9));
        assertTrue(live.readBoolean("never stored"));
        assertEquals("d", live.readString("never stored", "d"));

        LivePreferences anonymous = new LivePreferences(RuntimeEnvironment.getApplication().getSharedPreferences("anon", Context.MODE_PRIVATE));
        assertEquals("", anonymous.profile.header);
    }

    @Test
    public void typefaceSetLoadsOnlyTheRequestedStyles() {
        TypefaceSet set = new TypefaceSet(RuntimeEnvironment.getApplication().getAssets(), "Roboto",
                TypefaceSet.STYLE_BOLD | TypefaceSet.STYLE_CONDENSED);
        assertNotNull(set.getBold());
        assertNotNull(set.getCondensed());
        assertNull(set.getRegular());
        assertNull(set.getThin());
    }

    @Test
    public void fitCenterFrameLayoutCentresTheChildAtItsAspectRatio() {
        Context context = RuntimeEnvironment.getApplication();
        FitCenterFrameLayout layout = new FitCenterFrameLayout(context, null);
        View square = new View(context) {
            @Override
            protected void onMeasure(int w, int h) {
                setMeasuredDimension(100, 100);
            }
        };
        layout.addView(square);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 200);
        assertEquals(100, square.getLeft());
        assertEquals(300, square.getRight());
        assertEquals(0, square.getTop());
        assertEquals(200, square.getBottom());

        layout.layout(0, 0, 200, 400);
        assertEquals(0, square.getLeft());
        assertEquals(100, square.getTop());
        assertEquals(300, square.getBottom());

        View empty = new View(context);
        layout.addView(empty);
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 400);
        assertEquals(200, empty.getTop());
        assertEquals(200, empty.getWidth());
    }
}
