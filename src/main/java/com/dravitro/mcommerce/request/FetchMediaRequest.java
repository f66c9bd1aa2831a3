/*
 * Builds the media fetch URL from an ActionMediaRequest payload and parses the reply into an
 * ActionBasedMediaResponse. execute stores the payload and handler and submits a ServiceCallTask.
 * getUrl and parseResponse both cast that same payload, so it must be an ActionMediaRequest. The
 * media type picks one of three server paths, and an initial media reply also clears the pending
 * initial media flag in SessionSettings.
 */
package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.dataitems.VideoMediaOptions;
import com.dravitro.mcommerce.model.ActionMediaRequest;
import com.dravitro.mcommerce.model.MediaType;
import com.dravitro.mcommerce.vo.ActionBasedMediaResponse;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service Request Task fetching action based media
 *
 */
public class FetchMediaRequest extends BaseTask implements ServiceCall {
    private static final String logTag = FetchMediaRequest.class.getSimpleName();
    
    /**
     * Constructor 
     */
    public FetchMediaRequest(Handler handler) {
    	super();
        setHandler(handler);
    }

    //========================================================================================
    // Base class overrides (ServiceCall interface)
    //========================================================================================

    /**
	 * Get the URL for the fetch media request
	 * @return URL used to call the service that returns the media of the requested type
	 */
    @Override
	public final String getUrl() {
    	
    	StringBuilder sb = new StringBuilder();
    	ActionMediaRequest request;
    	request = (ActionMediaRequest)getPayload();
    	
    	//================================================================================
    	// Build URL - Add server address and media path
    	//================================================================================
    	sb.append(SessionSettings.getInstance().getActiveServerAddress());

		// Each known media type maps to one path; a type that matches none leaves just the server
		// address as the URL.
		if (request.getMediaType() == MediaType.INITIAL_MEDIA) {
			sb.append("/CCWebMobile/resources/fetchInitialMedia");
		}
		else if (request.getMediaType() == MediaType.ITEM_MEDIA) {
			sb.append("/CCWebMobile/resources/fetchItemMedia?lastUPCScanned=");
			// The UPC is appended as it is, so UPC 012345 gives
			// .../fetchItemMedia?lastUPCScanned=012345.
			sb.append(request.getUpc());
		}
		else if (request.getMediaType() == MediaType.IDLE_MEDIA) {
			sb.append("/CCWebMobile/resources/fetchIdleMedia");
		}

    	return sb.toString();
     }

	/**
	 * Parse Response from service and convert to JSON
	 * @param tripResultJSON
	 * @return An ActionBasedMediaResponse Object
	 */
    private ActionBasedMediaResponse parseResponse(JSONObject tripResultJSON) {

        ActionBasedMediaResponse response;
        response = new ActionBasedMediaResponse();

        try {

        	populateResponse(tripResultJSON, response);

        	if (tripResultJSON.has("description")) {
                response.setOfferDescription(tripResultJSON.getString("description"));
            }
            // These four keys are required. A missing one throws JSONException, which skips the
            // remaining keys and the video options.
            response.setOfferImageUrl(tripResultJSON.getString("imageUrlAbsolute"));
            response.setOfferId(tripResultJSON.getLong("mediaRequestId"));
            response.setPlayAudio(tripResultJSON.getBoolean("playAudio"));
            response.setOfferSoundUrl(tripResultJSON.getString("soundURLAbsolute"));

            // Video options are read only when the array exists and is non-empty; otherwise
            // setVideoMediaOptions is never called.
            if (tripResultJSON.has("videoMediaOptions") && tripResultJSON.getJSONArray("videoMediaOptions").length() != 0) {
                List<VideoMediaOptions> videoMediaOptions = new ArrayList<VideoMediaOptions>();
                JSONArray mediaArray = tripResultJSON.getJSONArray("videoMediaOptions");
                // Each entry needs both type and url, and the list is stored only after the loop
                // ends. A bad entry therefore leaves no options set, not even those read before
                // it. Two valid entries give a list of two in array order.
                for (int i = 0; i < mediaArray.length(); i++) {
                    VideoMediaOptions viewOptions = new VideoMediaOptions();
                    viewOptions.setType(mediaArray.getJSONObject(i).getString("type"));
                    viewOptions.setUrl(mediaArray.getJSONObject(i).getString("url"));
                    videoMediaOptions.add(viewOptions);
                }
                response.setVideoMediaOptions(videoMediaOptions);
            }
        }
        catch (JSONException e) {
        	// The error is only logged, and the response is returned with whatever was set before
        	// the failure.
        	e.printStackTrace();
            LibraryLog.e(logTag, "Exception parsing GetRTOResponse JSON - " 
                + e.getMessage());
        }

		ActionMediaRequest request;
		// The payload set in execute is read again here because its media type also decides this
		// step.
		request = (ActionMediaRequest)getPayload();

		// Runs even after a parse error, so an initial media reply always clears the pending flag.
		if (request.getMediaType() == MediaType.INITIAL_MEDIA) {
			SessionSettings.getInstance().setInitialMediaPending(false);
		}

        return(response);
    }

	public final void execute(Object message, Handler ui) {

        prepare();
        ServiceCallTask task;
        task = new ServiceCallTask(this);
        setUiHandler(ui);
        // The payload must be set before submit, since getUrl and parseResponse both cast it when
        // the task runs.
        setPayload(message);
        BaseTask.submit(task);
	}

    /**
     * Parse JSON for response (After Network Response)
     * @param response
     * @return
     */
    @Override
    public final Object parseResult(JSONObject response) {

        return parseResponse(response);
    }
}
