package com.ixtavio.mobad.service.stats;

import com.ixtavio.cmn.base.log.LogTool;

/**
 * Stand-in for the ad mediation host's stats reporter (the host that loads the ad adapters as plug-ins is not part
 * of this project): the adapters name no endpoint, so each report becomes one log line under the tag ad_stats.
 */
public class AdStatsReporter {
    private static final AdStatsReporter INSTANCE = new AdStatsReporter();

    public static AdStatsReporter getInstance() {
        return INSTANCE;
    }

    private void report(String event, String posId, String channel, String traceId, String fields) {
        LogTool.log("ad_stats", event + " posId=" + posId + " channel=" + channel + " traceId=" + traceId + fields);
    }

    public void reportLoadSuccess(String posId, String channel, String traceId, long costMs) {
        report("load_success", posId, channel, traceId, " cost=" + costMs);
    }

    public void reportLoadFail(String posId, String channel, String traceId, int sdkCode, long costMs) {
        report("load_fail", posId, channel, traceId, " code=" + sdkCode + " cost=" + costMs);
    }

    public void reportClick(String posId, String channel, String traceId, String type, String extra, boolean first) {
        report("click", posId, channel, traceId, " type=" + type + " extra=" + extra + " first=" + first);
    }

    public void reportShow(String posId, String channel, String traceId, boolean first) {
        report("show", posId, channel, traceId, " first=" + first);
    }

    public void reportExpose(String posId, String channel, String traceId, boolean first) {
        report("expose", posId, channel, traceId, " first=" + first);
    }

    public void reportClose(String posId, String channel, String traceId) {
        report("close", posId, channel, traceId, "");
    }

    public void reportCloseWithoutReward(String posId, String channel, String traceId) {
        report("close_without_reward", posId, channel, traceId, "");
    }
}
