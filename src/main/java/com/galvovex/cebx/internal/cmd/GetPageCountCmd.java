/*
 * Returns the page count of the Main held in the Environment, and throws CebxException when there
 * is none.
 */
package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.CebxException;
import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.domain.journal.model.Main;

/**
 * GetPageCountCmd.java
 * <ul>
 * <li>获取指定海报的页数</li>
 * </ul>
 * 
 * <p>
 * 
 */
public class GetPageCountCmd implements Command<Integer> {
	private static final long serialVersionUID = 3060337938631786431L;
    
	@Override
    public Integer execute(Environment env) throws Exception {

        Main main = env.get(Main.class);

        // Checked so callers get a CebxException rather than a NullPointerException from
        // getMagPage.
        if(main == null){
        	
        	throw new CebxException("Main == null，引擎暂未初始化，或者上下文中找不到Main");
        }
        return main.getMagPage();
    }
}
