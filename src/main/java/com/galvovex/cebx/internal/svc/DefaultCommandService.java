/*
 * Runs a command against the current environment and marks that environment for the calling thread
 * only while the command runs.
 */
package com.galvovex.cebx.internal.svc;

import com.galvovex.cebx.api.CebxException;
import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.internal.cmd.CommandService;
import com.galvovex.cebx.internal.env.EnvironmentImpl;

/**
 * 在引擎打开的当前环境中执行命令，并把该环境设为调用线程的环境。
 * 命令抛出的异常以 CebxException 交给调用者。
 */
public class DefaultCommandService implements CommandService {

	@Override
	public <T> T execute(Command<T> cmd) {
		EnvironmentImpl env = EnvironmentImpl.getCurrent();
		// The push happens before the try and the pop sits in finally, so the environment stack
		// stays balanced even when the command throws.
		EnvironmentImpl.pushEnvironment(env);
		try {
			return cmd.execute(env);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new CebxException(e);
		} finally {
			EnvironmentImpl.popEnvironment();
		}
	}
}
