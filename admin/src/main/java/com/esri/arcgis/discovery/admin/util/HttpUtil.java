/*
 * Sends HTTP form posts, multipart uploads and GET requests with Apache HttpClient 4, and returns
 * each reply as a JSONObject, a fully buffered InputStream or a DownloadFileResponse. Every
 * request method gets a fresh client from getNewHttpClient, sets basic credentials when both
 * username and password are non-null, adds default headers and parameters, executes the request,
 * and shuts the client's connection manager down in finally, so calls share no connection state.
 * The map-based post helpers turn their maps into name/value pairs and hand them to postToURL.
 * Header names, parameter keys and other literals come from decodeString, which reads string
 * tables built once in the static initializer and caches each result.
 */
package com.esri.arcgis.discovery.admin.util;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.system.AsyncJobsManager;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.StreamUtil;
import com.esri.arcgis.discovery.util.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * Has only static members, so callers use it without an instance; the only shared state is the
 * pair of string tables near the end, filled by the static initializer.
 */
public class HttpUtil
{

  /**
   * Builds a multipart POST with one file part per filesToPost entry and one text part per props
   * entry, executes it with a response handler, and parses the reply body as JSON.
   */
  public static JSONObject postFilesToURL(String url, Map<String, String> filesToPost, Map<String, String> props, String username, String password)
    throws Exception
  {
    DefaultHttpClient httpclient = null;
    try
    {
      // The caller's map is modified in place: when props is not null, the default entry below is
      // written into that same map, so the caller sees it after the call.
      if (props == null) props = new HashMap();
      // A default entry is added only when the caller has not already supplied that key, so a
      // caller value under it wins; the client is created only after props is ready.
      if(!props.containsKey("")) props.put("", decodeString(-9642, 5509)); httpclient = getNewHttpClient(url);
      if ((username != null) && (password != null)) {
        // AuthScope.ANY offers these credentials to whatever host and realm challenge the request,
        // not only to the target URL.
        httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
      }
      HttpPost httpost = new HttpPost(url);

      // Sets a request parameter, named through decodeString, to 5000, the same number as
      // CONNECTION_TIMEOUT.
      httpost.getParams().setParameter(decodeString(-9648, -20867), new Integer(5000));

      MultipartEntity mpEntity = new MultipartEntity();
      if (filesToPost != null) {
        // Each key becomes the part name and each value is a local file path; FileBody opens the
        // file only when the entity is written, so a missing file shows up as an IOException
        // during execute and is reported through handleConnectionIOException.
        Iterator iterBin = filesToPost.keySet().iterator(); while (iterBin.hasNext()) {
          String keybin = (String)iterBin.next();
          String pathtofile = filesToPost.get(keybin);
          mpEntity.addPart(keybin, new FileBody(new File(pathtofile)));
        }
      }
      if (props != null) {
        Iterator iterBin = props.keySet().iterator(); while (iterBin.hasNext()) {
          String key = (String)iterBin.next();
          mpEntity.addPart(key, new StringBody(props.get(key)));
        }
      }
      httpost.setEntity(mpEntity);
      // Two header names from decodeString both get AdminTokenUtil.ADMIN_REFERER; unlike
      // postToURL, this method offers no way for the caller to replace them.
      httpost.setHeader(decodeString(-9609, -11493), AdminTokenUtil.ADMIN_REFERER);
      httpost.setHeader(decodeString(-9645, -10642), AdminTokenUtil.ADMIN_REFERER);
      String responseBody = null;
      BasicResponseHandler responseHandler = new BasicResponseHandler();
      // BasicResponseHandler throws an HttpResponseException, a subclass of IOException, for any
      // status of 300 or above, so HTTP errors land in the IOException catch rather than being
      // parsed.
      responseBody = httpclient.execute(httpost, responseHandler);
      // BasicResponseHandler returns null when the response has no entity, which this branch
      // reports as an unresponsive remote admin.
      if (responseBody == null) {
        throw new Exception(AgsadminLogCode.REMOTE_ADMIN_UNRESPONSIVE.message());
      }
      return new JSONObject(responseBody);
    } catch (IOException e) { throw handleConnectionIOException(url, e);
    } finally {
      try {
        // Shutting down the manager closes all connections the fresh client opened; an exception
        // thrown here replaces any exception already leaving the try block.
        if (httpclient != null) httpclient.getConnectionManager().shutdown();
      } catch (Exception e) { throw passThrough(e);
      }
    } }

