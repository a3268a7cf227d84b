/*
 * Static helpers that report locale, device and app details and send HTTP requests. The app and
 * device getters read the activity stored by setMainActivity; until it is set, getAppId,
 * getDeviceId and getAppVersion return an empty string. sendHttpRequest maps an int to an HTTP
 * method, opens an HttpURLConnection, and applies the timeout and any headers given as a JSON
 * object. For POST it writes the body. It then reads the response through readConnectionData,
 * which uses readStreamData, logs the outcome and wraps status, headers and body in an
 * HttpResponse. A counter guarded by _mutex gives each accepted request its own index for the log
 * lines.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

     /**
      * Lowercased language of the JVM default locale, for example "en" for an English locale.
      */
     static public String getCurrentLanguageCode() {
          return	Locale.getDefault().getLanguage().toLowerCase();
     }

     static public String getCurrentCountryCode() {
          return	Locale.getDefault().getCountry().toLowerCase();
     }

     /**
      * Currency.getInstance throws IllegalArgumentException when the default locale's country is
      * not a supported ISO country, for example when the country is empty.
      */
     static public String getCurrentCurrency() {
          return	Currency.getInstance(Locale.getDefault()).getCurrencyCode();
     }

     static public String getPlatform() {
          return	Platform.getPlatform();
     }

     static public String getAppId() {
          // Depends on setMainActivity having been called first; otherwise an empty string is
          // returned instead of throwing.
          if(_mainActivity != null) {
               return _mainActivity.getApplicationContext().getPackageName();
          }
          return "";
     }

     static public String getAdId() {
          return Platform.getAdId();
     }

     static public String getDeviceId() {
          if(_mainActivity != null) {
               // Reads ANDROID_ID from secure settings through the stored activity's content
               // resolver.
               return Settings.Secure.getString(_mainActivity.getContentResolver(),  Settings.Secure.ANDROID_ID);
          }
          return "";
     }

     static public String getDeviceModel() {
          return Build.MODEL;
     }

     static public String getDeviceBrand() {
          return Build.BRAND;
     }

     static public String getOsVersion() {
          return String.valueOf(Build.VERSION.RELEASE);
     }

     static public String getAppVersion() {
          try {
               if(_mainActivity != null) {
                    // Flags of 0 request no extra package details; only versionCode is used,
                    // returned as text such as "12". A NameNotFoundException is swallowed, so the
                    // result is an empty string.
                    PackageInfo pInfo = _mainActivity.getApplicationContext().getPackageManager().getPackageInfo(_mainActivity.getApplicationContext().getPackageName(), 0);
                    if(pInfo != null) {
                         return String.valueOf(pInfo.versionCode);
                    }
               }
          } catch (PackageManager.NameNotFoundException e) {
          }

          return "";
     }

     static public String convertStreamToString(java.io.InputStream is) {
          java.util.Scanner s = new java.util.Scanner(is);
          // "\\A" matches only at the start of input, so the single next() token is the whole
          // remaining stream; an empty stream makes hasNext false and yields "". Closing the
          // scanner also closes the stream.
          s.useDelimiter("\\A");
          String buff = s.hasNext() ? s.next() : "";
          s.close();
          return buff;
     }

     static public HttpResponse sendHttpRequest(String url, String data, int method, String headers, long timeout) {
          // Only GET, POST and HEAD are accepted; any other code returns null before a request
          // index is taken or a connection is opened. methodStr is used only in log text.
          Types.HttpMethod httpMethod = Types.HttpMethod.fromInt(method);
          String methodStr = "";
          HttpURLConnection connection = null;

          switch (httpMethod) {
               case kHttpGet: {
                    methodStr = "HTTP GET request";
               }
               break;
               case kHttpPost: {
                    methodStr = "HTTP POST request";
               }
               break;
               case kHttpHead: {
                    methodStr = "HTTP HEAD request";
               }
               break;
               default: {
                    return null;
               }
          }

          long reqIdx;
          int code = 0;

          // Taking and incrementing the index under the lock gives concurrent callers distinct
          // numbers: the first request logs "(0)", the next "(1)".
          synchronized (_mutex) {
               reqIdx = _count;
               ++_count;
          }

          try {
               connection = (HttpURLConnection) new URL(url).openConnection();

               // A negative timeout leaves the connection's defaults in place; values above
               // Integer.MAX_VALUE wrap when cast to int.
               if(timeout >= 0) {
                    connection.setConnectTimeout((int) timeout);
                    connection.setReadTimeout((int) timeout);
               }

               // These are set before the custom headers, so a header entry with the same key
               // replaces them, because setRequestProperty overwrites an existing value.
               if (httpMethod == Types.HttpMethod.kHttpPost) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("Accept","application/json");
               }

               // headers is parsed as a JSON object whose keys become header names;
               // {"X-Key":"abc"} adds "X-Key: abc". A parse error is logged and the request still
               // goes out, with any headers applied before the failure kept.
               if (headers != "") {
                    try {
                         JSONObject jsonObject = new JSONObject(headers);
                         Iterator<String> iter = jsonObject.keys();

                         while (iter.hasNext()) {
                              String key = iter.next();
                              String value = jsonObject.getString(key);
                              connection.setRequestProperty(key, value);
                         }
                    } catch (JSONException e) {
                         Logger.error("http-request", e);
                    }
               }

               // GET needs no setRequestMethod call because GET is the HttpURLConnection default.
               if (httpMethod == Types.HttpMethod.kHttpGet) {
                    Logger.info("http-request", methodStr + " (" + reqIdx + "): " + url);
               } else if (httpMethod == Types.HttpMethod.kHttpPost) {
                    Logger.info("http-request", methodStr + " (" + reqIdx + "): url=" + url + ", data=" + data);
                    // Output must be enabled before connect and before getOutputStream; the body
                    // is flushed and closed before the status is read.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.connect();

                    DataOutputStream wr = new DataOutputStream( connection.getOutputStream());
                    wr.writeBytes(data);
                    wr.flush();
                    wr.close();
               } else {
                    connection.setRequestMethod("HEAD");
               }

               // For GET and HEAD, this call sends the request and blocks until the status
               // arrives. Storing it in code lets the catch path still return it if reading the
               // body fails.
               code = connection.getResponseCode();

               String dbgMsg = methodStr + " (" + reqIdx + ") sent correctly (status=" + code +", response=";
               // Content types containing "text" or "json" are logged as UTF-8 text; any other
               // body goes through Logger.binaryToString.
               byte[] responseData = readConnectionData(connection);

               if(responseData != null) {
                    String header = connection.getContentType();
                    if(header != null && (header.indexOf("text") != -1 || header.indexOf("json") != -1)) {
                         dbgMsg += new String(responseData, "UTF-8");
                    } else {
                         dbgMsg += Logger.binaryToString(responseData);
                    }
                    dbgMsg += ")";

                    Logger.debug("http-request", dbgMsg);
               } else {
                    Logger.debug("http-request", dbgMsg + ")");
               }

               // The header map is taken here, before the finally block disconnects the
               // connection.
               return new HttpResponse(code, connection.getHeaderFields(), responseData);
          } catch(Exception e) {
               Logger.error("http-request", methodStr + " error (" + reqIdx + "): " + e.getMessage());
          } finally {
               if (connection != null) {
                    connection.disconnect();
               }
          }

          // Reached only after an exception. The status is 0 if the failure came before
          // getResponseCode, and headers and body are null.
          return new HttpResponse(code, null, null);
     }

     /**
      * Copies the stream in 16 KiB chunks until read returns -1. Any exception, including one from
      * a null stream, gives null. The stream is closed in every case, with close errors ignored.
      */
     static public byte[] readStreamData(java.io.InputStream is) {
          try
          {
               ByteArrayOutputStream bs = new ByteArrayOutputStream();
               byte[] buff = new byte[1024 * 16];
               int byteRead;
               for(;;) {
                    byteRead = is.read(buff, 0, buff.length);
                    if(byteRead == -1)
                         break;
                    bs.write(buff, 0, byteRead);
               }
               bs.flush();
               return bs.toByteArray();
          } catch(Exception e) {
          } finally {
               try {
                    is.close();
               } catch(Exception e) {
               }
          }

          return null;
     }

     static public byte[] readConnectionData(HttpURLConnection connection) {
          byte[] data = null;

          try // attempt to read response using the input stream
          {
               // Returns null when both streams fail or getErrorStream yields null, because
               // readStreamData turns a null stream into null.
               data = readStreamData(connection.getInputStream());
          }
          catch(Exception e) // if the status is different from 200 might throw an exception, in that case we try to read using the error stream
          {
               try
               {
                    data = readStreamData(connection.getErrorStream());
               }
               catch(Exception e2)
               {
               }
          }

          return data;
     }

     static public String getBradeRoSdkVersion() {
          return "5.2.0";
     }

     static public Activity getMainActivity() {
          return _mainActivity;
     }

     /**
      * Must run before the activity-based getters. The activity is kept in a static field until it
      * is replaced.
      */
     static public void setMainActivity(Activity mainActivity) {
          _mainActivity = mainActivity;
     }

     /**
      * Index given to the next accepted request; read and incremented only under _mutex.
      */
     private static long _count = 0;
     private static Activity _mainActivity = null;
     private static final Object _mutex = new Object();
}
