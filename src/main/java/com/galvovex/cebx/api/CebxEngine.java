package com.galvovex.cebx.api;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.internal.cfg.Config;

/**
 * 电子课本引擎; 运行中可以运行所有的命令;
 * 
 * 
 */
public interface CebxEngine {
	/**
	 * 执行命令方法
	 * 
	 * @param <T>
	 * @param command
	 *            命令
	 * @return
	 *         据 <T> 的不同返回相应的类型
	 */
	public <T> T execute(Command<T> command);

	/**
	 * 返回配置管理器;
	 * 
	 * @return 配置管理器;
	 */
	public Config getConfig();

	/**
	 * 返回广播服务;
	 * 
	 * @return 广播服务
	 */
	public BroadcastServer getBroadcastServer();
	
	/**
	 * 返回执行相关服务;
	 * 
	 * @return ExcutionService;
	 */
	public ExcutionService getExcutionService();
	
	/**
	 * 返回课本相关服务;
	 * @return JournalService接口;
	 */
	public JournalService getJournalService();

	/**
	 * 退出时 释放资源;退出电子课本引擎;
	 */
	public void close();

}
