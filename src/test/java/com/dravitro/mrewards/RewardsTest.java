/*
 * Exercises MobileRewards against an in-process StoreServer that serves both the shopping and the
 * media address. Every request passes app.handler, and the test then blocks on app.await for the
 * expected response class, so each call is answered before the next is made. The tests cover
 * fetching all rewards, paging forward and back, and clipping. They include the invalid-sequence
 * status returned when paging or clipping comes before any fetch.
 */
package com.dravitro.mrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravitro.AppCallbacks;
import com.dravitro.mobile.CatalinaMobile;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mrewards.dataitems.RewardsMedia;
import com.dravitro.mrewards.vo.ClipOfferResponse;
import com.dravitro.mrewards.vo.MRewardsResponse;
import com.dravitro.stubserver.StoreServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private StoreServer server;
    private AppCallbacks app;

    private MobileRewards rewards() {
        return MobileRewards.getInstance();
    }

    private MRewardsResponse page() {
        return app.await(MRewardsResponse.class);
    }

    /**
     * getRewardsMedia is read as a list of Object here, so each entry is cast to RewardsMedia.
     */
    private static List<String> ids(MRewardsResponse page) {
        List<String> ids = new ArrayList<String>();
        for (Object reward : page.getRewardsMedia()) {
            ids.add(((RewardsMedia) reward).getId());
        }
        return ids;
    }

    /**
     * Returns null for an absent id, and the callers dereference the result, so a missing offer
     * fails with a NullPointerException rather than an assertion message.
     */
    private RewardsMedia find(MRewardsResponse page, String id) {
        for (Object reward : page.getRewardsMedia()) {
            if (((RewardsMedia) reward).getId().equals(id)) {
                return (RewardsMedia) reward;
            }
        }
        return null;
    }

    private ClipOfferResponse clip(String id) {
        rewards().clipOffer(id, app.handler);
        return app.await(ClipOfferResponse.class);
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
    public void allRewardOffers() {
        rewards().getAllRewardOffers(app.handler);
        MRewardsResponse all = page();
        assertTrue(all.isSuccess());
        assertEquals(500001L, all.getCustomerId());
        assertEquals(List.of("RW201", "RW202", "RW203", "RW204", "RW205"), ids(all));
        RewardsMedia milk = find(all, "RW201");
        assertEquals("Morning Farms", milk.getBrand());
        assertTrue(milk.isCanClip());
        // All five came back on the one page, so no next page is left.
        assertFalse(rewards().isNextPageAvailable());
    }

    @Test
    public void pagesThroughRewardOffers() {
        rewards().getNextPageRewardOffers(app.handler);
        assertEquals(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE, page().getResponseStatus());

        // With two per page the server hands out RW201-202, then RW203-204 from startIndex 3, then
        // RW205 from 5. That last page reaches the end, so no next page remains, and its previous
        // link starts at max(1, 5 - 2) = 3.
        rewards().getFirstPageRewardOffers(2, app.handler);
        MRewardsResponse first = page();
        assertEquals(List.of("RW201", "RW202"), ids(first));
        assertTrue(first.isHasNextPage());
        rewards().getNextPageRewardOffers(app.handler);
        assertEquals(List.of("RW203", "RW204"), ids(page()));
        rewards().getNextPageRewardOffers(app.handler);
        assertEquals(List.of("RW205"), ids(page()));
        assertFalse(rewards().isNextPageAvailable());
        assertTrue(rewards().isPreviousPageAvailable());
        rewards().getNextPageRewardOffers(app.handler);
        assertEquals(ResponseStatus.MEDIA_IS_NOT_AVAILABLE, page().getResponseStatus());

        rewards().getPreviousPageRewardOffers(app.handler);
        assertEquals(List.of("RW203", "RW204"), ids(page()));
        rewards().getCurrentPageRewardOffers(app.handler);
        assertEquals(List.of("RW203", "RW204"), ids(page()));
    }

    @Test
    public void clipsRewardOffer() {
        assertEquals(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE, clip("RW203").getResponseStatus());

        rewards().getAllRewardOffers(app.handler);
        page();
        // Once an offer is clipped, the server drops its clip link and marks it CLIPPED, so a
        // fresh fetch shows it can no longer be clipped.
        assertTrue(clip("RW203").isSuccess());
        rewards().getAllRewardOffers(app.handler);
        RewardsMedia clipped = find(page(), "RW203");
        assertEquals("CLIPPED", clipped.getOfferState());
        assertFalse(clipped.isCanClip());

        // The server answers a second clip of the same offer with 409, so the response is not a
        // success.
        assertFalse(clip("RW203").isSuccess());
        // The failure for an id not among the fetched offers comes back as an MRewardsResponse, so
        // it is awaited through page() rather than clip().
        rewards().clipOffer("RW999", app.handler);
        assertEquals(ResponseStatus.MEDIA_ID_NOT_FOUND, page().getResponseStatus());
    }
}
