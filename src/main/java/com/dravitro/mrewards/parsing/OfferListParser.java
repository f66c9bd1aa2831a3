/*
 * Builds the URL for a page of reward offers from session settings or a saved page link, then
 * parses the JSON reply into a RewardsMediaResponse holding the customer id, the offers and the
 * paging links. execute stores the UI handler and a PageRequest payload, then submits a
 * ServiceCallTask that wraps this object. getUrl and parseResult are the ServiceCall hooks. While
 * parsing, each offer's clip link is written into the shared static MobileRewards.clipOfferLinks
 * map, keyed by offer id.
 */
package com.dravitro.mrewards.parsing;

import android.os.Handler;

import com.dravitro.mobile.enums.OfferPage;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.SessionSettings;
import com.dravitro.mrewards.MobileRewards;
import com.dravitro.mrewards.dataitems.RewardsMedia;
import com.dravitro.mrewards.model.PageRequest;
import com.dravitro.mrewards.model.RewardsMediaResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfferListParser extends BaseTask implements ServiceCall {

    public OfferListParser(Handler handler) {
        super();
        setHandler(handler);
    }

    @Override
    public final String getUrl() {
        // This stays null for any combination not matched below, so the caller receives a null
        // URL. For example, page NONE with a page size other than ALL_OFFERS gives null.
        String url = null;

        PageRequest pageRequest = (PageRequest) getPayload();
        int pageSize = pageRequest.getPageSize();
        OfferPage page = pageRequest.getPage();

        // Size ALL_OFFERS with NONE requests the full list: no count parameter, and a slash before
        // "?app=". With opco "x" the app value is mod_x_psaout_and.
        if (pageSize == MobileRewards.ALL_OFFERS && page == OfferPage.NONE) {
            url = new StringBuilder()
                    .append(SessionSettings.getInstance().getMediaServerAddress())
                    .append("/mts/res/customer/").append(SessionSettings.getInstance().getCredential())
                    .append("/opco/").append(SessionSettings.getInstance().getOpco())
                    .append("/rewards/?app=").append("mod_")
                    .append(SessionSettings.getInstance().getOpco()).append("_psaout_and")
                    .toString();

        } else if (page == OfferPage.FIRST) {
            // FIRST uses the same base path without the trailing slash and adds the page size as
            // count. With opco x and size 20, the query is ?app=mod_x_psaout_and&count=20.
            url = new StringBuilder()
                    .append(SessionSettings.getInstance().getMediaServerAddress())
                    .append("/mts/res/customer/").append(SessionSettings.getInstance().getCredential())
                    .append("/opco/").append(SessionSettings.getInstance().getOpco())
                    .append("/rewards?app=")
                    .append("mod_").append(SessionSettings.getInstance().getOpco()).append("_psaout_and")
                    .append("&count=").append(pageSize)
                    .toString();

        } else if (page == OfferPage.NEXT ||
                page == OfferPage.PREVIOUS ||
                page == OfferPage.SAME) {
            // Later pages use the PageRequest's link as it is, with no session values added.
            url = pageRequest.getPageLink();
        }

        return url;
    }

    private RewardsMediaResponse parseOffers(JSONObject response) {
        RewardsMediaResponse pmr = new RewardsMediaResponse();
        try {
            // Required keys are read with get methods. A missing customermedia, customer, media or
            // id throws JSONException and skips every later step, including the success flags.
            JSONObject customerMedia = response.getJSONObject("customermedia");
            JSONObject customer = customerMedia.getJSONObject("customer");

            JSONArray media = customerMedia.getJSONArray("media");
            pmr.setCustomerId(customer.getLong("id"));

            List<RewardsMedia> rewardsMedia = new ArrayList<RewardsMedia>();
            // Each media entry must carry all nine string fields and a links array. One missing
            // key aborts the whole parse, not just that entry.
            for (int i = 0; i < media.length(); i++) {
                JSONObject obj = media.getJSONObject(i);
                RewardsMedia rwrdMedia = new RewardsMedia();

                rwrdMedia.setActiveDate(obj.getString("activeDate"));
                rwrdMedia.setBrand(obj.getString("brand"));
                rwrdMedia.setCategory(obj.getString("category"));
                rwrdMedia.setCopyright(obj.getString("copyright"));
                rwrdMedia.setDescription(obj.getString("description"));
                rwrdMedia.setExpirationDate(obj.getString("expirationDate"));
                rwrdMedia.setId(obj.getString("id"));
                rwrdMedia.setOfferState(obj.getString("offerState"));
                rwrdMedia.setSpecialHeading(obj.getString("specialheading"));

                JSONArray linkArray = obj.getJSONArray("links");
                for (int j = 0; j < linkArray.length(); j++) {
                    JSONObject linkObj = linkArray.getJSONObject(j);
                    String rel = linkObj.getString("rel");

                    // Links are matched by rel. img sets the image URL, and clip records the href
                    // in the shared map and marks the offer clippable. Other rel values are
                    // ignored.
                    if (rel.equals("img")) {
                        rwrdMedia.setImageUrl(linkObj.getString("href"));
                    } else if (rel.equals("clip")) {
                        String link = linkObj.getString("href");
                        if (link != null) {
                            // The id was set above because it is the map key. A repeated id
                            // replaces the earlier link.
                            MobileRewards.clipOfferLinks.put(rwrdMedia.getId(), linkObj.getString("href"));
                            rwrdMedia.setCanClip(true);
                        }
                    }
                }

                rewardsMedia.add(rwrdMedia);
            }
            pmr.setRewardsMedia(rewardsMedia);

            // Paging links are optional. Without them, the next and previous links are never set.
            if (customerMedia.has("links")) {
                JSONArray pageLinks = customerMedia.getJSONArray("links");
                parseLinks(pmr, pageLinks);
            }

            // Success is set only after every offer and link has parsed, so a JSONException leaves
            // the response without these values.
            pmr.setSuccess(true);
            pmr.setResponseStatus(ResponseStatus.SUCCESS);
            pmr.setMessage("");
        } catch (JSONException ex) {
            // The error is only printed. The caller still gets the response, holding whatever
            // fields were set before the failure.
            ex.printStackTrace();
        }
        return pmr;
    }


    public final void execute(Object payload, Handler uiHandler) {
        ServiceCallTask task = new ServiceCallTask(this);

        setUiHandler(uiHandler);
        // getUrl casts the payload stored here to PageRequest.
        setPayload(payload);

        submit(task);
    }

    /**
     * Copies the nextSet and previousSet hrefs onto the response. If a rel appears twice, the
     * later href wins, and other rel values are skipped. A missing rel or href throws
     * JSONException back to parseOffers.
     */
    private static void parseLinks(RewardsMediaResponse response, JSONArray links) throws JSONException {
        for (int i = 0; i < links.length(); i++) {
            JSONObject obj = links.getJSONObject(i);
            String rel = obj.getString("rel");

            String nextPageLink = null;
            String prevPageLink = null;

            if (rel.equals("nextSet")) {
                nextPageLink = obj.getString("href");
                response.setNextPageLink(nextPageLink);

            } else if (rel.equals("previousSet")) {
                prevPageLink = obj.getString("href");
                response.setPreviousPageLink(prevPageLink);
            }

        }
    }

    @Override
    public final Object parseResult(JSONObject response) {
        RewardsMediaResponse result = parseOffers(response);
        return result;
    }
}
