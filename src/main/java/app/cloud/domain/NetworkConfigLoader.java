/*
 * Downloads a signed config file, checks its signature, and stores the signed content under a
 * versioned temporary path, reporting the outcome as a ConfigEntry. loadConfig runs download,
 * which saves the raw response body and returns its path or null. It then runs verify, which
 * parses the header, checks the signature against publicKey, writes the content and deletes the
 * download. The resulting entry pairs that success flag and path with config data taken from the
 * config item, not from the file header.
 */
package app.cloud.domain;

import com.heytap.nearx.cloudconfig.bean.ConfigData;
import com.heytap.nearx.cloudconfig.bean.ConfigItem;

import config.ConfigLoader;
import app.cloud.domain.ConfigStorage;
import app.cloud.domain.ConfigVersionHelper;
import config.log.ConfigLogger;
import app.cloud.http.HttpClient;
import app.cloud.http.HttpRequest;
import app.cloud.http.HttpResponse;
import security.SignatureHelper;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 下载配置文件，并校验
 *
 */
public final class NetworkConfigLoader implements ConfigLoader {
    private final ConfigStorage dirConfig;
    private final HttpClient client;
    private final ConfigLogger logger;
    private final ConfigItem configItem;
    private final String publicKey;
    /**
     * Caps the second timeout passed to the request; values above 30000 are reduced to 30000.
     */
    private final int timeout;
    private final Lazy typeLazy;

    /**
     * A null temp path, as from a failed download, skips all work and yields false with a null
     * path.
     */
    private final Pair<Boolean, String> verify(String temp) {
        String path = null;
        boolean success = false;
        if (temp != null) {
            try {
                if (logger != null) {
                    logger.log(1);
                }

                // The header is read in order: two skipped shorts, the int len, the short hl
                // followed by that many skipped bytes, the int version, and one skipped byte.
                BufferedSource buffer = new Buffer().write(FilesKt.readBytes(new File(temp)));
                buffer.readShort();
                buffer.readShort();
                int len = buffer.readInt();
                short hl = buffer.readShort();
                buffer.readByteArray(hl);
                int ver = buffer.readInt();
                buffer.readByte();

                // The subtracted terms match the bytes read after len, so signLen is what remains
                // of that span; for example, len 300 with hl 10 gives 300 - 2 - 10 - 4 - 1 = 283
                // signature bytes.
                int signLen = len - 2 - hl - 4 - 1;
                //取出头部的签名信息
                byte[] sign = buffer.readByteArray(signLen);
                //其他的字节流
                byte[] content = buffer.readByteArray();
                buffer.close();

                // On a failed signature the downloaded temp file is kept, and the result is false
                // with a null path.
                if (!SignatureHelper.Companion.getInstance().verify(content, sign, publicKey)) {
                    if (logger != null) {
                        logger.log(-101);
                    }

                    if (logger != null) {
                        logger.logError(new IllegalArgumentException("配置项文件头部签名校验失败....请检查下载配置项文件是否正常"));
                    }

                    return new Pair<>(success, path);
                }

                success = true;
                // The stored path uses the version from the file header, which can differ from the
                // item's version used in loadConfig.
                path = ConfigVersionHelper.buildPath(dirConfig, configName(), ver, 0, "temp_config");
                try (BufferedSink sink = Okio.buffer(Okio.sink(new File(path)))) {
                    sink.write(content);
                    sink.flush();
                }

                new File(temp).delete();
            } catch (Exception e) {
                if (logger != null) {
                    logger.logError(e);
                }

                // Any read or write failure, including a header shorter than its own lengths,
                // resets the result to false and null, even after success was set above.
                success = false;
                path = null;
            }
        }

        return new Pair<>(success, path);
    }

    private final TypeReference<ConfigItem, ConfigEntry> getType() {
        Object type = typeLazy.getValue();
        return (TypeReference<ConfigItem, ConfigEntry>) type;
    }

