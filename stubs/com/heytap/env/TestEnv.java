package com.heytap.env;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Stand-in for the vendor's test-environment library, which gives the debug env's config resources
 * and config address. Here both come from settings (system properties) that point at this machine:
 * "testenv.cloudconfig.url" (default http://127.0.0.1) and "testenv.cloudconfig.dir", a folder holding
 * the resources by name.
 */
public final class TestEnv {

    private TestEnv() {
    }

    public static InputStream cloudConfigResource(String name) throws FileNotFoundException {
        String dir = System.getProperty("testenv.cloudconfig.dir");
        if (dir == null) {
            throw new FileNotFoundException("testenv.cloudconfig.dir is not set");
        }
        return new FileInputStream(new File(dir, name));
    }

    public static String cloudConfigUrl() {
        return System.getProperty("testenv.cloudconfig.url", "http://127.0.0.1");
    }
}
