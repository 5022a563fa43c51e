package com.galvovex.cebx.api.cmd;

/**
 * Cebx命令执行的环境对象.域对象实例的容器.
 * 
 */
public interface Environment {
    /**
     * 取得域对象实例.
     * 
     * @param stereotype
     *            域对象实例类型.
     * @return 域对象实例类型实例.
     */
    <T> T get(Class<T> stereotype);
}
