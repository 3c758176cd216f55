/*
 * Parses a signed config stream, writes its verified content to a versioned temporary file, and
 * reports the result as a ConfigEntry. The stream header carries the config id, version and type.
 * parse rejects ids that are not plain file names, consults the local state in dirConfig, and
 * checks the signature against publicKey. On success it builds a trace through newTrace and
 * notifies its state listener. loadConfig turns a returned trace into a successful entry and a
 * null one into a failed entry with an empty path.
 */
package app.cloud.domain;

import com.heytap.nearx.cloudconfig.bean.ConfigData;
import com.heytap.nearx.cloudconfig.bean.ConfigTrace;

import config.ConfigLoader;
import app.cloud.domain.ConfigStorage;
import app.cloud.domain.ConfigVersionHelper;
import security.SignatureHelper;

import java.io.File;
import java.io.InputStream;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public final class StreamConfigLoader implements ConfigLoader {
    private final ConfigStorage dirConfig;
    private final InputStream inputStream;
    private final String publicKey;
    private final Function1<String, ConfigTrace> newTrace;
    /**
     * Empty until parse decodes the id from the stream; after that it holds the last id read by
     * this instance.
     */
    private String configName = "";
    private final Lazy typeLazy;

    /**
     * The stream is closed in the finally block whether parsing succeeds, is rejected or throws.
     */
    private final ConfigTrace parse(InputStream inputStream) {
        try {
            ConfigTrace trace = null;
            try {
                if (inputStream != null) {
                    BufferedSource buffer = Okio.buffer(Okio.source(inputStream));
                    buffer.readShort();
                    buffer.readShort();
                    int len = buffer.readInt();

                    short hl = buffer.readShort();

                    //取出配置项ID
                    byte[] name = buffer.readByteArray(hl);
                    int ver = buffer.readInt();
                    byte level = buffer.readByte();

                    // Same layout arithmetic as the download check: with len 300 and a name of 10
                    // bytes, 300 - 2 - 10 - 4 - 1 leaves 283 signature bytes, and everything after
                    // them is content.
                    int signLen = len - 2 - hl - 4 - 1;
                    //取出头部的签名信息
                    byte[] sign = buffer.readByteArray(signLen);
                    //其他的字节流
                    byte[] content = buffer.readByteArray();
                    buffer.close();
                    this.configName = new String(name, Charsets.UTF_8);

                    if (!isPlainName(this.configName)) {
                        trace = null;
                        //配置项ID不是单一的文件名
                    } else if (!dirConfig.hasConfigFlag(this.configName, ver)) {
                        // The local file is located by the locally known version, not the
                        // stream's, so a newer local copy is found under its own path.
                        int localVersion = this.dirConfig.versionOf(this.configName);
                        String file = ConfigVersionHelper.buildPath(this.dirConfig, this.configName, localVersion, level, "");
                        // For example, local version 5 with an existing file and stream version 4
                        // takes this branch, and the signature is not checked.
                        if (localVersion >= ver && new File(file).exists()) {
                            //已经存在相同或更高版本的文件
                            ConfigTrace localTrace = (ConfigTrace) this.newTrace.invoke(this.configName);
                            localTrace.setConfigType(level);
                            localTrace.setConfigVersion(localVersion);
                            localTrace.setConfigPath(file);
                        } else if (SignatureHelper.Companion.getInstance().verify(content, sign, this.publicKey)) {
                            // Verified content is written with type 0 and the suffix temp_config
                            // under the stream's version, and the trace records that temp path
                            // together with the header's type.
                            String path = ConfigVersionHelper.buildPath(this.dirConfig, this.configName, ver, 0, "temp_config");
                            try (BufferedSink sink = Okio.buffer(Okio.sink(new File(path)))) {
                                sink.write(content);
                                sink.flush();
                            }
                            trace = (ConfigTrace) this.newTrace.invoke(this.configName);
                            trace.setConfigType(level);
                            trace.setConfigVersion(ver);
                            trace.setConfigPath(path);
                            // The listener is told about the stream's version only after the file
                            // is fully written and closed.
                            trace.getStateListener().onConfigLoaded(trace.getConfigId(), ver);
                        } else {
                            trace = null;
                            //签名验证失败
                        }
                    } else {
                        trace = null;
                        //早有相同或更高版本的流加载
                    }
                }
            } catch (Exception e) {
                trace = null;
            } finally {
                inputStream.close();
            }

            return trace;
        } catch (Throwable thrown) {
            // Throwables from closing the stream escape here unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    private final TypeReference<InputStream, ConfigEntry> getType() {
        Object type = typeLazy.getValue();
        return (TypeReference<InputStream, ConfigEntry>) type;
    }

    @Override
    public Object load() {
        return this.loadConfig();
    }

    public ConfigEntry loadConfig() {
        ConfigEntry entry = null;
        boolean success = false;
        ConfigTrace trace = this.parse(this.inputStream);

        if (trace == null) {
            entry = new ConfigEntry(success, "", null);
        } else {
            success = true;
            String path = trace.getConfigPath();
            ConfigData version = new ConfigData(
                    trace.getConfigId(), trace.getConfigType(), trace.getConfigVersion());

            entry = new ConfigEntry(success, path, version);
        }

        return entry;
    }

    public final ConfigEntry entry() {
        Object result = this.getType().get();
        return (ConfigEntry) result;
    }

    public StreamConfigLoader(ConfigStorage dirConfig,
                              InputStream inputStream, String publicKey,
                              Function1<? super String, ConfigTrace> newTrace) {
        Intrinsics.checkParameterIsNotNull(dirConfig, "dirConfig");
        Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");
        Intrinsics.checkParameterIsNotNull(publicKey, "publicKey");
        Intrinsics.checkParameterIsNotNull(newTrace, "newTrace");

        this.dirConfig = dirConfig;
        this.inputStream = inputStream;
        this.publicKey = publicKey;
        // The cast is unchecked; a function that accepts any supertype of String can be called
        // with a String.
        this.newTrace = (Function1<String, ConfigTrace>) newTrace;


        Lazy typeLazy = LazyKt.lazy(new Function0<TypeReference<InputStream, ConfigEntry>>() {
            public final TypeReference<InputStream, ConfigEntry> invoke() {
                return new TypeReference<InputStream, ConfigEntry>(StreamConfigLoader.this) {
                };
            }
        });
        this.typeLazy = typeLazy;
    }

    // a config id is used as a single file name component
    private static boolean isPlainName(String name) {
        // For example, "a.b" passes, while "..", "dir/name" and "dir\name" are rejected, so the id
        // cannot name a parent directory or a nested path.
        return !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
