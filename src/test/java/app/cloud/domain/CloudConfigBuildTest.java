/*
 * Checks how CloudConfig.Builder builds. The start is deferred to the main looper, a blank product
 * id is refused, and instances are reused for equal product and params. Errors and statistic
 * events reach the handlers given; without a statistic handler, events go to the log.
 */
package app.cloud.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.log.LogLevel;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigBuildTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildStartsOnceTheMainLooperRan() {
        CloudConfig cloudConfig = new CloudConfig.Builder().setProductId("build-p1").build(context);
        assertFalse(cloudConfig.isStarted());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cloudConfig.isStarted());
    }

    @Test
    public void blankProductIdThrows() {
        assertThrows(IllegalArgumentException.class, () -> new CloudConfig.Builder().setProductId(" ").build(context));
    }

    @Test
    public void instancesAreSharedPerProductAndParams() {
        // The same product id with default params returns the same object; different params make a
        // new one.
        CloudConfig first = new CloudConfig.Builder().setProductId("build-p2").build(context);
        assertSame(first, new CloudConfig.Builder().setProductId("build-p2").build(context));
        assertNotSame(first, new CloudConfig.Builder().setProductId("build-p2")
                .setParams(new ConfigParams("IN", "", "", 5000, Collections.emptyMap())).build(context));
    }

    @Test
    public void errorsAndEventsReachTheGivenHandlers() {
        List<String> seen = new ArrayList<>();
        CloudConfig cloudConfig = new CloudConfig.Builder().setProductId("build-p4")
                .setExceptionHandler((msg, throwable) -> seen.add(msg + ":" + throwable.getMessage()))
                .setStatisticHandler((ctx, appId, categoryId, eventId, map) ->
                        seen.add(appId + "/" + categoryId + "/" + eventId + map), 10)
                .build(context);
        cloudConfig.logError("load", new IllegalStateException("broken"));
        cloudConfig.logEvent(context, "cat", "evt", Collections.singletonMap("k", "v"));
        assertEquals(List.of("load:broken", "20246/cat/evt{k=v}"), seen);
    }

    @Test
    public void eventsAreLoggedWhenNoStatisticHandlerWasGiven() {
        CloudConfig cloudConfig = new CloudConfig.Builder().setProductId("build-p5")
                .setLogLevel(LogLevel.LEVEL_INFO).build(context);
        cloudConfig.logEvent(context, "cat", "evt", Collections.singletonMap("k", "v"));
        assertTrue(ShadowLog.getLogsForTag("NearX.CloudConfig(build-p5)").stream()
                .anyMatch(log -> log.msg.contains("categoryId:cat, eventId:evt, {k=v}")));
    }
}
