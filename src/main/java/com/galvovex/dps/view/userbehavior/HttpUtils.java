/*
 * Posts data over HTTP with the Apache client and returns the reply body as a string, using string
 * markers instead of exceptions to report failure. The constructor fills httpParams once with
 * connect and read timeouts and with redirects enabled. Each post then builds a fresh
 * DefaultHttpClient from those params into the httpClient field and shuts its connection manager
 * down in finally, so no connection outlives a call.
 */
package com.galvovex.dps.view.userbehavior;

import com.galvovex.dps.utils.LogTag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtils
{ 
	private HttpParams httpParams = null;
	private HttpClient httpClient = null;
	
	private static final String  TAG = "httpUtils";

    public HttpUtils() {
    	// Both values are milliseconds, so connecting and reading may each wait up to 30 seconds.
    	setHttpTimeOut(30000, 30000); //连接超时与读数据超时
	}
	/*httpPost输送二进制
	 */	
	public String httpPostData(String _baoliaoServer, byte[] _data,String typeStr) 
	{
		String strResult = "";
    	// An empty typeStr returns "" without sending anything. Otherwise typeStr is appended
    	// directly to the server string to form the URL.
    	if ("".equals(typeStr))
    	{
			return strResult;
		}
    	String urlAddress = _baoliaoServer + typeStr;
        try 
        {
        	ByteArrayEntity byteArrayEntity = new ByteArrayEntity(_data);
        	
        	byteArrayEntity.setContentEncoding("UTF-8"); 
        	byteArrayEntity.setContentType("application/octet-stream");
	        HttpPost httpPost = new HttpPost(urlAddress);
	        httpPost.setEntity(byteArrayEntity);
	        httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = httpClient.execute(httpPost);
       		// A 200 reply yields the UTF-8 body with every CRLF pair removed. Any other status
       		// yields "-1", and protocol or I/O errors yield "exception".
       		if (httpResponse.getStatusLine().getStatusCode() == 200) 
       		{ 

	        	strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8").replaceAll("\r\n", "");
	        	
        	}else  
        	{
        		strResult = "-1";
        	}        	
        } 
        catch (ClientProtocolException e) 
        {
        	strResult = "exception";
        	e.printStackTrace();
        } 
        catch (IOException e) 
        {
        	strResult = "exception";
            e.printStackTrace();
        } 
        finally
        {
        	if (httpClient != null)
        	{
        		httpClient.getConnectionManager().shutdown();
        	}
        }
        return strResult;    
    }
	
	
	/*httpPost输送Json格式对象
	 */
	public String httpPostJsonObject(String baoliaoUrl,JSONObject jsonObject) 
	{    
		String backString = "";
		String postParam = jsonObject.toString();
    	// Returns "" without making a request when the serialized object is empty.
    	if ("".equals(postParam))
    	{
			return backString;
		}
    	String urlAddress = baoliaoUrl;
    	
    	// The full JSON payload is written to the warning log before sending.
    	LogTag.w(TAG, postParam);
        
        try 
        { 
        	HttpPost httpPost = new HttpPost(urlAddress); 
        	// The body is the JSON text encoded as UTF-8; no content type is set on the entity.
        	StringEntity stringEntity = new StringEntity(postParam, "UTF-8");
        	
        	stringEntity.setContentEncoding("UTF-8"); 
        	httpPost.setEntity(stringEntity); 
        	httpClient =  new DefaultHttpClient(httpParams);
        	HttpResponse response = httpClient.execute(httpPost); 
			
       		if (response.getStatusLine().getStatusCode() == 200) 
       		{ 
       			String outString = "";
       			HttpEntity resEntity = response.getEntity(); 
			    InputStream ins = resEntity.getContent(); 
			    // The reply is decoded with the platform default charset and read line by line.
			    // The lines are joined with their terminators dropped, so a body with lines a and
			    // b returns ab.
			    BufferedReader in = new BufferedReader(new InputStreamReader(ins)); 
			    while ((outString = in.readLine()) != null) 
			    { 
			    	backString += outString;
			    } 
			    ins.close();  
			    in.close();
			} else  
        	{
        		// Unlike httpPostData, a non-200 status here gives "exception", which is the
        		// marker HttpManager filters out.
        		backString = "exception";
        	}
        	
        } 
        catch (UnsupportedEncodingException e) 
        {
        	backString = "exception";
            e.printStackTrace();
        } 
        catch (ClientProtocolException e)
        {
        	backString = "exception";
        	e.printStackTrace();
        } 
        catch (IOException e) 
        {
        	backString = "exception";
            e.printStackTrace();
        }
        finally
        {
        	if (httpClient != null)
        	{
        		httpClient.getConnectionManager().shutdown();
        	}
        }
        return backString;
    }
	
	 /**
     * 设置连接超时和请求超时
     * @param iCTime 连接超时 单位毫秒
     * @param iRTime 请求超时 单位毫秒
     */
    private void setHttpTimeOut(int iCTime, int iRTime) 
    { 
    	httpParams = new BasicHttpParams(); 
    	// A negative value leaves that timeout unset, so the client's default applies.
    	if(iCTime >= 0) // 连接超时， 毫秒为单位
    	{
    		HttpConnectionParams.setConnectionTimeout(httpParams, iCTime); 
    	}
    	if(iRTime >= 0) // 请求超时， 毫秒为单位
    	{
    		HttpConnectionParams.setSoTimeout(httpParams, iRTime); 
    	}
    	HttpClientParams.setRedirecting(httpParams, true);//允许重定向
    } 	
}
