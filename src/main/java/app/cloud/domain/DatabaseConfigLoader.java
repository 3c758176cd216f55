/*
 * Inflates a gzip-compressed SQLite config file into its versioned location, checks that it opens
 * as an intact database, and returns the check result paired with the location. loadConfig calls
 * decompress, then calls checkDatabase only when a file came back. decompress writes the target
 * only on the first call per instance or when the target is missing. It returns null for an
 * unsuccessful entry or a failed copy. The config data read from the entry is computed lazily once
 * and feeds every path the class builds.
 */
package app.cloud.domain;

import android.database.sqlite.SQLiteDatabase;

import com.heytap.nearx.cloudconfig.bean.ConfigData;

import config.ConfigLoader;
import app.cloud.domain.ConfigStorage;
import app.cloud.domain.ConfigVersionHelper;
import config.log.ConfigLogger;

import java.io.File;
import android.database.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import okio.BufferedSink;
import okio.GzipSource;
import okio.Okio;

/**
 * load db file
 *
 */
public final class DatabaseConfigLoader implements ConfigLoader {
    private final ConfigStorage dirConfig;
    private final ConfigEntry data;
    private final ConfigLogger logger;
    /**
     * Set by the first decompress of a successful entry, so that call always rewrites the database
     * file even if one from an earlier run is present.
     */
    private AtomicBoolean opened;
    private final Lazy versionLazy;
    private final Lazy typeLazy;

    private final File decompress(ConfigEntry data) {
        File configFile = null;
        if (data.isSuccess()) {
            ConfigLogger logger = this.logger;
            if (logger != null) {
                logger.log(2);
            }
            int opening = opened.compareAndSet(false, true) ? 1 : 0;
            String path = this.configPath();
            configFile = new File(path);
            if (opening == 1 || !configFile.exists()) {
                //not from cache
                File parentFile = configFile.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }

                try {
                    String configPath = data.getPath();
                    if (configPath == null) {
                        Intrinsics.throwNpe();
                    }
                    try (BufferedSink sink = Okio.buffer(Okio.sink(configFile));
                         GzipSource gzipSource = new GzipSource(Okio.source(new File(configPath)))) {
                        sink.writeAll(gzipSource);
                        sink.flush();
                    }
                    // The temporary file is deleted only after a full copy; on failure it stays,
                    // and the null return makes loadConfig report false.
                    new File(data.getPath()).delete();
                } catch (Exception e) {
                    if (logger != null) {
                        logger.logError(e);
                    }

                    configFile = null;
                }
            } else {
                // Reusing an existing target leaves the delivered temporary file unused, so it is
                // removed.
                File configTmpFile = new File(data.getPath());
                if (configTmpFile.exists()) {
                    configTmpFile.delete();
                }
            }
        }

        return configFile;
    }

    private final boolean checkDatabase(File file) {
        boolean success = false;
        if (file.exists()) {
            ConfigLogger logger = this.logger;
            if (logger != null) {
                logger.log(3);
            }
            try {
                if (false) {
                    throw (SQLException) null;
                }

                file.setWritable(true);
                // Opened read-only so the check does not change the file; a file that is not a
                // database throws SQLException, which is caught below and leaves success false.
                SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

                Intrinsics.checkExpressionValueIsNotNull(database, "database");
                if (database.isOpen()) {
                    //success = true only if the whole db reads as sqlite, then close db
                    success = database.isDatabaseIntegrityOk();
                    database.close();
                    if (success && logger != null) {
                        logger.logPath(4, this.configPath());
                    }
                }
            } catch (SQLException e) {

                //db open or read fail
                if (logger != null) {
                    logger.logError(e);
                }
            }

        }

        return success;
    }

    private final ConfigData getVersion() {
        Object version = versionLazy.getValue();
        return (ConfigData) version;
    }

    private final TypeReference<ConfigEntry, Pair<Boolean, String>> getType() {
        Object type = typeLazy.getValue();
        return (TypeReference<ConfigEntry, Pair<Boolean, String>>) type;
    }

    private final String configPath() {
        // Built from the id, the version and the entry's own config type, with an empty suffix; a
        // null config data throws from the lazy getter.
        return ConfigVersionHelper.buildPath(this.dirConfig, this.getVersion().getConfigId(), this.getVersion().getConfigVersion(), this.getVersion().getConfigType(), "");
    }

    @Override
    public Object load() {
        return this.loadConfig();
    }

    public final Pair<Boolean, String> getResult() {
        return (Pair<Boolean, String>) this.getType().get();
    }

    /**
     * The path is returned even when success is false, for example when the entry was
     * unsuccessful, the copy failed or the integrity check did not pass.
     */
    public Pair<Boolean, String> loadConfig() {
        File file = this.decompress(this.data);
        // A null file from decompress short-circuits to false without opening any database.
        Boolean success = file != null ? this.checkDatabase(file) : false;
        String config = this.configPath();
        Pair<Boolean, String> result = new Pair<>(success, config);
        return result;
    }

    public DatabaseConfigLoader(ConfigStorage dirConfig, ConfigEntry data, ConfigLogger logger) {
        Intrinsics.checkParameterIsNotNull(dirConfig, "dirConfig");
        Intrinsics.checkParameterIsNotNull(data, "data");

        this.dirConfig = dirConfig;
        this.data = data;
        this.logger = logger;
        this.opened = new AtomicBoolean(false);
        // Evaluated on first access only; every later getVersion returns the same config data.
        Lazy versionLazy = LazyKt.lazy(new Function0<ConfigData>() {
            public final ConfigData invoke() {
                ConfigData version = DatabaseConfigLoader.this.data.getConfigData();
                if (version == null) {
                    Intrinsics.throwNpe();
                }

                return version;
            }
        });
        this.versionLazy = versionLazy;
        Lazy typeLazy = LazyKt.lazy(new Function0<TypeReference<ConfigEntry, Pair<? extends Boolean, ? extends String>>>() {
            public final TypeReference<ConfigEntry, Pair<? extends Boolean, ? extends String>> invoke() {
                return new TypeReference<ConfigEntry, Pair<? extends Boolean, ? extends String>>(DatabaseConfigLoader.this) {
                };
            }
        });
        this.typeLazy = typeLazy;
    }


}
