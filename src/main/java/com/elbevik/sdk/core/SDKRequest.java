/*
 * Runs one portal request on a plain background thread. The ResponseCore is posted back through a
 * Handler, whose handleMessage calls the OnCoreListener.
 */
package com.elbevik.sdk.core;

import android.os.Handler;
import android.os.Message;

import com.elbevik.sdk.bean.RequestCore;
import com.elbevik.sdk.bean.ResponseCore;

class SDKRequest extends Thread {

	private Core core;

	private OnCoreListener listener;

	private ElbeVikPortal portal;

	private RequestCore request;

	private Core.SDKAPI api;

	public void setOnCoreListener(OnCoreListener listener) {
		this.listener = listener;
	}

	public void execute(RequestCore param) {
		this.request = param;

		// A Thread can be started only once, so each request needs a new SDKRequest.
		start();
	}

	@Override
	public void run() {
		super.run();

		core = request.getCore();

		ResponseCore response = new ResponseCore();

		api = request.getApiType();
		response.setApiType(api);

		portal = core.getPortal();
		String result = portal.Run(request);

		response.setResult(result);

		Message msg = handler.obtainMessage();
		msg.obj = response;
		handler.sendMessage(msg);

	}

	/**
	 * Created without a Looper argument, this Handler binds to the thread that constructs the
	 * SDKRequest, so the listener runs there rather than on the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ResponseCore response = (ResponseCore) msg.obj;
			
			if (listener != null) {
				listener.onSdkResult(response);
			}

		}
	};

}