    private final String download() {
        try {
            String url = configItem.getDownloadUrl();
            if (url == null) {
                return null;
            } else {

                ConfigLogger logger = this.logger;
                if (logger != null) {
                    logger.log(0);
                }

                HttpRequest.Builder requestBuilder = new HttpRequest.Builder();
                requestBuilder.url(url);
                // For example, a timeout of 45000 is sent as 30000 while 5000 is sent unchanged;
                // the first value is fixed at 10000 and the third at -1.
                requestBuilder.timeouts(10000, this.timeout <= 30000 ? this.timeout : 30000, -1);

                HttpRequest request = requestBuilder.build();
                HttpResponse response = this.client.execute(request);

                if (response.isSuccessful()) {
                    String configId = this.configItem.getConfigId();
                    // A null id or version throws here and is caught below, so download returns
                    // null.
                    if (configId == null) {
                        Intrinsics.throwNpe();
                    }
                    Integer version = this.configItem.getConfigVersion();
                    if (version == null) {
                        Intrinsics.throwNpe();
                    }
                    String path = ConfigVersionHelper.buildPath(this.dirConfig, configId, version, 0,
                            "temp_file");
                    try (BufferedSink sink = Okio.buffer(Okio.sink(new File(path)))) {
                        byte[] body = response.body();
                        // A null body still leaves an empty file whose path is returned, so verify
                        // then fails on reading the header.
                        if (body != null) {
                            sink.write(body);
                        }

                        sink.flush();
                    }

                    return path;
                }

                return null;

            }
        } catch (Exception e) {
            if (this.logger != null) {
                this.logger.logError(e);
            }

            return null;
        }
    }

    @Override
    public Object load() {
        return this.loadConfig();
    }

    public String configName() {
        return String.valueOf(this.configItem.getConfigId());
    }

    public final ConfigEntry entry() {
        Object result = this.getType().get();
        return (ConfigEntry) result;
    }

    /**
     * A null id, type or version on the item throws NullPointerException here, outside any catch,
     * so loadConfig itself fails rather than returning an unsuccessful entry.
     */
    public ConfigEntry loadConfig() {
        String temp = this.download();
        Pair<Boolean, String> result = this.verify(temp);
        boolean success = result.getFirst().booleanValue();
        String path = result.getSecond();

        String configId = this.configItem.getConfigId();
        if (configId == null) {
            Intrinsics.throwNpe();
        }

        Integer value = this.configItem.getConfigType();
        if (value == null) {
            Intrinsics.throwNpe();
        }

        int type = value.intValue();
        value = this.configItem.getConfigVersion();
        if (value == null) {
            Intrinsics.throwNpe();
        }

        int version = value.intValue();
        ConfigData configData = new ConfigData(configId, type, version);

        return new ConfigEntry(success, path, configData);
    }

    public NetworkConfigLoader(ConfigStorage dirConfig, HttpClient client,
                               ConfigLogger logger, ConfigItem configItem,
                               String publicKey, int timeout) {
        Intrinsics.checkParameterIsNotNull(dirConfig, "dirConfig");
        Intrinsics.checkParameterIsNotNull(client, "client");
        Intrinsics.checkParameterIsNotNull(configItem, "configItem");
        Intrinsics.checkParameterIsNotNull(publicKey, "publicKey");

        this.dirConfig = dirConfig;
        this.client = client;
        this.logger = logger;
        this.configItem = configItem;
        this.publicKey = publicKey;
        this.timeout = timeout;

        Lazy typeLazy = LazyKt.lazy(new Function0<TypeReference<ConfigItem, ConfigEntry>>() {
            public final TypeReference<ConfigItem, ConfigEntry> invoke() {
                return new TypeReference<ConfigItem, ConfigEntry>(NetworkConfigLoader.this) {
                };
            }
        });
        this.typeLazy = typeLazy;
    }

}
