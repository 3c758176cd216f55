/*
 * A ConfigStateListener whose methods shown here only reject null reference arguments through
 * Intrinsics and otherwise do nothing, so a subclass can override just the events it needs.
 */
package app.config.state;

import app.cloud.domain.ConfigStateListener;

import com.heytap.nearx.cloudconfig.bean.ConfigData;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public class ConfigStateAdapter implements ConfigStateListener {
    @Override
    public void onLoadFailed(int configType, String configId, int step, Throwable error) {
        Intrinsics.checkParameterIsNotNull(configId, "configId");
    }
    @Override
    public void onConfigLoading(int configType, String configId, int step) {
        Intrinsics.checkParameterIsNotNull(configId, "configId");
    }
    @Override
    public void onVersionChecking(String configId) {
        Intrinsics.checkParameterIsNotNull(configId, "configId");
    }
    @Override
    public void onNewVersion(int configType, String configId, int version) {
        Intrinsics.checkParameterIsNotNull(configId, "configId");
    }
    @Override
    public void onHardcodedLoaded(List<ConfigData> configList) {
        Intrinsics.checkParameterIsNotNull(configList, "configIdList");
    }
    @Override
    public void onConfigsBuilt(List<String> configIdList) {
        Intrinsics.checkParameterIsNotNull(configIdList, "configIdList");
    }
    @Override
    public void addStateListener(ConfigStateListener stateListener) {
        Intrinsics.checkParameterIsNotNull(stateListener, "stateListener");
    }

}