  /**
   * Works like postFilesToURL but with caller-supplied streams as parts, and lets the caller give
   * headers that then replace the two default headers entirely.
   */
  public static JSONObject postInputStreamToURL(String url, Map<String, InputStream> inputStreamToPost, Map<String, String> props, Map<String, String> headers, String username, String password)
    throws Exception
  {
    DefaultHttpClient httpclient = null;
    try {
      if (props == null) props = new HashMap();
      // Modifies the caller's props map in place, adding the default entry only when that key is
      // absent.
      if(!props.containsKey("")) props.put("", decodeString(-9649, -2313)); httpclient = getNewHttpClient(url);
      if ((username != null) && (password != null)) {
        httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
      }
      HttpPost httpost = new HttpPost(url);

      httpost.getParams().setParameter(decodeString(-9604, 23671), new Integer(5000));

      MultipartEntity mpEntity = new MultipartEntity();
      if (inputStreamToPost != null) {
        Iterator iterBin = inputStreamToPost.keySet().iterator(); while (iterBin.hasNext()) {
          String keybin = (String)iterBin.next();
          InputStream instream = inputStreamToPost.get(keybin);
          // The map key serves as both the part name and the filename of the part; this method
          // never closes the supplied streams, so the caller keeps ownership and must close them.
          mpEntity.addPart(keybin, new InputStreamBody(instream, keybin));
        }
      }
      if (props != null) {
        Iterator iterBin = props.keySet().iterator(); while (iterBin.hasNext()) {
          String key = (String)iterBin.next();
          mpEntity.addPart(key, new StringBody(props.get(key)));
        }
      }
      List entityLst = new ArrayList();
      if (props != null) {
        Iterator iterBin = props.keySet().iterator(); while (iterBin.hasNext()) {
          String key = (String)iterBin.next();
          entityLst.add(new BasicNameValuePair(key, props.get(key)));
        }
      }

      httpost.setEntity(mpEntity);
      // When headers is non-null, only the caller's headers are set and neither default header is
      // added, even if the caller's map lacks them; compare postToURL, which fills them in.
      if(headers!=null)
    {
      Iterator iterBin = headers.keySet().iterator(); while (iterBin.hasNext()) {
        String key = (String)iterBin.next();
        httpost.setHeader(key, headers.get(key));
      }
    }
    else {
        // Without caller headers, both default header names get AdminTokenUtil.ADMIN_REFERER.
        httpost.setHeader(decodeString(-9616, -32210), AdminTokenUtil.ADMIN_REFERER);
        httpost.setHeader(decodeString(-9636, -2915), AdminTokenUtil.ADMIN_REFERER);
      }
      String responseBody = null;
      BasicResponseHandler responseHandler = new BasicResponseHandler();
      responseBody = httpclient.execute(httpost, responseHandler);
      if (responseBody == null) {
        throw new Exception(AgsadminLogCode.REMOTE_ADMIN_UNRESPONSIVE.message());
      }
      return new JSONObject(responseBody);
    } catch (IOException e) { throw handleConnectionIOException(url, e);
    }
    finally
    {
      try {
        if (httpclient != null) httpclient.getConnectionManager().shutdown();
      } catch (Exception e) { throw passThrough(e);
      }
    } }

  /**
   * Same as the six-argument form with headers null, so both default headers are applied.
   */
  public static JSONObject postInputStreamToURL(String url, Map<String, InputStream> inputStreamToPost, Map<String, String> props, String username, String password)
    throws Exception
  {
    return postInputStreamToURL(url, inputStreamToPost, props, null, username, password);
  }

  /**
   * Converts a single-valued map into form pairs, adds the default entry and, for async jobs, the
   * job id, then posts with the given credentials and default headers.
   */
  public static JSONObject postPropsToURL(String url, Map<String, String> props, String username, String password)
    throws Exception
  {
    // A null map is replaced by a new one; a non-null map is modified in place and keeps the added
    // entries after the call.
    if (props == null) {
      props = new HashMap();
    }
    if(!props.containsKey("")) props.put("", decodeString(-9649, -2313));
    // AsyncJobsManager decides whether the current work is an async job; if so its job id is sent
    // as an extra parameter, overwriting any caller value under that key.
    if (AsyncJobsManager.isJobAsync()) {
      props.put(decodeString(-9664, -27531), AsyncJobsManager.getAsyncJobId());
    }
    List nvpsLst = new ArrayList();
    if (props != null) {
      Iterator keysItr = props.keySet().iterator(); while (keysItr.hasNext()) {
        String key = (String)keysItr.next();
        nvpsLst.add(new BasicNameValuePair(key, props.get(key)));
      }
    }

    // Passing null headers makes postToURL set both default headers.
    return postToURL(url, nvpsLst, null, username, password);
  }

  /**
   * Sends several values per name: each string in a key's list becomes its own pair with the same
   * name, in list order, so a key with the list [a, b] yields two pairs with that key.
   */
  public static JSONObject postMultValPropsToURL(String url, Map<String, List<String>> props, String username, String password)
    throws Exception
  {
    List nvpsLst = new ArrayList();
    if (props != null) {
      Iterator keysItr = props.keySet().iterator(); while (keysItr.hasNext()) {
        String key = (String)keysItr.next();
        List vals = props.get(key);
        // A key mapped to a null list contributes no pairs instead of failing.
        if (vals != null)
        {
          Iterator itrVals = vals.iterator(); while (itrVals.hasNext()) {
            String val = (String)itrVals.next();
            nvpsLst.add(new BasicNameValuePair(key, val));
          }
        }
      }
    }
    // The default pair is appended unconditionally, after all caller pairs, even when a caller
    // list already used that name.
    nvpsLst.add(new BasicNameValuePair("", decodeString(-9649, -2313)));
    return postToURL(url, nvpsLst, null, username, password);
  }

