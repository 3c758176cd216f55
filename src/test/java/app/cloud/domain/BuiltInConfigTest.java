/*
 * Exercises built-in configs end to end under Robolectric. Each test builds an instance, feeds it
 * signed files as sources and records the listener's hardcoded, cache and failure callbacks. It
 * then idles the main looper so loading happens, and checks each id's ConfigTrace and the unpacked
 * files. The SignedConfigs arguments read as key pair, id, version, type and content, as the
 * asserted type and version triples show.
 */
package app.cloud.domain;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import app.cloud.domain.state.LocalConfigProvider;
import app.config.state.ConfigStateAdapter;
import app.config.state.ConfigStateDispatcher;
import com.heytap.nearx.cloudconfig.bean.ConfigData;
import com.heytap.nearx.cloudconfig.bean.ConfigTrace;

/** Built-in signed configs: verified with the app's key, unpacked by type, announced and followed by state. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        // Instances are shared per product and params, so without clearing, a test would get one
        // built by an earlier test.
        CloudConfig.Companion.getInstanceMap().clear();
        keys = SignedConfigs.keyPair();
        // The public key is set statically on CloudConfigDataSource, so it applies to every
        // instance built afterwards.
        CloudConfigDataSource.setPublicKey(SignedConfigs.publicKey(keys));
    }

    /**
     * Builds with product p1 and adds each file as a source. The listener is registered before the
     * main looper idles, and the start runs on that idle, so the listener sees every announcement.
     */
    private CloudConfig start(CloudConfig.Builder builder, byte[]... files) {
        CloudConfig cloudConfig = builder.setProductId("p1").setAreaHost(new LocalConfigProvider(""))
                .setExceptionHandler((msg, throwable) -> errors.add(throwable.getMessage())).build(context);
        for (byte[] file : files) {
            cloudConfig.addSource(() -> file);
        }
        cloudConfig.getStateListener().addStateListener(new ConfigStateAdapter() {
            @Override
            public void onHardcodedLoaded(List<ConfigData> configList) {
                events.add("hardcoded " + ids(configList));
            }

            @Override
            public void onCacheLoaded(List<ConfigData> configList) {
                events.add("cache " + ids(configList));
            }

            @Override
            public void onLoadFailed(int configType, String configId, int step, Throwable error) {
                events.add("failed " + configId + " step " + step);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return cloudConfig;
    }

    private CloudConfig start(byte[]... files) {
        return start(new CloudConfig.Builder(), files);
    }

    /**
     * A TreeSet sorts the ids, so the expected strings do not depend on the order within a
     * callback's list.
     */
    private static TreeSet<String> ids(List<ConfigData> configList) {
        TreeSet<String> ids = new TreeSet<>();
        configList.forEach(config -> ids.add(config.getConfigId()));
        return ids;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    private static List<Object> state(ConfigTrace trace) {
        return asList(trace.getConfigType(), trace.getConfigVersion(), trace.getState());
    }

    @Test
    public void builtInConfigsOfEachTypeAreUnpackedAndAnnounced() throws Exception {
        CloudConfig cloudConfig = start(
                SignedConfigs.signed(keys, "files", 3, 1,
                        SignedConfigs.fileSet("files", Collections.singletonMap("logo.txt", "logo"))),
                SignedConfigs.signed(keys, "text", 4, 2, "hello".getBytes(UTF_8)),
                SignedConfigs.signed(keys, "table", 5, 3, SignedConfigs.database(context.getCacheDir(), "shop",
                        new String[]{"id", "city"}, new String[]{"1", "Paris"})));

        // All three ids reach the hardcoded callback and then the cache callback, in that order.
        assertEquals(asList("hardcoded [files, table, text]", "cache [files, table, text]"), events);

        ConfigTrace files = cloudConfig.getConfigState("files");
        // Type 1 (file set), version 3, state 1: loaded locally.
        assertEquals(asList(1, 3, 1), state(files));
        // For a file set, the path is a directory holding each file plus a TapManifest that names
        // them.
        assertEquals("logo", read(new File(files.getConfigPath(), "logo.txt")));
        assertTrue(read(new File(files.getConfigPath(), "TapManifest")).contains("logo.txt"));

        ConfigTrace text = cloudConfig.getConfigState("text");
        assertEquals(asList(2, 4, 1), state(text));
        // For a single file, the path is the file itself. For the database below, it is the SQLite
        // file, opened read-only and queried.
        assertEquals("hello", read(new File(text.getConfigPath())));

        ConfigTrace table = cloudConfig.getConfigState("table");
        assertEquals(asList(3, 5, 1), state(table));
        SQLiteDatabase database = SQLiteDatabase.openDatabase(table.getConfigPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery("SELECT city FROM shop WHERE id = ?", new String[]{"1"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Paris", cursor.getString(0));
        }
        database.close();
    }

    @Test
    public void anAssetNamedThroughTheBuilderIsLoaded() throws Exception {
        // The asset ships with its own public key, read from builtin_config.pub, which replaces
        // the generated one.
        try (InputStream key = context.getAssets().open("builtin_config.pub")) {
            CloudConfigDataSource.setPublicKey(new String(key.readAllBytes(), UTF_8));
        }
        CloudConfig cloudConfig = start(new CloudConfig.Builder().setAssetNames("builtin_config"));

        ConfigTrace trace = cloudConfig.getConfigState("asset_config");
        assertEquals(asList(2, 1, 1), state(trace));
        assertEquals("from asset", read(new File(trace.getConfigPath())));
    }

    @Test
    public void aLaterStartReusesTheUnpackedCopy() throws Exception {
        byte[] file = SignedConfigs.signed(keys, "text", 4, 2, "hello".getBytes(UTF_8));
        File unpacked = new File(start(file).getConfigState("text").getConfigPath());
        Files.write(unpacked.toPath(), "kept".getBytes(UTF_8));

        CloudConfig.Companion.getInstanceMap().clear();
        events.clear();
        CloudConfig again = start(file);

        assertEquals(asList("hardcoded []", "cache [text]"), events);
        assertEquals(asList(2, 4, 1), state(again.getConfigState("text")));
        assertEquals("kept", read(unpacked));
    }

    @Test
    public void configsThatFailTheSignatureCheckAreNotLoaded() throws Exception {
        // The first file is signed by a new key pair, not the one set in setUp. The second is
        // signed by the test keys but is added after the public key was replaced, so neither
        // verifies.
        byte[] otherKey = SignedConfigs.signed(SignedConfigs.keyPair(), "text", 4, 2, "hello".getBytes(UTF_8));
        CloudConfigDataSource.setPublicKey("");
        byte[] noKey = SignedConfigs.signed(keys, "table", 1, 2, "hello".getBytes(UTF_8));
        CloudConfig cloudConfig = start(otherKey, noKey);

        assertEquals(asList("hardcoded []", "cache []"), events);
        // State 0 is the untouched trace: no failure event and no 200, unlike content that
        // verifies but does not unpack.
        assertEquals(0, cloudConfig.getConfigState("text").getState());
        assertEquals(0, cloudConfig.getConfigState("table").getState());
    }

    @Test
    public void contentThatDoesNotUnpackFails() throws Exception {
        // The text payload goes through sign rather than signed, and the table payload is not a
        // database. Both pass the signature step but fail later, at steps 4 and 3.
        CloudConfig cloudConfig = start(SignedConfigs.sign(keys, "text", 4, 2, "not gzip".getBytes(UTF_8)),
                SignedConfigs.signed(keys, "table", 1, 3, "not a database".getBytes(UTF_8)));

        // Failures are announced before the hardcoded and cache callbacks, and each failure also
        // reaches the exception handler once.
        assertEquals(asList("failed text step 4", "failed table step 3", "hardcoded []", "cache []"), events);
        assertEquals(200, cloudConfig.getConfigState("text").getState());
        assertEquals(200, cloudConfig.getConfigState("table").getState());
        assertEquals(2, errors.size());
    }

    @Test
    public void theDispatcherKeepsOneTracePerIdAndPinsBuiltIds() {
        CloudConfig cloudConfig = start();
        ConfigStateDispatcher dispatcher = (ConfigStateDispatcher) cloudConfig.getStateListener();

        // onConfigUpdated records type, version, path and state 101; a version of 0 gives state -8
        // instead.
        dispatcher.onConfigUpdated(2, "seen", 3, "/seen");
        ConfigTrace seen = cloudConfig.getConfigState("seen");
        assertEquals(asList(2, 3, 101), state(seen));
        assertEquals("/seen", seen.getConfigPath());
        dispatcher.onConfigUpdated(2, "zero", 0, "");
        assertEquals(-8, cloudConfig.getConfigState("zero").getState());

        // Built ids are pinned and join the id list, whether or not a trace already existed. A
        // trace first made by onVersionChecking is pinned too, with state 10.
        dispatcher.onConfigsBuilt(asList("pinned", "seen"));
        assertTrue(seen.isPinned());
        assertEquals(asList("pinned", "seen", "zero"), dispatcher.getConfigIds());
        dispatcher.onVersionChecking("pinned");
        assertTrue(cloudConfig.getConfigState("pinned").isPinned());
        assertEquals(10, cloudConfig.getConfigState("pinned").getState());

        // For a known id, onLoadFailed sets state 200 and the given step. For an unknown id it
        // adds no id. Both calls report an error to the handler.
        dispatcher.onLoadFailed(2, "seen", 3, null);
        assertEquals(asList(200, 3), asList(seen.getState(), seen.getStep()));
        dispatcher.onLoadFailed(2, "unknown", 0, null);
        assertFalse(dispatcher.getConfigIds().contains("unknown"));
        assertEquals(asList("download failed, current step is 3", "download failed, current step is 0"), errors);
    }
}
