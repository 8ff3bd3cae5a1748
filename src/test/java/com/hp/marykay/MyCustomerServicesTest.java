/*
 * Starts the host activity, takes the global service registry and a MyCustomer page, and serves
 * files from a local HTTP server on a free port, so that the download, audio and update services
 * run against real HTTP with no outside network. Each test fetches a service from the registry,
 * gives it the page state where it needs one, and calls it as a page would; await then polls,
 * idling the main looper, until a callback or a started activity shows up. The server is stopped
 * after each test.
 */
package com.hp.marykay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.service.ESRegistry;
import com.hp.marykay.mycustomer.service.GenericDownloadServiceImpl;
import com.hp.marykay.mycustomer.service.LUA_AudioPlayerService;
import com.hp.marykay.mycustomer.service.LUA_VersionUpdateService;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The mycustomer services, registered as MaryKayActivity registers them and called as a Lua page calls them. */
@RunWith(RobolectricTestRunner.class)
public class MyCustomerServicesTest {
    /**
     * The body served for any path ending in /app.apk; downloaded files and the installer's stream
     * are compared with it byte for byte.
     */
    private static final byte[] BODY = "PK fake apk".getBytes(StandardCharsets.US_ASCII);
    private PageContainerActivity activity;
    private ESRegistry registry;
    private PageSandbox page;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        activity = Host.start();
        registry = GlobalSandbox.sandbox().getESRegistry();
        page = Host.page("MyCustomer");
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith("/app.apk");
            // Any other path gets 404, and a length of -1 means the response has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(BODY);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 250 × 20 ms = 5 s, idling the main looper each time so callbacks posted there
     * run; the final assert fails when time runs out.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("in time", done.getAsBoolean());
    }

    @Test
    public void genericDownloadWritesTheFileAndCallsBack() throws Exception {
        GenericDownloadServiceImpl download = (GenericDownloadServiceImpl) registry.getService("genericdownload");
        // The service gets the page state before the call, as a page would give it.
        download.setCurrentState(page.getState());
        List<Object[]> calls = new ArrayList<>();

        download.download(base + "app.apk", "data://MyCustomer/downloads/app.apk", Host.recorder(calls));
        await(() -> calls.size() == 1);
        assertEquals(true, calls.get(0)[0]);
        assertArrayEquals(BODY, FileUtils.readFileToByteArray(page.resolveFile("data://MyCustomer/downloads/app.apk")));

        download.download(base + "missing", "data://MyCustomer/downloads/missing", Host.recorder(calls));
        await(() -> calls.size() == 2);
        // A 404 gives false, and no file is left at the target path.
        assertEquals(false, calls.get(1)[0]);
        assertFalse(page.resolveFile("data://MyCustomer/downloads/missing").exists());
    }

    @Test
    public void genericDownloadRefreshesAFileItFetchedBefore() throws Exception {
        // A one-element array, so the handler lambda reads whatever body the test puts in it
        // later.
        String[] served = { "{\"version\": 1, \"items\": []}" };
        // HttpServer picks the context with the longest matching prefix, so this one answers
        // note.json in place of the /files/ handler.
        server.createContext("/files/note.json", exchange -> {
            byte[] body = served[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        GenericDownloadServiceImpl download = (GenericDownloadServiceImpl) registry.getService("genericdownload");
        download.setCurrentState(page.getState());
        List<Object[]> calls = new ArrayList<>();
        download.download(base + "note.json", "data://MyCustomer/note.json", Host.recorder(calls));
        await(() -> calls.size() == 1);
        // The body changes between the two downloads; the file must then hold the new body, and
        // the .part file the download wrote must be gone.
        served[0] = "{\"version\": 2}";
        download.download(base + "note.json", "data://MyCustomer/note.json", Host.recorder(calls));
        await(() -> calls.size() == 2);

        File note = page.resolveFile("data://MyCustomer/note.json");
        assertEquals(served[0], FileUtils.readFileToString(note, StandardCharsets.UTF_8));
        assertFalse("no .part is left", new File(note.getPath() + ".part").exists());
    }

    @Test
    public void audioPlayerPlaysPausesResumesAndStops() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer the service creates, so the player's state can
        // be read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        File song = page.resolveFile("data://MyCustomer/song.mp3");
        // Registers a 60000 ms clip with no preparation delay for the file's path, so the shadow
        // player can prepare it even though no such file exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        LUA_AudioPlayerService audio = (LUA_AudioPlayerService) registry.getService("audioplayer");
        audio.setCurrentState(page.getState());

        audio.play("data://MyCustomer/song.mp3");
        assertEquals(1, players.size());
        ShadowMediaPlayer player = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        audio.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        // Playing the same path after a pause resumes the player already made, so the count stays
        // at one.
        audio.play("data://MyCustomer/song.mp3");
        assertEquals("the same player resumes", 1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        audio.stop();
        // stop leaves the player in END, the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void apkLoadHandsTheFetchedApkToTheInstaller() throws Exception {
        LUA_VersionUpdateService update = (LUA_VersionUpdateService) registry.getService("apkload");
        update.update(base + "app.apk");
        // The APK is fetched off the main thread, so this waits until the activity starts
        // something.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the APK through the app's file provider with read permission, and
        // reading the URI must return the served bytes.
        assertEquals("com.hp.marykay.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertNotNull(in);
            assertArrayEquals(BODY, IOUtils.toByteArray(in));
        }
    }
}