  /**
   * The common form-post path: URL-encodes the pairs into the body, copies caller headers, adds
   * default headers when needed, executes with a response handler and parses the body as JSON.
   */
  public static JSONObject postToURL(String url, List<NameValuePair> props, Map<String, String> headers, String username, String password)
    throws Exception
  {
    DefaultHttpClient httpclient = null;
    try {
      // Credentials are set only when both username and password are non-null; callers passing
      // nulls send an unauthenticated request.
      httpclient = getNewHttpClient(url);
      if ((username != null) && (password != null)) {
        httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
      }
      HttpPost httppost = new HttpPost(url);

      httppost.getParams().setParameter(decodeString(-9604, 23671), new Integer(5000));

      // The form body is encoded with a charset whose name comes from decodeString; props must not
      // be null here, since every caller in this class passes a built list.
      httppost.setEntity(new UrlEncodedFormEntity(props, decodeString(-9637, 9931)));
      if (headers != null) {
        Iterator iterBin = headers.keySet().iterator(); while (iterBin.hasNext()) {
          String key = (String)iterBin.next();
          httppost.setHeader(key, headers.get(key));
        }
      }
      // Defaults are added only when the caller supplied neither of the two header names; if the
      // caller gave just one, the other stays unset.
      if ((headers == null) || ((!headers.containsKey(decodeString(-9616, -32210))) && 
        (!headers.containsKey(decodeString(-9636, -2915))))) {
        httppost.setHeader(decodeString(-9616, -32210), AdminTokenUtil.ADMIN_REFERER);
        httppost.setHeader(decodeString(-9636, -2915), AdminTokenUtil.ADMIN_REFERER);
      }
      String responseBody = null;
      BasicResponseHandler responseHandler = new BasicResponseHandler();
      // As in the other posts, a status of 300 or above raises an IOException from the handler and
      // is rewritten by handleConnectionIOException.
      responseBody = httpclient.execute(httppost, responseHandler);
      if (responseBody == null) {
        throw new Exception(AgsadminLogCode.REMOTE_ADMIN_UNRESPONSIVE.message());
      }
      return new JSONObject(responseBody); } catch (IOException e) { throw handleConnectionIOException(url, e);
    } finally { 
      try {
        if (httpclient != null) httpclient.getConnectionManager().shutdown(); 
      } catch (Exception e) { throw passThrough(e);
      }
      } }

  /**
   * Builds a GET with props as query parameters through URIBuilder, sends the caller's headers as
   * given, and parses whatever body comes back as JSON, without checking the status code.
   */
  public static JSONObject getFromURL(String url, List<NameValuePair> props, Map<String, String> headers)
    throws Exception
  {
    DefaultHttpClient httpclient = null;
    InputStream s = null;
    try {
      httpclient = getNewHttpClient(url);
      URIBuilder uri = new URIBuilder(url);
      if (props != null) {
        // URIBuilder appends and encodes the pairs, keeping any query parameters already in url.
        uri.addParameters(props);
      }
      HttpGet httpg = new HttpGet(uri.build());
      // The same 5000 parameter as the posts; no credentials and no default headers are set in
      // this method.
      httpg.getParams().setParameter(decodeString(-9604, 23671), new Integer(5000));
      if (headers != null) {
        Iterator iterBin = headers.keySet().iterator(); while (iterBin.hasNext()) {
          String key = (String)iterBin.next();
          httpg.setHeader(key, headers.get(key));
        }
      }

      // Without a response handler the status is not checked, so an error page is still read and
      // handed to the JSONObject parser.
      HttpResponse response = httpclient.execute(httpg);
      HttpEntity entity = response.getEntity();
      s = entity.getContent();
      byte[] responseBody = StreamUtil.readBytesFromStream(s);

      // new String(byte[]) decodes with the platform default charset; an IOException is reported
      // with only the host name, which is null when url cannot be parsed.
      return new JSONObject(new String(responseBody)); } catch (IOException e) { String urlHost = getHost(url);
      throw new IOException(AgsadminLogCode.AGS_CONNECTION_ERROR.params(urlHost).message());
    }
    finally
    {
      try {
        // If the request failed before s was set, this close throws a NullPointerException that
        // the empty catch swallows, so the shutdown below still runs.
        s.close();
      } catch (Exception ignored) {
      }
      try {
        if (httpclient != null) httpclient.getConnectionManager().shutdown();
      } catch (Exception e) { throw passThrough(e);
      } 
    } } 

  /**
   * Same as the five-argument form with no extra headers, so both default headers are applied.
   */
  public static InputStream getFromURL(String url, Map<String, String> props, String username, String password) throws Exception {
    return getFromURL(url, props, username, password, null);
  }

  /**
   * Like the credentialed postPropsToURL but passes caller headers and never sets credentials.
   */
  public static JSONObject postPropsToURL(String url, Map<String, String> props, Map<String, String> headers) throws Exception {
    if (props == null) {
      props = new HashMap();
    }
    if(!props.containsKey("")) props.put("", decodeString(-9649, -2313));
    if (AsyncJobsManager.isJobAsync()) {
      // The async job id is added under a key from decodeString, overwriting any caller value
      // under that key.
      props.put(decodeString(-9652, -26118), AsyncJobsManager.getAsyncJobId());
    }
    List nvpsLst = new ArrayList();
    if (props != null) {
      Iterator keysItr = props.keySet().iterator(); while (keysItr.hasNext()) {
        String key = (String)keysItr.next();
        nvpsLst.add(new BasicNameValuePair(key, props.get(key)));
      }
    }

    // Null username and password mean postToURL adds no credentials provider entry.
    return postToURL(url, nvpsLst, headers, null, null);
  }

