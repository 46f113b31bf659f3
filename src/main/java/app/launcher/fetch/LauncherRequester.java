/*
 * Runs TV app-launcher requests off the UI thread against one control URL, which DlnaManager
 * resolves from a device uuid in the constructor. Each public method checks its inputs, wraps
 * DlnaManager in a fresh AsyncTask, and returns whether a task was started. The DlnaManager call
 * runs in doInBackground, and its result reaches the caller's listener in onPostExecute on the
 * main thread. fetchApps parses the returned XML into AppLauncherData before delivering it, while
 * the other two methods pass the raw String or int result straight through.
 */
package app.launcher.fetch;

import android.os.AsyncTask;

import app.dlna.control.DlnaManager;
import app.launcher.parse.AppListParser;
import com.zennolor.ap.tv.vieraremote3.applauncher.model.AppLauncherData;

import java.util.ArrayList;

public class LauncherRequester {

	private DlnaManager api;
	private String url;

	public LauncherRequester(DlnaManager api, String uuid) {
		this.api = api;
		// Resolved once here; if getControlUrl returns null every request method below returns
		// false and starts no task.
		this.url = api.getControlUrl(uuid);
	}

	/**
	 * Returns false without calling the listener when no URL was resolved; otherwise the listener
	 * hears back later, never before this method returns.
	 */
	public boolean fetchApps(OnAppsLoadedListener listener) {
		if (this.url == null) {
			return false;
		}

		// A new task is built for each call because an AsyncTask instance can be executed only
		// once.
		FetchAppsTask task = new FetchAppsTask(this.api, listener);
		task.execute(new String[]{this.url});

		return true;
	}

	/**
	 * A null url, parameter or value returns false and the listener is never called; empty strings
	 * still pass this check.
	 */
	public boolean runStringRequest(OnStringResultListener listener, String parameter, String value) {
		if (this.url == null || parameter == null || value == null) {
			return false;
		}

		StringResultTask task = new StringResultTask(this.api, listener);
		task.execute(new String[]{this.url, parameter, value});

		return true;
	}

	public boolean runIntRequest(OnIntResultListener listener, String parameter, String value) {
		if (this.url == null || parameter == null || value == null) {
			return false;
		}

		IntResultTask task = new IntResultTask(this.api, listener);
		task.execute(new String[]{this.url, parameter, value});

		return true;
	}

	private static class FetchAppsTask extends AsyncTask<String, Void, String> {
		private DlnaManager api;
		private LauncherRequester.OnAppsLoadedListener listener;

		private FetchAppsTask(DlnaManager api, LauncherRequester.OnAppsLoadedListener listener) {
			this.api = api;
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... params) {
			String input = params[0];

			String xml = this.api.getTvApplicationList(input);
			return xml;
		}

		@Override
		protected void onPostExecute(String result) {
			// Parsing runs here on the main thread after the background fetch; if the task is
			// cancelled, onPostExecute is not called and the listener gets nothing.
			ArrayList<AppLauncherData> apps = AppListParser.parseApps(result);
			if (this.listener != null) {
				this.listener.onAppsLoaded(apps);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	public interface OnAppsLoadedListener {
		void onAppsLoaded(ArrayList<AppLauncherData> paramArrayList);
	}

	private static class StringResultTask extends AsyncTask<String, Void, String> {
		private DlnaManager api;
		private OnStringResultListener listener;

		private StringResultTask(DlnaManager api, OnStringResultListener listener) {
			this.api = api;
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... params) {
			String input = params[0];
			String parameter = params[1];
			String value = params[2];

			// The String returned by installTvApplication goes to the listener unchanged.
			String result = this.api.installTvApplication(input, parameter, value);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (this.listener != null) {
				this.listener.onResult(result);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	public interface OnStringResultListener {
		void onResult(String paramString);
	}

	/**
	 * Same flow as StringResultTask, but the boxed Integer result is delivered to an int-typed
	 * listener.
	 */
	private static class IntResultTask extends AsyncTask<String, Void, Integer> {
		private DlnaManager api;
		private OnIntResultListener listener;

		private IntResultTask(DlnaManager api, OnIntResultListener listener) {
			this.api = api;
			this.listener = listener;
		}

		@Override
		protected Integer doInBackground(String... params) {
			String input = params[0];
			String parameter = params[1];
			String value = params[2];

			// Unboxed to int when passed to OnIntResultListener; a null result from
			// launchTvApplication would throw there.
			Integer result = this.api.launchTvApplication(input, parameter, value);
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (this.listener != null) {
				this.listener.onResult(result);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	public interface OnIntResultListener {
		void onResult(int paramInteger);
	}
}
