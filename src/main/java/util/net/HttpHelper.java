/*
 * Sends the app's HTTP requests and returns each outcome as an Android Message whose obj is a
 * Bundle holding the request parameters, a status code, the response text and error fields. Post,
 * Get, Put and Delete time the call and go through PostBase to RealPost, which chooses a transport
 * by method: the shared OkHttpClient for GET, Apache HttpClient with a JSON body for POST and PUT,
 * and Apache HttpClient with query parameters for DELETE. On success msg.what becomes the caller's
 * RequestType plus one, and failures set HTTP_POST_ERROR or leave -1. The static helpers at the
 * end read these fields back to classify a reply.
 */
package util.net;

import android.os.Bundle;
import android.os.Message;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import config.cfgVersion;
import config.cfg_Device;
import config.cfg_key;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.JSONHelper;
import util.data.TimeCalculator;
import util.data.lg;

public class HttpHelper {
	/**
	 * Notice code stored under KEY_NOTICECODE on every failure path. IsNetWorkError compares
	 * against it, and because it is 0 it also equals what Bundle.getInt returns for a missing key.
	 */
	private static int HTTP_ERROR = 0;
	/**
	 * msg.what for failed requests. Paired with a state code of 0 it marks an exception rather
	 * than an HTTP error status.
	 */
	private static int HTTP_POST_ERROR = (8 << 10) + 12;
	/**
	 * Created on first use by getClient and reused by every GET request.
	 */
	private static OkHttpClient ok_http_client = null;