  /**
   * Builds the query text by hand, sends the GET, and returns the whole body as an in-memory
   * stream.
   */
  public static InputStream getFromURL(String url, Map<String, String> props, String username, String password, Map<String, String> headers) throws Exception
  {
    DefaultHttpClient httpclient = null;
    InputStream s = null;
    try {
      if (props == null) {
        props = new HashMap();
      }
      // Modifies the caller's props in place, adding the default entry only when that key is
      // absent.
      if(!props.containsKey("")) props.put("", decodeString(-9649, -2313));
      String qs = "";
      if (props != null) {
        Iterator keysItr = props.keySet().iterator(); while (keysItr.hasNext()) {
          String key = (String)keysItr.next();
          // Each key and value goes through URLEncoder with a charset name from decodeString; a
          // null value makes URLEncoder throw a NullPointerException, which is not an IOException
          // and so is not rewritten.
          qs = qs + URLEncoder.encode(key, decodeString(-9661, -16211)) + "" + URLEncoder.encode(props.get(key), decodeString(-9637, 9931)) + "";
        }
      }
      // The rebuilt url with the parameters is the one passed to handleConnectionIOException,
      // which strips the query part before putting it in the message.
      url = url + "" + qs;
      httpclient = getNewHttpClient(url);
      if ((username != null) && (password != null)) {
        httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
      }
      HttpGet httpg = new HttpGet(url);
      httpg.getParams().setParameter(decodeString(-9604, 23671), new Integer(5000));
      if (headers != null) {
        Iterator iterBin = headers.keySet().iterator(); while (iterBin.hasNext()) {
          String key = (String)iterBin.next();
          httpg.setHeader(key, headers.get(key));
        }
      }
      // Defaults are applied only when the caller set neither of the two header names.
      if ((headers == null) || ((!headers.containsKey(decodeString(-9616, -32210))) && 
        (!headers.containsKey(decodeString(-9636, -2915)))))
      {
        httpg.setHeader(decodeString(-9616, -32210), AdminTokenUtil.ADMIN_REFERER);
        httpg.setHeader(decodeString(-9636, -2915), AdminTokenUtil.ADMIN_REFERER);
      }
      HttpResponse response = httpclient.execute(httpg);
      HttpEntity entity = response.getEntity();
      s = entity.getContent();
      // The body is read completely and wrapped in a ByteArrayInputStream, so the returned stream
      // stays readable after finally closes the entity stream and shuts the client down.
      byte[] responseBody = StreamUtil.readBytesFromStream(s);
      return new ByteArrayInputStream(responseBody); } catch (IOException e) {
      throw handleConnectionIOException(url, e);
    }
    finally
    {
      try {
        s.close();
      } catch (Exception ignored) {
      }
      try {
        if (httpclient != null) httpclient.getConnectionManager().shutdown();
      } catch (Exception e) { throw passThrough(e);
      } 
    } }   
  
  /**
   * GETs a file with parameters and credentials, takes a filename from one response header, and
   * returns the body bytes, their count and a stream over them.
   */
  public static DownloadFileResponse getDownloadFileResponseFromURL(String url, Map<String, String> props, String username, String password) throws Exception
  {
    DefaultHttpClient httpclient = null;
    InputStream s = null;
    try {
      if (props == null) {
        props = new HashMap();
      }
      // Unlike getFromURL, no default entry is added to props, so only the caller's parameters are
      // sent.
      String qs = "";
      if (props != null) {
        Iterator keysItr = props.keySet().iterator(); while (keysItr.hasNext()) {
          String key = (String)keysItr.next();
          qs = qs + URLEncoder.encode(key, decodeString(-9637, 9931)) + "" + URLEncoder.encode(props.get(key), decodeString(-9637, 9931)) + "";
        }
      }
      url = url + "" + qs;
      httpclient = getNewHttpClient(url);
      if ((username != null) && (password != null)) {
        httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
      }
      HttpGet httpg = new HttpGet(url);
      httpg.getParams().setParameter(decodeString(-9604, 23671), new Integer(5000));
      // Both default headers are always set; this method takes no caller headers.
      httpg.setHeader(decodeString(-9616, -32210), AdminTokenUtil.ADMIN_REFERER);
      httpg.setHeader(decodeString(-9636, -2915), AdminTokenUtil.ADMIN_REFERER);
      HttpResponse response = httpclient.execute(httpg);
      DownloadFileResponse downloadFileResponse = new DownloadFileResponse();
      HttpEntity entity = response.getEntity();
      String filenamestr = ""; 
      Header[] allHeaders = response.getAllHeaders();
      // Header names are compared ignoring case, and the scan stops at the first header with the
      // looked-up name whether or not a filename is found.
      for(int eCnt=0; eCnt<allHeaders.length; eCnt++){
        if(allHeaders[eCnt].getName().equalsIgnoreCase(decodeString(-9662, -2100))){
          String temStr = allHeaders[eCnt].getValue();
          // A null header value ends the scan and leaves the filename empty.
          if(temStr == null) break;
          int startindex = temStr.indexOf(decodeString(-9635, -28691));
          // A match at index 0 is ignored as well as no match; the filename starts 10 characters
          // past the match and drops the last character, so a match at 20 in a 40-character value
          // gives characters 30 to 38.
          if(startindex>0){
            filenamestr = temStr.substring(startindex + 10, temStr.length()-1);
          }
          break;
        }
      }
      downloadFileResponse.setFilename(filenamestr);
      s = entity.getContent();
      // IOUtils.toByteArray reads the whole entity into memory, so file size is bounded by the
      // heap and fileLength equals the array length.
      byte[] responseBody = IOUtils.toByteArray(s);
      downloadFileResponse.setFileLength(responseBody.length);
      // The stream and data are backed by the same array, so changing data changes what the stream
      // reads.
      downloadFileResponse.setInstream(new ByteArrayInputStream(responseBody));
      downloadFileResponse.setData(responseBody);
      return downloadFileResponse; } catch (IOException e) {
      throw handleConnectionIOException(url, e);
    }
    finally
    {
      try {
        s.close();
      } catch (Exception ignored) {
      }
      try {
        if (httpclient != null) httpclient.getConnectionManager().shutdown();
      } catch (Exception e) { throw passThrough(e);
      } 
    } }     
  
