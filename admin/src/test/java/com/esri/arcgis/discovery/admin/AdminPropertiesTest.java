/*
 * Checks that AdminProperties finds a key in etc/admin.properties under the folder named by
 * discovery.home, gives null for an absent key, and prefers a system property of the same name
 * over the file.
 */
package com.esri.arcgis.discovery.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdminPropertiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void systemPropertyOverridesFileAndMissingKeyIsNull() throws Exception {
        File etc = tmp.newFolder("etc");
        Files.writeString(new File(etc, "admin.properties").toPath(), "apTestKey=fromFile\n");
        System.setProperty("discovery.home", tmp.getRoot().getPath());
        try {
            assertEquals("fromFile", AdminProperties.get("apTestKey"));
            assertNull(AdminProperties.get("apTestMissing"));
            System.setProperty("apTestKey", "fromSystem");
            assertEquals("fromSystem", AdminProperties.get("apTestKey"));
        } finally {
            // Both properties are cleared in finally, even after a failed assertion, so later
            // tests in the same JVM see neither.
            System.clearProperty("apTestKey");
            System.clearProperty("discovery.home");
        }
    }
}
