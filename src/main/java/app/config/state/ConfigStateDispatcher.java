package app.config.state;

import app.common.Logger;
import app.cloud.domain.CloudConfigDataSource;
import app.cloud.domain.ConfigStateListener;
import app.cloud.domain.ConfigStorage;
import app.cloud.domain.ConfigVersionHelper;

import e.r;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one trace per config id in configMap and updates it on each event before forwarding the
 * event to every listener. Per event, c receives: version checking 10, new version 20, loading 40,
 * cache loaded 1, updated 101 or -8, failed 200.
 */
public final class ConfigStateDispatcher implements ConfigStateListener {

    private final CopyOnWriteArrayList<String> pinnedConfigIds;
    private final ConcurrentHashMap<String, com.heytap.nearx.cloudconfig.bean.e_2> configMap;
    private final CloudConfigDataSource callback;
    private final ConfigStorage dirConfig;
    private final CopyOnWriteArrayList<ConfigStateListener> stateListeners;
    private final Logger logger;
    private void logDebug(String message) {
        Logger.debug(logger, "ConfigState", message, null, null, 12, null);
    }
    private void logInfo(String message) {
        Logger.info(logger, "ConfigState", message, null, null, 12, null);
    }
    @Override
    public void onNewVersion(final int configType, final String configId, final int version) {
        e.x.d.k.c(configId, "configId");
        // A trace is created on demand, so events for ids never seen before are still recorded.
        if (configMap.get(configId) == null) {
            configMap.put(configId, new com.heytap.nearx.cloudconfig.bean.e_2(dirConfig, configId, 0, 0, false, false, 0, 0, null, 508, null));
            logDebug("new Trace[" + configId + "] is create when onConfigNewVersion....");
        }
        final com.heytap.nearx.cloudconfig.bean.e_2 trace = configMap.get(configId);
        if (trace != null) {
            trace.l(configType);
            trace.c(20);
        }
        Iterator iterator = e.t.j.N(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onNewVersion(configType, configId, version);
        }
        // Runs only after every listener has been told about the new version.
        callback.removeConfig(configId, configType, version);
    }
    @Override
    public void onConfigLoading(int configType, String configId, int step) {
        e.x.d.k.c(configId, "configId");
        if (configMap.get(configId) == null) {
            configMap.put(configId, new com.heytap.nearx.cloudconfig.bean.e_2(dirConfig, configId, 0, 0, false, false, 0, 0, null, 508, null));
            logDebug("new Trace[" + configId + "] is create when onConfigLoading....");
        }
        final com.heytap.nearx.cloudconfig.bean.e_2 trace = configMap.get(configId);
        if (trace != null) {
            trace.q(step);
            trace.c(40);
        }
        Iterator iterator = e.t.j.N(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onConfigLoading(configType, configId, step);
        }
    }
    @Override
    public void onVersionChecking(final String configId) {
        Boolean flag;
        e.x.d.k.c(configId, "configId");
        if (configMap.get(configId) == null) {
            // Only this path sets the pinned flag on a new trace; the other on-demand paths pass
            // false.
            if (pinnedConfigIds.contains(configId)) {
                flag = true;
            } else {
                flag = false;
            }
            configMap.put(configId, new com.heytap.nearx.cloudconfig.bean.e_2(dirConfig, configId, 0, 0, false, flag, 0, 0, null, 476, null));
            logDebug("new Trace[" + configId + "] is create when onConfigVersionChecking....");
        }
        com.heytap.nearx.cloudconfig.bean.e_2 trace;
        trace = configMap.get(configId);
        if (trace != null) {
            trace.c(10);
        }
        Iterator iterator = e.t.j.N(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onVersionChecking(configId);
        }
    }
    @Override
    public void onNetworkChanged(final String networkType) {
        e.x.d.k.c(networkType, "networkType");
        Iterator iterator = e.t.j.N(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onNetworkChanged(networkType);
        }
    }
    /**
     * The three collections start empty. Ids become pinned only through onConfigsBuilt.
     */
    public ConfigStateDispatcher(CloudConfigDataSource callback, ConfigStorage dirConfig, Logger logger) {
        e.x.d.k.c(callback, "callback");
        e.x.d.k.c(dirConfig, "dirConfig");
        e.x.d.k.c(logger, "logger");
        this.callback = callback;
        this.dirConfig = dirConfig;
        this.logger = logger;
        this.pinnedConfigIds = new CopyOnWriteArrayList<>();
        this.configMap = new ConcurrentHashMap();
        this.stateListeners = new CopyOnWriteArrayList<>();
    }
    @Override
    public void onHardcodedLoaded(List<com.heytap.nearx.cloudconfig.bean.d_2> configList) {
        Boolean flag;
        e.x.d.k.c(configList, "configList");
        logDebug("on hardcoded Configs copied and preload.. " + configList);
        // Both branches leave the trace with the config's type and version, the true flag and the
        // current pinned state.
        for (com.heytap.nearx.cloudconfig.bean.d_2 config : configList) {
            if (configMap.get(config.a()) == null) {
                String configId = config.a();
                int configType = config.b();
                int version = config.c();
                flag = true;
                configMap.put(config.a(), new com.heytap.nearx.cloudconfig.bean.e_2(dirConfig, configId, configType, version, flag, pinnedConfigIds.contains(configId), 0, 0, null, 448, null));
                logDebug("new Trace[" + config.a() + "] is create when onHardCodeLoaded....");
            } else {
                final com.heytap.nearx.cloudconfig.bean.e_2 existing = configMap.get(config.a());
                // Reached only if the entry disappeared between the two lookups; throw null raises
                // a NullPointerException.
                if (existing == null) {
                    e.x.d.k.f();
                    throw null;
                }
                final com.heytap.nearx.cloudconfig.bean.e_2 trace = existing;
                trace.l(config.b());
                trace.o(config.c());
                trace.h(true);
                trace.m(pinnedConfigIds.contains(config.a()));
                e.x.d.k.b(existing, "configMap[it.configId]!!\u2026nfigId)\n                }");
            }
        }
        Iterator iterator = e.t.j.N(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onHardcodedLoaded(configList);
        }
    }
    @Override
    public void onCacheLoaded(List<com.heytap.nearx.cloudconfig.bean.d_2> configList) {
        e.x.d.k.c(configList, "configList");
        logDebug("onConfig cached .. " + configList);
        for (com.heytap.nearx.cloudconfig.bean.d_2 config : configList) {
            // The version is saved for every cached config, whether or not a trace already exists.
            dirConfig.saveConfigVersion(config.a(), config.c());
            if (configMap.get(config.a()) == null) {
                String configId = config.a();
                int configType = config.b();
                int version = config.c();
                Boolean flag = false;
                configMap.put(config.a(), new com.heytap.nearx.cloudconfig.bean.e_2(dirConfig, configId, configType, version, flag, pinnedConfigIds.contains(configId), 0, 0, null, 464, null));
                logDebug("new Trace[" + config.a() + "] is create when onCacheConfigLoaded....");
            } else {
                final com.heytap.nearx.cloudconfig.bean.e_2 existing = configMap.get(config.a());
                // Reached only if the entry disappeared between the two lookups; throw null raises
                // a NullPointerException.
                if (existing == null) {
                    e.x.d.k.f();
                    throw null;
                }
                final com.heytap.nearx.cloudconfig.bean.e_2 trace = existing;
                trace.l(config.b());
                trace.o(config.c());
                trace.m(pinnedConfigIds.contains(config.a()));
                e.x.d.k.b(existing, "configMap[it.configId]!!\u2026nfigId)\n                }");
            }
            com.heytap.nearx.cloudconfig.bean.e_2 trace;
            trace = configMap.get(config.a());
            if (trace != null) {
                trace.d(ConfigVersionHelper.Defaults.buildPath(trace.g(), config.a(), config.c(), config.b(), null, 8, null));
                trace.c(1);
            }
        }
        Iterator iterator = e.t.j.N(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onCacheLoaded(configList);
        }
    }
    @Override
    public void addStateListener(ConfigStateListener stateListener) {
        e.x.d.k.c(stateListener, "stateListener");
        // A listener that is already registered is not added again, so it gets each event once.
        if (!stateListeners.contains(stateListener)) {
            stateListeners.add(stateListener);
        }
    }
    @Override
    public void onConfigUpdated(int configType, String configId, int version, String path) {
        e.x.d.k.c(configId, "configId");
        e.x.d.k.c(path, "path");
        logDebug("onConfigUpdated .. [" + configId + ", " + configType + ", " + version + "] -> " + path);
        // An empty path skips saving the version, but the trace, the listeners and the callback
        // are still updated.
        if (path.length() > 0) {
            dirConfig.saveConfigVersion(configId, version);
        }
        if (configMap.get(configId) == null) {
            configMap.put(configId, new com.heytap.nearx.cloudconfig.bean.e_2(dirConfig, configId, 0, 0, false, false, 0, 0, null, 508, null));
            logDebug("new Trace[" + configId + "] is create when onConfigUpdated....");
        }
        final com.heytap.nearx.cloudconfig.bean.e_2 trace = configMap.get(configId);
        if (trace != null) {
            trace.l(configType);
            trace.d(path);
            trace.o(version);
            // A version of 0 or below records -8 instead of 101.
            trace.c(version > 0 ? 101 : -8);
        }
        Iterator iterator = e.t.j.N(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onConfigUpdated(configType, configId, version, path);
        }
        callback.onConfigChanged(new com.heytap.nearx.cloudconfig.bean.d_2(configId, configType, version));
    }
    @Override
    public void onLoadFailed(int configType, String configId, final int step, final Throwable error) {
        e.x.d.k.c(configId, "configId");
        logInfo("onConfig loading failed.. [" + configId + ", " + configType + "] -> " + step + "(message:" + error + ")");
        // Unlike the other events, a failure never creates a trace; for unknown ids only the
        // listeners and the callback are told.
        final com.heytap.nearx.cloudconfig.bean.e_2 trace = configMap.get(configId);
        if (trace != null) {
            trace.q(step);
            trace.c(200);
        }
        Iterator iterator = e.t.j.N(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onLoadFailed(configType, configId, step, error);
        }
        Throwable failure = error;
        // Ensures onFailed gets a non-null Throwable, e.g. step 3 gives "download failed, current
        // step is 3".
        if (error == null) {
            failure = new IllegalStateException("download failed, current step is " + step);
        }
        callback.onFailed(failure);
    }
    @Override
    public void onConfigsBuilt(List<String> configIdList) {
        e.x.d.k.c(configIdList, "configIdList");
        logDebug("onConfigBuild and preload.. " + configIdList);
        // An empty list changes nothing and reaches no listener.
        if (!configIdList.isEmpty()) {
            // The lock makes the filtering and the update of pinnedConfigIds one step for
            // concurrent onConfigsBuilt calls. Ids already pinned are filtered out.
            synchronized (pinnedConfigIds) {
                ArrayList<String> newConfigIds = new ArrayList<>();
                for (String configId : configIdList) {
                    if (!pinnedConfigIds.contains(configId)) {
                        newConfigIds.add(configId);
                    }
                }
                // Existing traces are flagged here. Traces created later read pinnedConfigIds when
                // they are built.
                for (String configId : newConfigIds) {
                    com.heytap.nearx.cloudconfig.bean.e_2 trace;
                    trace = configMap.get(configId);
                    if (trace != null) {
                        trace.m(true);
                    }
                }
                e.t.j.q(pinnedConfigIds, newConfigIds);
                r unit = r.a;
            }
            // Listeners get the full configIdList, including ids that were already pinned.
            Iterator iterator = e.t.j.N(stateListeners).iterator();
            while (iterator.hasNext()) {
                ((ConfigStateListener) iterator.next()).onConfigsBuilt(configIdList);
            }
        }
    }