  /**
   * Rewrites a connection failure as a new IOException whose message is the component-connection
   * error for url without its query string, a separator from decodeString, and the original
   * message; the original exception is not attached as the cause.
   */
  protected static IOException handleConnectionIOException(String url, IOException e)
  {
    String urlStr = URLUtil.getUrlWithoutQueryParameters(url);
    String errMsg = "";
    errMsg = errMsg + AgsadminLogCode.AGS_COMPONENT_CONNECTION_ERROR.params(urlStr).message();
    errMsg = errMsg + decodeString(-9633, -27538) + e.getMessage();
    return new IOException(errMsg);
  }

  /**
   * Throws when a parsed reply reports failure in any of three looked-up shapes; returns normally
   * when none matches. jsonRespObj must not be null.
   */
  public static void assertResponseSuccess(JSONObject jsonRespObj, String url) throws Exception {
    if (jsonRespObj.has(decodeString(-9655, 5101)))
    {
      // First shape: the object has one looked-up key and a looked-up string field equals a
      // looked-up value, ignoring case.
      if (jsonRespObj.getString(decodeString(-9654, 19544)).equalsIgnoreCase(decodeString(-9659, -8518)))
      {
        StringBuilder details = new StringBuilder();
        // Starts with a default detail text, which is replaced completely, not added to, when a
        // messages array is present.
        details.append(decodeString(-9613, -28416));
        JSONArray messages = jsonRespObj.optJSONArray(decodeString(-9660, 16588));
        if (messages != null) {
          details = new StringBuilder();
          for (int i = 0; i < messages.length(); i++) {
            // Array entries are joined with no separator between them.
            details.append(messages.get(i));
          }
        }

        throw new Exception(AgsadminLogCode.AGS_HOST_RETURNED_ERROR.params(url, details).message());
      }
    } else if ((jsonRespObj.has(decodeString(-9650, 18046))) && (!jsonRespObj.getBoolean(decodeString(-9643, -19501)))) {
      // Second shape, checked only when the first key is absent: a looked-up boolean field is
      // false; the details are built the same way as in the first shape.
      StringBuilder details = new StringBuilder();
      details.append(decodeString(-9651, 29075));
      JSONArray messages = jsonRespObj.optJSONArray(decodeString(-9644, 5206));
      if (messages != null) {
        details = new StringBuilder();
        for (int i = 0; i < messages.length(); i++) {
          details.append(messages.get(i));
        }
      }
      throw new Exception(AgsadminLogCode.AGS_HOST_RETURNED_ERROR.params(url, details).message());
    }if (jsonRespObj.has(decodeString(-9615, -2808))) {
      JSONObject error = jsonRespObj.getJSONObject(decodeString(-9615, -2808));
      int errCode = error.optInt(decodeString(-9647, 4099));
      String errMsg = error.optString(decodeString(-9611, -31548));
      // Falls back to a default message when optString gives null.
      if (errMsg == null) errMsg = decodeString(-9658, -15664);
      // HttpException carries the error code from the error object along with the formatted
      // message.
      throw new HttpException(AgsadminLogCode.AGS_HOST_RETURNED_ERROR.params(url, errMsg).message(), errCode);
    }
  }

  /**
   * Reports whether a URL answers at all: true when a connection or any HTTP response is obtained,
   * false on a null URL or any exception.
   */
  public static boolean isURLAlive(String urlStr) {
    DefaultHttpClient httpClient = null;
    HttpGet httpg = null;
    try {
      if (urlStr == null) {
        return false;
      }
      
      URL u = new URL(urlStr);
      String protocol = u.getProtocol();
      // For one protocol, named through decodeString, only URLConnection.connect is tried and no
      // request is sent.
      if (protocol.toLowerCase().equals(decodeString(-9641, 18244))) {
        URLConnection connection = u.openConnection();
        connection.connect();
      } else {
        httpg = new HttpGet(urlStr);
        httpClient = getNewHttpClient(urlStr);
        // Any status, including 404 or 500, counts as alive because only an exception makes this
        // method return false; the entity is not read.
        HttpResponse response = httpClient.execute(httpg);
        HttpEntity entity = response.getEntity();
      }
      return true; } catch (Exception e) {
      // Aborting the request releases its connection before the finally block shuts the manager
      // down.
      if (httpg != null) httpg.abort();
      return false; } finally { 
      if (httpClient != null) httpClient.getConnectionManager().shutdown();
    } } 

  /**
   * Returns the host part of url, or null when url is null or is not a valid java.net.URL.
   */
  public static String getHost(String url) { if (url == null) return null;
    String host = null; try {
      URL u = new URL(url);
      host = u.getHost();
    } catch (Exception e) {
      host = null; }
    return host;
  }

  /**
   * Returns url unchanged when it already starts with the target prefix; otherwise String.replace
   * swaps every occurrence of two looked-up substrings, not just the first one.
   */
  public static String getHttpsAdminUrl(String url) {
    if (url == null) return null;
    if (url.startsWith(decodeString(-9653, 13981))) return url;
    url = url.replace(decodeString(-9663, -18182), decodeString(-9653, 13981));
    return url.replace(decodeString(-9657, 11024), decodeString(-9639, -3718));
  }

  /**
   * The reverse of getHttpsAdminUrl, using the same substrings with each swap reversed.
   */
  public static String getHttpAdminUrl(String url) {
    if (url == null) return null;
    if (url.startsWith(decodeString(-9663, -18182))) return url;
    url = url.replace(decodeString(-9653, 13981), decodeString(-9663, -18182));
    return url.replace(decodeString(-9639, -3718), decodeString(-9657, 11024));
  }

