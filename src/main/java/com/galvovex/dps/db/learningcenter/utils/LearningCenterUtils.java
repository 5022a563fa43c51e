/*
 * Talks to the learning-center server over HTTP and stores results locally. Each request method
 * builds its own DefaultHttpClient and posts form fields. It trims the reply with delFristChar,
 * parses it as JSON, compares the success field with IS_SUCCESSED, and shuts the client down in
 * finally. Text-book JSON entries become TextBook rows: each cover is fetched through loadImg,
 * DownloadImage and storeInSD before saveTextBook writes the row via DBUtils. The constructor's
 * Context is shared by the database helper, the device-id lookup and the error toasts.
 */
package com.galvovex.dps.db.learningcenter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * LearningCenterUtils.java 互动课堂的http请求和javaBean的初始化
 */
public class LearningCenterUtils {
	
	private static final String TAG = "LearningCenterUtils";
	/**
	 * Flag handed to loadImg for text-book covers; since it is not "userIcon", covers skip the
	 * local cache check and are downloaded every time.
	 */
	private static final String  EMATERIAL_COVER = "ematerial";
	private static final String COURSE_COVER = "course";
	private static final String USER_IMAGE = "user";
	private Context mContext;
	private String cohortID;
	/**
	 * The value of the JSON success field that counts as success in getServerList, activatePad and
	 * submitRecordToLearningCenter.
	 */
	private int IS_SUCCESSED = 1;
	

