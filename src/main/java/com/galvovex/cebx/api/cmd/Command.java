package com.galvovex.cebx.api.cmd;

import java.io.Serializable;

/**
 * 命令接口;所有的命令必须实现此接口
 * 
 * @param <T>
 *            定义命令执行结果类型.
 */
public interface Command<T> extends Serializable {
	/**
	 * 执行命令的方法实现. 此方法具体命令的动作实现部分.
	 * 
	 * @param env
	 *            命令执行环境对象.
	 * @return T 命令执行结果.
	 * @throws Exception
	 *             命令执行时抛出的异常类型.
	 */
	public T execute(Environment env) throws Exception;
}
