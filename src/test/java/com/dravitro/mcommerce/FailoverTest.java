/*
 * Starts two StoreServers, a primary that also serves media and a secondary, and loads the library
 * with both. The tests then stop servers partway through to watch how the library moves a session
 * between them. They read the active server and the trip state from SessionSettings. During a
 * trip, three failed calls are expected before a fourth triggers failover; a trip started while
 * the primary is down goes straight to the secondary, and when both servers are down there is no
 * switch.
 */
package com.dravitro.mcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravitro.AppCallbacks;
import com.dravitro.mcommerce.enums.Symbology;
import com.dravitro.mcommerce.model.TripState;
import com.dravitro.mcommerce.vo.AddItemResponse;
import com.dravitro.mcommerce.vo.GetShoppingCartResponse;
import com.dravitro.mcommerce.vo.ServerAvailableResponse;
import com.dravitro.mcommerce.vo.StartTripResponse;
import com.dravitro.mobile.CatalinaMobile;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.util.SessionSettings;
import com.dravitro.stubserver.StoreServer;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FailoverTest {

    private StoreServer primary;
    private StoreServer secondary;
    private AppCallbacks app;

    private AddItemResponse add(String upc) {
        MobileCommerce.getInstance().addItem(upc, Symbology.UPCA, app.handler);
        return app.await(AddItemResponse.class);
    }

    private StartTripResponse startTrip() {
        MobileCommerce.getInstance().startTrip(app.handler);
        return app.await(StartTripResponse.class);
    }

    @Before
    public void setUp() throws Exception {
        primary = new StoreServer();
        secondary = new StoreServer();
        app = new AppCallbacks();
        Properties settings = AppCallbacks.settings(primary.address(), primary.address());
        settings.put(CatalinaMobile.SETTING_SECONDARY_SHOPPER_SERVER_ADDRESS, secondary.address());
        assertTrue(CatalinaMobile.getInstance().loadLibrary(settings));
    }

    @After
    public void tearDown() {
        CatalinaMobile.getInstance().shutdown();
        primary.stop();
        secondary.stop();
    }

    @Test
    public void cartMovesToSecondaryDuringTrip() {
        assertTrue(startTrip().isSuccess());
        assertTrue(add("0011110000123").isSuccess());
        assertTrue(add("0049000000443").isSuccess());

        primary.stop();
        // Three failures in a row are reported as SERVER_ERROR without switching servers; the
        // fourth call switches and is answered with FAILOVER_SUCCESS.
        for (int i = 0; i < 3; i++) {
            assertEquals(ResponseStatus.SERVER_ERROR, add("0041220000456").getResponseStatus());
        }
        assertEquals(ResponseStatus.FAILOVER_SUCCESS, add("0041220000456").getResponseStatus());
        assertEquals(secondary.address(), SessionSettings.getInstance().getActiveServerAddress());

        // The failover answer did not add the item, since the cart ends with three lines, so the
        // item is added again. The total then covers milk 3.49, cola 1.99 plus a 0.10 deposit, and
        // this 2.99 item: 3.49 + 2.09 + 2.99 = 8.57, all carried over to the secondary.
        assertTrue(add("0041220000456").isSuccess());
        MobileCommerce.getInstance().getShoppingCart(app.handler);
        GetShoppingCartResponse cart = app.await(GetShoppingCartResponse.class);
        assertEquals(3, cart.getItemVos().size());
        assertEquals("$8.57", cart.getNetTotal());
    }

    @Test
    public void tripStartsOnSecondaryWhenPrimaryIsDown() {
        primary.stop();
        // With the primary already down, startTrip goes straight to the secondary; no
        // three-failure count is needed.
        StartTripResponse started = startTrip();
        assertTrue(started.isSuccess());
        assertEquals(TripState.IN_TRIP, SessionSettings.getInstance().getState());
        assertEquals(secondary.address(), SessionSettings.getInstance().getActiveServerAddress());
        assertTrue(add("0011110000123").isSuccess());
    }

    @Test
    public void availabilityCheckIsAnsweredWithoutFailover() {
        primary.stop();
        MobileCommerce.getInstance().isMCommerceServerAvailable(app.handler);
        assertFalse(app.await(ServerAvailableResponse.class).isMCommerceServerAvailable());
        // The check reports the server as down and starts no trip, so the state stays NONE.
        assertEquals(TripState.NONE, SessionSettings.getInstance().getState());
    }

    @Test
    public void bothServersDown() {
        assertTrue(startTrip().isSuccess());
        add("0011110000123");
        primary.stop();
        secondary.stop();
        // Results are ignored; these three calls only build up the failure count.
        for (int i = 0; i < 3; i++) {
            add("0041220000456");
        }
        AddItemResponse failed = add("0041220000456");
        assertFalse(failed.isSuccess());
        assertEquals(ResponseStatus.SERVER_ERROR, failed.getResponseStatus());
        // With no server to move to, the active address stays the primary.
        assertEquals(primary.address(), SessionSettings.getInstance().getActiveServerAddress());

        CatalinaMobile.getInstance().shutdown();
        Properties settings = AppCallbacks.settings(primary.address(), primary.address());
        settings.put(CatalinaMobile.SETTING_SECONDARY_SHOPPER_SERVER_ADDRESS, secondary.address());
        assertTrue(CatalinaMobile.getInstance().loadLibrary(settings));
        // In a fresh session with both servers still down, startTrip is refused and no trip state
        // is left behind.
        StartTripResponse refused = startTrip();
        assertFalse(refused.isSuccess());
        assertEquals(TripState.NONE, SessionSettings.getInstance().getState());
    }
}
