/*
 * Base class for service implementations. It holds a CommandService that is injected through the
 * setter and that subclasses read from the protected field, which stays null until
 * setCommandService is called.
 */
package com.galvovex.cebx.internal.svc;

import com.galvovex.cebx.internal.cmd.CommandService;

/**
 * 各服务实现的基类，持有执行命令所用的命令服务。
 */
public abstract class AbstractServiceImpl {

	protected CommandService commandService;

	public void setCommandService(CommandService commandService) {
		this.commandService = commandService;
	}
}
