/*
 * Tracks the lifecycle of each config and fans events out. Each handler first creates or updates
 * the ConfigTrace for its id in configMap, then passes the event unchanged to every registered
 * listener, and some handlers then report to the data source callback: new versions make it remove
 * the config, updates hand it a ConfigData and failures hand it an error. Pinned ids from
 * onConfigsBuilt are kept in their own list and mirrored into the pinned flag of traces that
 * already exist and of traces created later. Traces are made lazily by whichever event comes first
 * and are never removed.
 */
package app.config.state;

import app.cloud.log.Logger;
import app.cloud.domain.CloudConfigDataSource;
import app.cloud.domain.ConfigStateListener;
import app.cloud.domain.ConfigStorage;
import app.cloud.domain.ConfigVersionHelper;

import com.heytap.nearx.cloudconfig.bean.ConfigData;
import com.heytap.nearx.cloudconfig.bean.ConfigTrace;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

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
 * event to every listener. Per event, the trace's state becomes: version checking 10, new version 20, loading 40,
 * cache loaded 1, updated 101 or -8, failed 200.
 */
public final class ConfigStateDispatcher implements ConfigStateListener {

    /**
     * Ids from onConfigsBuilt in arrival order; onConfigsBuilt appends only ids not already
     * present.
     */
    private final CopyOnWriteArrayList<String> pinnedConfigIds;
    /**
     * One trace per config id. Entries are added by the handlers and by getOrCreateTrace, and none
     * is ever removed.
     */
    private final ConcurrentHashMap<String, ConfigTrace> configMap;
    private final CloudConfigDataSource callback;
    /**
     * Handed to every new trace and used to persist config versions.
     */
    private final ConfigStorage dirConfig;
    /**
     * Holds no duplicates by equals; see addStateListener.
     */
    private final CopyOnWriteArrayList<ConfigStateListener> stateListeners;
    private final Logger logger;
    private void logDebug(String message) {
        logger.debug("ConfigState", message);
    }
    private void logInfo(String message) {
        logger.info("ConfigState", message);
    }
    @Override
    public void onNewVersion(final int configType, final String configId, final int version) {
        Intrinsics.checkParameterIsNotNull(configId, "configId");
        // A trace created here knows only its storage and id; its type comes from the setter
        // below.
        if (configMap.get(configId) == null) {
            configMap.put(configId, new ConfigTrace(dirConfig, configId));
            logDebug("new Trace[" + configId + "] is create when onConfigNewVersion....");
        }
        final ConfigTrace trace = configMap.get(configId);
        if (trace != null) {
            trace.setConfigType(configType);
            trace.setState(20);
        }
        // Listeners run on a copy of the list after the trace is updated, so a listener that reads
        // the trace sees state 20. The callback removes this id, type and version only after all
        // listeners return.
        Iterator iterator = CollectionsKt.toList(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onNewVersion(configType, configId, version);
        }
        callback.removeConfig(configId, configType, version);
    }
    @Override
    public void onConfigLoading(int configType, String configId, int step) {
        Intrinsics.checkParameterIsNotNull(configId, "configId");
        if (configMap.get(configId) == null) {
            configMap.put(configId, new ConfigTrace(dirConfig, configId));
            logDebug("new Trace[" + configId + "] is create when onConfigLoading....");
        }
        final ConfigTrace trace = configMap.get(configId);
        if (trace != null) {
            // The step stays on the trace through later state changes; ConfigFileProvider reports
            // it for states -8 and -1.
            trace.setStep(step);
            trace.setState(40);
        }
        Iterator iterator = CollectionsKt.toList(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onConfigLoading(configType, configId, step);
        }
    }
    @Override
    public void onVersionChecking(final String configId) {
        Boolean flag;
        Intrinsics.checkParameterIsNotNull(configId, "configId");
        if (configMap.get(configId) == null) {
            // A trace first seen here is created with zeros, false and a flag telling whether
            // onConfigsBuilt already listed the id.
            if (pinnedConfigIds.contains(configId)) {
                flag = true;
            } else {
                flag = false;
            }
            configMap.put(configId, new ConfigTrace(dirConfig, configId, 0, 0, false, flag));
            logDebug("new Trace[" + configId + "] is create when onConfigVersionChecking....");
        }
        ConfigTrace trace;
        trace = configMap.get(configId);
        if (trace != null) {
            trace.setState(10);
        }
        Iterator iterator = CollectionsKt.toList(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onVersionChecking(configId);
        }
    }
    @Override
    public void onNetworkChanged(final String networkType) {
        Intrinsics.checkParameterIsNotNull(networkType, "networkType");
        Iterator iterator = CollectionsKt.toList(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onNetworkChanged(networkType);
        }
    }
    public ConfigStateDispatcher(CloudConfigDataSource callback, ConfigStorage dirConfig, Logger logger) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        Intrinsics.checkParameterIsNotNull(dirConfig, "dirConfig");
        Intrinsics.checkParameterIsNotNull(logger, "logger");
        this.callback = callback;
        this.dirConfig = dirConfig;
        this.logger = logger;
        this.pinnedConfigIds = new CopyOnWriteArrayList<>();
        this.configMap = new ConcurrentHashMap();
        this.stateListeners = new CopyOnWriteArrayList<>();
    }
    @Override
    public void onHardcodedLoaded(List<ConfigData> configList) {
        Boolean flag;
        Intrinsics.checkParameterIsNotNull(configList, "configList");
        logDebug("on hardcoded Configs copied and preload.. " + configList);
        // For each config, a new trace is built with its type, version, true and the pinned check,
        // while an existing trace gets the same values through setters. State is not changed here.
        for (ConfigData config : configList) {
            if (configMap.get(config.getConfigId()) == null) {
                String configId = config.getConfigId();
                int configType = config.getConfigType();
                int version = config.getConfigVersion();
                flag = true;
                configMap.put(config.getConfigId(), new ConfigTrace(dirConfig, configId, configType, version, flag, pinnedConfigIds.contains(configId)));
                logDebug("new Trace[" + config.getConfigId() + "] is create when onHardCodeLoaded....");
            } else {
                final ConfigTrace existing = configMap.get(config.getConfigId());
                if (existing == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                final ConfigTrace trace = existing;
                trace.setConfigType(config.getConfigType());
                trace.setConfigVersion(config.getConfigVersion());
                trace.setHardcoded(true);
                trace.setPinned(pinnedConfigIds.contains(config.getConfigId()));
                Intrinsics.checkExpressionValueIsNotNull(existing, "configMap[it.configId]!!\u2026nfigId)\n                }");
            }
        }
        // Listeners receive the whole list once, after every trace has been updated.
        Iterator iterator = CollectionsKt.toList(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onHardcodedLoaded(configList);
        }
    }
    @Override
    public void onCacheLoaded(List<ConfigData> configList) {
        Intrinsics.checkParameterIsNotNull(configList, "configList");
        logDebug("onConfig cached .. " + configList);
        for (ConfigData config : configList) {
            // The version is saved for every cached config, whether or not a trace exists for it.
            dirConfig.saveConfigVersion(config.getConfigId(), config.getConfigVersion());
            if (configMap.get(config.getConfigId()) == null) {
                String configId = config.getConfigId();
                int configType = config.getConfigType();
                int version = config.getConfigVersion();
                Boolean flag = false;
                configMap.put(config.getConfigId(), new ConfigTrace(dirConfig, configId, configType, version, flag, pinnedConfigIds.contains(configId)));
                logDebug("new Trace[" + config.getConfigId() + "] is create when onCacheConfigLoaded....");
            } else {
                final ConfigTrace existing = configMap.get(config.getConfigId());
                if (existing == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                final ConfigTrace trace = existing;
                // Unlike onHardcodedLoaded, this leaves an existing trace's hardcoded flag as it
                // was.
                trace.setConfigType(config.getConfigType());
                trace.setConfigVersion(config.getConfigVersion());
                trace.setPinned(pinnedConfigIds.contains(config.getConfigId()));
                Intrinsics.checkExpressionValueIsNotNull(existing, "configMap[it.configId]!!\u2026nfigId)\n                }");
            }
            ConfigTrace trace;
            trace = configMap.get(config.getConfigId());
            if (trace != null) {
                // The path is rebuilt from storage, id, version and type with an empty last
                // argument, and state 1 marks the config as loaded from cache.
                trace.setConfigPath(ConfigVersionHelper.buildPath(trace.getDirConfig(), config.getConfigId(), config.getConfigVersion(), config.getConfigType(), ""));
                trace.setState(1);
            }
        }
        Iterator iterator = CollectionsKt.toList(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onCacheLoaded(configList);
        }
    }
    @Override
    public void addStateListener(ConfigStateListener stateListener) {
        Intrinsics.checkParameterIsNotNull(stateListener, "stateListener");
        if (!stateListeners.contains(stateListener)) {
            stateListeners.add(stateListener);
        }
    }
    @Override
    public void onConfigUpdated(int configType, String configId, int version, String path) {
        Intrinsics.checkParameterIsNotNull(configId, "configId");
        Intrinsics.checkParameterIsNotNull(path, "path");
        logDebug("onConfigUpdated .. [" + configId + ", " + configType + ", " + version + "] -> " + path);
        // An empty path saves nothing, so storage keeps the version it had.
        if (path.length() > 0) {
            dirConfig.saveConfigVersion(configId, version);
        }
        if (configMap.get(configId) == null) {
            configMap.put(configId, new ConfigTrace(dirConfig, configId));
            logDebug("new Trace[" + configId + "] is create when onConfigUpdated....");
        }
        final ConfigTrace trace = configMap.get(configId);
        if (trace != null) {
            trace.setConfigType(configType);
            trace.setConfigPath(path);
            trace.setConfigVersion(version);
            // Version 3 gives state 101. Version 0 or below gives -8, which ConfigFileProvider
            // turns into a level-1 status entry carrying the trace's step.
            trace.setState(version > 0 ? 101 : -8);
        }
        Iterator iterator = CollectionsKt.toList(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onConfigUpdated(configType, configId, version, path);
        }
        // The callback is told after all listeners, with a new ConfigData of id, type and version.
        callback.onConfigChanged(new ConfigData(configId, configType, version));
    }
    @Override
    public void onLoadFailed(int configType, String configId, final int step, final Throwable error) {
        Intrinsics.checkParameterIsNotNull(configId, "configId");
        logInfo("onConfig loading failed.. [" + configId + ", " + configType + "] -> " + step + "(message:" + error + ")");
        // No trace is created for an unknown id, but listeners and the callback are still
        // notified.
        final ConfigTrace trace = configMap.get(configId);
        if (trace != null) {
            trace.setStep(step);
            trace.setState(200);
        }
        Iterator iterator = CollectionsKt.toList(stateListeners).iterator();
        while (iterator.hasNext()) {
            ((ConfigStateListener) iterator.next()).onLoadFailed(configType, configId, step, error);
        }
        // Listeners get error as passed, possibly null, while the callback always gets a
        // Throwable. When error is null one is built from the step, so step 3 gives "download
        // failed, current step is 3".
        Throwable failure = error;
        if (error == null) {
            failure = new IllegalStateException("download failed, current step is " + step);
        }
        callback.onFailed(failure);
    }
    @Override
    public void onConfigsBuilt(List<String> configIdList) {
        Intrinsics.checkParameterIsNotNull(configIdList, "configIdList");
        logDebug("onConfigBuild and preload.. " + configIdList);
        // An empty list returns without notifying listeners.
        if (!configIdList.isEmpty()) {
            // Locking the pinned list makes the contains checks and the append one step against
            // other onConfigsBuilt calls.
            synchronized (pinnedConfigIds) {
                ArrayList<String> newConfigIds = new ArrayList<>();
                for (String configId : configIdList) {
                    if (!pinnedConfigIds.contains(configId)) {
                        newConfigIds.add(configId);
                    }
                }
                for (String configId : newConfigIds) {
                    ConfigTrace trace;
                    trace = configMap.get(configId);
                    // Traces that already exist get the flag here; traces created later read it
                    // from pinnedConfigIds.
                    if (trace != null) {
                        trace.setPinned(true);
                    }
                }
                CollectionsKt.addAll(pinnedConfigIds, newConfigIds);
                Unit unit = Unit.INSTANCE;
            }
            // Listeners get the full input list, including ids that were already pinned.
            Iterator iterator = CollectionsKt.toList(stateListeners).iterator();
            while (iterator.hasNext()) {
                ((ConfigStateListener) iterator.next()).onConfigsBuilt(configIdList);
            }
        }
    }

    // Pinned ids first, followed by every other known config id.
    public final List<String> getConfigIds() {
        Map configMapLocal = configMap;
        List list;
        // With no traces, the live pinned list itself is returned. Otherwise a new list is built:
        // pinned ids in their order, then unpinned trace ids in map iteration order.
        if (configMapLocal != null && !configMapLocal.isEmpty()) {
            final Iterable iterable = ((AbstractMap) configMap).keySet();
            Intrinsics.checkExpressionValueIsNotNull(iterable, "configMap.keys");
            final Collection collection = new ArrayList();
            for (Object next : iterable) {
                String configId = (String) next;
                if (!pinnedConfigIds.contains(configId)) {
                    collection.add(next);
                }
            }
            list = CollectionsKt.plus(pinnedConfigIds, collection);
        } else {
            list = pinnedConfigIds;
        }
        return list;
    }

    // The trace of a config id, or null while none was made for it.
    public final ConfigTrace getTrace(String configId) {
        return configMap.get(configId);
    }

    public final ConfigTrace getOrCreateTrace(String configId) {
        Object previous;
        Intrinsics.checkParameterIsNotNull(configId, "configId");
        ConcurrentMap concurrentMap = this.configMap;
        Object trace = concurrentMap.get(configId);
        // putIfAbsent settles a race between callers. If another thread stored a trace first, that
        // trace is returned and the one built here is dropped, though the log line has already
        // been written.
        if (trace == null) {
            trace = new ConfigTrace(this.dirConfig, configId);
            logDebug("new Trace[" + configId + "] is created.");
            previous = concurrentMap.putIfAbsent(configId, trace);
            if (previous != null) {
                trace = previous;
            }
        }
        return (ConfigTrace) trace;
    }

}
