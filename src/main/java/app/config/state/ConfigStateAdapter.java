package app.config.state;

import app.cloud.domain.ConfigStateListener;

import java.util.List;

/**
 * Empty implementation whose overrides only reject null arguments; a subclass can override just
 * the events it needs.
 */
public class ConfigStateAdapter implements ConfigStateListener {
    @Override
    public void onLoadFailed(int configType, String configId, int step, Throwable error) {
        e.x.d.k.c(configId, "configId");
    }
    @Override
    public void onConfigLoading(int configType, String configId, int step) {
        e.x.d.k.c(configId, "configId");
    }
    @Override
    public void onVersionChecking(String configId) {
        e.x.d.k.c(configId, "configId");
    }
    @Override
    public void onNewVersion(int configType, String configId, int version) {
        e.x.d.k.c(configId, "configId");
    }
    @Override
    public void onHardcodedLoaded(List<com.heytap.nearx.cloudconfig.bean.d_2> configList) {
        e.x.d.k.c(configList, "configIdList");
    }
    @Override
    public void onConfigsBuilt(List<String> configIdList) {
        e.x.d.k.c(configIdList, "configIdList");
    }
    @Override
    public void addStateListener(ConfigStateListener stateListener) {
        e.x.d.k.c(stateListener, "stateListener");
    }

}
