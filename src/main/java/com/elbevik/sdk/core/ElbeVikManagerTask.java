/*
 * Runs one portal request on an AsyncTask. doInBackground hands the RequestCore to the Core's
 * ElbeVikPortal and wraps the returned string and API type in a ResponseCore. onPostExecute passes
 * that ResponseCore to the OnCoreListener set beforehand.
 */
package com.elbevik.sdk.core;

import android.os.AsyncTask;

import com.elbevik.sdk.bean.RequestCore;
import com.elbevik.sdk.bean.ResponseCore;

class ElbeVikManagerTask extends AsyncTask<RequestCore, ResponseCore, ResponseCore> {

	public interface OnDownLoadListener {
		public void onSdkResultDownLoad(ResponseCore response);
	}

	private ElbeVikPortal portal;

	private ResponseCore response;
	private Core.SDKAPI api;
	private OnCoreListener coreListener;
	private Core core;

	public ElbeVikManagerTask() {

	}

	public void setOnCoreListener(OnCoreListener listener) {
		this.coreListener = listener;
	}

	@Override
	protected void onProgressUpdate(ResponseCore... progress) {

		super.onProgressUpdate(progress);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(ResponseCore result) {
		super.onPostExecute(result);
		// onPostExecute runs on the UI thread. Delivery is skipped when the task was cancelled,
		// the response is null or no listener was set.
		if (!isCancelled()) {
			if (result != null) {
				if (coreListener != null) {
					coreListener.onSdkResult(result);
				}
			}
		}
	}

	@Override
	protected ResponseCore doInBackground(RequestCore... params) {
		// Only the first request is used; any further params are ignored.
		RequestCore request = params[0];
		core = request.getCore();
		response = new ResponseCore();
		api = request.getApiType();
		response.setApiType(api);

		portal = core.getPortal();
		String result = portal.Run(request);
		
		response.setResult(result);

		return response;
	}

}
