/*
 * Issues a blocking HTTP GET with Apache HttpClient and returns the response body stream, turning
 * network failures into WSError carrying a string resource id. The URL is first parsed as a URI so
 * the request can carry 60-second connect and read timeouts. If parsing fails, spaces are replaced
 * with plus signs and the request is built from the string instead. The caller receives the live
 * entity stream and must read and close it.
 */
package com.galvovex.mobile.study.data.net.util;

import android.util.Log;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.exception.WSError;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Caller {

    private static final String LOGTAG = Caller.class.getSimpleName();

    /**
     * Returns null when the response carries no entity; otherwise it returns the open content
     * stream, so the body is still unread when this method returns.
     */
    public static InputStream doGet(String url) throws WSError {
        InputStream stream = null;
        HttpGet httpRequest = null;
        try {
            URI u = new URI(url);
            httpRequest = new HttpGet(u);
            // 连接超时设置，1分钟
            HttpParams params = httpRequest.getParams();
            // Both the connect timeout and the read timeout are set here.
            HttpConnectionParams.setConnectionTimeout(params, 60000);
            HttpConnectionParams.setSoTimeout(params, 60000);
            httpRequest.setParams(params);
        } catch (URISyntaxException e1) {
            // 把空格转为+号后再请求
            String encodedUrl = url.replace(' ', '+');
            httpRequest = new HttpGet(encodedUrl);
            e1.printStackTrace();
        }
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // ClientProtocolException, ConnectTimeoutException and HttpHostConnectException are
            // all IOException subclasses, so their catches must come before the IOException one or
            // they would never be reached.
            HttpResponse response = httpclient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                stream = entity.getContent();
                Log.d(LOGTAG, "返回的数据长度：" + entity.getContentLength());
                return stream;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new WSError(R.string.ws_error_io);
        } catch (ConnectTimeoutException e1) {
            e1.printStackTrace();
            throw new WSError(R.string.ws_error_timeout);
        } catch (IllegalStateException e2) {
            // getContent can throw IllegalStateException, and that case is reported with the
            // timeout message.
            e2.printStackTrace();
            throw new WSError(R.string.ws_error_timeout);
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            throw new WSError(R.string.ws_error_unknow_host);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WSError(R.string.ws_error_io);
        }
        // Reached only when the entity is null, so this returns null.
        Log.d("mobile study", "Caller.doGet " + url);
        return stream;
    }
}
