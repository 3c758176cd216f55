package app.config.state;

import app.cloud.domain.ConfigLoader;

import e.r;
import e.x.c.p;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the files of one config trace. queryConfigs returns a status entry when the trace state
 * calls for one; otherwise it reads the manifest and matches the other files in the config
 * directory.
 */
public final class ConfigFileProvider implements ConfigLoader<com.heytap.nearx.cloudconfig.bean.l> {

    private final com.heytap.nearx.cloudconfig.bean.e_2 configTrace;
    private final String configId;
    private p<? super String, ? super File, r> fileListener;
    private File configFile;

    /**
     * Does nothing until a listener is set. The listener gets configId and the current configFile.
     */
    private void notifyFileListener() {
        p<? super String, ? super File, r> listener = fileListener;
        if (listener != null) {
            r unit = listener.a(configId, configFile);
        }
    }
    /**
     * State -8 and -1 give result p() at level 1, -3 gives -2 at level 1, and -2 gives -3 at level
     * 2. Any other state adds nothing.
     */
    private void addStatusEntry(List<com.heytap.nearx.cloudconfig.bean.l> list) {
        int state = configTrace.s();
        if (state != -8) {
            if (state != -3) {
                if (state == -2) {
                    com.heytap.nearx.cloudconfig.bean.l statusEntry;
                    Integer resultCode = -3;
                    List files = e.t.j.f();
                    Boolean flag = Boolean.FALSE;
                    Integer level = 2;
                    statusEntry = new com.heytap.nearx.cloudconfig.bean.l(configId, resultCode, files, null, flag, level, null, 64, null);
                    list.add(statusEntry);
                    return ;
                }
                if (state != -1) {
                    return ;
                }
                com.heytap.nearx.cloudconfig.bean.l statusEntry;
                Integer resultCode = configTrace.p();
                List files = e.t.j.f();
                Boolean flag = Boolean.FALSE;
                Integer level = 1;
                statusEntry = new com.heytap.nearx.cloudconfig.bean.l(configId, resultCode, files, null, flag, level, null, 64, null);
                list.add(statusEntry);
                return ;
            }
            com.heytap.nearx.cloudconfig.bean.l statusEntry;
            Integer resultCode = -2;
            List files = e.t.j.f();
            Boolean flag = Boolean.FALSE;
            Integer level = 1;
            statusEntry = new com.heytap.nearx.cloudconfig.bean.l(configId, resultCode, files, null, flag, level, null, 64, null);
            list.add(statusEntry);
            return ;
        }
        final com.heytap.nearx.cloudconfig.bean.l statusEntry;
        Integer resultCode = configTrace.p();
        List files = e.t.j.f();
        Boolean flag = Boolean.FALSE;
        Integer level = 1;
        statusEntry = new com.heytap.nearx.cloudconfig.bean.l(configId, resultCode, files, null, flag, level, null, 64, null);
        list.add(statusEntry);
    }
    @Override
    public void onFileUpdated(String configId, int i, String moduleName) {
        e.x.d.k.c(configId, "configId");
        e.x.d.k.c(moduleName, "moduleName");
        File file = new File(configTrace.t());
        // Only updates for this trace's id with an existing file replace configFile and notify the
        // listener.
        if (e.x.d.k.a(configTrace.k(), configId) && file.exists()) {
            configFile = file;
            notifyFileListener();
        }
    }
    public void setFileListener(p<? super String, ? super File, r> fileListener) {
        e.x.d.k.c(fileListener, "fileListener");
        // Setting the same listener again does nothing. A new one is notified at once when either
        // f_2 check on r() passes.
        if (!e.x.d.k.a(this.fileListener, fileListener)) {
            this.fileListener = fileListener;
            if (com.heytap.nearx.cloudconfig.bean.f_2.a(configTrace.r()) || com.heytap.nearx.cloudconfig.bean.f_2.c(configTrace.r())) {
                notifyFileListener();
            }
        }
    }

    public List<com.heytap.nearx.cloudconfig.bean.l> queryConfigs(final com.heytap.nearx.cloudconfig.bean.g queryParams) {
        e.x.d.k.c(queryParams, "queryParams");
        final CopyOnWriteArrayList tapConfigs = new CopyOnWriteArrayList();
        final Map map = new ConcurrentHashMap();
        final CopyOnWriteArrayList configEntries = new CopyOnWriteArrayList();
        addStatusEntry(tapConfigs);
        // A status entry returns early, so no files are read.
        if (!tapConfigs.isEmpty()) {
            return tapConfigs;
        } else if (configFile.exists() && configFile.isDirectory()) {
            File[] files = configFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    e.x.d.k.b(file, "it");
                    // Only a readable, non-empty file with this exact name becomes a manifest.
                    // Every other file name is mapped to its absolute path.
                    if (e.x.d.k.a(file.getName(), "TapManifest")) {
                        byte[] bytes = e.w.d_2.a(file);
                        boolean empty = bytes.length == 0;
                        if (file.canRead() && !empty) {
                            tapConfigs.add(com.heytap.nearx.cloudconfig.bean.l.k_2.a(bytes));
                        }
                    }
                    else {
                        final String name = file.getName();
                        e.x.d.k.b(name, "it.name");
                        String absolutePath = file.getAbsolutePath();
                        e.x.d.k.b(absolutePath, "it.absolutePath");
                        map.put(name, absolutePath);
                    }
                }
            }
            // Only the first manifest is used. If none was read, get(0) throws
            // IndexOutOfBoundsException.
            for (final com.heytap.nearx.cloudconfig.bean.j configFileEntry : ((com.heytap.nearx.cloudconfig.bean.l) tapConfigs.get(0)).e()) {
                // Files whose names start with the entry's prefix.
                final LinkedHashMap matchingFiles = new LinkedHashMap();
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    String key = (String) entry.getKey();
                    String prefix = configFileEntry.c();
                    // A null prefix throws NullPointerException through throw null.
                    if (prefix == null) {
                        e.x.d.k.f();
                        throw null;
                    }
                    if (e.b0.l.y(key, prefix, false, 2, null)) {
                        matchingFiles.put(entry.getKey(), entry.getValue());
                    }
                }
                // matchingFiles follows the iteration order of map, a ConcurrentHashMap whose
                // order is unspecified.
                String filePath = (String) e.t.j.y(matchingFiles.values());
                configEntries.add(com.heytap.nearx.cloudconfig.bean.j.a(configFileEntry, configFileEntry.c(), configFileEntry.d(), configFileEntry.e(), filePath, null, 16, null));
            }
            com.heytap.nearx.cloudconfig.bean.l manifest = (com.heytap.nearx.cloudconfig.bean.l) tapConfigs.get(0);
            // The manifest at index 0 is replaced by a copy that holds the resolved entries and
            // the TRUE flag.
            tapConfigs.set(
                    0,
                    com.heytap.nearx.cloudconfig.bean.l.a(manifest, manifest.c(), manifest.d(), configEntries, manifest.f(), Boolean.TRUE, 0, null, 64, null)
                    );
            return tapConfigs;
        }
        return e.t.j.b(new com.heytap.nearx.cloudconfig.bean.l(null, null, null, null, null, null, null, 127, null));
    }


    public ConfigFileProvider(com.heytap.nearx.cloudconfig.bean.e_2 configTrace) {
        e.x.d.k.c(configTrace, "configTrace");
        this.configTrace = configTrace;
        this.configId = configTrace.k();
        // configFile starts at the path from t() and changes only in onFileUpdated.
        this.configFile = new File(configTrace.t());
    }
}
