/*
 * Inflates a gzip-compressed config file into its versioned location and returns that location's
 * absolute path. loadConfig runs decompress, then checkFile. decompress builds the target path
 * from the entry's lazily read config data, copies the temporary file into it and deletes the
 * temporary file. checkFile marks the result writable. For a successful entry, the opened flag
 * makes the first call on an instance rewrite the target even when a cached copy already exists.
 */
package app.cloud.domain;

import com.heytap.nearx.cloudconfig.bean.ConfigData;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

import config.ConfigLoader;
import app.cloud.domain.ConfigStorage;
import app.cloud.domain.ConfigVersionHelper;
import config.log.ConfigLogger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import okio.BufferedSink;
import okio.GzipSource;
import okio.Okio;

public final class CachedConfigLoader implements ConfigLoader {
    private final ConfigStorage dirConfig;
    private final ConfigEntry data;
    private final ConfigLogger logger;
    /**
     * Flipped from false to true by the first decompress of a successful entry, which forces that
     * call to rewrite the target even if a file is already there.
     */
    private AtomicBoolean opened;
    private final Lazy versionLazy;
    private final Lazy typeLazy;

    private final File decompress(ConfigEntry data) {
        String path = configPath();
        File configFile = new File(path);
        if (data.isSuccess()) {
            ConfigLogger logger = this.logger;
            if (logger != null) {
                logger.log(2);
            }
            // compareAndSet yields 1 only for the first successful call on this instance; later
            // calls yield 0 and reuse the target when it is present.
            int opening = opened.compareAndSet(false, true) ? 1 : 0;
            if (opening == 1 || !configFile.exists()) {
                //not from cache
                try {
                    String tmpPath = data.getPath();
                    if (tmpPath == null) {
                        // A null temporary path throws here and is caught below, so it is only
                        // logged and the target File is returned unchanged.
                        Intrinsics.throwNpe();
                    }
                    // The whole gzip stream is copied into the target, and both streams close
                    // before the temporary file is deleted; any failure skips the delete.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(configFile));
                         GzipSource gzipSource = new GzipSource(Okio.source(new File(tmpPath)))) {
                        sink.writeAll(gzipSource);
                        sink.flush();
                    }
                    new File(data.getPath()).delete();
                } catch (Exception e) {
                    if (logger != null) {
                        logger.logError(e);
                    }
                }
            } else {
                // When the existing target is reused, the freshly delivered temporary file is not
                // needed and is removed.
                File configTmpFile = new File(data.getPath());
                if (configTmpFile.exists()) {
                    configTmpFile.delete();
                }
            }
        }

        return configFile;
    }

    /**
     * Only acts on an existing file and reports nothing back, so loadConfig returns the path even
     * when the file is missing or unreadable.
     */
    private final void checkFile(File file) {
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
                if (file.canRead()) {
                    if (logger != null) {
                        logger.logPath(4, this.configPath());
                    }
                }
            } catch (SQLException e) {
                if (logger != null) {
                    logger.logError(e);
                }
            }

        }

    }

    private final ConfigData getVersion() {
        Object version = versionLazy.getValue();
        return (ConfigData) version;
    }

    private final TypeReference<ConfigEntry, String> getType() {
        Object type = typeLazy.getValue();
        return (TypeReference<ConfigEntry, String>) type;
    }

    /**
     * The path uses config type 2 regardless of the entry's own type, with the id and version from
     * the lazily read config data and an empty suffix.
     */
    private final String configPath() {
        return ConfigVersionHelper.buildPath(this.dirConfig, this.getVersion().getConfigId(), this.getVersion().getConfigVersion(), 2, "");
    }

    @Override
    public Object load() {
        return this.loadConfig();
    }

    public final String getResult() {
        return this.getType().get();
    }

    public String loadConfig() {
        File file = this.decompress(this.data);
        this.checkFile(file);
        String absolutePath = file.getAbsolutePath();
        Intrinsics.checkExpressionValueIsNotNull(absolutePath, "configFile.absolutePath");
        return absolutePath;

    }

    public CachedConfigLoader(ConfigStorage dirConfig, ConfigEntry data, ConfigLogger logger) {
        Intrinsics.checkParameterIsNotNull(dirConfig, "dirConfig");
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.dirConfig = dirConfig;
        this.data = data;
        this.logger = logger;
        this.opened = new AtomicBoolean(false);
        // Reads the entry's config data on first use only; a null value throws
        // NullPointerException from whichever method first asks for the version.
        Lazy versionLazy = LazyKt.lazy(new Function0<ConfigData>() {
            public final ConfigData invoke() {
                ConfigData version = CachedConfigLoader.this.data.getConfigData();
                if (version == null) {
                    Intrinsics.throwNpe();
                }

                return version;
            }
        });
        this.versionLazy = versionLazy;
        Lazy typeLazy = LazyKt.lazy(new Function0<TypeReference<ConfigEntry, String>>() {
            public final TypeReference<ConfigEntry, String> invoke() {
                return new TypeReference<ConfigEntry, String>(CachedConfigLoader.this) {
                };
            }
        });
        this.typeLazy = typeLazy;
    }

}