	public LearningCenterUtils(Context contex){
		mContext = contex;
	}
	

	
	// 调用登录接口，post请求
	public JSONObject loginInterface(String address,
			String url,
			String userId,
			String password,
			String deviceId ){
		JSONObject jsonObject = null; 
		// A new client for each call, shut down in finally, so no connection state carries over
		// between requests.
		HttpClient httpClient = new DefaultHttpClient();
		try {
				//添加参数
				String resultValue = null;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Only the user name is URL-encoded before the form entity encodes the fields;
				// password and device id are passed as given.
				params.add(new BasicNameValuePair("user_name", URLEncoder.encode(userId)));
				params.add(new BasicNameValuePair("user_pwd", password));
				params.add(new BasicNameValuePair("device_id", deviceId));
				HttpEntity httpEntity = new UrlEncodedFormEntity(params);
				//发送post请求
				HttpPost httpPost = new HttpPost(address  + url);
				httpPost.setEntity(httpEntity);
				//调用客户端执行要求的方法
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// 判断http状态码是否等于200
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获取返回的json字符串
					resultValue = EntityUtils.toString(httpResponse.getEntity());
					// delFristChar drops at most one stray character at each end. A body that
					// still is not a JSON object makes JSONObject throw, and the catch logs it and
					// returns null. Null is also returned for any non-200 status.
					resultValue = delFristChar(resultValue);
					 jsonObject =new JSONObject(resultValue);
							
				}
			}  catch (Exception e) {
				e.printStackTrace();
			} 
			finally {
				httpClient.getConnectionManager().shutdown();
			}
		   return jsonObject;
		}		

	// 下载图片，用户图标已存在时直接返回本地路径
	public String loadImg(String url,  String pathName,String flag) throws ClientProtocolException,
			IOException {
		
		// Takes the text after the last slash as the file name, e.g. a/b/cover.jpg gives
		// cover.jpg. A URL with no slash yields the whole string, because lastIndexOf returns -1.
		String coverName = url.substring(url.lastIndexOf("/") + 1, url.length());
		String imgPath = null;		
		
		// Only the userIcon flag checks the folder first. A file with the same name is returned at
		// once, and every file listed before that match is deleted.
		if (flag.equals("userIcon")) {
			File coverFile = new File(pathName);
			if (coverFile.exists()) {
				File[] files = coverFile.listFiles();
				int cou = files.length;
				for (int i = 0;i < cou; i++) {					
					if (files[i].getName().equals(coverName)){
						return files[i].getAbsolutePath();						
					}else {
						files[i].delete();
					}
				}
			}
		} 
		// Reached for every other flag and when no cached icon matched; a failed download leaves
		// imgPath null.
		Bitmap bitmap = DownloadImage(url);
		if (bitmap != null) {
				imgPath = storeInSD(bitmap, pathName, coverName,flag);
			}
		
		return imgPath;
	}
	
	
	//初始化教材list,(测试)
	public void initTextBooksTest() {
		// Builds one fixed TextBook with empty URLs and a cover path under
		// Constant.TEXTBOOK_COVER, then stores it. Because saveTextBook uses createIfNotExists,
		// repeated calls keep the first row.
		TextBook textBooks = new TextBook(); 
		try {				
				textBooks.setTextBookId("EBSCADFASDASDAS");
				textBooks.setTextBookName("science");
				// 初始化教材封面图片
				textBooks.setCoverUrl("");
				textBooks.setCoverLocal(Constant.TEXTBOOK_COVER + "/" +
						EMATERIAL_COVER + "_" +1351795554 + ".jpg");
				textBooks.setFileUrl("");
				textBooks.setDownloadType(1);
				textBooks.setFinish(0);
				textBooks.setTime(System.currentTimeMillis());
				textBooks.setDescription(null);
				//存入数据库
				saveTextBook(textBooks);
			} catch (Exception e) {
				LogTag.w("LearningCenterUtils","创建教材表失败" + e.getMessage());	
		}
	}
	//初始化教材list
	private void initTextBooks(JSONArray courseJSONArray) {
		TextBook textBooks = null;
		// Each entry has its own try, so a bad entry is logged and skipped while the rest are
		// still saved.
		int COU = courseJSONArray.length();
		for (int i = 0; i < COU; i++) {
			textBooks = new TextBook();
			try {
				// Parsing the element's string form gives a JSONObject whether the array held an
				// object or its JSON text.
				JSONObject courseObject = new JSONObject(courseJSONArray.get(i).toString());
				textBooks.setTextBookId(courseObject.optString("id", null));
				textBooks.setTextBookName(courseObject.optString("name", null));
				// 初始化教材封面图片
				textBooks.setCoverUrl(courseObject.optString("icon_path", null)); 
				String pathName = Constant.TEXTBOOK_COVER + File.separator;
				// The cover is downloaded before the row is saved. Its returned path becomes
				// coverLocal, or null if the download failed, while an IOException from loadImg
				// skips the whole entry.
				String coverPath = loadImg(textBooks.getCoverUrl(), pathName,EMATERIAL_COVER);
				textBooks.setCoverLocal(coverPath);
				
				textBooks.setFileUrl(courseObject.optString("file_path", null)); // 初始化教材文件地址
				textBooks.setDownloadType(courseObject.optInt("downloadtype", 0));
				textBooks.setFinish(courseObject.optInt("finished", 0));
				// 教材登入时间
				textBooks.setTime(Long.parseLong(courseObject.optString("date",
						System.currentTimeMillis() + "")));
				textBooks.setDescription(courseObject.optString("description", null));
				//存入数据库
				saveTextBook(textBooks);
				} catch (Exception e) {
					LogTag.w("LearningCenterUtils","创建教材表失败" + e.getMessage());	
		   }
       }
	}

	// 保存教材信息到数据库中
	public boolean saveTextBook(TextBook textBooks) {
		boolean result = true;
		DBUtils<TextBook> dbUtil = new DBUtils<TextBook>(mContext);
		dbUtil.setmClassName(TextBook.class);
		try {
			// createIfNotExists leaves an existing row with the same id unchanged, unlike the
			// createOrUpdate used for groups in TextBooksGroupDao.
			dbUtil.getDataDao().createIfNotExists(textBooks);
		} catch (SQLException e) {
			LogTag.i("LearningCenterUtils创建教材表失败", e.getMessage());
			result = false;
		} finally {
			dbUtil.close();
		}		
		return result;
	}

	// 秒数转换为当天零点的Date
	private Date getDate(long lon) {
		Calendar ca = Calendar.getInstance();
		// The input is in seconds, so multiplying by 1000 also leaves the millisecond field zero.
		// Clearing hour, minute and second then gives exact local midnight: e.g. 14:30:15 on a day
		// becomes 00:00:00 of that day in the default time zone.
		ca.setTimeInMillis(lon * 1000L);
		ca.set(Calendar.HOUR_OF_DAY, 0);
		ca.set(Calendar.MINUTE, 0);
		ca.set(Calendar.SECOND, 0);
		return ca.getTime();

	}

	
	/**
	 * Posts to address with no body and turns each entry of the data array into a map with
	 * serverID and serverName. Returns an empty list on a non-200 status, a success value other
	 * than 1, or an empty data array. After any exception it shows a toast and returns null.
	 */
	public ArrayList<HashMap<String, String>> getServerList(String address) {
		ArrayList<HashMap<String, String>> serverList = new ArrayList<HashMap<String, String>>();
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(address);
			HttpResponse httpResponse;
			String resultValue = null;
			httpResponse = httpClient.execute(httpPost);
			JSONObject jsonObject = null;
			// 判断http状态码是否等于200
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				StringBuilder builder = new StringBuilder();
				HttpEntity entity = httpResponse.getEntity();
				// 获取返回值
				resultValue = EntityUtils.toString(entity);
				resultValue = delFristChar(resultValue);// 去掉首尾多余字符
				jsonObject = new JSONObject(resultValue);// 转换成jsonObject对象
				int isSuccessed = jsonObject.getInt("success");
				if (isSuccessed == IS_SUCCESSED ) {
					 JSONArray servers=jsonObject.getJSONArray("data");
					 // isNull(0) is true for an empty array, so no servers gives an empty list
					 // instead of an exception.
					 if (servers != null && !servers.isNull(0)) {
						 int size = servers.length();
						 HashMap<String,String> serverInfo = null;
						 JSONObject jsonServer = null;
						 for (int i = 0; i < size; i++) {
							 jsonServer = new JSONObject(servers.get(i).toString());
							 serverInfo = new HashMap<String,String>();
							 // getString throws when an entry lacks id or name, which sends the
							 // whole call to the catch and returns null, discarding servers
							 // already read.
							 serverInfo.put("serverID", jsonServer.getString("id"));
							 serverInfo.put("serverName", jsonServer.getString("name"));
							 serverList.add(serverInfo);
							 
						 }
					 }
				}				
			}
		} catch (JSONException e) {
			Toast.makeText(mContext, "互动课堂服务器异常，请您稍后尝试连接", Toast.LENGTH_SHORT).show();
			LogTag.w("LearningCenterUtils中getServerList异常", e.getMessage());
			serverList = null;
		}
		catch (Exception e) {
			Toast.makeText(mContext, "互动课堂服务器异常，请您稍后尝试连接", Toast.LENGTH_SHORT).show();
			LogTag.w("LearningCenterUtils中getServerList异常", e.getMessage());
			serverList = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return serverList;

	}
	
	// 去掉返回值首尾不是大括号的多余字符
	public static String delFristChar(String resultValue) {
		// Removes at most one character from each end: "x{...}y" becomes "{...}", but "xx{...}"
		// keeps one x. An empty string throws StringIndexOutOfBoundsException. A single non-brace
		// character becomes empty and then throws at charAt(-1).
		if ('{' != resultValue.charAt(0)) {
			resultValue = resultValue.substring(1);
		}
		if ('}' != resultValue.charAt(resultValue.length() - 1)) {
			resultValue = resultValue.substring(0, resultValue.length() - 1);
		}
		return resultValue;
	}

	/* 激活设备 */

	public HashMap<String, String> activatePad(String address,
			String serverID, String capability) {
		// Stays empty when the status is not 200, success is not 1, or any exception occurs.
		// Otherwise it holds deviceID and deviceName read from the data object.
		HashMap<String, String> padInforamtion = new HashMap<String,String>();
		HttpClient httpClient = new DefaultHttpClient();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("data_bus_id", serverID));
			// The udid comes from the device through mContext, not from the caller.
			String deviceID = AndroidUtils.getDeviceId(mContext);
			params.add(new BasicNameValuePair("udid", deviceID));
			params.add(new BasicNameValuePair("capability", capability + ""));
			HttpEntity httpEntity = new UrlEncodedFormEntity(params);
			HttpPost httpPost = new HttpPost(address);
			httpPost.setEntity(httpEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			String entity = EntityUtils.toString(httpPost.getEntity());
			StringReader reader = new StringReader(entity);
			InputSource source = new InputSource(reader);
			// 判断http状态码是否等于200
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultValue = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jsonObject = null;
				resultValue = delFristChar(resultValue);
				jsonObject = new JSONObject(resultValue);
				int isSuccessed = jsonObject.getInt("success");
				if (isSuccessed == IS_SUCCESSED) {
					// data is read as a string and parsed again, so it must hold a JSON object or
					// its text.
					jsonObject = new JSONObject(jsonObject.getString("data"));
					padInforamtion.put("deviceID", jsonObject.getString("id"));
					padInforamtion.put("deviceName", jsonObject.getString("name"));
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return padInforamtion;
	}


    public void setCohortID(String cohortID){
    	this.cohortID = cohortID;
    }
    
    //根据Url下载用户图标 
    private Bitmap DownloadImage(String URL) 
     {        
 		   Bitmap bitmap=null; 
 		   HttpClient httpClient=new DefaultHttpClient(); 
 		   try
 			{ 
  		   HttpGet httpGet=new HttpGet(URL); 
		   HttpParams httpParameters = new BasicHttpParams();
		   // 读取数据的超时时间（毫秒）
		   int timeoutConnection = 60000;
		   HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection); 
		   httpGet.setParams(httpParameters); 
		  //设置Get方法中的参数     
 		   HttpResponse httpResponse=httpClient.execute(httpGet);    
           //请求执行后返回一个HttpResponse对象 
 		   byte[] bytes=EntityUtils.toByteArray(httpResponse.getEntity());    
           //获取返回的图片数据 
 		   bitmap=BitmapFactory.decodeByteArray(bytes,0,bytes.length);           
 			  }
 			 catch (IOException e)
 			 {
               e.printStackTrace(); 
 			 } catch (Exception e) {
					e.printStackTrace();
			 } finally {
					httpClient.getConnectionManager().shutdown();
			 }
 		   return bitmap;
    }        
    private String storeInSD(Bitmap bitmap,String dir,String filename,String flag) {
			// 在SD卡上创建文件    
    		File file = new File(dir);
    		
    		if (!file.exists()) {
    			// mkdirs also creates missing parent folders; if the folder still cannot be made,
    			// the file write fails and the catch leaves path null.
    			file.mkdirs();
    		}
    		
			File imageFile = null;
			// If saving fails, null is returned.
			String path = null;
			try {               
				imageFile = new File(file, filename);   
				// An existing file with the same name is reused rather than renamed, so saveBitmap
				// writes to that same path.
				if (!imageFile.exists()) {
					imageFile.createNewFile();
				}
				BitmapUtils.saveBitmap(bitmap, imageFile.getAbsolutePath());
				path = imageFile.getAbsolutePath();	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return path; 
    	
    }
    /**
     * 上传学习数据
     * @return 服务器返回成功时为true
     */
    
    public boolean  submitRecordToLearningCenter(String serverIp,String url,String quiz_attempt,String question_attempt) {
		// True only when the server answers 200 with success equal to 1. Encoding, network and
		// JSON errors are logged and give false, while runtime errors reach the caller, such as
		// the one delFristChar throws on an empty body.
		boolean isSubmit = false;
		HttpClient httpClient = new DefaultHttpClient();
		try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("quiz_attempt", quiz_attempt));
				params.add(new BasicNameValuePair("question_attempt",question_attempt));
				// 封装请求参数
				HttpEntity httpEntity = new UrlEncodedFormEntity(params);
				HttpPost httpPost = new HttpPost(serverIp + url);
				httpPost.setEntity(httpEntity);
				// 调用客户端执行要求的方法
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// 判断http状态码是否等于200
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resultValue = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject jsonObject = null;
					resultValue = delFristChar(resultValue);// 去掉首尾多余字符
					jsonObject = new JSONObject(resultValue);// 转换成jsonObject对象
					int isSuccessed = jsonObject.getInt("success");
					if (isSuccessed == IS_SUCCESSED) {
						isSubmit = true;
					}	        	
				}
		} catch (UnsupportedEncodingException e) {
			LogTag.d("Exception" ,"UnsupportedEncodingException");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			LogTag.d("Exception" ,"ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogTag.d("Exception" ,"IOException");
			e.printStackTrace();
		} catch (JSONException e) {
			LogTag.d("Exception" ,"JSONException");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return isSubmit;
	}

}
