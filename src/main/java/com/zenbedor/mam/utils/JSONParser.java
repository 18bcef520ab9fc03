/*
 * Runs HTTP POST requests and image downloads on new background threads and hands results back on
 * the activity's UI thread. executeCommand and parseArray resolve a relative path against
 * Constants.host, send it through startHTTPRequest, read the whole body and report to a
 * JSONParserListener: executeCommand treats a body of "1" as success, parseArray parses the body
 * as JSON. The downloadImageAsync pair wrap downloadImage and apply a non-null bitmap to an
 * ImageView or a Button background. Background errors never reach the caller directly; they go to
 * the listener's parsingFailed or are dropped.
 */
package com.zenbedor.mam.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenbedor.mam.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParser {

	/**
	 * Both callbacks are invoked on the UI thread; parsingFinished receives a JSONObject, an
	 * ArrayList<JSONObject> or null.
	 */
	public interface JSONParserListener {
		void parsingFailed(Exception e);

		void parsingFinished(Object o);
	}

	/**
	 * Any exception in the download is swallowed, and a null bitmap leaves the view unchanged.
	 */
	public static void downloadImageAsync(final Activity activity, final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = downloadImage(url);

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception ex) {}
			}
		}).start();
	}

	public static void downloadImageAsync(final Activity activity, final String url, final Button button) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = downloadImage(url);

					activity.runOnUiThread(new Runnable() {
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							Drawable d = new BitmapDrawable(activity.getResources(), bitmap);
							if (bitmap != null) {
								button.setBackground(d);
							}
						}
					});
				} catch (Exception ex) {}
			}
		}).start();
	}

	/**
	 * Throws before creating a client when there is no active network or it is neither connected
	 * nor connecting; parseArray later shows this message in its toast.
	 */
	static HttpResponse startHTTPRequest(Context context, String _url, List<NameValuePair> arguments)
			throws ClientProtocolException, IOException, Exception {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(_url);
			// Without arguments the body stays this fixed string; with arguments the URL-encoded
			// form entity replaces it.
			httpPost.setEntity(new StringEntity("body", "UTF-8"));
			if (arguments != null)
				httpPost.setEntity(new UrlEncodedFormEntity(arguments));

			return (httpClient.execute(httpPost));
		} else {
			throw new Exception("Nincs internetkapcsolat!");
		}
	}

	/**
	 * A null array yields an empty list, which executeCommand passes as its success result.
	 */
	static ArrayList<JSONObject> jsonToArray(JSONArray json) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		if (json != null) {
			for (int i = 0, count = json.length(); i < count; i++) {
				try {
					list.add((JSONObject) json.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	public static void executeCommand(final Activity activity, String _url, final List<NameValuePair> arguments,
			final JSONParserListener _listener) {

		final String request = (!_url.startsWith("http://")) ? Constants.host + _url : _url;
		new Thread(new Runnable() {
			public void run() {
				try {

					HttpResponse httpResponse = startHTTPRequest(activity, request, arguments);

					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
							.getContent(), "UTF-8"));
					String mainResponse;
					StringBuilder stringBuilder = new StringBuilder();
					// Lines are joined without separators, so a body of "1" followed by a newline
					// still matches "1" below.
					while ((mainResponse = reader.readLine()) != null) {
						stringBuilder.append(mainResponse);
					}

					if (stringBuilder.toString().equals("1")) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (_listener != null)
									_listener.parsingFinished(jsonToArray(null));
							}
						});
					} else {
						// Thrown so the catch below reports any other body through parsingFailed.
						throw new Exception("Command failed");
					}
				} catch (final Exception ex) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (_listener != null)
								_listener.parsingFailed(ex);
						}
					});
				}
			}
		}).start();
	}

	public static void parseArray(final Activity activity, String _url, final List<NameValuePair> arguments,
			final JSONParserListener _listener) {

		final String request = (!_url.startsWith("http://")) ? Constants.host + _url : _url;
		new Thread(new Runnable() {
			public void run() {
				try {

					HttpResponse httpResponse = startHTTPRequest(activity, request, arguments);

					// This inner try covers reading the body and the outer one covers the request,
					// including the no-network exception; both show the message in a toast and
					// call parsingFailed.
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
								.getContent(), "UTF-8"));
						String mainResponse;
						StringBuilder stringBuilder = new StringBuilder();
						while ((mainResponse = reader.readLine()) != null) {
							stringBuilder.append(mainResponse).append("\n");
						}

						// Only the tokener is built here; the actual parsing runs later on the UI
						// thread, where its JSONException is caught.
						final JSONTokener tokener = new JSONTokener(stringBuilder.toString());

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Object finalResult = tokener.nextValue();

									if (finalResult instanceof JSONObject) {
										_listener.parsingFinished(finalResult);
									} else if (finalResult instanceof JSONArray) {
										_listener.parsingFinished(jsonToArray((JSONArray) finalResult));
									} else if (finalResult.toString().equals("0")) {
										_listener.parsingFailed(new Exception("Command failed!"));
									} else {
										_listener.parsingFinished(null);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									_listener.parsingFailed(e);
								}
							}
						});

					} catch (final Exception ex) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, "Hiba! " + ex.getMessage(), Toast.LENGTH_LONG).show();
								if (_listener != null)
									_listener.parsingFailed(ex);
							}
						});
					}

				} catch (final Exception ex) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "Hiba! " + ex.getMessage(), Toast.LENGTH_LONG).show();
							if (_listener != null)
								_listener.parsingFailed(ex);
						}
					});
				}
			}
		}).start();
	}

	/*---------------------- DOWNLOAD IMAGES --------------------------*/
	public static Bitmap downloadImage(final String fileUrl) {

		Bitmap bmImg = null;

		// Null, empty and "no-pic.png" names are not fetched and return null.
		if (fileUrl != null && !fileUrl.equals("") && !fileUrl.equals("no-pic.png")) {
			String fileUrlPath = fileUrl;

			// A bare name is placed under Constants.imagesHost and given a .png suffix, so
			// "shop12" becomes Constants.imagesHost + "shop12.png".
			if (!fileUrlPath.startsWith("http://")) {
				fileUrlPath = Constants.imagesHost + fileUrlPath;
			}

			if (!fileUrlPath.endsWith(".png")) {
				fileUrlPath += ".png";
			}

			URL myFileUrl = null;
			try {
				myFileUrl = new URL(fileUrlPath);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				// decodeStream returns null for data it cannot decode, and connection errors are
				// only logged, so callers must handle a null result.
				bmImg = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bmImg;
	}
}
