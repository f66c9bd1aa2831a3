/*
 * Runs the library against one StoreServer, which acts as both shopping and media server. Each
 * commerce call is given AppCallbacks' handler, and the code blocks on the matching response
 * before making the next call, so the steps run strictly in order. Checkout is the only call
 * answered more than once: the code keeps awaiting CheckOutResponse until it sees a terminal
 * status.
 */
package com.dravitro.example;

import com.dravitro.AppCallbacks;
import com.dravitro.mcommerce.MobileCommerce;
import com.dravitro.mcommerce.enums.AmountType;
import com.dravitro.mcommerce.enums.CheckOutStatus;
import com.dravitro.mcommerce.enums.Symbology;
import com.dravitro.mcommerce.vo.AddCouponToTripResponse;
import com.dravitro.mcommerce.vo.AddItemResponse;
import com.dravitro.mcommerce.vo.CheckOutResponse;
import com.dravitro.mcommerce.vo.GetShoppingCartResponse;
import com.dravitro.mcommerce.vo.ServerAvailableResponse;
import com.dravitro.mcommerce.vo.StartTripResponse;
import com.dravitro.mobile.CatalinaMobile;
import com.dravitro.stubserver.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the app against the server replacement: one shopping trip from the server check to a
 * completed checkout, printing each callback as it arrives. Run it with the README's command; it
 * is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingExample {

    @Test
    public void shop() throws Exception {
        StoreServer server = new StoreServer();
        AppCallbacks app = new AppCallbacks();
        // The return of loadLibrary is not checked here, unlike in the tests.
        CatalinaMobile.getInstance().loadLibrary(AppCallbacks.settings(server.address(), server.address()));
        MobileCommerce commerce = MobileCommerce.getInstance();

        commerce.isMCommerceServerAvailable(app.handler);
        // Await returns the first queued response of the asked type, so each step reads its own
        // answer even if other callbacks arrived first.
        print("server available", app.await(ServerAvailableResponse.class).isMCommerceServerAvailable());

        commerce.startTrip(app.handler);
        StartTripResponse trip = app.await(StartTripResponse.class);
        print("trip started", trip.getResponseStatus() + " at store " + trip.getStoreId());

        commerce.addItem("0011110000123", Symbology.UPCA, app.handler);
        AddItemResponse milk = app.await(AddItemResponse.class);
        print("item added", milk.getItemVo().getDescription() + " " + milk.getItemVo().getFinalPrice());

        // Sold by weight: the amount is passed as a string, here 2.25, and the returned item's
        // priceDescription and finalPrice are printed for it.
        commerce.addItemWithAmount("4011", Symbology.UNKNOWN, AmountType.WEIGHT, "2.25", app.handler);
        AddItemResponse bananas = app.await(AddItemResponse.class);
        print("item added", bananas.getItemVo().getPriceDescription() + " = " + bananas.getItemVo().getFinalPrice());

        commerce.getShoppingCart(app.handler);
        GetShoppingCartResponse cart = app.await(GetShoppingCartResponse.class);
        print("cart", cart.getItemVos().size() + " items, total " + cart.getNetTotalWithTax());

        commerce.addCouponToTrip("5100001", app.handler);
        print("coupon added", app.await(AddCouponToTripResponse.class).getResponseStatus());

        commerce.checkOut(app.handler);
        CheckOutResponse step;
        // Checkout posts several CheckOutResponse callbacks; the loop stops on COMPLETE or ERROR,
        // and a paid total is printed only on responses that carry a trip summary.
        do {
            step = app.await(CheckOutResponse.class);
            print("checkout", step.getCheckOutStatus() + (step.getTripSummary() == null ? ""
                    : ", paid " + step.getTripSummary().getNetTotalWithTaxFormatted()));
        } while (step.getCheckOutStatus() != CheckOutStatus.COMPLETE
                && step.getCheckOutStatus() != CheckOutStatus.ERROR);

        // Shuts the library down before stopping the server, the same order the tests' tearDown
        // uses.
        CatalinaMobile.getInstance().shutdown();
        server.stop();
    }

    private static void print(String callback, Object value) {
        System.out.println("[app] " + callback + ": " + value);
    }
}
