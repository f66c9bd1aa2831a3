/*
 * Stores the caller's payload and UI handler on the task, then submits a ServerStatusCall built
 * around this task.
 */
package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mobile.http.BaseTask;

public class ServiceRequestBase extends BaseTask {
  static final String logTag = ServiceRequestBase.class.getSimpleName();

  public ServiceRequestBase(Handler handler) {
    setHandler(handler);
  }


  public final void execute(Object param, Handler handler) {
    setPayload(param);
    setUiHandler(handler);

    ServerStatusCall call = new ServerStatusCall(this);

    BaseTask.submit(call);

  }

}
