package com.dravitro.mrewards;

import android.os.Handler;
import android.os.Message;

import com.dravitro.mobile.CatalinaMobile;
import com.dravitro.mobile.enums.OfferPage;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.result.ServiceResult;
import com.dravitro.mobile.util.AuthTokens;
import com.dravitro.mobile.util.CallbackSender;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;
import com.dravitro.mrewards.mode.OfferFetchMode;
import com.dravitro.mrewards.model.ClipOfferRequest;
import com.dravitro.mrewards.model.PageRequest;
import com.dravitro.mrewards.model.RewardsMediaResponse;
import com.dravitro.mrewards.parsing.ClipOfferParser;
import com.dravitro.mrewards.parsing.OfferListParser;
import com.dravitro.mrewards.vo.ClipOfferResponse;
import com.dravitro.mrewards.vo.FavoriteOfferResponse;
import com.dravitro.mrewards.vo.MRewardsResponse;

import java.util.HashMap;

/**
 * Mobile Rewards public interface</p>
 * 
 */
public class MobileRewards implements Handler.Callback {

    private static final String TAG = MobileRewards.class.getSimpleName();

    /**
     * return all categories
     */
    public static final int ALL_CATEGORIES = -1;

    /**
     * return all offers in one call
     */
    public static final int ALL_OFFERS = 4096;

    /**
     * singleton design pattern
     */
    private static MobileRewards instance;

    /**
     * Page state for the current fetch: the current, next and previous page links, and as page size
     * the category last passed to loadOffers.
     */
    private AuthTokens paging = new AuthTokens();

    /* hold all clip offers links with media id as identifier */
    public static HashMap clipOfferLinks = new HashMap();

    private MobileRewards() {
        super();
    }

