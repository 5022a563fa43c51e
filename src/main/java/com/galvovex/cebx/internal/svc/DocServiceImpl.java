/*
 * Service that only hands the command service to the shared base class and adds no operations of
 * its own.
 */
package com.galvovex.cebx.internal.svc;

import com.galvovex.cebx.api.DocService;
import com.galvovex.cebx.internal.cmd.CommandService;

public class DocServiceImpl extends AbstractServiceImpl implements DocService {

	public DocServiceImpl(CommandService commandService) {
		super.setCommandService(commandService);
	}

}
