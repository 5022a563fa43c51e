/*
 * Parses JSON request strings from the page and, for the "handwrite" plugin, opens a JSDialog on
 * the handler's thread to add or edit a note. Each field is expected as an object with a "value"
 * member, for example {"plugin":{"value":"handwrite"},"method":{"value":"add"}}. The id field
 * carries the note id from the request to whoever calls getId. Results go back to the page as a
 * javascript: URL calling saveHandwrite.
 */
package com.galvovex.dps.view.html5;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvovex.dps.utils.base64.Base64;
import com.galvovex.dps.utils.base64.Base64Transform;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleWebRequest {
	/**
	 * Replaced on every handlerEvent call; it is null when the last string was not valid JSON.
	 */
	private JSONObject mJsonObject = null;
	
    private Context mContext;
    
    private JSDialog mJSDialog;
    
    private WebView mWebView;
    
    /**
     * Holds "0" for an add and the request's id for an edit.
     */
    private String id = "0";
    
    private Handler handler;
    
    private final String WEBREQUEST_HANDWRITE = "handwrite";
    
    private final String WEBREQUEST_HANDWRITE_ADD = "add";
    
    private final String WEBREQUEST_HANDWRITE_EDIT = "edit";
    
    public HandleWebRequest(Context context,WebView webView) {
        mContext = context;
        mWebView =webView;
        // Bound to the constructing thread's looper, so dialog work runs on whichever thread
        // created this object.
        handler = new Handler();
    }
    public void handlerEvent(String url) {
        // Invalid JSON gives null, and getString then returns "" for every key, so such requests
        // are silently ignored.
        mJsonObject = transfromStr(url);
        handleWebRequest();
    }
    
    /**
     * 将传进来的Str解析成json数据
     * @param str
     * @return
     */
    private JSONObject transfromStr(String str) {
        JSONObject jsonObject =null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    private void handleWebRequest() {
        String plugin = getString(mJsonObject, "plugin");
        // Only the "handwrite" plugin is acted on; any other plugin value does nothing.
        if (!"".equals(plugin)) {
            if (WEBREQUEST_HANDWRITE.equals(plugin)) {
                handleHandWrite();
            }
        }
        
    }
    
    private void handleHandWrite() {
        String method = getString(mJsonObject, "method");
        if (WEBREQUEST_HANDWRITE_ADD.equals(method)) {
            setId("0");
            handwriteAdd();
        } else if (WEBREQUEST_HANDWRITE_EDIT.equals(method)) {
            // The edit request reads its note text from the key spelled "anotation".
            setId(getString(mJsonObject, "id"));
            handwriteEdit(getString(mJsonObject, "anotation"));
        }
    }
    
    public void updateHandwriteImage(String id,byte[] image,String anotation,boolean isPainted) {
        StringBuffer sb = new StringBuffer();
        String jsId = escapeJsString(String.valueOf(id));
        if (isPainted){
            // With isPainted true, three arguments are passed: the escaped id, the Base64 image
            // and the Base64 annotation. Otherwise a fourth argument of 1 is added. A null image
            // throws NullPointerException.
            sb.append("javascript:saveHandwrite('").append(jsId).append("','").append(Base64Transform.encodeBytes(image, 0, image.length))
            .append("','").append(Base64.encode(anotation)).append("')");
        }else {
            sb.append("javascript:saveHandwrite('").append(jsId).append("','").append(Base64Transform.encodeBytes(image, 0, image.length))
            .append("','").append(Base64.encode(anotation)).append("',").append(1).append(")");
        }
        
        mWebView.loadUrl(sb.toString());
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    
    private String getString(JSONObject jsonObject,String key) {
        String value = "";
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                // Reads key.value. A key whose value is not an object, or that lacks "value", logs
                // the exception and yields "".
                value = jsonObject.getJSONObject(key).getString("value");
        
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    
    private void  handwriteEdit(final String anotation) {
    	
    	// The dialog is created on the first posted run and reused afterwards; both branches post,
    	// so show always runs on the handler's thread.
    	if(mJSDialog == null){
    		handler.post(new Runnable() {
    			
    			@Override
    			public void run() {
    				mJSDialog = new JSDialog(mContext,HandleWebRequest.this);
    				//在dialog中显示笔记
    				mJSDialog.show(anotation);
    			}
    		});
    	}else{
    		handler.post(new Runnable() {
    			
    			@Override
    			public void run() {
    				mJSDialog.show(anotation);
    			}
    		});
    	}
    }
    
    private void handwriteAdd() {
    	// Same lazy creation as the edit path, but the dialog opens with an empty note.
    	if(mJSDialog == null){
    		handler.post(new Runnable() {
    			
    			@Override
    			public void run() {
    				mJSDialog = new JSDialog(mContext,HandleWebRequest.this);
    				//在dialog中显示笔记
    				mJSDialog.show("");
    			}
    		});
    	}else{
    		handler.post(new Runnable() {
    			
    			@Override
    			public void run() {
    				mJSDialog.show("");
    			}
    		});
    	}
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * 获取webview展现的layout
     * @return
     */
    public ViewGroup.LayoutParams getWebViewLayout() {
        // Returns the WebView's current layout params, which can be null if it has never been
        // attached to a parent.
        return mWebView.getLayoutParams();
    }
}
