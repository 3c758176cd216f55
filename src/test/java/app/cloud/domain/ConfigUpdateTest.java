/*
 * Runs update checks against a local ConfigServer. The server serves the signed files written to
 * its folder and records each check as id:version. Instances are built offline, started on the
 * main looper, then switched online through their NetworkCallback service. Listener callbacks are
 * collected as short strings and compared with the expected outcome of each request.
 */
package app.cloud.domain;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cloud.domain.state.LocalConfigProvider;
import app.cloud.http.NetworkCallback;
import app.config.state.ConfigStateAdapter;
import com.heytap.nearx.cloudconfig.bean.ConfigTrace;
import config.binding.ConfigType;
import configserver.ConfigServer;

/** Updates checked for and downloaded from the config server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {

    @ConfigType(name = "text")
    public interface TextService {
        String text();
    }

    @ConfigType(name = "pending")
    public interface PendingService {
        String value();
    }

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks come from worker threads, so events go into a blocking queue and errors into a
     * copy-on-write list.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final List<String> errors = new CopyOnWriteArrayList<>();
    /**
     * Read by the NetworkCallback each instance gets, so tests can turn the network on and off at
     * will.
     */
    private final AtomicBoolean online = new AtomicBoolean(false);
    private KeyPair keys;
    private File folder;
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        CloudConfig.Companion.getInstanceMap().clear();
        keys = SignedConfigs.keyPair();
        CloudConfigDataSource.setPublicKey(SignedConfigs.publicKey(keys));
        folder = new File(context.getCacheDir(), "server");
        folder.mkdirs();
        server = new ConfigServer(folder);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** An instance pointed at the server, not started yet; its network is on while {@code online} is. */
    private CloudConfig build(CloudConfig.Builder builder, byte[]... files) {
        // The area host points at the server's url, so checks and downloads go to it.
        CloudConfig cloudConfig = builder.setProductId("update").setAreaHost(new LocalConfigProvider(server.url()))
                .setExceptionHandler((msg, throwable) -> errors.add(msg + ": " + throwable.getMessage())).build(context);
        cloudConfig.putService(NetworkCallback.class, online::get);
        for (byte[] file : files) {
            cloudConfig.addSource(() -> file);
        }
        cloudConfig.getStateListener().addStateListener(new ConfigStateAdapter() {
            @Override
            public void onVersionChecking(String configId) {
                events.add("checking " + configId);
            }

            @Override
            public void onNewVersion(int configType, String configId, int version) {
                events.add("new " + configId + " " + version);
            }

            @Override
            public void onConfigUpdated(int configType, String configId, int version, String path) {
                events.add("updated " + configId + " " + version);
            }

            @Override
            public void onLoadFailed(int configType, String configId, int step, Throwable error) {
                events.add("failed " + configId + " step " + step);
            }

            @Override
            public void onNetworkChanged(String networkType) {
                events.add("network " + networkType);
            }
        });
        return cloudConfig;
    }

    /** Starts an instance offline, so the start makes no check; then turns its network on. */
    private CloudConfig start(byte[]... files) {
        CloudConfig cloudConfig = build(new CloudConfig.Builder(), files);
        shadowOf(Looper.getMainLooper()).idle();
        online.set(true);
        return cloudConfig;
    }

    /** The events so far, but version checks: waits for a check of "sync", queued behind every earlier request. */
    private List<String> events(CloudConfig cloudConfig) throws InterruptedException {
        // sync is an id no config has. Its checking event ends the loop; a poll that waits 10 s
        // and gets null fails the test through assertNotNull.
        cloudConfig.updateConfig("sync");
        List<String> seen = new ArrayList<>();
        for (String event = events.poll(10, SECONDS); !"checking sync".equals(event); event = events.poll(10, SECONDS)) {
            assertNotNull("no check of sync", event);
            // Checking events are dropped, so the result holds only outcomes.
            if (!event.startsWith("checking")) {
                seen.add(event);
            }
        }
        return seen;
    }

    /** The check requests the server got, but that of "sync". */
    private List<String> checks() {
        List<String> checks = new ArrayList<>(server.checks());
        // Each check is listed as id:version; sync, which is not held locally, shows up with
        // version -1.
        checks.remove("sync:-1");
        return checks;
    }

    private void publish(byte[] file) throws Exception {
        // Naming by the current file count gives each published file a fresh name: config0,
        // config1 and so on.
        Files.write(new File(folder, "config" + folder.list().length).toPath(), file);
    }

    private byte[] text(KeyPair keys, int version, String text) throws Exception {
        // A text config of type 2 with the given version and content.
        return SignedConfigs.signed(keys, "text", version, 2, text.getBytes(UTF_8));
    }

    @Test
    public void checkUpdateNowDownloadsAndAnnouncesOnlyNewerVersions() throws Exception {
        // same has version 1 on the server and locally; text has 1 locally and 2 on the server, so
        // only text is newer.
        byte[] same = SignedConfigs.signed(keys, "same", 1, 2, "same".getBytes(UTF_8));
        publish(same);
        publish(text(keys, 2, "new text"));
        CloudConfig cloudConfig = start(same, text(keys, 1, "old text"));
        // The service is made before the update and reads the current copy on each call, as the
        // last assertion shows.
        TextService service = cloudConfig.create(TextService.class);
        assertEquals("old text", service.text());

        assertTrue(cloudConfig.checkUpdateNow());

        // The new event comes before updated, and same gives neither.
        assertEquals(asList("new text 2", "updated text 2"), events(cloudConfig));
        assertEquals(1, cloudConfig.getConfigState("same").getState()); // nothing newer: its state from before the check
        ConfigTrace trace = cloudConfig.getConfigState("text");
        assertEquals(asList(2, 2, 101), asList(trace.getConfigType(), trace.getConfigVersion(), trace.getState()));
        // The path now points at the downloaded copy with the new content.
        assertEquals("new text", new String(Files.readAllBytes(new File(trace.getConfigPath()).toPath()), UTF_8));
        assertEquals("new text", service.text());
    }

    @Test
    public void requestsKeepToTheWindowsAndTheNetwork() throws Exception {
        // Sets the product version the server answers with, read back at the end of the test.
        server.setProductVersion(3);
        CloudConfig cloudConfig = build(new CloudConfig.Builder(), text(keys, 1, "text"));
        cloudConfig.updateConfig("early"); // before start: dropped
        shadowOf(Looper.getMainLooper()).idle();
        online.set(true);

        cloudConfig.notifyUpdate(0); // not above the stored product version
        cloudConfig.notifyUpdate(3); // sent; the answer stores product version 3
        assertFalse(cloudConfig.tryUpdate(false)); // within 120 s of the last request
        assertTrue(cloudConfig.tryUpdate(true)); // a client command skips the window
        cloudConfig.notifyUpdate(9); // within 90 s
        online.set(false);
        assertFalse(cloudConfig.tryUpdate(true));
        online.set(true);

        // Only two checks reached the server, both text at version 1: the notifyUpdate(3) one and
        // the forced tryUpdate. The server has nothing published, so no event followed.
        assertEquals(asList(), events(cloudConfig));
        assertEquals(asList("text:1", "text:1"), checks());
        assertEquals(3, (int) cloudConfig.getVersionInfo().getSecond());
    }

    @Test
    public void aDownloadSignedWithAnotherKeyFails() throws Exception {
        // The forged text is newer, at version 2, so it is announced and then fails the signature
        // step.
        publish(text(SignedConfigs.keyPair(), 2, "forged"));
        server.setProductVersion(3);
        // one config a batch: the batch of "same" succeeds, yet the product version waits for every batch
        CloudConfig cloudConfig = build(new CloudConfig.Builder().setStatisticHandler((c, id, category, event, map) -> { }, 1),
                text(keys, 1, "old text"), SignedConfigs.signed(keys, "same", 1, 2, "same".getBytes(UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
        online.set(true);

        assertTrue(cloudConfig.checkUpdateNow());

        assertEquals(asList("new text 2", "failed text step -101"), events(cloudConfig));
        assertEquals(200, cloudConfig.getConfigState("text").getState());
        // The failed download leaves the old copy in service, and one error reaches the handler.
        assertEquals("old text", cloudConfig.create(TextService.class).text());
        assertEquals(1, errors.size());
        assertEquals(0, (int) cloudConfig.getVersionInfo().getSecond());
    }

    @Test
    public void checkedConfigsFailWhenTheServerAnswersWithAnError() throws Exception {
        // Every check gets status 500. online is set before build, so the start itself checks.
        server.setErrorCode(500);
        online.set(true);
        // PendingService declares pending, with no parser and no source; text comes from a
        // built-in file.
        CloudConfig cloudConfig = build(new CloudConfig.Builder().setServices(null, PendingService.class),
                text(keys, 1, "text"));
        shadowOf(Looper.getMainLooper()).idle();

        // Both configs fail at step 0 in no fixed order, hence the set.
        assertEquals(Set.of("failed pending step 0", "failed text step 0"), new HashSet<>(events(cloudConfig)));
        // Only the first two errors are compared; later entries are not checked.
        assertEquals(asList("check update failed: check update failed, code 500",
                "config load failed: download failed, current step is 0"), new ArrayList<>(errors).subList(0, 2));
    }

    @Test
    public void pendingConfigsFailWhenNoCheckCanBeMade() throws Exception {
        // Built offline with pending declared but no source: the start makes no check, yet pending
        // ends in state 200.
        CloudConfig cloudConfig = build(new CloudConfig.Builder().setServices(null, PendingService.class));
        // Taken before the start; the dispatcher keeps this same trace, so later states show
        // through it.
        ConfigTrace trace = cloudConfig.getConfigState("pending");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, trace.getState());
        online.set(true);
        // The check reaches the server but brings nothing for pending, so pending fails again at
        // step 0.
        assertTrue(cloudConfig.checkUpdateNow());

        assertEquals(asList("failed pending step 0"), events(cloudConfig));
        assertEquals(asList("pending:-1"), checks()); // the start made none
        assertEquals(200, trace.getState()); // a check that brought nothing keeps the failure
    }

    @Test
    public void aTimeoutOfTenSecondsOrMoreIsKeptWhole() throws Exception {
        // A one-connection server on loopback that answers its first request only after 500 ms,
        // with an empty JSON body.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = slow.accept()) {
                    Thread.sleep(500); // past 10100 % 10000 ms
                    socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{}".getBytes(UTF_8));
                } catch (Exception ignored) {
                }
            }).start();
            String host = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + slow.getLocalPort();
            // The fourth ConfigParams argument carries the 10100 ms timeout under test.
            CloudConfig cloudConfig = new CloudConfig.Builder().setProductId("slow").setAreaHost(new LocalConfigProvider(host))
                    .setParams(new ConfigParams("", "", "", 10100, Collections.emptyMap()))
                    .setServices(null, PendingService.class)
                    .setExceptionHandler((msg, throwable) -> errors.add(msg + ": " + throwable.getMessage())).build(context);
            cloudConfig.putService(NetworkCallback.class, () -> true);
            shadowOf(Looper.getMainLooper()).idle();
            // Polls up to 100 times at 100 ms, about 10 s in all, until the first error arrives.
            for (int i = 0; i < 100 && errors.isEmpty(); i++) {
                Thread.sleep(100);
            }
            // the answer named nothing newer, so the pending config still fails, but the check itself went through
            assertEquals(asList("config load failed: download failed, current step is 0"), errors);
        }
    }

    @Test
    public void aConnectivityBroadcastReachesTheListeners() {
        // Network handling is on, so the instance registers a receiver for connectivity
        // broadcasts.
        build(new CloudConfig.Builder().setNetworkEnabled(true));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver takes broadcasts only from holders of this permission, as the system's broadcaster is.
        shadowOf(context).grantPermissions("android.permission.CHANGE_NETWORK_STATE");

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // The listener gets the status key computed for the context, the same call used here for
        // the expected value.
        assertEquals(asList("network " + ConfigController.NetworkStatusKey.Companion.getStatus(context)),
                new ArrayList<>(events));
    }
}
