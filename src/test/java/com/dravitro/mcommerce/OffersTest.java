/*
 * Checks offer paging and action-based media against a StoreServer that serves seven offers.
 * MobileCommerceMedia keeps the paging position between calls. getFirstPageOffers sets the page
 * size and starts the sequence; next and previous move from the page last returned, and
 * getCurrentPageOffers repeats that page. getAllOffers returns everything without starting a
 * sequence, and the same paging walk is run both before and after a trip starts.
 */
package com.dravitro.mcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravitro.AppCallbacks;
import com.dravitro.mcommerce.vo.ActionBasedMediaResponse;
import com.dravitro.mcommerce.vo.GetOffersResponse;
import com.dravitro.mcommerce.vo.OfferMedia;
import com.dravitro.mcommerce.vo.StartTripResponse;
import com.dravitro.mobile.CatalinaMobile;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.stubserver.StoreServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    private StoreServer server;
    private AppCallbacks app;

    private MobileCommerceMedia media() {
        return MobileCommerceMedia.getInstance();
    }

    private GetOffersResponse offers() {
        return app.await(GetOffersResponse.class);
    }

    private static List<String> ids(GetOffersResponse page) {
        List<String> ids = new ArrayList<String>();
        // Raw list elements are cast to OfferMedia, and the returned ids keep the page order.
        for (Object offer : page.getOfferMedia()) {
            ids.add(((OfferMedia) offer).getOfferId());
        }
        return ids;
    }

    private void startTrip() {
        MobileCommerce.getInstance().startTrip(app.handler);
        assertTrue(app.await(StartTripResponse.class).isSuccess());
    }

    private ActionBasedMediaResponse actionMedia(String upc) {
        Properties params = new Properties();
        // With no UPC, the request carries empty Properties.
        if (upc != null) {
            params.setProperty(MobileCommerceMedia.UPC, upc);
        }
        media().getActionBasedMedia(params, app.handler);
        return app.await(ActionBasedMediaResponse.class);
    }

    /** Pages through the seven offers three at a time: first, next, next (last), previous, current. */
    private void pagesThroughOffers() {
        media().getFirstPageOffers(3, app.handler);
        GetOffersResponse first = offers();
        // Seven offers at three per page give pages of 3, 3 and 1: OF101-103, OF104-106, OF107.
        assertEquals(List.of("OF101", "OF102", "OF103"), ids(first));
        assertTrue(first.isHasNextPage());
        assertFalse(media().isPreviousPageAvailable());

        media().getNextPageOffers(app.handler);
        assertEquals(List.of("OF104", "OF105", "OF106"), ids(offers()));
        media().getNextPageOffers(app.handler);
        GetOffersResponse last = offers();
        assertEquals(List.of("OF107"), ids(last));
        assertFalse(last.isHasNextPage());
        assertTrue(media().isPreviousPageAvailable());

        // Asking past the last page fails with MEDIA_IS_NOT_AVAILABLE and leaves the position on
        // the last page, since previous then returns OF104-106.
        media().getNextPageOffers(app.handler);
        assertEquals(ResponseStatus.MEDIA_IS_NOT_AVAILABLE, offers().getResponseStatus());

        media().getPreviousPageOffers(app.handler);
        assertEquals(List.of("OF104", "OF105", "OF106"), ids(offers()));
        // Current repeats the page last returned, here the middle one, from which a next page
        // still exists.
        media().getCurrentPageOffers(app.handler);
        assertEquals(List.of("OF104", "OF105", "OF106"), ids(offers()));
        assertTrue(media().isNextPageAvailable());
    }

    @Before
    public void setUp() throws Exception {
        server = new StoreServer();
        app = new AppCallbacks();
        assertTrue(CatalinaMobile.getInstance().loadLibrary(AppCallbacks.settings(server.address(), server.address())));
    }

    @After
    public void tearDown() {
        CatalinaMobile.getInstance().shutdown();
        server.stop();
    }

    @Test
    public void offersOutOfTrip() {
        media().getAllOffers(app.handler);
        GetOffersResponse all = offers();
        assertTrue(all.isSuccess());
        assertEquals(7, all.getOfferMedia().size());
        assertEquals("500001", all.getCustomerId());
        assertEquals("2026-12-19", all.getWeekeding());
        // The whole list arrives in one response, so there is no next page.
        assertFalse(all.isHasNextPage());
        pagesThroughOffers();
    }

    @Test
    public void offersInTrip() {
        startTrip();
        media().getAllOffers(app.handler);
        GetOffersResponse all = offers();
        assertTrue(all.isSuccess());
        // Index 2 is the third offer, OF103 in the paging order; in a trip it carries a
        // description.
        assertEquals("$0.50 off orange juice", ((OfferMedia) all.getOfferMedia().get(2)).getOfferDescription());
        pagesThroughOffers();
    }

    @Test
    public void refusesPagingOutOfSequenceAndUnknownCustomer() {
        // Paging calls need getFirstPageOffers first; getAllOffers does not count, so current is
        // still refused after it.
        media().getNextPageOffers(app.handler);
        assertEquals(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE, offers().getResponseStatus());
        media().getAllOffers(app.handler);
        offers();
        media().getCurrentPageOffers(app.handler);
        assertEquals(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE, offers().getResponseStatus());

        CatalinaMobile.getInstance().shutdown();
        Properties unknown = AppCallbacks.settings(server.address(), server.address());
        unknown.put(CatalinaMobile.SETTING_CREDENTIAL, "4999999999");
        CatalinaMobile.getInstance().loadLibrary(unknown);
        // With a credential the server does not know, the first page fails and leaves no next page
        // to ask for.
        media().getFirstPageOffers(3, app.handler);
        assertFalse(offers().isSuccess());
        assertFalse(media().isNextPageAvailable());
    }

    @Test
    public void actionBasedMedia() {
        // Action-based media needs a trip, so before startTrip even an empty request is refused.
        assertEquals(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE, actionMedia(null).getResponseStatus());
        startTrip();

        // The first request of a trip is answered with offer 301 even though a UPC is given.
        // Asking again for the same UPC gives that item's offer 311, and a request without a UPC
        // then gives 302.
        ActionBasedMediaResponse initial = actionMedia("0011110000123");
        assertEquals(301, initial.getOfferId());
        assertEquals(1, initial.getVideoMediaOptions().size());
        ActionBasedMediaResponse item = actionMedia("0011110000123");
        assertEquals(311, item.getOfferId());
        assertEquals("Milk goes with cereal: save $1.00 on two.", item.getOfferDescription());
        assertEquals(302, actionMedia(null).getOfferId());

        // A UPC with no offer for it gets MEDIA_IS_NOT_AVAILABLE and success false.
        ActionBasedMediaResponse none = actionMedia("0041220000456");
        assertFalse(none.isSuccess());
        assertEquals(ResponseStatus.MEDIA_IS_NOT_AVAILABLE, none.getResponseStatus());
    }
}
