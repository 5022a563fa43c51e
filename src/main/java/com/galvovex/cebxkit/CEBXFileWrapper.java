/*
 * Wraps a native CEBX file: Init and Destroy manage the library, Open and Close manage the file,
 * and the OpenDoc and DRMOpenDoc overloads open one document inside it as a CEBXDocWrapper. Each
 * open method works only when the class-wide mInitialized value is positive and then calls the
 * matching native open. It builds the document wrapper from this object's mXEKDoc and
 * mXEKStructureDoc fields only when that call returns 0, and returns null in every other case.
 * CloseDoc passes a wrapper's document handle back to native code.
 */
package com.galvovex.cebxkit;

/**
 * CEBXWrapper：简单的CEBX文档操作的打包，操作cebx文档和获取文档中章节等信息。<br>
 */
public class CEBXFileWrapper
{
    /**
     * These are the security kinds reported by GetDocSecurityType: none, a local key file, or a
     * cloud-service key file.
     */
    public static final int XEK_SECURITY_NONE   = 0;    //没有使用加密方式生成的cebx文件
    public static final int XEK_SECURITY_LOCAL  = 1;    //使用本地密钥文件生成的文件
    public static final int XEK_SECURITY_DRM    = 2;    //使用云服务的密钥文件生成的文件

    /**
     * This field is static, so the initialization state is shared by every instance rather than
     * kept per file. IsInitialized treats any value above 0 as initialized.
     */
    private static long mInitialized = 0;   //库是否初始化成功

    /**
     * All three native handles are 0 after construction. The document wrappers returned by the
     * open methods are built from mXEKDoc and mXEKStructureDoc.
     */
    private long mXEKFile;
    private long mXEKDoc;
    private long mXEKStructureDoc;
    
    public CEBXFileWrapper()
    {
        mXEKFile = 0;
        mXEKDoc = 0;
        mXEKStructureDoc = 0;
    }
    
    //初始化lib库
    public native boolean Init(String aResFolderPath, String aFontFolderPath);

    //取消库初始化，释放lib库的内部数据
    public native boolean Destroy();

    /**
     * 打开文件；<br>
     * @param aFilePath 文件路径。
     * @param aFileSize 文件大小。
     * @return 打开成功与否标志。
     */
    public native boolean Open(String aFilePath, int aFileSize);
    
    //关闭文件
    private native void CloseXEKDoc(long aXEKDoc);
    public native void Close();
    
    private native long OpenXEKDoc(int pageNo);
    private native long OpenXEKDoc(int pageNo, byte[] password, int passwordlen);
    private native long DRMOpenXEKDoc(int pageNo, String szRelFile);
    private native long DRMOpenXEKDoc(int pageNo, String szRelFile, String szAssetUID);
    private native long DRMOpenXEKDoc(int pageNo, String szRelFile, byte[] szHWInfo, int nHWInfoLen);
    
    public native boolean RegisterFontFaceName(String strFilePathName, String strFaceName);

    /**
     * 是否已经初始化成功，可操作文档；<br>
     * @return 是否已经初始化成功
     */
    public boolean IsInitialized(){ return mInitialized > 0; }
    
    /**
     * 获取文件中的文档数目。<br>
     * @return 文档数目。
     */
    public native int GetDocumentCount();

    public CEBXDocWrapper OpenDoc(int index)
    {   
        if (mInitialized > 0)
        {
            // A return value of 0 is the success case here: only then is a wrapper built, and any
            // non-zero value yields null.
            long adoc = OpenXEKDoc(index);
            if (adoc == 0)
            {
                return new CEBXDocWrapper(mXEKDoc, mXEKStructureDoc);
            }
        }
        return null;		
    }
    
    public CEBXDocWrapper OpenDoc(int index, byte[] password, int passwordLen)
    {   
        if (mInitialized > 0){
            // Follows the same pattern as the open without a password, with the password bytes and
            // their length handed to native code.
            long adoc = OpenXEKDoc(index, password, passwordLen);
            if (adoc == 0)
                return new CEBXDocWrapper(mXEKDoc, mXEKStructureDoc);
        }
        return null;		
    }
    
    public CEBXDocWrapper DRMOpenDoc(int index, String szRelFile, String szAssetUID)
    {
        if (mInitialized > 0){
            // The DRM variants follow the same rule: a wrapper on 0, null otherwise, and null also
            // when the library is not initialized.
            long adoc = DRMOpenXEKDoc(index , szRelFile, szAssetUID);
            if (adoc == 0)
                return new CEBXDocWrapper(mXEKDoc, mXEKStructureDoc);
        }
        return null;
    }

    public CEBXDocWrapper DRMOpenDoc(int index, String szRelFile)
    {
        if (mInitialized > 0){
            long adoc = DRMOpenXEKDoc(index , szRelFile);
            if (adoc == 0)
                return new CEBXDocWrapper(mXEKDoc, mXEKStructureDoc);
        }
        return null;
    }
    
    public CEBXDocWrapper DRMOpenDoc(int index, String szRelFile, byte[] szHWInfo, int nHWInfoLen)
    {
        if (mInitialized > 0){
            long adoc = DRMOpenXEKDoc(index , szRelFile, szHWInfo, nHWInfoLen);
            if (adoc == 0)
                return new CEBXDocWrapper(mXEKDoc, mXEKStructureDoc);
        }
        return null;
    }
    
    public void CloseDoc(CEBXDocWrapper adoc)
    {   
        // A null adoc fails here with NullPointerException before native code is reached.
        CloseXEKDoc(adoc.GetXEKDoc());
    }
    
    /**
     * 获取文件版本信息。<br>
     * @param aFileVersion 用于接收文件版本信息。
     */
    public native void GetFileVersion(CxFileVersion aFileVersion);

    /**
     * 获取封面数据。<br>
     * @param uiIndex 文档索引号。
     * @param aFileInfo 用于接收封面数据。
     */
    public native void GetDocCoverData(int uiIndex, CxFileInfo aFileInfo);

    /**
     * 获取文档信息。<br>
     * @param uiIndex 文档信息索引。
     * @param aDocInfo 用于接收索引号为uiIndex的文档信息。
     */
    public native void GetDocInfo(int uiIndex, CxDocInfo aDocInfo);

    /**
     * 获取可自定义文档字段的数目。<br>
     * @param uiIndex 文档索引号。
     * @return 自定义的字段数目。
     */
    public native int GetCustomInfoCount(int uiIndex);

    /**
     * 获取自定义字段数据。<br>
     * @param docIndex 文档索引号。
     * @param uiIndex 字段数据索引号。
     * @param aDocCustomInfo 用于接收自定义字段数据。
     */
    public native void GetCustomInfo(int docIndex, int uiIndex, CxDocCustomInfo aDocCustomInfo);

    /**
     * 获取cebx文档的加密类型（安全类型）。<br>
     * @param fileIndex  文档索引号
     * @return XEK_SECURITY_NONE -- 无限制
     *         XEK_SECURITY_LOCAL -- 使用本地密钥文件加密
     *         XEK_SECURITY_DRM -- 使用云服务器密钥文件加密。
     */
    public native int GetDocSecurityType(int fileIndex);
}
