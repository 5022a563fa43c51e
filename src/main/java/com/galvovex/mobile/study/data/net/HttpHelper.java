/*
 * Fetches study data from the server for the logged-in user and turns the responses into entities:
 * course, exercise and paper lists, exam news, the raw paper download, login and the app version
 * check. Each request URL is built from a template in Constants.urlMap plus the user id and auth
 * token held in Constants.user. It is then sent through doGet, which prefixes Constants.IP_ADDRESS
 * and hands the request to Caller. When Constants.LOCAL_LOGIN_FLAG is set, the list methods skip
 * the network and deserialize the file that an earlier online call wrote under
 * Constants.CACHE_PATH. A static RequestCache, installed through setRequestCache, serves repeated
 * calls from memory when callers pass isCache true, and failures surface as WSError carrying a
 * string resource id.
 */
package com.galvovex.mobile.study.data.net;

import android.util.Log;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.data.net.util.Caller;
import com.galvovex.mobile.study.data.net.util.RequestCache;
import com.galvovex.mobile.study.data.xml.XmlParser;
import com.galvovex.mobile.study.entity.Book;
import com.galvovex.mobile.study.entity.Information;
import com.galvovex.mobile.study.entity.UpdateInfo;
import com.galvovex.mobile.study.entity.User;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.FileUtils;
import com.galvovex.mobile.study.util.IOUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpHelper {
    /**
     * 日志标签
     */
    private final String LOGTAG = HttpHelper.class.getSimpleName();

    /**
     * 控制本地缓存的对象
     */
    private static RequestCache requestCache = null;

    /**
     * 访问服务器上的指定路径，返回响应流
     *
     * @param path String
     * @return InputStream
     * @throws WSError
     */
    private InputStream doGet(final String path) throws WSError {
        // Paths are relative to Constants.IP_ADDRESS; for example the path "x/7?authToken=t" is
        // requested as IP_ADDRESS + "x/7?authToken=t" but logged only as IP_ADDRESS + "x/7", since
        // everything from the first '?' on is cut off.
        String fullPath = Constants.IP_ADDRESS + path;
        // 查询参数中含有认证信息，不写入日志
        int queryStart = fullPath.indexOf('?');
        Log.d(LOGTAG, "访问网络数据：" + (queryStart < 0 ? fullPath : fullPath.substring(0, queryStart)));
        return Caller.doGet(fullPath);
    }


    /**
     * 检查硬件Id是否为授权的id
     */
    private boolean chackDeviceNumCommon() throws WSError {

        String getServerDeviceNum = Constants.urlMap.get("get_device_num");

        String urlGetDeviceNum = Constants.IP_ADDRESS + getServerDeviceNum + "/" + Constants.user.getUserId();
        Log.d(LOGTAG, "getServerDeviceNum URL：" + urlGetDeviceNum);

        String serverDeviceNum = null;

        try {
            InputStream inputStream = Caller.doGet(urlGetDeviceNum);
            serverDeviceNum = IOUtils.getString(inputStream, "utf-8");
            if (serverDeviceNum != null) {
                Log.d(LOGTAG, "serverDeviceNum：" + serverDeviceNum + "," + "deviceNum:" + Constants.deviceNum);
                //判断硬件Id是否和服务器上的一致
                if (!serverDeviceNum.trim().equalsIgnoreCase( Constants.deviceNum)) {

                    return true;
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }


    /**
     * 登录返回状态
     * @param source
     * @return
     * @throws WSError
     */
    private InputStream doGet2(final String source) throws WSError {
        // Builds and logs the URL exactly as doGet does; the login call goes through here, so the
        // password in its query string is likewise kept out of the log.
        String fullPath = Constants.IP_ADDRESS + source;
        // 查询参数中含有密码，不写入日志
        int queryStart = fullPath.indexOf('?');
        Log.d(LOGTAG, "访问网络数据：" + (queryStart < 0 ? fullPath : fullPath.substring(0, queryStart)));
        return Caller.doGet(fullPath);
    }

    /**
     * 根据用户名和密码，获取对应的用户信息。
     *
     * @param username
     * @param password
     * @return
     * @throws WSError
     */
    public User getUser(final String username, final String password)
            throws WSError {
        try {
            String getUrl = Constants.urlMap
                    .get("account_auth");
            // Username and password are URL-encoded as UTF-8 so characters such as '&' or spaces
            // cannot break the query, while Constants.deviceNum is appended as it is.
            String targetURL = getUrl + "?user_id=" + URLEncoder.encode(username, "UTF-8") + "&password="
                    + URLEncoder.encode(password, "UTF-8") + "&deviceId=" + Constants.deviceNum;
            InputStream json_stream = doGet2(targetURL);
            Log.d("mobile study", "返回的用户登录 stream");
            XmlParser xmlParser = new XmlParser();
            // Despite the variable name, the response is parsed as XML by XmlParser.parseUser.
            return xmlParser.parseUser(json_stream);
        } catch (final Exception e) {
            e.printStackTrace();
            throw new WSError(R.string.ws_error_socket);
        }
    }

    /**
     * 获取学习任务 视频课程列表
     * @param isCache
     * @return
     * @throws WSError
     */
    public ArrayList<Book> getCourseList(final boolean isCache)
            throws WSError {

        ArrayList<Book> bookList = new ArrayList<Book>();
        // In offline mode the list is deserialized from the course_list file that the online
        // branch below writes when isCache is true; a missing or unreadable file becomes the
        // read-cache error rather than an empty list.
        if (Constants.LOCAL_LOGIN_FLAG == true) {
            ObjectInputStream objectIn = null;
            try {
                Log.d(LOGTAG, "读取本地缓存：" + Constants.CACHE_PATH + "course_list");
                objectIn = new ObjectInputStream(new FileInputStream(Constants.CACHE_PATH + "course_list"));
                bookList = (ArrayList<Book>) objectIn.readObject();
            } catch (final Exception e) {
                e.printStackTrace();
                throw new WSError(R.string.ws_error_readcache_error);
            } finally {
                // closeQuilty runs in finally so the file is released whether readObject succeeds
                // or throws; objectIn is still null here if opening the file failed.
                IOUtils.closeQuilty(objectIn);
            }
        } else {
            //url
            String getCourseListUrl = Constants.urlMap
                    .get("course_list");
            // The user id is appended straight onto the template, so a template T with id 42 and
            // token t gives T + "42?authToken=t"; this full string is also the in-memory cache
            // key, which keeps entries apart per user and token.
            String getCourseListUrlFull = getCourseListUrl
                    + Constants.user.getUserId() + "?authToken="
                    + Constants.user.getAuthToken();

            //缓存相关
            if (isCache == true && requestCache != null) {
                // A non-null value is a cache hit and is returned at once; null means a miss, and
                // the request goes on to the network.
                bookList = (ArrayList<Book>) requestCache
                        .get(getCourseListUrlFull);
                if (bookList != null) {
                    return bookList;
                }
            }

            //网络访问
            try {
                //doget 获取xml流
                InputStream xml_stream = doGet(getCourseListUrlFull);
                Log.d("mobile study", "返回视频课程 stream");
                if (xml_stream == null) {
                    Log.e("mobile study", "返回的课程 stream为空");
                    // Unlike getPaperListData, which hands back an empty list in this case, a null
                    // stream here makes the method return null, so callers must check for it.
                    return null;
                } else {
                    //解析xml流 获得list
                    XmlParser xmlParser = new XmlParser();
                    bookList = xmlParser
                            .parseBookList(xml_stream);
                    //缓存相关
                    if (isCache == true && requestCache != null) {
                        // The parsed list is stored both in memory under the URL and on disk as
                        // course_list, the file the offline branch above reads back.
                        requestCache.put(getCourseListUrlFull,
                                bookList);
                        FileUtils fileUtils = new FileUtils();
                        Log.d(LOGTAG, "保存数据到本地缓存：" + Constants.CACHE_PATH + "course_list");
                        String file_name = "course_list";
                        fileUtils.write2SDFromObject(
                                Constants.CACHE_PATH, file_name, bookList);

                    }
                    return bookList;
                }

            } catch (final Exception e) {
                e.printStackTrace();
                throw new WSError(R.string.ws_error_socket);
            }

        }
        // Only the offline branch reaches this return; every online path has already returned or
        // thrown.
        return bookList;
    }

    /**
     * 获取课程的练习列表
     * @param isCache
     * @return
     * @throws WSError
     */
    public ArrayList<Book> getExercises(final boolean isCache)
            throws WSError {

        ArrayList<Book> bookList = new ArrayList<Book>();
        if (Constants.LOCAL_LOGIN_FLAG == true) {
            ObjectInputStream objectIn = null;
            try {
                Log.d(LOGTAG, "读取本地缓存：" + Constants.CACHE_PATH + "exercise_list");
                objectIn = new ObjectInputStream(new FileInputStream(Constants.CACHE_PATH + "exercise_list"));
                bookList = (ArrayList<Book>) objectIn.readObject();
            } catch (final Exception e) {
                e.printStackTrace();
                throw new WSError(R.string.ws_error_readcache_error);
            } finally {
                IOUtils.closeQuilty(objectIn);
            }
        } else {
            //网络访问

            //url
            String getPaperListUrl = Constants.urlMap
                    .get("execises_list");
            String getPaperListUrlFull = getPaperListUrl
                    + Constants.user.getUserId() + "?authToken="
                    + Constants.user.getAuthToken();
            // Module 0 makes getPaperListData parse the response as exercises and save it as
            // exercise_list, the file the offline branch above reads.
            return getPaperListData(isCache, getPaperListUrlFull, "exercise_list", 0);
        }
        return bookList;
    }


    /**
     * 获取学习任务 试卷列表
     * @param isCache
     * @return
     * @throws WSError
     */
    public ArrayList<Book> getPaperList(final boolean isCache)
            throws WSError {

        ArrayList<Book> bookList = new ArrayList<Book>();
        if (Constants.LOCAL_LOGIN_FLAG == true) {
            ObjectInputStream objectIn = null;
            try {

                Log.d(LOGTAG, "读取本地缓存：" + Constants.CACHE_PATH + "paper_list");
                objectIn = new ObjectInputStream(
                        new FileInputStream(Constants.CACHE_PATH
                                + "paper_list"));

                bookList = (ArrayList<Book>) objectIn.readObject();
            } catch (final Exception e) {
                e.printStackTrace();
                throw new WSError(R.string.ws_error_readcache_error);
            } finally {
                IOUtils.closeQuilty(objectIn);
            }
        } else {
            //网络访问
            String getPaperListUrl = Constants.urlMap
                    .get("paper_list");
            String getPaperListUrlFull = getPaperListUrl
                    + Constants.user.getUserId() + "?authToken="
                    + Constants.user.getAuthToken();

            // Module 1, like any non-zero value, selects the paper parser; the on-disk name
            // paper_list matches the file the offline branch above reads.
            return getPaperListData(isCache, getPaperListUrlFull, "paper_list", 1);
        }
        return bookList;
    }


    /**
     * 根据module 对网络获取的xml流 分别用不同的解析方式
     * @param isCache
     * @param url
     * @param cachedFilename 本地缓存文件名
     * @return
     * @throws WSError
     */
    private ArrayList<Book> getPaperListData(final boolean isCache, String url, String cachedFilename, int module)
            throws WSError {
        // Starts as an empty list, which is what the caller gets back when the server stream is
        // null; a cache hit returns early before any request is made.
        ArrayList<Book> bookList = new ArrayList<Book>();

        //缓存相关
        if (isCache == true && requestCache != null) {
            bookList = (ArrayList<Book>) requestCache.get(url);
            if (bookList != null) {
                return bookList;
            }
        }

        try {
            //doget 获取xml流
            InputStream xml_stream = doGet(url);
            Log.d("mobile study", "返回的试卷 stream");
            if (xml_stream != null) {
                //解析xml流 获得list
                XmlParser xmlParser = new XmlParser();
                //module=0 解析exercise
                //不是0 说明解析的是paper
                if (module == 0) {
                    bookList = xmlParser
                            .parseExciseList(xml_stream);
                } else {
                    bookList = xmlParser
                            .parsePaperList(xml_stream);
                }
                //缓存相关
                if (isCache == true && requestCache != null) {
                    // The in-memory and on-disk copies are written only after a successful parse,
                    // so a failed request or parse leaves any earlier cached data untouched.
                    requestCache.put(url, bookList);
                    FileUtils fileUtils = new FileUtils();
                    Log.d(LOGTAG, "保存数据到本地缓存：" + Constants.CACHE_PATH + cachedFilename);
                    fileUtils.write2SDFromObject(Constants.CACHE_PATH,
                            cachedFilename, bookList);

                }

            }
        } catch (final Exception e) {
            e.printStackTrace();
            throw new WSError(R.string.ws_error_socket);
        }
        return bookList;
    }

    /**
     * 获取考试资讯
     * @param isCache
     * @return
     * @throws WSError
     */
    public Information getExamInfo(final boolean isCache)
            throws WSError {

        // Stays null when the server stream is null, so callers get null rather than an empty
        // Information in that case.
        Information examInfoList = null;
        if (Constants.LOCAL_LOGIN_FLAG == true) {

            ObjectInputStream objectIn = null;
            try {
                Log.d(LOGTAG, "读取本地缓存：" + Constants.CACHE_PATH + "examinfo_list");
                objectIn = new ObjectInputStream(
                        new FileInputStream(Constants.CACHE_PATH
                                + "examinfo_list"));
                examInfoList = (Information) objectIn
                        .readObject();
            } catch (final Exception e) {
                e.printStackTrace();
                throw new WSError(R.string.ws_error_readcache_error);
            } finally {
                IOUtils.closeQuilty(objectIn);
            }
        } else {

            String getCourseListUrl = Constants.urlMap
                    .get("info_list");
            // This URL has no user id segment, only the token, so the cache key differs between
            // users only through their tokens.
            String getCourseListUrlFull = getCourseListUrl + "?authToken="
                    + Constants.user.getAuthToken();
            //缓存相关
            if (isCache == true && requestCache != null) {
                examInfoList = (Information) requestCache
                        .get(getCourseListUrlFull);
                if (examInfoList != null) {
                    return examInfoList;
                }
            }
            //网络访问
            try {
                //doget 获取xml流
                InputStream xml_stream = doGet(getCourseListUrlFull);
                Log.d("mobile study", "返回考试资讯 stream");
                if (xml_stream != null) {
                    //解析xml流 获得list
                    XmlParser xmlParser = new XmlParser();
                    examInfoList = xmlParser
                            .parseExamInfo(xml_stream);
                    //缓存相关
                    if (isCache == true && requestCache != null) {
                        // Stored under examinfo_list, the same name the offline branch
                        // deserializes.
                        requestCache.put(getCourseListUrlFull,
                                examInfoList);
                        FileUtils fileUtils = new FileUtils();
                        Log.d(LOGTAG, "保存数据到本地缓存：" + Constants.CACHE_PATH + "examinfo_list");


                        String file_name = "examinfo_list";

                        fileUtils.write2SDFromObject(Constants.CACHE_PATH,
                                file_name, examInfoList);

                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                throw new WSError(R.string.ws_error_socket);
            }
        }
        return examInfoList;
    }


    /**
     * 获取最新官方消息详情
     *
     * @param informationId String
     * @return String
     * @throws WSError
     */
    public String getExamInfoContent(String informationId)
            throws WSError {
        String url = Constants.urlMap
                .get("info_content");
        // The information id is appended as a path segment with no encoding, so it must already be
        // URL-safe.
        String urlFull = url + informationId + "?authToken="
                + Constants.user.getAuthToken();

        //doget 获取内容流
        InputStream xml_stream = null;
        try {
            xml_stream = doGet(urlFull);
            Log.d("mobile study", "返回考试资讯 stream");
            String content = null;
            if (xml_stream == null) {
                Log.e("mobile study", "返回的考试资讯 stream为空");
                return null;
            } else {
                //逐行读取为字符串
                BufferedReader err = new BufferedReader(
                        new InputStreamReader(xml_stream));
                StringBuffer buf = new StringBuffer();
                String line;
                while ((line = err.readLine()) != null) {
                    buf.append(line);
                }
                content = buf.toString();
                return content;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            throw new WSError(R.string.ws_error_socket);
        } finally {
            // The stream is closed here in every case, including the early null return, where
            // closeQuilty receives null.
            IOUtils.closeQuilty(xml_stream);
        }

    }


    /**
     * Returns the response stream unread and unclosed, so the caller owns it and must close it
     * after reading the paper data; a null stream from the request is passed on as null.
     */
    public InputStream getPaperZip(String paperId, String authToken)
            throws WSError {
        String url = Constants.urlMap.get("get_paper");
        String targetURL = url + "?paperId=" + paperId
                + "&authToken=" + authToken;
        try {
            //doget 获取xml流
            InputStream json_stream = doGet(targetURL);
            Log.d("mobile study", "返回的试卷 stream");
            if (json_stream == null) {
                Log.e("mobile study", "返回的试卷  stream为空");
                return null;
            } else {

                return json_stream;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            throw new WSError(R.string.ws_error_socket);
        }
    }


    /**
     * Replaces the shared cache for all HttpHelper instances; passing null turns off both the
     * in-memory lookups and the writing of on-disk copies.
     */
    public static void setRequestCache(final RequestCache requestCache) {
        HttpHelper.requestCache = requestCache;
    }


    /**
     * 从服务器上判断是否需要更新
     */
    public UpdateInfo getServerApkVersion() throws WSError {

        try {
            String urlCheckVersion = Constants.urlMap
                    .get("update_info");

            // The version check also carries the auth token, so Constants.user must be set even
            // for this request.
            String urlCheckVersionFull = urlCheckVersion + "?authToken="
                    + Constants.user.getAuthToken();
            InputStream inputStream = doGet(urlCheckVersionFull);

            UpdateInfo serverVersionInfo = null;
            Log.d("mobile study", "返回版本 stream");
            if (inputStream == null) {
                Log.e("mobile study", "返回版本 stream为空");
                return null;
            } else {
                XmlParser xmlParser = new XmlParser();
                serverVersionInfo = xmlParser.parseServerApkVersion(inputStream);
            }

            // The result is null when no stream came back; otherwise the XML is parsed into an
            // UpdateInfo, and any request or parse failure becomes the socket error.
            return serverVersionInfo;


        } catch (final Exception e) {
            e.printStackTrace();
            throw new WSError(R.string.ws_error_socket);
        }
    }


}
