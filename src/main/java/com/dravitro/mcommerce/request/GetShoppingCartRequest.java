/*
 * Fetches the shopping cart from the active server and turns the JSON reply into a
 * GetShoppingCartResponse. execute wraps this object in a ServiceCallTask with no payload; the
 * task calls getUrl for the address and parseResult for the reply. Parsing fills the common
 * response fields, then the cart totals, then one item per entry of cartItems.
 */
package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.vo.GetShoppingCartResponse;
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

public class GetShoppingCartRequest extends BaseTask implements ServiceCall{

  private static final String logTag = GetShoppingCartRequest.class.getSimpleName();

  public GetShoppingCartRequest(Handler handler){
    setHandler(handler);
  }

  @Override
  public final String getUrl(){
    // Takes the active server address at call time, so a server switch takes effect on the next
    // request.
    String url = SessionSettings.getInstance().getActiveServerAddress() + "/CCWebMobile/resources/cartDetails/v1";
    return url;
  }

  /**
   * A JSONException is logged and the partly filled response is still returned; if it is thrown
   * before the item loop ends, the item list is not set.
   */
  private GetShoppingCartResponse parseShoppingCart(JSONObject jsonObj){

    GetShoppingCartResponse getShoppingCartResponse = new GetShoppingCartResponse();
    try{
      populateResponse(jsonObj, getShoppingCartResponse);
      JSONObject cartTotals = jsonObj.getJSONObject("cartTotals");
      getShoppingCartResponse.setNetTotal(cartTotals.getString("netTotal"));
      getShoppingCartResponse.setNetTotalWithTax(cartTotals.getString("netTotalWithTax"));
      getShoppingCartResponse.setTotalSavings(cartTotals.getString("totalSavings"));
      getShoppingCartResponse.setTargetedCouponSavings(cartTotals.getString("targtedCouponSavings"));
      getShoppingCartResponse.setTaxSupported(cartTotals.getBoolean("isTaxSupported"));
      getShoppingCartResponse.setTax(cartTotals.getString("tax"));
      getShoppingCartResponse.setTaxDisclaimer(cartTotals.getString("taxDisclaimer"));


      // Items keep the order of the JSON array; an empty array yields an empty list.
      JSONArray cartItems = jsonObj.getJSONArray("cartItems");
      List itemsVos = new ArrayList();
      for (int id = 0; id < cartItems.length(); id++) {
        JSONObject obj = cartItems.getJSONObject(id);
        itemsVos.add(parseItem(obj));
      }

      getShoppingCartResponse.setItemVos(itemsVos);

    }catch(JSONException exception){
      exception.printStackTrace();
      LibraryLog.e(logTag, "Exception parsing LoginResponse JSON - "
          + exception.getMessage());
    }

    return getShoppingCartResponse;
  }

  
  /**
   * The param argument is ignored and the payload is cleared, because the cart URL needs no input.
   */
  public final void execute(Object param, Handler handler){
    ServiceCallTask task = new ServiceCallTask(this);
    setUiHandler(handler);
    setPayload(null);
    BaseTask.submit(task);
  }

  @Override
  public final Object parseResult(JSONObject jsonObj){
    return parseShoppingCart(jsonObj);
  }

}
