/*
 * Checks the library's load and shutdown lifecycle under Robolectric. Complete settings load,
 * apply their log level and expose library info, and shutdown clears both. Load refuses settings
 * missing any required key, a non-numeric checkout complete code, or null.
 */
package com.dravitro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravitro.AppCallbacks;
import com.dravitro.mobile.enums.LogLevel;
import com.dravitro.mobile.util.LibraryLog;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoadTest {

    @After
    public void shutDown() {
        // Runs after every test, even one that failed midway, so the shared singleton never
        // carries a loaded library into the next test.
        CatalinaMobile.getInstance().shutdown();
    }

    @Test
    public void loadsReportsInfoAndShutsDown() {
        // No server is started here, yet loading is expected to succeed with these addresses.
        Properties p = AppCallbacks.settings("http://127.0.0.1:1", "http://127.0.0.1:1");
        p.put("settingLogLevel", "DEBUG");
        assertTrue(CatalinaMobile.getInstance().loadLibrary(p));
        assertTrue(CatalinaMobile.getInstance().isLibraryLoaded());
        assertEquals(LogLevel.DEBUG, LibraryLog.getLogLevel());

        Properties info = CatalinaMobile.getInstance().getLibraryInfo();
        assertEquals("DEMO", info.getProperty(CatalinaMobile.LIBRARY_INFO_RETAILER_OPCO));
        assertEquals("true", info.getProperty(CatalinaMobile.LIBRARY_INFO_COMPATIBLE_OS));

        CatalinaMobile.getInstance().shutdown();
        assertFalse(CatalinaMobile.getInstance().isLibraryLoaded());
        // Once shut down, the library info is null rather than an empty Properties.
        assertNull(CatalinaMobile.getInstance().getLibraryInfo());
    }

    @Test
    public void refusesIncompleteSettings() {
        for (String key : new String[] {CatalinaMobile.SETTING_PRIMARY_SHOPPER_SERVER_ADDRESS,
                CatalinaMobile.SETTING_MEDIA_SERVER_ADDRESS, CatalinaMobile.SETTING_APP_CONTEXT,
                CatalinaMobile.SETTING_CREDENTIAL, CatalinaMobile.SETTING_CREDENTIAL_TYPE,
                CatalinaMobile.SETTING_OPCO, CatalinaMobile.SETTING_CHECKOUT_COMPLETE_CODE,
                CatalinaMobile.SETTING_CLIENT_APP_VERSION}) {
            Properties p = AppCallbacks.settings("http://127.0.0.1:1", "http://127.0.0.1:1");
            // Each pass starts from complete settings and drops exactly one key, so a failure
            // names that key through the assertion message.
            p.remove(key);
            assertFalse(key, CatalinaMobile.getInstance().loadLibrary(p));
        }
        Properties p = AppCallbacks.settings("http://127.0.0.1:1", "http://127.0.0.1:1");
        // The code must be numeric: an otherwise complete set with a word there is refused as
        // well.
        p.put(CatalinaMobile.SETTING_CHECKOUT_COMPLETE_CODE, "thirty");
        assertFalse(CatalinaMobile.getInstance().loadLibrary(p));
        assertFalse(CatalinaMobile.getInstance().loadLibrary(null));
    }
}
