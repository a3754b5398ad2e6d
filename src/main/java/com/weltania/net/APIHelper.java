/*
 * Sends JSON POST and plain GET requests over HTTP and reduces each outcome to an int status, with
 * the response body placed in a caller-supplied StringBuffer. A static block builds one set of
 * connection parameters and one thread-safe connection manager; every request then creates a fresh
 * DefaultHttpClient on top of them. Both doPost and doGet check connectivity first, then map the
 * HttpClient exception types to ErrorCodes values. Zero (STATUS_HTTP_OK) means a body was read;
 * the HTTP status code itself is never examined.
 */
package com.weltania.net;

import android.content.Context;

import com.weltania.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

abstract class APIHelper {

  /**
   * Zero, while every ErrorCodes value is negative, so callers can switch on the returned int.
   */
  protected static final int STATUS_HTTP_OK = 0;

  private static final String HTTP_PROTOCOL = "http";
  private static final int HTTP_PORT = 80;

  /**
   * 2 * 60 * 1000 = 120000 ms, so a connect attempt may block for up to two minutes.
   */
  private static final int TIMEOUT_CONNECTION = 2 * 60 * 1000;
  /**
   * Read timeout in ms: a silent server stalls a read for up to two minutes before
   * SocketTimeoutException.
   */
  private static final int TIMEOUT_SOCKET = 2 * 60 * 1000;

  private static boolean isGoogleSignIn = false;


  private static HttpParams params;
  private static ClientConnectionManager ccm;

  static {

    try {

      KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      trustStore.load(null, null);
      SSLSocketFactory sf = new HttpsSSLSocketFactory(trustStore);
      sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

      params = new BasicHttpParams();

      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
      HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
      HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);

      SchemeRegistry registry = new SchemeRegistry();
      // Only the "http" scheme on port 80 is registered with the manager that requests use, so
      // URLs with other schemes get no socket factory.
      registry.register(new Scheme(HTTP_PROTOCOL, PlainSocketFactory.getSocketFactory(), HTTP_PORT));

      // Shared by every client created below, so concurrent requests draw pooled connections from
      // one manager.
      ccm = new ThreadSafeClientConnManager(params, registry);

    }
    catch (Exception e) {
      e.printStackTrace();
    }


  }

  /**
   * The body is obj.toJson() encoded as UTF-8. On success buff holds the reply with its line
   * breaks removed. When no connection is available, ERROR_NETWORK_NA (-1) is returned and buff is
   * left untouched.
   */
  protected static int doPost(Context context, String url, IJSONExpressible obj, StringBuffer buff) {
    if (!AppUtils.isConnectionAvailable(context)) {
      return ErrorCodes.ERROR_NETWORK_NA;
    }

    int apistatus = STATUS_HTTP_OK;
    try {
      HttpPost p = new HttpPost(url);

      p.setHeader("Content-type", "application/json");

      p.setEntity(new StringEntity(obj.toJson(), HTTP.UTF_8));
      // buff is emptied before the request runs, so a request that fails after this point leaves
      // it empty rather than holding an older reply.
      buff.delete(0, buff.length());
      buff.append(getResponseString(context, p));
    }
    catch (NoHttpResponseException e) {
      // The three specific exceptions are IOException subclasses and must be caught before the
      // generic Exception, or each would be reported as ERROR_FATAL.
      apistatus = ErrorCodes.ERROR_HTTP_RESPONSE;
    }
    catch (SocketTimeoutException e) {
      apistatus = ErrorCodes.ERROR_SOCK_TIMEOUT;
    }
    catch (ConnectTimeoutException e) {

      apistatus = ErrorCodes.ERROR_CONN_TIMEOUT;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      apistatus = ErrorCodes.ERROR_FATAL;
    }
    return apistatus;
  }

  /**
   * Throws the IOExceptions that doPost translates into status codes. Lines are joined without
   * separators, so "{\n}" comes back as "{}".
   */
  private static String getResponseString(Context context, HttpRequestBase httpMethod) throws IOException{

    if (httpMethod == null) {
      throw new IllegalArgumentException("HttpRequestBase can not be null.");
    }

    // The client is built per call but reuses the static ccm and params, so its timeouts and
    // scheme registry apply.
    DefaultHttpClient mHttpClient = new DefaultHttpClient(ccm, params);

    HttpResponse resp = mHttpClient.execute(httpMethod);

    InputStream content = resp.getEntity().getContent();
    BufferedReader rd = new BufferedReader(new InputStreamReader(content));

    String result;
    StringBuffer jsonBuffer = new StringBuffer();
    while ((result = rd.readLine()) != null) {
      jsonBuffer.append(result);
    }
    return jsonBuffer.toString();
  }
  
  /**
   * Uses addHeader, so a key already set on the request gets a second header rather than a
   * replacement. A null map adds nothing.
   */
  private static void updateHttpHeaders(HttpRequestBase request, Map<String, String> headerMap) {
    if (headerMap != null) {
      Set<String> keySet = headerMap.keySet();
      Iterator<String> keyIterator = keySet.iterator();
      while (keyIterator.hasNext()) {
        String key = keyIterator.next();
        String value = headerMap.get(key);
        request.addHeader(key, value);
      }
    }
  }


  /**
   * Runs the same flow as doPost but sends no body and adds the given headers. Unlike doPost, buff
   * is only overwritten after the whole reply has been read, so on failure it keeps its previous
   * contents.
   */
  protected static int doGet(Context context, String url, Map<String, String> headerMap, StringBuffer buff) {

    if (!AppUtils.isConnectionAvailable(context) ){
      return ErrorCodes.ERROR_NETWORK_NA;
    }

    HttpGet getMethod = new HttpGet(url);

    updateHttpHeaders(getMethod, headerMap);

    int apistatus = STATUS_HTTP_OK;

    try {

      DefaultHttpClient mHttpClient = new DefaultHttpClient(ccm, params);

      HttpResponse resp = mHttpClient.execute(getMethod);

      InputStream content = resp.getEntity().getContent();
      BufferedReader rd = new BufferedReader(new InputStreamReader(content));

      String result;
      StringBuffer jsonBuffer = new StringBuffer();
      while ((result = rd.readLine()) != null) {
        jsonBuffer.append(result);
      }
      String jsonString = jsonBuffer.toString();

      apistatus = STATUS_HTTP_OK;
      buff.delete(0, buff.length());
      buff.append(jsonString);
    }
    catch (NoHttpResponseException e) {
      apistatus = ErrorCodes.ERROR_HTTP_RESPONSE;
    }
    catch (SocketTimeoutException e) {
      apistatus = ErrorCodes.ERROR_SOCK_TIMEOUT;
    }
    catch (ConnectTimeoutException e) {

      apistatus = ErrorCodes.ERROR_CONN_TIMEOUT;
    }
    catch (Exception ex) {
      // Unlike doPost, no stack trace is printed here; the failure shows up only as ERROR_FATAL
      // (-5).
      apistatus = ErrorCodes.ERROR_FATAL;
    }


    return apistatus;
  }

}
