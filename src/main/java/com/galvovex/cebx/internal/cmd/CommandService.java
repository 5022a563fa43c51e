package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.cmd.Command;

/**
 * 执行命令并返回其结果的服务接口
 */
public interface CommandService {

	<T> T execute(Command<T> cmd);

}