    /**
     * instantiate single mrewards instance
     * @return MobileRewards instance
     */
    public static MobileRewards getInstance() {
        // After shutDown this builds a fresh instance with empty paging state, while the static
        // clipOfferLinks keeps its entries.
        if (instance == null) {
            instance = new MobileRewards();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * destroy mrewards object
     */
    public void shutDown() {
        // Only drops the singleton reference; clipOfferLinks and the SessionSettings mode are left
        // unchanged.
        instance = null;
    }

    /**
     * Get all mobile reward offers</br> POST: update {@link com.dravitro.mobile.util.SessionSettings
     * SessionSettins} with {@link com.dravitro.mrewards.mode.OfferFetchMode OfferFetchMode.ALL_OFFERS}
     * @param handler Handler for msg response
     */
    public void getAllRewardOffers(Handler handler) {
        LibraryLog.d(TAG, "getAllRewardOffers entry");

        if (!CatalinaMobile.getInstance().isLibraryLoaded()) {
            CallbackSender.sendLibraryNotLoaded(handler, new MRewardsResponse());
            return;
        }

        // Clearing the links makes isNextPageAvailable and isPreviousPageAvailable report false
        // until a response arrives.
        paging.clear();
        paging.setPageSize(0);
        SessionSettings.getInstance().setMrewardsStatus(OfferFetchMode.ALL_OFFERS);
        // ALL_OFFERS (4096) goes in as the category and becomes the page size, so everything is
        // asked for in one page.
        loadOffers(OfferPage.NONE, ALL_OFFERS, handler);
    }

    /**
     * Get first page mobile rewards offers</br> POST: update
     * {@link com.dravitro.mobile.util.SessionSettings SessionSettins} with
     * {@link com.dravitro.mrewards.mode.OfferFetchMode OfferFetchMode.PAGINATION}
     * @param category Reward offer category. {@link #ALL_CATEGORIES ALL_CATEGORIES} means no category
     * @param handler Handler for msg response
     */
    public void getFirstPageRewardOffers(int category, Handler handler) {
        LibraryLog.d(TAG, "getFirstPageRewardOffers entry");
        if (!CatalinaMobile.getInstance().isLibraryLoaded()) {
            CallbackSender.sendLibraryNotLoaded(handler, new MRewardsResponse());
            return;
        }
        // Drops links from any earlier fetch; the page size is set to the category inside
        // loadOffers.
        paging.clear();
        SessionSettings.getInstance().setMrewardsStatus(OfferFetchMode.PAGINATION);
        loadOffers(OfferPage.FIRST, category, handler);
    }

    /**
     * Get next page mobile reward offers </br> PRE: {@link com.dravitro.mobile.util.SessionSettings
     * SessionSettings} must be in {@link com.dravitro.mrewards.mode.OfferFetchMode PAGINATION} mode
     * @param handler Handler for msg response
     */
    public void getNextPageRewardOffers(Handler handler) {
        LibraryLog.d(TAG, "getNextPageRewardOffers entry");
        if (!CatalinaMobile.getInstance().isLibraryLoaded()) {
            CallbackSender.sendLibraryNotLoaded(handler, new MRewardsResponse());
            return;
        }

        // Paging calls need getFirstPageRewardOffers first; NONE or ALL_OFFERS mode gets an
        // invalid-sequence callback.
        if (SessionSettings.getInstance().getMrewardsStatus() != OfferFetchMode.PAGINATION) {
            CallbackSender.sendInvalidSequence(handler, new MRewardsResponse());
            return;
        }

        if (paging.hasNextPage()) {
            // Passes the category stored by the first page request, so every later page keeps that
            // size.
            loadOffers(OfferPage.NEXT, paging.getPageSize(), handler);
        } else {
            MRewardsResponse response = new MRewardsResponse();
            response.setSuccess(false);
            response.setResponseStatus(ResponseStatus.MEDIA_IS_NOT_AVAILABLE);
            response.setMessage("Next page not available");
            CallbackSender.sendCallbackMessage(handler, response);
        }
    }

    /**
     * Get previous page mobile reward offers</br>
     * PRE: {@link com.dravitro.mobile.util.SessionSettings
     * SessionSettings} must be in {@link com.dravitro.mrewards.mode.OfferFetchMode PAGINATION} mode
     * @param handler Handler for msg response
     */
    public void getPreviousPageRewardOffers(Handler handler) {
        LibraryLog.d(TAG, "getPreviousPageRewardOffers entry");
        if (!CatalinaMobile.getInstance().isLibraryLoaded()) {
            CallbackSender.sendLibraryNotLoaded(handler, new MRewardsResponse());
            return;
        }

        if (SessionSettings.getInstance().getMrewardsStatus() != OfferFetchMode.PAGINATION) {
            CallbackSender.sendInvalidSequence(handler, new MRewardsResponse());
            return;
        }

        if (paging.hasPreviousPage()) {
            loadOffers(OfferPage.PREVIOUS, paging.getPageSize(), handler);
        } else {
            MRewardsResponse response = new MRewardsResponse();
            response.setSuccess(false);
            response.setMessage("Previous page not available");
            response.setResponseStatus(ResponseStatus.MEDIA_IS_NOT_AVAILABLE);
            CallbackSender.sendCallbackMessage(handler, response);
        }
    }

    /**
     * Get current page mobile rewards offers</br>
     * PRE: {@link com.dravitro.mobile.util.SessionSettings
     * SessionSettings} must be in {@link com.dravitro.mrewards.mode.OfferFetchMode PAGINATION} mode
     * @param handler Handler for msg response
     */
    public void getCurrentPageRewardOffers(Handler handler) {
        LibraryLog.d(TAG, "getCurrentPageRewardOffers entry");
        if (!CatalinaMobile.getInstance().isLibraryLoaded()) {
            CallbackSender.sendLibraryNotLoaded(handler, new MRewardsResponse());
            return;
        }

        if (SessionSettings.getInstance().getMrewardsStatus() != OfferFetchMode.PAGINATION) {
            CallbackSender.sendInvalidSequence(handler, new MRewardsResponse());
        } else if (paging.getCurrentPage() != null) {
            loadOffers(OfferPage.SAME, paging.getPageSize(), handler);
        } else {
            MRewardsResponse response = new MRewardsResponse();
            response.setSuccess(false);
            response.setMessage("Current page not available");
            response.setResponseStatus(ResponseStatus.MEDIA_IS_NOT_AVAILABLE);
            CallbackSender.sendCallbackMessage(handler, response);
        }
    }

    private void loadOffers(OfferPage page, int category, Handler handler) {
        LibraryLog.d(TAG, "mrewards entry");

        if (!CatalinaMobile.getInstance().isLibraryLoaded()) {
            CallbackSender.sendLibraryNotLoaded(handler, new MRewardsResponse());
            return;
        }

        // The category doubles as page size: ALL_CATEGORIES (-1) and ALL_OFFERS (4096) go into
        // setPageSize unchanged.
        paging.setPageSize(category);
        PageRequest pageRequest = new PageRequest();
        pageRequest.setPageSize(category);
        pageRequest.setPage(page);

        // FIRST and NONE leave the page link null.
        if (page == OfferPage.SAME) {
            pageRequest.setPageLink(paging.getCurrentPage());
        } else if (page == OfferPage.NEXT) {
            pageRequest.setPageLink(paging.getNextPage());
        } else if (page == OfferPage.PREVIOUS) {
            pageRequest.setPageLink(paging.getPreviousPage());
        }

        // The parser reports back to handleMessage on this object, which forwards to the caller's
        // handler carried in the ServiceResult.
        OfferListParser parser = new OfferListParser(new Handler(this));
        parser.execute(pageRequest, handler);
    }

    /**
     * check next page existence. Should be called after a valid {@link #getNextPageRewardOffers getNextPageRewardOffers}
     * invocation
     * @return indicate if there is additional page available
     * @see #getNextPageRewardOffers(Handler)
     */
    public boolean isNextPageAvailable() {
        LibraryLog.d(TAG, "isNextPageAvailable entry");
        boolean r = false;

        if (paging.hasNextPage()) {
            r = true;
        }

        return r;
    }

    /**
     * check previous page existence. Should be called after a valid
     * {@link #getPreviousPageRewardOffers getPreviousPageRewardOffers} invocation
     * @return indicate if there is additional page available
     * @see #getPreviousPageRewardOffers(Handler)
     */
    public boolean isPreviousPageAvailable() {
        LibraryLog.d(TAG, "isPreviousPageAvailable entry");
        boolean r = false;

        if (paging.hasPreviousPage()) {
            r = true;
        }

        return r;
    }

    /**
     * clip offer
     * @param clipOfferId Clip offer number
     * @param handler Handler for msg response
     */
    public void clipOffer(String clipOfferId, Handler handler) {
        LibraryLog.d(TAG, "clipOffer entry");
        if (!CatalinaMobile.getInstance().isLibraryLoaded()) {
            CallbackSender.sendLibraryNotLoaded(handler, new MRewardsResponse());
            return;
        }

        // Clipping is allowed after either fetch mode; NONE gets an invalid-sequence callback
        // carrying a ClipOfferResponse.
        if (SessionSettings.getInstance().getMrewardsStatus() != OfferFetchMode.ALL_OFFERS &&
                SessionSettings.getInstance().getMrewardsStatus() != OfferFetchMode.PAGINATION) {
            CallbackSender.sendInvalidSequence(handler, new ClipOfferResponse());
            return;
        }

        // This failure reaches the caller as an MRewardsResponse, not a ClipOfferResponse.
        if (!clipOfferLinks.containsKey(clipOfferId)) {
            MRewardsResponse mResponse = new MRewardsResponse();
            mResponse.setResponseStatus(ResponseStatus.MEDIA_ID_NOT_FOUND);
            mResponse.setMessage("Media id not found. Cannot clip the offer.");
            mResponse.setSuccess(false);
            CallbackSender.sendCallbackMessage(handler, mResponse);
            return;
        }

        ClipOfferRequest cor = new ClipOfferRequest();
        cor.setLink((String) clipOfferLinks.get(clipOfferId));

        ClipOfferParser parser = new ClipOfferParser(new Handler(this));
        parser.execute(cor, handler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only when a successful RewardsMediaResponse is forwarded; failures and clip
        // or favorite payloads are forwarded but return false.
        boolean processed = false;

        if (msg == null || msg.obj == null) {
            return processed;
        }

        if (msg.obj instanceof ServiceResult) {
            ServiceResult sresult = (ServiceResult) msg.obj;

            if (sresult.getPayload() instanceof RewardsMediaResponse) {
                RewardsMediaResponse resp = (RewardsMediaResponse) sresult.getPayload();

                if (!resp.isSuccess()) {
                    MRewardsResponse mResponse = new MRewardsResponse();
                    mResponse.setMessage(resp.getMessage());
                    mResponse.setResponseStatus(resp.getResponseStatus());
                    mResponse.setSuccess(resp.isSuccess());
                    CallbackSender.sendCallbackMessage(sresult.getHandler(), mResponse);
                    return processed;
                } else {
                    // The result message becomes the current page link that
                    // getCurrentPageRewardOffers sends again.
                    paging.setCurrentPage(sresult.getMessage());
                    // A null link overwrites the stored one, so both page-availability checks
                    // always follow the latest response.
                    paging.setNextPage(resp.getNextPageLink());
                    paging.setPreviousPage(resp.getPreviousPageLink());

                    MRewardsResponse mResponse = new MRewardsResponse();
                    if (resp.getNextPageLink() != null) {
                        mResponse.setHasNextPage(true);
                    }
                    if (resp.getPreviousPageLink() != null) {
                        mResponse.setHasPreviousPage(true);
                    }

                    mResponse.setCustomerId(resp.getCustomerId());
                    mResponse.setRewardsMedia(resp.getRewardsMedia());
                    mResponse.setMessage(resp.getMessage());
                    mResponse.setResponseStatus(resp.getResponseStatus());
                    mResponse.setSuccess(resp.isSuccess());

                    CallbackSender.sendCallbackMessage(sresult.getHandler(), mResponse);
                    return true;
                }
            } else if (sresult.getPayload() instanceof ClipOfferResponse) {
                ClipOfferResponse resp = (ClipOfferResponse) sresult.getPayload();
                CallbackSender.sendCallbackMessage(sresult.getHandler(), resp);
            }
            // A separate if rather than else-if; it only matches payloads the branches above did
            // not take.
            if (sresult.getPayload() instanceof FavoriteOfferResponse){
                FavoriteOfferResponse resp = (FavoriteOfferResponse) sresult.getPayload();
                CallbackSender.sendCallbackMessage(sresult.getHandler(), resp);
            }
        }

        return processed;
    }
}