    // Pinned ids first, followed by every other known config id.
    public final List<String> getConfigIds() {
        Map configMapLocal = configMap;
        List list;
        // With no traces, the pinnedConfigIds list itself is returned.
        if (configMapLocal != null && !configMapLocal.isEmpty()) {
            final Iterable iterable = ((AbstractMap) configMap).keySet();
            e.x.d.k.b(iterable, "configMap.keys");
            final Collection collection = new ArrayList();
            for (Object next : iterable) {
                String configId = (String) next;
                // Pinned ids are skipped here so they are not listed twice.
                if (!pinnedConfigIds.contains(configId)) {
                    collection.add(next);
                }
            }
            list = e.t.j.H(pinnedConfigIds, collection);
        } else {
            list = pinnedConfigIds;
        }
        return list;
    }

    /**
     * putIfAbsent makes concurrent callers share one trace. A losing caller discards its own
     * instance, although its log line is still written.
     */
    public final com.heytap.nearx.cloudconfig.bean.e_2 getOrCreateTrace(String configId) {
        Object previous;
        e.x.d.k.c(configId, "configId");
        ConcurrentMap concurrentMap = this.configMap;
        Object trace = concurrentMap.get(configId);
        if (trace == null) {
            trace = new com.heytap.nearx.cloudconfig.bean.e_2(this.dirConfig, configId, 0, 0, false, false, 0, 0, null, 508, null);
            logDebug("new Trace[" + configId + "] is created.");
            previous = concurrentMap.putIfAbsent(configId, trace);
            if (previous != null) {
                trace = previous;
            }
        }
        return (com.heytap.nearx.cloudconfig.bean.e_2) trace;
    }

}
