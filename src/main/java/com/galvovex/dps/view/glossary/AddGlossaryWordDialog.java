/*
 * Lets the user add a new glossary word or edit an existing one through an HTML page loaded from
 * the app assets into a WebView. When the page finishes loading, $.Glossary.init is called, with
 * the word and its stored definition when editing. The page reports the user's choice through
 * setJsonData; overrideUrl then writes the definition as an HTML file under the book's VocInfo
 * folder, records a new word in the glossary database, reports 0 or 1 to the registered
 * IJavaScriptAction and closes the dialog.
 */
package com.galvovex.dps.view.glossary;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galvovex.dps.db.cf.business.GlossarySQLiteDatabase;
import com.galvovex.dps.db.cf.entity.word.Word;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.base64.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGlossaryWordDialog extends Dialog {
    private Context mContext;
    private WebView mWebView = null;

    private Word mWord;  //若为null则为添加新单词,单词不为null则为编辑单词
    private GlossarySQLiteDatabase sqLiteDatabase = null;

    private String textBookId;
    private String mUserID;
    private String mGlossaryPath;
    /**
     * WebViewClient
     */
    private WebViewClient webViewClient = new WebViewClient() {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 判断当前加载的URL是否是Js通知过来的
            boolean override = false;
            if (url.contains("JSBridge://ReadNotificationWithId=")) {
                override = true;
                String id = url.substring(url.lastIndexOf("=") + 1); // 截取后面的id
                view.loadUrl("javascript:JSBridge_getJsonStringForObjectWithIdForAndroid("+ id + ")");
            }
            return override;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //获取文本的内容
            if (mWord == null) {
                mWebView.loadUrl("javascript:$.Glossary.init()");
            } else  {
                String wordDefinition = getWordDefinition(mWord.getDefinitionURL());
                // Base64 encoding keeps quotes in the definition's HTML from ending the
                // single-quoted JS argument.
                wordDefinition = Base64.encode(wordDefinition);
                // 转义单词中的反斜杠和单引号，避免破坏js字符串
                String wordValue = mWord.getValue();
                if (wordValue != null) {
                    // Backslashes are doubled first so the backslash added before each quote is
                    // not doubled again; it's becomes it\'s.
                    wordValue = wordValue.replace("\\", "\\\\").replace("'", "\\'");
                }
                String url_word = "javascript:$.Glossary.init('" + wordValue + "','" + wordDefinition + "')";

                mWebView.loadUrl(url_word);
            }
        }
    };

    public AddGlossaryWordDialog(Context context, Word word){
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        mContext = context;
        int[] widthAndHeight = AndroidUtils.getScreenWidthAndHeight(mContext);
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setLayout(widthAndHeight[0], widthAndHeight[1]);
        dialogWindow.setGravity(Gravity.CENTER);  //设置显示的位置

        mWord = word; //若不为null，则是编辑单词，否则是添加新单词
        mWebView = new WebView(context);
        // The window covers the screen while the WebView takes two thirds of each side, e.g. a
        // 1200x1800 screen gives 800x1200, and the transparent background leaves the rest
        // see-through.
        setContentView(mWebView, new ViewGroup.LayoutParams(widthAndHeight[0] * 2 / 3, widthAndHeight[1] * 2 / 3));

        this.sqLiteDatabase = new GlossarySQLiteDatabase(context);

        SharedPreferences shared = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Book and user ids come from the "data" preferences with fallback strings, and the book
        // id selects the folder where new definitions are stored.
        textBookId = shared.getString("bookID", "UnknowBookId");
        mUserID = shared.getString("user_id", "UnKnowUserId");
        mGlossaryPath = Constant.DOWNLOADSPATH + "/" + textBookId + "/JournalData/VocInfo";

        mWebView.clearCache(true);
        mWebView.getSettings().setJavaScriptEnabled(true); // 启用对Javascript的支持
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        mWebView.addJavascriptInterface(this,"JsonData");

        mWebView.setWebViewClient(webViewClient);
        mWebView.requestFocus();
        mWebView.loadUrl("file:///android_asset/glossary/glossary.html"); // 加载词汇编辑页面
    }

    @Override
    public boolean onTouchEvent (MotionEvent event){
        return false;
    }
    private String mJsonValue = null;
    // 用js去调用javaAndJs的方法
    @JavascriptInterface
    public void setJsonData(String jsonVluae){
        this.mJsonValue = jsonVluae;
        overrideUrl();
        LogTag.i("获取的json数据是:", mJsonValue);
    }

    /**
     * 处理js传来的json数据(保存或取消)
     *
     */
    private void overrideUrl() {
        try {
            // Each field of the top-level object is itself a JSON string whose "value" member
            // holds the data, e.g. {"action":"{\"value\":\"save\"}"} yields save. An unknown
            // action does nothing, and a malformed top-level string is only logged.
            JSONObject jsonObject = new JSONObject(mJsonValue);
            String action = getValue(jsonObject, "action");
            if ("save".equals(action)) {
                String wordHead  = Base64.decode(getValue(jsonObject, "glossary_head"));
                // All double quotes are removed from the decoded head and content before they are
                // written.
                wordHead=wordHead.replace("\"", "");
                String wordContent = Base64.decode(getValue(jsonObject, "glossary_content"));
                wordContent=wordContent.replace("\"", "");
                // In edit mode the existing file is overwritten and the stored word value is kept
                // as the title. The head sent by the page is ignored, and doAction(0) runs and the
                // dialog closes only when the write succeeded.
                if (mWord != null) { //编辑单词，直接修改原文件
                    if (saveWordDefinitionToHtml(mWord.getDefinitionURL(), wordContent, mWord.getValue())) {
                        javaScriptAction.doAction(0);
                        cancel();
                    }
                } else {
                    // An existing word shows a toast and leaves the dialog open, as does a failed
                    // write.
                    if (!this.sqLiteDatabase.judgeWordExist(wordHead)) {  //判断词汇表中是否包含该单词
                        String wordPath = mGlossaryPath + "/" + wordHead + ".html";
                        // The checks run in order: an empty head is rejected first, then a path
                        // resolving outside the glossary folder, and the file is written only when
                        // both pass.
                        if (!wordHead.isEmpty() && isInGlossaryFolder(wordPath) && saveWordDefinitionToHtml(wordPath, wordContent, wordHead)) {
                            mWord = new Word();
                            mWord.setValue(wordHead);
                            mWord.setAllowDelete(true);
                            mWord.setBookID(textBookId);
                            mWord.setUserID(mUserID);
                            // The category is the first character of the head, which is non-empty
                            // at this point.
                            mWord.setCategory(wordHead.charAt(0));
                            mWord.setCustom(true);
                            mWord.setDefinitionURL(wordPath);

                            this.sqLiteDatabase.insertWord(mWord);
                            javaScriptAction.doAction(0);
                            cancel();
                        }
                    } else {
                        Toast.makeText(mContext, "不能重复添加已经存在的单词！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("cancel".equals(action)) {
                javaScriptAction.doAction(1);
                cancel();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be set before the page reports save or cancel, because overrideUrl calls doAction on it
     * directly.
     */
    private IJavaScriptAction javaScriptAction = null;
    public void setOnJavaScriptAction(IJavaScriptAction iJavaScriptAction) {
        this.javaScriptAction = iJavaScriptAction;
    }

    public interface IJavaScriptAction {
        /**
         * javaScript call java
         * @param actionType 0:完成保存操作  1：取消
         */
        void doAction(int actionType);
    }

    /**
     * Reads the whole file as UTF-8 and returns the text between the first <body> and the last
     * </body> with carriage returns and newlines removed; e.g. "<body>a\nb</body>" gives "ab".
     */
    public String getWordDefinition(String path) {
        String re = "";
        FileInputStream fIn = null;
        try {
            fIn = new FileInputStream(path);
            int length = fIn.available();
            byte[] buffer = new byte[length];
            fIn.read(buffer);
            re = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (null != fIn) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        int begin = re.indexOf("<body>");
        int end = re.lastIndexOf("</body>");
        // 文件读取失败或没有body内容时返回空串
        if (begin < 0 || end < begin + 6) {
            return "";
        }
        // Adding 6, the length of "<body>", starts the substring right after the opening tag.
        re = re.substring(begin + 6, end);
        re = re.replace("\r", "");
        re = re.replace("\n", "");
        return re;
    }

    /**
     * Canonical paths resolve ".." and links, so a head such as ../x, whose path leaves VocInfo,
     * returns false.
     */
    private boolean isInGlossaryFolder(String path) {
        try {
            String base = new File(mGlossaryPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling folder such as VocInfo2 from matching the
            // VocInfo prefix.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Wraps the definition in a minimal UTF-8 HTML page with the given title, both inserted as
     * given, replaces any file at wordPath, and returns true only once the text was written and
     * flushed without an exception.
     */
    private boolean saveWordDefinitionToHtml(String wordPath, String wordDef, String title) {
        boolean result = false;

        String fileContent = "<HTML><head><meta charset=\"utf-8\" /><title>" + title + "</title></head>"
                + "<body>" + wordDef + "</body>"
                + "</HTML>";

        File file = new File(wordPath);
        if(file.exists()) {
            file.delete();
        }

        FileOutputStream fos  = null;
        OutputStreamWriter osw = null;
        try {
            fos = new FileOutputStream(wordPath);
            osw = new OutputStreamWriter(fos, "utf-8");
            osw.write(fileContent);
            osw.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != osw) {
                    osw.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != fos) {
                    fos.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 取出name对应的json字符串，解析后返回其中的value值
    private String getValue(JSONObject jsonObject, String name) {
        // Returns null when the field is missing or is not JSON holding "value", after logging the
        // exception.
        String value = null;
        try {
            String key = jsonObject.getString(name);
            JSONObject jsonKey = new JSONObject(key);
            value = jsonKey.getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Releases the WebView, so the dialog's page cannot be used afterwards.
     */
    public void destory(){
        mWebView.destroy();
    }
}
