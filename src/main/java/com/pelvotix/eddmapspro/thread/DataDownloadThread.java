/*
 * Polls a URL on a background thread until the server reports that a package is ready, then
 * reports the download URL to observers. Each poll is an HTTP GET whose JSON body gives STATUS
 * and, when ready, DOWNLOADURL. Results reach observers as UpdateData objects through the
 * Observable from getObservable. They are delivered synchronously on this thread. Observers must
 * be registered before start.
 */
package com.pelvotix.eddmapspro.thread;

import android.content.Context;
import android.util.Log;

import com.pelvotix.eddmapspro.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Observable;

import org.json.JSONObject;

public class DataDownloadThread extends Thread
{
	protected Context context;
	protected Observable	observable;
	private String className;
	/**
	 * Shared by the outer setChanged and CustomObservable. It is needed because
	 * Observable.setChanged is protected, and Observable only notifies observers when its changed
	 * flag is set.
	 */
	private boolean updateAvailable = false;
	private String url;
	
	public DataDownloadThread(Context context, String urlstring)
	{
		super();
		this.context = context;
		className = this.getClass().getSimpleName();
		url = urlstring;

		observable = new CustomObservable();
	}

	/**
	 * Turns the outer updateAvailable flag into the Observable's changed state just before
	 * notifying, then clears the flag so that a bare notify call reaches no one.
	 */
	public class CustomObservable extends Observable
	{
		@Override
		public void notifyObservers()
		{
			if (updateAvailable) setChanged();
			super.notifyObservers();
			updateAvailable = false;
		}

		@Override
		public void notifyObservers(Object data)
		{
			if (updateAvailable) setChanged();
			super.notifyObservers(data);
			updateAvailable = false;
		}
	}

	public class UpdateData
	{
		/**
		 * Set to the simple name of the runtime class, so a subclass reports its own name.
		 */
		public String source = className;
		public String description;
		public int progress = 0;
		public int total = 0;
		public boolean allDone = false;
		public String downloadurl = null;

		public UpdateData()
		{
		}

		public UpdateData(boolean done, String url)
		{
			allDone = done;
			downloadurl = url;
		}
		
		/**
		 * Delegates with a null URL, so error and timeout updates never carry a download URL.
		 */
		public UpdateData(String descript, boolean done)
		{
			this(done, null);
			description = descript;
		}

		public UpdateData(String descript, int p, int t)
		{
			this(descript, false);
			progress = p;
			total = t;
		}
	}

	/**
	 * responseCode stays -1 and status stays empty when sendRequest gets no usable reply.
	 */
	public static class Response {
		String status;
		String downloadurl;
		int responseCode;
	}

	/**
	 * Polls every 3 seconds until STATUS contains "ready". Each new poll is another pass of a
	 * loop.
	 */
	public void run(){
		try {
			while (true) {
				Response response = sendRequest(url);
				Log.e("Code", response.responseCode+"");
				if (response.responseCode == 200) {
					// The first test matches "Package is ready" in any case. The second needs
					// lowercase "ready" anywhere in the status.
					if (response.status.equalsIgnoreCase("Package is ready") || response.status.contains("ready")) {
						sleep(2000);
						setChanged(new UpdateData(true, response.downloadurl));
					} else {
						// Package not ready yet; poll the server again
						sleep(3000);
						// Polls again. A 200 reply whose body failed to parse leaves the status
						// empty, so it also lands here and is retried every 3 s.
						continue;
					}
				} else {
					// Covers any non-200 code, including -1 when the connection itself failed.
					setChanged(new UpdateData("error", false));
				}
				// Reached only after a ready or error notification, so each run sends exactly one
				// UpdateData unless an exception ends it first.
				break;
			}
		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
			setChanged(new UpdateData("timeout", false));
		} catch (InterruptedException e) {
			e.printStackTrace();
			setChanged(new UpdateData("Thread Interrupted", false));
		}
	}

	/**
	 * Timeouts are rethrown so run can report them. Every other exception is logged and swallowed,
	 * and the defaults in the Response are returned.
	 */
	protected Response sendRequest(String url) throws SocketTimeoutException {
		StringBuffer stringBuffer = new StringBuffer();
		BufferedReader bufferedReader = null;
		HttpURLConnection con = null;
		Response response = new Response();
		response.status = "";
		response.responseCode = -1;

		try {
			URL link = new URL(url);
			con = (HttpURLConnection) link.openConnection();
			con.setRequestProperty("User-Agent", AppUtils.userAgent( context ) ) ;

			con.connect();
			// Read before the body, so the code is kept even if getInputStream then throws for an
			// error status.
			response.responseCode = con.getResponseCode();
			InputStream inputStream = con.getInputStream();
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line + "\n");
			}

			JSONObject jo = new JSONObject(stringBuffer.toString());
			response.status = jo.getString("STATUS");
			if (response.status.equalsIgnoreCase("Package is ready") || response.status.contains("ready")) {
				// DOWNLOADURL is required only in the ready state. If it is missing, the
				// JSONException is swallowed and downloadurl stays null.
				response.downloadurl = jo.getString("DOWNLOADURL");
			}

		} catch (SocketTimeoutException ste) {
			throw ste;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException  ioe) {
				ioe.printStackTrace();
			}
		}
		return response;
	}

	/**
	 * Marks the next notification as a real change, then pushes it to every observer on the
	 * calling thread.
	 */
	public void setChanged(UpdateData updateData) {
		updateAvailable = true;
		observable.notifyObservers(updateData);
	}

	public Observable getObservable()
	{
		return observable;
	}

}