	/**
	 * nameValuePairs must be non-null: debug logging calls toString on it, and RealPost reads it
	 * on every method.
	 */
	public static Message PostBase(String url, int RequestType,
			List<NameValuePair> nameValuePairs, String Method) {
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "" + url, "nameValuePairs = "
					+ nameValuePairs.toString());
		}
		Message msg = RealPost(url, RequestType, nameValuePairs, Method);

		return msg;
	}

	/**
	 * RealPost appends a token pair to this list for DELETE, so the caller's list must accept add
	 * and is changed after the call.
	 */
	public static Message Delete(final String url, final int RequestType,
			final List<NameValuePair> nameValuePairs) {
		TimeCalculator t = new TimeCalculator(url);
		Message msg = PostBase(url, RequestType, nameValuePairs, "DELETE");
		t.end();
		return msg;
	}

	public static Message Put(final String url, final int RequestType,
			final List<NameValuePair> nameValuePairs) {
		TimeCalculator t = new TimeCalculator(url);
		Message msg = PostBase(url, RequestType, nameValuePairs, "PUT");
		t.end();
		return msg;
	}

	public static Message Get(final String url, final int RequestType,
			final List<NameValuePair> nameValuePairs) {
		TimeCalculator t = new TimeCalculator(url);
		Message msg = PostBase(url, RequestType, nameValuePairs, "GET");
		t.end();
		return msg;
	}

	/**
	 * In debug builds, logs msg.what beside RequestType + 1 so a match shows the request
	 * succeeded.
	 */
	public static Message Post(String url, int RequestType,
			List<NameValuePair> nameValuePairs) {
		TimeCalculator t = new TimeCalculator(url);
		Message msg = PostBase(url, RequestType, nameValuePairs, "POST");
		t.end();
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "msg.what = " + msg.what,
					"1 + RequestType " + (1 + RequestType));
		}

		return msg;
	}

	/**
	 * Created on the first call and returned on every later one, so settings made on it, such as
	 * the read timeout, carry over between requests.
	 */
	public static OkHttpClient getClient() {
		if (ok_http_client == null) {
			ok_http_client = new OkHttpClient();
		}
		return ok_http_client;
	}

	/**
	 * The bundle is built from the parameters first, so every reply carries them. what and the
	 * state code start at -1, and an unknown method returns with those values.
	 */
	public static Message RealPost(String url, int RequestType,
			List<NameValuePair> nameValuePairs, String method) {
		Message msg = new Message();
		Bundle bundle = DataHelper.NameValuePairToBundle(nameValuePairs);
		msg.what = -1;
		bundle.putInt(cfg_key.KEY_STATECODE, -1);
		try {
			// GET and POST share an inner try whose finally closes the streams only when their
			// flags are set.
			if ("GET".equals(method) || "POST".equals(method)) {
				boolean doOutput = false;
				OutputStream out = null;
				boolean doInput = false;
				InputStream in = null;
				// failures here are passed on to the outer handler, which reports a network error
				try {
					if ("GET".equals(method)) {
						String paramString = DataHelper
								.NameValuePairToString(nameValuePairs);
						// A query string is appended only when the parameters produce a non-empty
						// string, so an empty list leaves the URL unchanged.
						if (!DataHelper.IsEmpty(paramString))
							url = url + '?'
									+ DataHelper.NameValuePairToString(nameValuePairs);
						if (lg.isDebug()) {
							if (nameValuePairs.size() > 0)
								lg.i(lg.fromHere(), "param", ""
										+ DataHelper
												.NameValuePairToString(nameValuePairs));
							lg.i(lg.fromHere(), "url", "" + url);
						}

					}
					if ("GET".equals(method)) {
						Request request = initRequestForGetMethod(url);
						if (request != null) {
							// The 60-second read timeout is set on the shared client, so it also
							// applies to any later call made through getClient.
							getClient().setReadTimeout(60, TimeUnit.SECONDS);
							Response response = getClient().newCall(request)
									.execute();
							// OkHttp's isSuccessful accepts any 2xx status, while the Apache paths
							// below accept only exactly 200.
							if (response.isSuccessful()) {
								msg.what = RequestType + 1;
								bundle.putInt(cfg_key.KEY_STATECODE,
										HttpURLConnection.HTTP_OK);
								bundle.putString(cfg_key.KEY_REQ_RESPONSE,
										response.body().string());
							} else {
								// A non-2xx GET records the real status code, which keeps
								// IsNetWorkError false for it.
								msg.what = HTTP_POST_ERROR;
								bundle.putInt(cfg_key.KEY_NOTICECODE, HTTP_ERROR);
								bundle.putInt(cfg_key.KEY_REQUEST_TYPE, RequestType);
								bundle.putInt(cfg_key.KEY_STATECODE,
										response.code());
								bundle.putString(cfg_key.KEY_REASON,
										"");
							}
						}
					} else if ("POST".equals(method)) {
						// Every Apache request carries the token, app version and channel headers;
						// the label and device id headers are added only when non-empty.
						HttpPost httpPost = new HttpPost(url);
						httpPost.setHeader("Content-Type", "application/json");
						httpPost.setHeader(cfg_key.KEY_AUTH_TOKEN,
								UserProfile.getToken());
						httpPost.setHeader(cfg_key.KEY_APP_VERSION,
								cfgVersion.Version());
						httpPost.setHeader(cfg_key.KEY_APP_Channel,
								cfg_Device.Channel());
						if (!DataHelper.IsEmpty(cfg_Device.LABEL))
							httpPost.setHeader(cfg_key.KEY_APP_Label,
									cfg_Device.LABEL);
						if (!DataHelper.IsEmpty(UserProfile.getDeviceId()))
							httpPost.addHeader(cfg_key.KEY_DEVICEID,
									UserProfile.getDeviceId());

						// Values under these four keys are parsed as JSON arrays so they are sent
						// as arrays instead of strings, and KEY_MATCH_ARTIST is sent under
						// KEY_ARTISTS. If a value does not parse, that pair is left out of the
						// body. Any other pair goes in as a string, and a repeated name keeps only
						// its last value.
						int len = nameValuePairs.size();
						JSONObject jsonObject = new JSONObject();
						for (int i = 0; i < len; ++i) {
							NameValuePair item = nameValuePairs.get(i);

							if (item.getName().equals(cfg_key.KEY_MUSIC_STYLE)) {
								try {
									JSONArray jsonArray = new JSONArray(
											item.getValue());
									jsonObject.put(cfg_key.KEY_MUSIC_STYLE,
											jsonArray);
								} catch (Exception e) {
									if (lg.isDebug()) {
										e.printStackTrace();
									}
								}
							} else if (item.getName().equals(
									cfg_key.KEY_MATCH_ARTIST)) {
								try {
									JSONArray jsonArray = new JSONArray(
											item.getValue());
									jsonObject.put(cfg_key.KEY_ARTISTS, jsonArray);
								} catch (Exception e) {
									if (lg.isDebug()) {
										e.printStackTrace();
									}
								}
							} else if (item.getName().equals(cfg_key.KEY_USER_IDS)) {
								try {
									JSONArray jsonArray = new JSONArray(
											item.getValue());
									jsonObject
											.put(cfg_key.KEY_USER_IDS, jsonArray);
								} catch (Exception e) {
									if (lg.isDebug()) {
										e.printStackTrace();
									}
								}
							} else if (item.getName().equals(
									cfg_key.LUC.followerIds)) {
								try {
									JSONArray jsonArray = new JSONArray(
											item.getValue());
									jsonObject.put(cfg_key.LUC.followerIds,
											jsonArray);
								} catch (Exception e) {
									if (lg.isDebug()) {
										e.printStackTrace();
									}
								}
							} else {
								jsonObject.put(item.getName(), item.getValue());
							}
						}
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "httpPost " + url,
									"" + jsonObject.toString());
						}

						// The body is encoded as UTF-8 so that non-ASCII values survive.
						StringEntity entity = new StringEntity(
								jsonObject.toString(), "UTF-8");
						httpPost.setEntity(entity);
						// Each POST and PUT builds a new DefaultHttpClient instead of using the
						// shared OkHttpClient.
						DefaultHttpClient client = new DefaultHttpClient();
						HttpResponse res = client.execute(httpPost);

						DealWithPutOrPostResult(url, method, RequestType, res, msg,
								bundle);
					}
				} catch (Exception e) {
					// Rethrown so that the outer catch fills in the network-error fields.
					throw e;
				} finally {
					if (doOutput) {
						out.close();
					}
					if (doInput) {
						in.close();
					}
				}
			} else if ("PUT".equals(method)) {
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "nameValuePairs" + url,
							"" + nameValuePairs.toString());
				}
				HttpPut httpPut = new HttpPut(url);
				httpPut.setHeader("Content-Type", "application/json");
				httpPut.setHeader(cfg_key.KEY_AUTH_TOKEN,
						UserProfile.getToken());
				httpPut.setHeader(cfg_key.KEY_APP_VERSION,
						cfgVersion.Version());
				httpPut.setHeader(cfg_key.KEY_APP_Channel,
						cfg_Device.Channel());
				if (!DataHelper.IsEmpty(cfg_Device.LABEL))
					httpPut.setHeader(cfg_key.KEY_APP_Label, cfg_Device.LABEL);
				if (!DataHelper.IsEmpty(UserProfile.getDeviceId()))
					httpPut.addHeader(cfg_key.KEY_DEVICEID,
							UserProfile.getDeviceId());

				// Unlike POST, parse errors here are not caught per item: a malformed KEY_MUSIC or
				// images value throws to the outer catch and no request is sent. The KEY_MUSIC
				// object gains "utf8": true, and isPrivate is always sent as boolean true whatever
				// its value.
				int len = nameValuePairs.size();
				JSONObject jsonObject = new JSONObject();
				for (int i = 0; i < len; ++i) {
					NameValuePair item = nameValuePairs.get(i);
					if (item.getName().equals(cfg_key.KEY_MUSIC)) {
						JSONObject jObject = new JSONObject(item.getValue());
						jObject.put("utf8", true);
						jsonObject.put(cfg_key.KEY_MUSIC, jObject);
					} else if (item.getName().equals(cfg_key.LUC.images)) {
						JSONArray jsonArray = new JSONArray(item.getValue());
						jsonObject.put(cfg_key.LUC.images, jsonArray);
					} else if (item.getName().equals(cfg_key.LUC.isPrivate)) {
						jsonObject.put(cfg_key.LUC.isPrivate, true);
					} else {
						jsonObject.put(item.getName(), item.getValue());
					}
				}
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "httpPut " + url, ""
							+ jsonObject.toString());
				}

				StringEntity entity = new StringEntity(jsonObject.toString(),
						"UTF-8");
				httpPut.setEntity(entity);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse res = client.execute(httpPut);
				DealWithPutOrPostResult(url, method, RequestType, res, msg,
						bundle);
			} else if ("DELETE".equals(method)) {
				// The token travels both as a query parameter and as the auth header.
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TOKEN,
						UserProfile.getToken()));
				url = url + '?'
						+ DataHelper.NameValuePairToString(nameValuePairs);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "httpDelete", "url "
							+ url);
				}
				StringBuffer sbResult = new StringBuffer();
				HttpClient client = new DefaultHttpClient();
				HttpDelete httpDelete = new HttpDelete(url);
				httpDelete.setHeader(cfg_key.KEY_AUTH_TOKEN,
						UserProfile.getToken());
				httpDelete.setHeader(cfg_key.KEY_APP_VERSION,
						cfgVersion.Version());
				httpDelete.setHeader(cfg_key.KEY_APP_Channel,
						cfg_Device.Channel());
				if (!DataHelper.IsEmpty(cfg_Device.LABEL))
					httpDelete.setHeader(cfg_key.KEY_APP_Label, cfg_Device.LABEL);
				if (!DataHelper.IsEmpty(UserProfile.getDeviceId()))
					httpDelete.addHeader(cfg_key.KEY_DEVICEID,
							UserProfile.getDeviceId());
				HttpResponse response = client.execute(httpDelete);
				int StateCode = response.getStatusLine().getStatusCode();
				if (lg.isDebug()) {
					if (HttpURLConnection.HTTP_OK == StateCode) {
						lg.i(lg.fromHere(), "DELETE", "["
								+ StateCode + "][" + method + "] " + url);
					} else {
						lg.e(lg.fromHere(), "DELETE", "["
								+ StateCode + "][" + method + "] " + url);
					}
				}
				// On 200 the body's lines are joined without separators and the state is set to
				// 200. Any other status leaves what and the state code at -1, not HTTP_POST_ERROR.
				if (HttpURLConnection.HTTP_OK == StateCode) {
					InputStream inputStream = response.getEntity().getContent();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(inputStream, "utf-8"));
					String data = null;
					if (sbResult.toString().equalsIgnoreCase("")) {
						while ((data = br.readLine()) != null) {
							sbResult.append(data);
						}
					}
					inputStream.close();
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "response ", url);
						lg.i(lg.fromHere(), "response ",
								sbResult.toString());
					}
					bundle.putInt(cfg_key.KEY_STATECODE, 200);
					bundle.putString(cfg_key.KEY_REQ_RESPONSE,
							sbResult.toString());
					msg.what = RequestType + 1;
				}
			}
		} catch (java.lang.Exception e) {
			bundle.putInt(cfg_key.KEY_NOTICECODE, HTTP_ERROR);
			bundle.putInt(cfg_key.KEY_REQUEST_TYPE, RequestType);
			bundle.putInt(cfg_key.KEY_STATECODE, 0);
			bundle.putString(cfg_key.KEY_REASON, "");
			msg.what = HTTP_POST_ERROR;
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "--------trace--------",
						"-" + bundle.toString());
				lg.e(lg.fromHere(), "[ERROR]", "" + e.toString());
			}
		}
		// Attached on every path, so callers can always cast obj to Bundle.
		msg.obj = bundle;
		return msg;
	}

	/**
	 * Version and channel headers are always added. The device id is added when non-empty. The
	 * token is added when non-empty and the URL does not contain one particular host string. The
	 * four branches cover the four combinations. An invalid URL makes the OkHttp builder throw,
	 * which reaches RealPost's outer catch.
	 */
	private static Request initRequestForGetMethod(String url) {
		Request ret;
		boolean hasDeviceId = false, hasToken = false;
		if (!DataHelper.IsEmpty(UserProfile.getDeviceId())) {
			hasDeviceId = true;
		}
		if (!DataHelper.IsEmpty(UserProfile.getToken()) && !url.contains("geci.me")) {
			hasToken = true;
		}
		if (lg.isDebug()) {
			// Logs only whether a token is present, never its value.
			lg.e(lg.fromHere(), lg._FUNC_(), "token:" + (DataHelper.IsEmpty(UserProfile.getToken()) ? "empty" : "set"));
		}
		if (hasDeviceId) {
			if (hasToken) {
				ret = new Request.Builder().url(url)
						.addHeader(cfg_key.KEY_APP_VERSION, cfgVersion.Version())
						.addHeader(cfg_key.KEY_APP_Channel, cfg_Device.Channel())
						.addHeader(cfg_key.KEY_DEVICEID, UserProfile.getDeviceId())
						.addHeader(cfg_key.KEY_AUTH_TOKEN,
								UserProfile.getToken())
						.build();
			} else {
				ret = new Request.Builder().url(url)
						.addHeader(cfg_key.KEY_APP_VERSION, cfgVersion.Version())
						.addHeader(cfg_key.KEY_APP_Channel, cfg_Device.Channel())
						.addHeader(cfg_key.KEY_DEVICEID, UserProfile.getDeviceId())
						.build();
			}
		} else {
			if (hasToken) {
				ret = new Request.Builder().url(url)
						.addHeader(cfg_key.KEY_APP_VERSION, cfgVersion.Version())
						.addHeader(cfg_key.KEY_APP_Channel, cfg_Device.Channel())
						.addHeader(cfg_key.KEY_AUTH_TOKEN,
								UserProfile.getToken())
						.build();
			} else {
				ret = new Request.Builder().url(url)
						.addHeader(cfg_key.KEY_APP_VERSION, cfgVersion.Version())
						.addHeader(cfg_key.KEY_APP_Channel, cfg_Device.Channel())
						.build();
			}
		}
		return ret;
	}

	/**
	 * Reads a response from an HttpURLConnection. On 200 it stores the joined body lines and
	 * RequestType + 1. The fallback error JSON and the 1024-character cut apply only to the logged
	 * text, because the bundle already holds the body; an empty body just changes the state code
	 * to 400.
	 */
	public static void DealWithPostOrGetResult(String url, String method,
			int RequestType, HttpURLConnection connection, InputStream in,
			Message msg, Bundle bundle) {
		InputStream inputStream = null;
		try {
			int StateCode = connection.getResponseCode();
			if (lg.isDebug()) {
				if (HttpURLConnection.HTTP_OK == StateCode) {
					lg.i(lg.fromHere(),
							"DealWithPostOrGetResult", "[" + StateCode + "] "
									+ url);
				} else {
					lg.e(lg.fromHere(),
							"DealWithPostOrGetResult", "[" + StateCode + "] "
									+ url);
				}
			}
			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
				inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				String result = "", r;
				while ((r = reader.readLine()) != null) {
					result += r;
				}
				bundle.putInt(cfg_key.KEY_STATECODE, HttpURLConnection.HTTP_OK);
				bundle.putString(cfg_key.KEY_REQ_RESPONSE, result);
				if (DataHelper.IsEmpty(result)) {
					bundle.putInt(cfg_key.KEY_STATECODE, 400);
					result = "{\"ret\":\"error\", \"reason\":\"empty response\"}";
				}
				if (result.length() >= 1024) {
					result = result.substring(0, 1024);
				}
				if (lg.isDebug()) {
					lg.i(lg.fromHere(),
							cfg_key.KEY_REQ_RESPONSE, "[POST] " + url);
					lg.i(lg.fromHere(),
							cfg_key.KEY_REQ_RESPONSE, result);
				}
				msg.what = RequestType + 1;
			} else {
				// Other statuses store the real code under the error fields and set
				// HTTP_POST_ERROR.
				msg.what = HTTP_POST_ERROR;
				bundle.putInt(cfg_key.KEY_NOTICECODE, HTTP_ERROR);
				bundle.putInt(cfg_key.KEY_REQUEST_TYPE, RequestType);
				bundle.putInt(cfg_key.KEY_STATECODE,
						connection.getResponseCode());
				bundle.putString(cfg_key.KEY_REASON,
						"");
				connection.getResponseCode();
			}
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			bundle.putInt(cfg_key.KEY_NOTICECODE, HTTP_ERROR);
			bundle.putInt(cfg_key.KEY_REQUEST_TYPE, RequestType);
			bundle.putInt(cfg_key.KEY_STATECODE, 0);
			bundle.putString(cfg_key.KEY_REASON, "");
			msg.what = HTTP_POST_ERROR;
		}
	}

	/**
	 * Both branches store the status code and a compacted body, so callers can read a server's
	 * error JSON even on failure. An empty body becomes a fixed error JSON. Only 200 sets what to
	 * RequestType + 1; any other status sets HTTP_POST_ERROR. An exception here is only printed,
	 * and msg and the bundle keep whatever had been set before it.
	 */
	public static void DealWithPutOrPostResult(String url, String method,
			int RequestType, HttpResponse res, Message msg, Bundle bundle) {
		try {
			int StateCode = res.getStatusLine().getStatusCode();
			if (lg.isDebug()) {
				if (HttpURLConnection.HTTP_OK == StateCode) {
					lg.i(lg.fromHere(), "[" + method + "]", "["
							+ StateCode + "][" + method + "] " + url);
				} else {
					lg.e(lg.fromHere(), "[" + method + "]",
							"[" + StateCode + "][" + method + "] " + url);
				}
			}

			if (HttpURLConnection.HTTP_OK == StateCode) {
				String result = EntityUtils.toString(res.getEntity(), "UTF-8");
				bundle.putInt(cfg_key.KEY_STATECODE, StateCode);
				// Joins the lines and strips plain spaces outside JSON string values. For
				// example, "{\"a\": \"x y\"}" becomes "{\"a\":\"x y\"}". Tabs and \r are kept.
				if (!DataHelper.IsEmpty(result)) {
					// Splitting on \n and concatenating drops line breaks before the space
					// removal.
					String[] arr = result.split("\n");
					result = "";
					String tmp = "";
					for (String item : arr) {
						tmp += item;
					}
					char[] str = tmp.toCharArray();
					result = removeSpacesOutsideStrings(str);
				} else {
					result = "{\"ret\":\"error\", \"reason\":\"empty response\"}";
				}
				bundle.putString(cfg_key.KEY_REQ_RESPONSE, result);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(),
							cfg_key.KEY_REQ_RESPONSE, url);
					lg.i(lg.fromHere(),
							cfg_key.KEY_REQ_RESPONSE, result);
				}
				msg.what = RequestType + 1;
			} else {
				msg.what = HTTP_POST_ERROR;
				bundle.putInt(cfg_key.KEY_NOTICECODE, HTTP_ERROR);
				bundle.putInt(cfg_key.KEY_REQUEST_TYPE, RequestType);
				bundle.putInt(cfg_key.KEY_STATECODE, StateCode);
				bundle.putString(cfg_key.KEY_REASON,
						"");
				String result = EntityUtils.toString(res.getEntity(), "UTF-8");
				bundle.putInt(cfg_key.KEY_STATECODE, StateCode);
				if (!DataHelper.IsEmpty(result)) {
					String[] arr = result.split("\n");
					result = "";
					String tmp = "";
					for (String item : arr) {
						tmp += item;
					}
					char[] str = tmp.toCharArray();
					result = removeSpacesOutsideStrings(str);
				} else {
					result = "{\"ret\":\"error\", \"reason\":\"empty response\"}";
				}
				bundle.putString(cfg_key.KEY_REQ_RESPONSE, result);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(),
							cfg_key.KEY_REQ_RESPONSE, "[" + StateCode + "] "
									+ url);
					lg.i(lg.fromHere(),
							cfg_key.KEY_REQ_RESPONSE, result);
				}
			}
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the characters while tracking whether it is inside a quoted string and whether the
	 * previous character was a backslash, so an escaped quote does not end the string. For
	 * example, {"k": "a\" b"} becomes {"k":"a\" b"}. Only the plain space character is dropped.
	 */
	private static String removeSpacesOutsideStrings(char[] str) {
		StringBuilder sb = new StringBuilder();
		boolean inString = false, escaped = false;
		for (char ch : str) {
			if (inString) {
				if (escaped) {
					escaped = false;
				} else if ('\\' == ch) {
					escaped = true;
				} else if ('"' == ch) {
					inString = false;
				}
			} else if ('"' == ch) {
				inString = true;
			} else if (' ' == ch) {
				continue;
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Returns false for a null message or what == -1. Otherwise the result depends on the parsed
	 * response JSON and JSONHelper's success check, so even an HTTP_POST_ERROR message is judged
	 * by the server body it carries.
	 */
	public static boolean IsSuccessRequest(final Message rev) {

		boolean _IsSuccessRequest = false;
		if (null == rev || -1 == rev.what)
			return _IsSuccessRequest;

		JSONObject jsonObject = JSONHelper.getResponseFromMessage(rev);
		if (jsonObject != null && JSONHelper.IsRequestSuccess(jsonObject)) {
			_IsSuccessRequest = true;
		}

		return _IsSuccessRequest;
	}

	/**
	 * True for null, or for HTTP_POST_ERROR with notice code HTTP_ERROR and state 0, which only
	 * the exception paths produce. HTTP error statuses store their real code, so they return
	 * false.
	 */
	public static boolean IsNetWorkError(final Message rev) {
		boolean z = (null == rev || (HTTP_POST_ERROR == rev.what
				&& HTTP_ERROR == GetNoticeCode(rev) && 0 == GetStateCode(rev)));
		return z;
	}

	public static String GetErrorMsg(String from, final Message rev) {
		JSONObject jsonObject = JSONHelper.getResponseFromMessage(rev);
		return JSONHelper.GetErrorMsg(from, jsonObject);
	}

	public static String GetErrorReason(String from, final Message rev) {
		JSONObject jsonObject = JSONHelper.getResponseFromMessage(rev);
		return JSONHelper.GetErrorReason(from, jsonObject);
	}

	/**
	 * Requires rev and its Bundle to be non-null. A missing key yields 0, which equals HTTP_ERROR.
	 */
	public static int GetNoticeCode(final Message rev) {
		Bundle bundle = (Bundle) rev.obj;
		int NoticeCode = bundle.getInt(cfg_key.KEY_NOTICECODE);
		return NoticeCode;
	}

	/**
	 * Returns -1 when there is no bundle. When the bundle lacks the key, the result is 0, which
	 * IsNetWorkError reads as a network failure.
	 */
	public static int GetStateCode(final Message rev) {
		Bundle bundle = (Bundle) rev.obj;
		int StateCode = -1;
		if (bundle != null) {
			try {
				StateCode = bundle.getInt(cfg_key.KEY_STATECODE);
			} catch (java.lang.Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
					lg.i(lg.fromHere(), "rev", rev.toString());
				}
			}
		}

		return StateCode;
	}
}