  /**
   * Swaps url to its other form in whichever direction applies, checking both a prefix and a
   * contained substring; a url matching neither test comes back unchanged.
   */
  public static String getAdminUrlComplement(String url)
  {
    if (url == null) return null;
    if ((url.startsWith(decodeString(-9640, 15664))) && (url.contains(decodeString(-9646, -19382))))
    {
      url = url.replace(decodeString(-9653, 13981), decodeString(-9634, -7985));
      url = url.replace(decodeString(-9639, -3718), decodeString(-9610, -22745));
    } else if ((url.startsWith(decodeString(-9663, -18182))) && (url.contains(decodeString(-9657, 11024))))
    {
      url = url.replace(decodeString(-9663, -18182), decodeString(-9653, 13981));
      url = url.replace(decodeString(-9657, 11024), decodeString(-9639, -3718));
    }return url;
  }

  /**
   * Returns a plain DefaultHttpClient for one protocol; for any other protocol it builds a client
   * whose only registered scheme uses a TLS socket factory on the URL's port.
   */
  public static DefaultHttpClient getNewHttpClient(String url) throws Exception {
    Args.checkForNull(new Object[] { url });

    int port;

    URL httpUrl = new URL(url);

    if (httpUrl.getProtocol().equalsIgnoreCase(decodeString(-9638, 24282))) {
      return new DefaultHttpClient();
    }

    SSLContext sslContext = null;
    sslContext = SSLContext.getInstance(decodeString(-9612, -14760));
    // Passing null key and trust managers makes the SSLContext use the JSSE defaults, so server
    // certificates are checked against the default trust store.
    sslContext.init(null, null, new SecureRandom());
    // Server hostnames are checked with the library's browser-compatible verifier.
    SSLSocketFactory sf = new SSLSocketFactory(sslContext, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

    // getPort is -1 when url names no port, so the protocol's default port is used instead.
    if (httpUrl.getPort() != -1) port = httpUrl.getPort();
    else {
      port = httpUrl.getDefaultPort();
    }

    Scheme scheme = new Scheme((decodeString(-9614, -19826)), port, sf);

    // The registry holds just this one scheme, so a client from this branch can only open
    // connections for that scheme and port.
    SchemeRegistry sr = new SchemeRegistry();
    sr.register(scheme);
    ThreadSafeClientConnManager tsClientConnMgr = new ThreadSafeClientConnManager(sr);

    return new DefaultHttpClient(tsClientConnMgr);
  }

  /**
   * Copies each request parameter's first value, as returned by getParameter, into a new map, then
   * adds a fixed entry.
   */
  public static Map<String, String> getParameterMapFromRequest(HttpServletRequest request) {
    Enumeration paramNames = request.getParameterNames();
    Map paramMap = new HashMap();
    while (paramNames.hasMoreElements()) {
      String name = (String)paramNames.nextElement();
      paramMap.put(name, request.getParameter(name));
    }
    // Written after the copy, so it overwrites any request parameter sent under the same key.
    paramMap.put("", decodeString(-9656, -27931));
    return paramMap;
  }

  private static TrustManager[] trustManagers;

  /**
   * Holds the result of getDownloadFileResponseFromURL: the header-derived filename, the byte
   * count, the body bytes and a stream over those bytes.
   */
  public static class DownloadFileResponse{
    int fileLength;
    String filename;
    InputStream instream;
    byte[] data;
    
    public DownloadFileResponse(){}
    /**
     * Leaves data null; only the setters fill it.
     */
    public DownloadFileResponse(int fileLength, String filename, InputStream instream){
      this.fileLength=fileLength;
      this.filename = filename;
      this.instream = instream;
    }
    
    public byte[] getData() {
      return data;
    }
    public void setData(byte[] data) {
      this.data = data;
    }
    public int getFileLength() {
      return fileLength;
    }
    public void setFileLength(int fileLength) {
      this.fileLength = fileLength;
    }
    public String getFilename() {
      return filename;
    }
    public void setFilename(String filename) {
      this.filename = filename;
    }
    public InputStream getInstream() {
      return instream;
    }
    public void setInstream(InputStream instream) {
      this.instream = instream;
    }   
  }
  
  /**
   * Matches the 5000 literal that the request methods set as a request parameter.
   */
  public static final int CONNECTION_TIMEOUT = 5000;
  /**
   * Returns its argument so that throw passThrough(e) can rethrow a checked Exception from the
   * finally blocks of methods declared to throw Exception.
   */
  private static Exception passThrough(Exception e) { return e; }

  
  /**
   * Masked strings produced by the static initializer, indexed from 0 to 40.
   */
  private static final String[] encodedStrings;
  /**
   * Cache of unmasked results, filled lazily by decodeString; a null slot means that index has not
   * been requested yet.
   */
  private static final String[] decodedStrings;

  // Splits the packed string data into length-prefixed segments and unmasks each one.
  static {
    // Exactly 41 slots; a segment beyond that count would raise an ArrayIndexOutOfBoundsException
    // during class initialization.
    String[] strings = new String[41];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Only the first segment length is fixed; each later length is read from the character stored
    // just after the previous segment.
    int segmentLength = 8;
    int offset = -1;
    int seed = 52;
    boolean secondBlock = false;
    while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
      int j = 0;
      do {
        int mask;
        // The mask cycles through seven values by position within the segment, starting again at
        // every segment.
        switch (j % 7) {
          case 0: mask = 105; break;
          case 1: mask = 43; break;
          case 2: mask = 105; break;
          case 3: mask = 116; break;
          case 4: mask = 125; break;
          case 5: mask = 56; break;
          default: mask = 43; break;
        }
        // Each character is XORed with seed ^ mask; with seed 52 and the position-0 mask 105 that
        // is 52 ^ 105 = 93.
        chars[j] = (char)(chars[j] ^ (seed ^ mask));
        j++;
      } while (j < chars.length);
      // Interning makes repeated entries share one String instance.
      strings[count++] = new String(chars).intern();
      offset += segmentLength;
      if (offset < dataLength) {
        // The character's numeric value becomes the next segment length, and offset++ at the top
        // of the loop skips over that length character.
        segmentLength = data.charAt(offset);
        continue;
      }
      // Two passes in all: the first ends by switching to the second block, the second ends the
      // loop.
      if (secondBlock) {
        break;
      }
      // the second block uses its own seed
      data = "";
      dataLength = "".length();
      segmentLength = 29;
      offset = -1;
      seed = 29;
      secondBlock = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[41];
    // Set to null here and not otherwise assigned in the code shown.
    trustManagers = null;
  }

  /**
   * Returns the unmasked string at a table index derived from encodedIndex, masking with a key
   * built from keySeed and the first character's table value.
   */
  private static String decodeString(int encodedIndex, int keySeed) {
    // XOR with 0xFFFFDA54 (-9644) then masking to 16 bits gives the slot: -9642 gives 2, -9664
    // gives 20 and -9604 gives 40.
    int i = encodedIndex ^ 0xFFFFDA54;
    i &= 65535;
    // Once a slot is filled, later calls return it directly, so keySeed matters only on the first
    // call for each index.
    if (decodedStrings[i] == null) {
      char[] chars = encodedStrings[i].toCharArray();
      int m;
      // The first masked character's low byte selects a substitution value m, from 0 to 255, used
      // to offset both keys.
      switch (chars[0] & 0xFF) {
        case 0: m = 248; break;
        case 1: m = 157; break;
        case 2: m = 188; break;
        case 3: m = 146; break;
        case 4: m = 77; break;
        case 5: m = 130; break;
        case 6: m = 214; break;
        case 7: m = 42; break;
        case 8: m = 18; break;
        case 9: m = 55; break;
        case 10: m = 180; break;
        case 11: m = 21; break;
        case 12: m = 181; break;
        case 13: m = 82; break;
        case 14: m = 151; break;
        case 15: m = 36; break;
        case 16: m = 208; break;
        case 17: m = 249; break;
        case 18: m = 232; break;
        case 19: m = 56; break;
        case 20: m = 115; break;
        case 21: m = 11; break;
        case 22: m = 108; break;
        case 23: m = 229; break;
        case 24: m = 161; break;
        case 25: m = 90; break;
        case 26: m = 149; break;
        case 27: m = 10; break;
        case 28: m = 134; break;
        case 29: m = 168; break;
        case 30: m = 14; break;
        case 31: m = 16; break;
        case 32: m = 220; break;
        case 33: m = 155; break;
        case 34: m = 67; break;
        case 35: m = 112; break;
        case 36: m = 121; break;
        case 37: m = 48; break;
        case 38: m = 57; break;
        case 39: m = 104; break;
        case 40: m = 182; break;
        case 41: m = 119; break;
        case 42: m = 17; break;
        case 43: m = 66; break;
        case 44: m = 170; break;
        case 45: m = 62; break;
        case 46: m = 172; break;
        case 47: m = 241; break;
        case 48: m = 34; break;
        case 49: m = 125; break;
        case 50: m = 8; break;
        case 51: m = 33; break;
        case 52: m = 207; break;
        case 53: m = 245; break;
        case 54: m = 127; break;
        case 55: m = 213; break;
        case 56: m = 31; break;
        case 57: m = 75; break;
        case 58: m = 174; break;
        case 59: m = 169; break;
        case 60: m = 12; break;
        case 61: m = 216; break;
        case 62: m = 13; break;
        case 63: m = 206; break;
        case 64: m = 99; break;
        case 65: m = 226; break;
        case 66: m = 217; break;
        case 67: m = 197; break;
        case 68: m = 252; break;
        case 69: m = 186; break;
        case 70: m = 175; break;
        case 71: m = 185; break;
        case 72: m = 86; break;
        case 73: m = 255; break;
        case 74: m = 221; break;
        case 75: m = 137; break;
        case 76: m = 187; break;
        case 77: m = 178; break;
        case 78: m = 142; break;
        case 79: m = 25; break;
        case 80: m = 201; break;
        case 81: m = 150; break;
        case 82: m = 84; break;
        case 83: m = 95; break;
        case 84: m = 101; break;
        case 85: m = 7; break;
        case 86: m = 194; break;
        case 87: m = 156; break;
        case 88: m = 190; break;
        case 89: m = 235; break;
        case 90: m = 147; break;
        case 91: m = 176; break;
        case 92: m = 154; break;
        case 93: m = 192; break;
        case 94: m = 205; break;
        case 95: m = 203; break;
        case 96: m = 92; break;
        case 97: m = 236; break;
        case 98: m = 118; break;
        case 99: m = 88; break;
        case 100: m = 246; break;
        case 101: m = 94; break;
        case 102: m = 165; break;
        case 103: m = 129; break;
        case 104: m = 193; break;
        case 105: m = 45; break;
        case 106: m = 200; break;
        case 107: m = 164; break;
        case 108: m = 43; break;
        case 109: m = 113; break;
        case 110: m = 210; break;
        case 111: m = 61; break;
        case 112: m = 98; break;
        case 113: m = 111; break;
        case 114: m = 163; break;
        case 115: m = 70; break;
        case 116: m = 72; break;
        case 117: m = 223; break;
        case 118: m = 32; break;
        case 119: m = 109; break;
        case 120: m = 71; break;
        case 121: m = 44; break;
        case 122: m = 63; break;
        case 123: m = 251; break;
        case 124: m = 107; break;
        case 125: m = 39; break;
        case 126: m = 237; break;
        case 127: m = 83; break;
        case 128: m = 91; break;
        case 129: m = 35; break;
        case 130: m = 116; break;
        case 131: m = 60; break;
        case 132: m = 191; break;
        case 133: m = 228; break;
        case 134: m = 5; break;
        case 135: m = 195; break;
        case 136: m = 238; break;
        case 137: m = 28; break;
        case 138: m = 26; break;
        case 139: m = 143; break;
        case 140: m = 93; break;
        case 141: m = 219; break;
        case 142: m = 160; break;
        case 143: m = 211; break;
        case 144: m = 202; break;
        case 145: m = 140; break;
        case 146: m = 64; break;
        case 147: m = 4; break;
        case 148: m = 224; break;
        case 149: m = 96; break;
        case 150: m = 152; break;
        case 151: m = 53; break;
        case 152: m = 230; break;
        case 153: m = 139; break;
        case 154: m = 38; break;
        case 155: m = 212; break;
        case 156: m = 141; break;
        case 157: m = 144; break;
        case 158: m = 23; break;
        case 159: m = 76; break;
        case 160: m = 133; break;
        case 161: m = 65; break;
        case 162: m = 2; break;
        case 163: m = 198; break;
        case 164: m = 79; break;
        case 165: m = 59; break;
        case 166: m = 166; break;
        case 167: m = 74; break;
        case 168: m = 189; break;
        case 169: m = 58; break;
        case 170: m = 114; break;
        case 171: m = 222; break;
        case 172: m = 128; break;
        case 173: m = 124; break;
        case 174: m = 177; break;
        case 175: m = 106; break;
        case 176: m = 22; break;
        case 177: m = 162; break;
        case 178: m = 19; break;
        case 179: m = 126; break;
        case 180: m = 87; break;
        case 181: m = 253; break;
        case 182: m = 183; break;
        case 183: m = 145; break;
        case 184: m = 239; break;
        case 185: m = 3; break;
        case 186: m = 40; break;
        case 187: m = 80; break;
        case 188: m = 105; break;
        case 189: m = 218; break;
        case 190: m = 240; break;
        case 191: m = 244; break;
        case 192: m = 100; break;
        case 193: m = 73; break;
        case 194: m = 199; break;
        case 195: m = 0; break;
        case 196: m = 50; break;
        case 197: m = 117; break;
        case 198: m = 122; break;
        case 199: m = 103; break;
        case 200: m = 231; break;
        case 201: m = 135; break;
        case 202: m = 196; break;
        case 203: m = 30; break;
        case 204: m = 37; break;
        case 205: m = 52; break;
        case 206: m = 41; break;
        case 207: m = 247; break;
        case 208: m = 120; break;
        case 209: m = 148; break;
        case 210: m = 209; break;
        case 211: m = 51; break;
        case 212: m = 138; break;
        case 213: m = 131; break;
        case 214: m = 89; break;
        case 215: m = 204; break;
        case 216: m = 15; break;
        case 217: m = 47; break;
        case 218: m = 158; break;
        case 219: m = 250; break;
        case 220: m = 68; break;
        case 221: m = 159; break;
        case 222: m = 167; break;
        case 223: m = 49; break;
        case 224: m = 1; break;
        case 225: m = 227; break;
        case 226: m = 54; break;
        case 227: m = 136; break;
        case 228: m = 20; break;
        case 229: m = 254; break;
        case 230: m = 171; break;
        case 231: m = 215; break;
        case 232: m = 69; break;
        case 233: m = 97; break;
        case 234: m = 233; break;
        case 235: m = 85; break;
        case 236: m = 24; break;
        case 237: m = 81; break;
        case 238: m = 123; break;
        case 239: m = 46; break;
        case 240: m = 9; break;
        case 241: m = 153; break;
        case 242: m = 29; break;
        case 243: m = 184; break;
        case 244: m = 27; break;
        case 245: m = 102; break;
        case 246: m = 173; break;
        case 247: m = 225; break;
        case 248: m = 242; break;
        case 249: m = 78; break;
        case 250: m = 243; break;
        case 251: m = 234; break;
        case 252: m = 132; break;
        case 253: m = 179; break;
        case 254: m = 110; break;
        default: m = 6; break;
      }
      int k = m;
      // Both keys are taken modulo 256 after subtracting m: keySeed 5509 is 0x1585, giving bytes
      // 133 and 21, and with m = 10 the keys are 123 and 11.
      int lowKey = (keySeed & 0xFF) - k;
      if (lowKey < 0)
        lowKey += 256;
      int highKey = ((keySeed & 0xFFFF) >>> 8) - k;
      if (highKey < 0) {
        highKey += 256;
      }
      // even positions use the low key, odd positions the high key; each key rolls with the decoded char
      for (int n = 0; n < chars.length; n++) {
        // Position 0 is the first character, the same one that selected m, so it is unmasked with
        // the low key too.
        if (n % 2 == 0) {
          chars[n] = (char)(chars[n] ^ lowKey);
          // The key is rotated right by 3 within 8 bits, then mixed with the character just
          // unmasked, so each output depends on every earlier one in the same parity.
          lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[n]) & 0xFF;
        } else {
          chars[n] = (char)(chars[n] ^ highKey);
          highKey = ((highKey >>> 3 | highKey << 5) ^ chars[n]) & 0xFF;
        }
      }
      // The result is interned and cached before being returned, so later lookups of the same
      // index give the same instance.
      decodedStrings[i] = new String(chars).intern();
    }
    return decodedStrings[i];
  }
}
