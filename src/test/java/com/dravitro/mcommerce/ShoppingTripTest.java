/*
 * Exercises one shopper's trip lifecycle against a single StoreServer: availability, starting a
 * trip, adding and removing items, coupons, cart totals, the multi-step checkout, and resuming
 * unfinished trips. Every call is given AppCallbacks' handler and the helpers block for the
 * matching response, so each test runs its steps strictly in order. Trip state is read from the
 * SessionSettings singleton. reload() shuts the library down and loads it again with the same
 * credential, which is how the tests see what a returning shopper meets. Timeouts are forced by
 * setting a MobileCommerce static field or by running CommerceTimerTask directly instead of
 * waiting.
 */
package com.dravitro.mcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravitro.AppCallbacks;
import com.dravitro.mcommerce.dataitems.ItemVo;
import com.dravitro.mcommerce.enums.AmountType;
import com.dravitro.mcommerce.enums.CheckOutStatus;
import com.dravitro.mcommerce.enums.Symbology;
import com.dravitro.mcommerce.model.TripState;
import com.dravitro.mcommerce.vo.AddCouponToTripResponse;
import com.dravitro.mcommerce.vo.AddItemResponse;
import com.dravitro.mcommerce.vo.CheckOutResponse;
import com.dravitro.mcommerce.vo.GetShoppingCartResponse;
import com.dravitro.mcommerce.vo.RemoveItemResponse;
import com.dravitro.mcommerce.vo.RetainShoppingCartResponse;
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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShoppingTripTest {

    private StoreServer server;
    private AppCallbacks app;

    private MobileCommerce commerce() {
        return MobileCommerce.getInstance();
    }

    private void load(Properties settings) {
        // Asserts that loadLibrary returns true, so a refused configuration fails the test at
        // once.
        assertTrue(CatalinaMobile.getInstance().loadLibrary(settings));
    }

    private Properties settings() {
        return AppCallbacks.settings(server.address(), server.address());
    }

    /** A new session for the same customer, as when the app is started again. */
    private void reload() {
        CatalinaMobile.getInstance().shutdown();
        load(settings());
    }

    private StartTripResponse startTrip() {
        commerce().startTrip(app.handler);
        // The response is not asserted here, so tests that expect a refusal can read its status.
        return app.await(StartTripResponse.class);
    }

    private AddItemResponse add(String upc) {
        commerce().addItem(upc, Symbology.UPCA, app.handler);
        return app.await(AddItemResponse.class);
    }

    private GetShoppingCartResponse cart() {
        commerce().getShoppingCart(app.handler);
        return app.await(GetShoppingCartResponse.class);
    }

    private CheckOutStatus next() {
        // Takes the next queued checkout step, since checkout answers with one CheckOutResponse
        // per step.
        return app.await(CheckOutResponse.class).getCheckOutStatus();
    }

    private TripState state() {
        return SessionSettings.getInstance().getState();
    }

    @Before
    public void setUp() throws Exception {
        server = new StoreServer();
        app = new AppCallbacks();
        load(settings());
    }

    @After
    public void tearDown() {
        CatalinaMobile.getInstance().shutdown();
        server.stop();
    }

    @Test
    public void serverAvailability() {
        commerce().isMCommerceServerAvailable(app.handler);
        assertTrue(app.await(ServerAvailableResponse.class).isMCommerceServerAvailable());

        server.stop();
        commerce().isMCommerceServerAvailable(app.handler);
        ServerAvailableResponse down = app.await(ServerAvailableResponse.class);
        assertFalse(down.isMCommerceServerAvailable());
        // An unreachable server is still answered through the handler, with false and
        // SERVER_ERROR.
        assertEquals(ResponseStatus.SERVER_ERROR, down.getResponseStatus());
    }

    @Test
    public void startsTrip() {
        StartTripResponse started = startTrip();
        assertTrue(started.isSuccess());
        assertEquals(2417, started.getStoreId());
        assertEquals(TripState.IN_TRIP, state());
    }

    @Test
    public void addsItemsByWeightAndQuantity() {
        startTrip();
        // Weight items are added with an amount string and Symbology.UNKNOWN; the net price
        // returned is for the 1.5 weight given.
        commerce().addItemWithAmount("4011", Symbology.UNKNOWN, AmountType.WEIGHT, "1.5", app.handler);
        ItemVo bananas = app.await(AddItemResponse.class).getItemVo();
        assertEquals("Bananas", bananas.getDescription());
        assertEquals("$0.89", bananas.getNetPrice());

        // A quantity of 3 still gives one cart line, so the cart holds two lines after the bananas
        // and the limes.
        commerce().addItemWithAmount("4664", Symbology.UNKNOWN, AmountType.QUANTITY, "3", app.handler);
        AddItemResponse limes = app.await(AddItemResponse.class);
        assertTrue(limes.isSuccess());
        assertEquals("$0.75", limes.getItemVo().getNetPrice());
        assertEquals(2, cart().getItemVos().size());
    }

    @Test
    public void removesItems() {
        startTrip();
        add("0011110000123");
        add("0041220000456");
        commerce().removeItem("0011110000123", Symbology.UPCA, app.handler);
        RemoveItemResponse removed = app.await(RemoveItemResponse.class);
        assertTrue(removed.isSuccess());
        assertEquals("Whole Milk 1 gal", removed.getItemVo().getDescription());

        // The overload without a symbology removes the item in the same way.
        commerce().removeItem("0041220000456", app.handler);
        assertTrue(app.await(RemoveItemResponse.class).isSuccess());
        assertEquals(0, cart().getItemVos().size());
    }

    @Test
    public void readsCartWithTotals() {
        startTrip();
        add("0011110000123");
        add("0049000000443");
        GetShoppingCartResponse cart = cart();
        assertTrue(cart.isSuccess());
        assertEquals(2, cart.getItemVos().size());
        // milk 3.49, cola 1.99 with a 0.10 deposit; tax 7% of the taxable cola
        assertEquals("$5.58", cart.getNetTotal());
        // Worked totals: 3.49 + 1.99 + 0.10 = 5.58 net. Tax is 7% of 1.99, which is 0.1393 and
        // rounds to 0.14; the deposit is not taxed, since 7% of 2.09 would round to 0.15. Then
        // 5.58 + 0.14 = 5.72.
        assertEquals("$0.14", cart.getTax());
        assertEquals("$5.72", cart.getNetTotalWithTax());
        // Cart lines keep the order items were added, so index 1 is the cola added second, the
        // line with the deposit.
        assertTrue(((ItemVo) cart.getItemVos().get(1)).isHasBottleDeposit());
    }

    @Test
    public void addsCouponSaving() {
        startTrip();
        add("0041220000456");
        commerce().addCouponToTrip("5100001", app.handler);
        assertTrue(app.await(AddCouponToTripResponse.class).isSuccess());
        GetShoppingCartResponse cart = cart();
        // The item's 2.99 less the 0.75 coupon gives 2.24; savings are reported separately from
        // the net total.
        assertEquals("$0.75", cart.getTotalSavings());
        assertEquals("$2.24", cart.getNetTotal());
    }

    @Test
    public void checksOutToComplete() {
        startTrip();
        add("0011110000123");
        commerce().checkOut(app.handler);
        assertEquals(CheckOutStatus.INITIATED, next());
        // Steps arrive in order: INITIATED, then ALMOST_DONE carrying the checkout barcode number
        // and its image format, then COMPLETE with the trip summary.
        CheckOutResponse almost = app.await(CheckOutResponse.class);
        assertEquals(CheckOutStatus.ALMOST_DONE, almost.getCheckOutStatus());
        assertEquals("910000000001", almost.getCheckoutBarcodeNumber());
        assertEquals("PNG", almost.getBarcodeImageFormat());
        CheckOutResponse complete = app.await(CheckOutResponse.class);
        assertEquals(CheckOutStatus.COMPLETE, complete.getCheckOutStatus());
        // Milk alone carries no tax, so the total with tax equals its 3.49 price.
        assertEquals("$3.49", complete.getTripSummary().getNetTotalWithTaxFormatted());
        assertEquals(3, complete.getTripSummary().getDisplayItems().size());
        // A completed checkout ends the trip.
        assertEquals(TripState.NONE, state());
    }

    @Test
    public void refusesCallsBeforeLoadAndOutOfSequence() {
        // After shutdown, calls are still answered through the handler, with LIBRARY_NOT_LOADED.
        CatalinaMobile.getInstance().shutdown();
        commerce().startTrip(app.handler);
        assertEquals(ResponseStatus.LIBRARY_NOT_LOADED, app.await(StartTripResponse.class).getResponseStatus());
        commerce().removeItem("0011110000123", Symbology.UPCA, app.handler);
        assertEquals(ResponseStatus.LIBRARY_NOT_LOADED, app.await(RemoveItemResponse.class).getResponseStatus());

        load(settings());
        // With the library loaded but no trip running, every in-trip call is refused as out of
        // sequence, and so is a second startTrip once a trip is running.
        assertEquals(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE, add("0011110000123").getResponseStatus());
        commerce().removeItem("0011110000123", app.handler);
        assertEquals(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE,
                app.await(RemoveItemResponse.class).getResponseStatus());
        commerce().retainShoppingCart(true, app.handler);
        assertEquals(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE,
                app.await(RetainShoppingCartResponse.class).getResponseStatus());
        commerce().checkOut(app.handler);
        assertEquals(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE,
                app.await(CheckOutResponse.class).getResponseStatus());
        startTrip();
        commerce().startTrip(app.handler);
        assertEquals(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE,
                app.await(StartTripResponse.class).getResponseStatus());
    }

    @Test
    public void refusesUnknownCredentialAndMissingPin() {
        CatalinaMobile.getInstance().shutdown();
        Properties unknown = settings();
        unknown.put(CatalinaMobile.SETTING_CREDENTIAL, "4999999999");
        load(unknown);
        StartTripResponse refused = startTrip();
        assertFalse(refused.isSuccess());
        assertEquals(ResponseStatus.INVALID_CREDENTIAL, refused.getResponseStatus());
        assertEquals(TripState.NONE, state());

        CatalinaMobile.getInstance().shutdown();
        Properties withPin = settings();
        // This credential needs a PIN: without one, startTrip fails PIN authentication, and once
        // SETTING_PIN is added the trip starts.
        withPin.put(CatalinaMobile.SETTING_CREDENTIAL, "4000000003");
        load(withPin);
        assertEquals(ResponseStatus.PIN_AUTHENTICATION_FAILED, startTrip().getResponseStatus());
        withPin.put(CatalinaMobile.SETTING_PIN, "2468");
        // Loaded again without a shutdown in between; load() still expects loadLibrary to return
        // true.
        load(withPin);
        assertTrue(startTrip().isSuccess());
    }

    @Test
    public void reportsScanAndCouponErrors() {
        startTrip();
        assertEquals(ResponseStatus.SCAN_ITEM_NOT_FOUND, add("0000000000000").getResponseStatus());
        // This code needs a weight, so addItem without an amount is refused.
        assertEquals(ResponseStatus.SCAN_ITEM_WEIGHT_REQUIRED, add("4011").getResponseStatus());
        // Milk was never added in this test, so removing it reports that it is not in the cart.
        commerce().removeItem("0011110000123", Symbology.UPCA, app.handler);
        RemoveItemResponse notInCart = app.await(RemoveItemResponse.class);
        assertFalse(notInCart.isSuccess());
        assertEquals(ResponseStatus.SCAN_ITEM_NOT_IN_CART, notInCart.getResponseStatus());
        commerce().addCouponToTrip("5199999", app.handler);
        AddCouponToTripResponse coupon = app.await(AddCouponToTripResponse.class);
        assertFalse(coupon.isSuccess());
        assertEquals(ResponseStatus.INVALID_ARGUMENT_VALUE, coupon.getResponseStatus());
    }

    @Test
    public void unfinishedTripIsKeptOrDropped() {
        startTrip();
        add("0011110000123");

        reload();
        // startTrip does not resume on its own: it fails with TRIP_NOT_AUTO_RESUMED, sets
        // isResumeTrip and leaves the state at RESUME_TRIP_REQUIRED until retainShoppingCart
        // decides.
        StartTripResponse met = startTrip();
        assertFalse(met.isSuccess());
        assertEquals(ResponseStatus.TRIP_NOT_AUTO_RESUMED, met.getResponseStatus());
        assertTrue(met.isResumeTrip());
        assertEquals(TripState.RESUME_TRIP_REQUIRED, state());
        commerce().retainShoppingCart(true, app.handler);
        assertTrue(app.await(RetainShoppingCartResponse.class).isSuccess());
        assertEquals(TripState.IN_TRIP, state());
        // Retaining keeps the earlier cart, so the milk added before the reload is still there.
        assertEquals(1, cart().getItemVos().size());

        reload();
        assertEquals(ResponseStatus.TRIP_NOT_AUTO_RESUMED, startTrip().getResponseStatus());
        commerce().retainShoppingCart(false, app.handler);
        assertTrue(app.await(RetainShoppingCartResponse.class).isSuccess());
        // Declining drops the old cart, so the cart is empty afterwards.
        assertEquals(0, cart().getItemVos().size());
    }

    @Test
    public void emptyCartCheckoutEndsInError() {
        startTrip();
        commerce().checkOut(app.handler);
        assertEquals(CheckOutStatus.INITIATED, next());
        // An empty cart cannot be paid: checkout reports ERROR after INITIATED, and the trip stays
        // open for more items.
        assertEquals(CheckOutStatus.ERROR, next());
        assertEquals(TripState.IN_TRIP, state());
    }

    @Test
    public void failedPollsTwoMinutesAfterCheckoutTimeOutAndStopTheTimer() {
        startTrip();
        add("0011110000123");
        server.stop();
        commerce().checkOut(app.handler);
        // The checkout began more than two minutes ago, and no trip status has been seen.
        ReflectionHelpers.setStaticField(MobileCommerce.class, "checkoutStartTime", System.currentTimeMillis() - 121000);
        // 121000 ms is two minutes and one second, just past the limit the test name gives.
        assertEquals(CheckOutStatus.INITIATED, next());
        assertEquals(CheckOutStatus.CHECKOUT_TIMED_OUT, next());
        assertEquals(TripState.IN_TRIP, state());
        // The timeout also stops the checkout timer; the flag is read directly from within the
        // same package.
        assertFalse(MobileCommerce.checkoutTimerRunning);
    }

    @Test
    public void auditCheckoutAndAuditResume() {
        startTrip();
        // This item makes the checkout go to AUDIT, with an audit barcode number and an encoded
        // barcode image.
        add("0085000000012");
        commerce().checkOut(app.handler);
        assertEquals(CheckOutStatus.INITIATED, next());
        CheckOutResponse audit = app.await(CheckOutResponse.class);
        assertEquals(CheckOutStatus.AUDIT, audit.getCheckOutStatus());
        assertEquals("920000000001", audit.getAuditBarcodeNumber());
        assertNotNull(audit.getAuditEncodedBarcodeImage());
        // The 30-minute checkout timer runs out: the next poll ends the checkout.
        new CommerceTimerTask(commerce()).run();
        assertEquals(CheckOutStatus.CHECKOUT_TIMED_OUT, next());
        // A timed-out audit still leaves the trip in progress.
        assertEquals(TripState.IN_TRIP, state());

        reload();
        StartTripResponse resumed = startTrip();
        // In the new session, startTrip reports AUDIT_RESUMED and the state becomes
        // AUDIT_REQUIRED; checking out again passes through AUDIT before reaching ALMOST_DONE and
        // COMPLETE.
        assertEquals(ResponseStatus.AUDIT_RESUMED, resumed.getResponseStatus());
        assertEquals(TripState.AUDIT_REQUIRED, state());
        commerce().checkOut(app.handler);
        assertEquals(CheckOutStatus.INITIATED, next());
        assertEquals(CheckOutStatus.AUDIT, next());
        assertEquals(CheckOutStatus.ALMOST_DONE, next());
        assertEquals(CheckOutStatus.COMPLETE, next());
    }

    @Test
    public void checkoutBarcodeResumeAndBypass() {
        startTrip();
        add("0011110000123");
        commerce().checkOut(app.handler);
        assertEquals(CheckOutStatus.INITIATED, next());
        // The timeout is forced straight after INITIATED, before any barcode step, by running the
        // timer task directly.
        new CommerceTimerTask(commerce()).run();
        assertEquals(CheckOutStatus.CHECKOUT_TIMED_OUT, next());

        reload();
        // A timed-out checkout leaves a checkout barcode pending: the next session starts in
        // CHECKOUT_BARCODE_REQUIRED, and checking out again shows the same barcode number.
        assertEquals(ResponseStatus.CHECKOUT_BARCODE_REQUIRED, startTrip().getResponseStatus());
        assertEquals(TripState.CHECKOUT_BARCODE_REQUIRED, state());
        commerce().checkOut(app.handler);
        assertEquals(CheckOutStatus.INITIATED, next());
        CheckOutResponse barcode = app.await(CheckOutResponse.class);
        assertEquals(CheckOutStatus.ALMOST_DONE, barcode.getCheckOutStatus());
        assertEquals("910000000001", barcode.getCheckoutBarcodeNumber());
        new CommerceTimerTask(commerce()).run();
        assertEquals(CheckOutStatus.CHECKOUT_TIMED_OUT, next());

        reload();
        // Its response is not read. startTripByPassResumeTrip then starts a fresh trip with
        // SUCCESS, state IN_TRIP and an empty cart, so the old cart is not carried over.
        startTrip();
        commerce().startTripByPassResumeTrip(app.handler);
        StartTripResponse fresh = app.await(StartTripResponse.class);
        assertEquals(ResponseStatus.SUCCESS, fresh.getResponseStatus());
        assertEquals(TripState.IN_TRIP, state());
        assertEquals(0, cart().getItemVos().size());
    }
}
