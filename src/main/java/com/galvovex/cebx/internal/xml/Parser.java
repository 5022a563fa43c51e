package com.galvovex.cebx.internal.xml;

/**
 * XML 文件解析。<br>
 * <P>
 *
 */
public abstract class Parser<T> {
    /**
     * 创建解析对象。<br>
     * @return 返回解析对象。
     */
    public abstract Parse createParse();

    /**
     * 执行解析，返回结果。<br>
     * @param parse 解析对象。
     * @return 解析结果。
     */
    protected abstract T execute(Parse parse);
}
