/*
 * Resolves the files of one config for callers. queryConfigs first turns some trace states into a
 * single status entry; otherwise it reads the config directory, parses its TapManifest and binds
 * each manifest file entry to a path on disk. The trace is read at call time, while configFile
 * starts at the trace's path and is replaced by onFileUpdated, which then pushes the id and file
 * to the one registered listener. setFileListener also pushes at once when the trace already has
 * content, so a new listener can get the file without waiting for an update.
 */
package app.config.state;

import app.cloud.domain.ConfigLoader;

import com.heytap.nearx.cloudconfig.bean.ConfigFileEntry;
import com.heytap.nearx.cloudconfig.bean.ConfigTrace;
import com.heytap.nearx.cloudconfig.bean.QueryParams;
import com.heytap.nearx.cloudconfig.bean.TapConfig;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigFileProvider implements ConfigLoader<TapConfig> {

    private final ConfigTrace configTrace;
    private final String configId;
    /**
     * Holds at most one listener; setting a different one replaces it.
     */
    private Function2<? super String, ? super File, Unit> fileListener;
    private File configFile;

    /**
     * Does nothing until a listener is set, and passes the configId fixed at construction together
     * with the current configFile.
     */
    private void notifyFileListener() {
        Function2<? super String, ? super File, Unit> listener = fileListener;
        if (listener != null) {
            Unit unit = listener.invoke(configId, configFile);
        }
    }
    /**
     * State -8 and -1 give result getStep() at level 1, -3 gives -2 at level 1, and -2 gives -3 at level
     * 2. Any other state adds nothing.
     */
    private void addStatusEntry(List<TapConfig> list) {
        // Every entry added below has an empty file list and flag FALSE. When nothing is added the
        // list stays empty, which queryConfigs takes as the cue to read the directory.
        int state = configTrace.getState();
        if (state != -8) {
            if (state != -3) {
                if (state == -2) {
                    TapConfig statusEntry;
                    Integer resultCode = -3;
                    List files = CollectionsKt.emptyList();
                    Boolean flag = Boolean.FALSE;
                    Integer level = 2;
                    statusEntry = new TapConfig(configId, resultCode, files, flag, level);
                    list.add(statusEntry);
                    return ;
                }
                if (state != -1) {
                    return ;
                }
                TapConfig statusEntry;
                Integer resultCode = configTrace.getStep();
                List files = CollectionsKt.emptyList();
                Boolean flag = Boolean.FALSE;
                Integer level = 1;
                statusEntry = new TapConfig(configId, resultCode, files, flag, level);
                list.add(statusEntry);
                return ;
            }
            TapConfig statusEntry;
            Integer resultCode = -2;
            List files = CollectionsKt.emptyList();
            Boolean flag = Boolean.FALSE;
            Integer level = 1;
            statusEntry = new TapConfig(configId, resultCode, files, flag, level);
            list.add(statusEntry);
            return ;
        }
        final TapConfig statusEntry;
        Integer resultCode = configTrace.getStep();
        List files = CollectionsKt.emptyList();
        Boolean flag = Boolean.FALSE;
        Integer level = 1;
        statusEntry = new TapConfig(configId, resultCode, files, flag, level);
        list.add(statusEntry);
    }
    @Override
    public void onFileUpdated(String configId, int version, String path) {
        Intrinsics.checkParameterIsNotNull(configId, "configId");
        Intrinsics.checkParameterIsNotNull(path, "path");
        // The candidate file is built from the trace's config path as it is now. It replaces
        // configFile only when the trace belongs to configId and the file exists on disk.
        File file = new File(configTrace.getConfigPath());
        if (Intrinsics.areEqual(configTrace.getConfigId(), configId) && file.exists()) {
            configFile = file;
            notifyFileListener();
        }
    }
    public void setFileListener(Function2<? super String, ? super File, Unit> fileListener) {
        Intrinsics.checkParameterIsNotNull(fileListener, "fileListener");
        // Setting the same listener again does nothing. A new one is notified at once when the
        // trace has content.
        if (!Intrinsics.areEqual(this.fileListener, fileListener)) {
            this.fileListener = fileListener;
            if (configTrace.hasContent()) {
                notifyFileListener();
            }
        }
    }

    public List<TapConfig> queryConfigs(final QueryParams queryParams) {
        Intrinsics.checkParameterIsNotNull(queryParams, "queryParams");
        // tapConfigs is the returned list, map goes from file name to absolute path for every
        // non-manifest file, and configEntries collects the resolved manifest entries.
        final CopyOnWriteArrayList tapConfigs = new CopyOnWriteArrayList();
        final Map map = new ConcurrentHashMap();
        final CopyOnWriteArrayList configEntries = new CopyOnWriteArrayList();
        // Any status entry is returned alone, without touching the disk.
        addStatusEntry(tapConfigs);
        if (!tapConfigs.isEmpty()) {
            return tapConfigs;
        } else if (configFile.exists() && configFile.isDirectory()) {
            File[] files = configFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    Intrinsics.checkExpressionValueIsNotNull(file, "it");
                    if (Intrinsics.areEqual(file.getName(), "TapManifest")) {
                        // An empty or unreadable manifest is not parsed, so nothing is added for
                        // it.
                        byte[] bytes = FilesKt.readBytes(file);
                        boolean empty = bytes.length == 0;
                        if (file.canRead() && !empty) {
                            tapConfigs.add(TapConfig.parse(bytes));
                        }
                    }
                    else {
                        final String name = file.getName();
                        Intrinsics.checkExpressionValueIsNotNull(name, "it.name");
                        String absolutePath = file.getAbsolutePath();
                        Intrinsics.checkExpressionValueIsNotNull(absolutePath, "it.absolutePath");
                        map.put(name, absolutePath);
                    }
                }
            }
            // Precondition: a TapManifest was parsed, because its TapConfig must sit at index 0.
            // Its file entries drive the matching below.
            for (final ConfigFileEntry configFileEntry : ((TapConfig) tapConfigs.get(0)).getFiles()) {
                // Files whose names start with the entry's prefix.
                final LinkedHashMap matchingFiles = new LinkedHashMap();
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    String key = (String) entry.getKey();
                    String prefix = configFileEntry.getName();
                    if (prefix == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // The prefix test is case-sensitive: entry name "rules" matches "rules_v2.db"
                    // but not "Rules.db".
                    if (StringsKt.startsWith(key, prefix, false)) {
                        matchingFiles.put(entry.getKey(), entry.getValue());
                    }
                }
                // map is a ConcurrentHashMap, so when several files match, the chosen path follows
                // its iteration order. No match gives a null path.
                String filePath = (String) CollectionsKt.firstOrNull(matchingFiles.values());
                configEntries.add(configFileEntry.copy(configFileEntry.getName(), filePath));
            }
            TapConfig manifest = (TapConfig) tapConfigs.get(0);
            // Index 0 is replaced by a copy of the manifest that carries the resolved entries,
            // flag TRUE and level 0.
            tapConfigs.set(
                    0,
                    manifest.copy(manifest.getConfigId(), manifest.getCode(), configEntries, Boolean.TRUE, 0)
                    );
            return tapConfigs;
        }
        // Reached when configFile is missing or is not a directory, giving a single default
        // TapConfig.
        return CollectionsKt.listOf(new TapConfig());
    }


    /**
     * configId is taken once here, while onFileUpdated compares against the trace's id at call
     * time.
     */
    public ConfigFileProvider(ConfigTrace configTrace) {
        Intrinsics.checkParameterIsNotNull(configTrace, "configTrace");
        this.configTrace = configTrace;
        this.configId = configTrace.getConfigId();
        // configFile starts at the trace's config path and changes only in onFileUpdated.
        this.configFile = new File(configTrace.getConfigPath());
    }
}
