package com.galvovex.cebx.api;

import com.galvovex.cebx.internal.domain.journal.model.VocWord;

import java.io.File;
import java.util.ArrayList;

/**
 * Obtained through CebxEngine.getExcutionService; loadJournalData reports validity as a boolean.
 */
public interface ExcutionService {

	/**
	 * 加载电子课本数据;解析部分配置信息内容;
	 * <p>检查合法性;对应 校验数字证书文件是否存在; </p>
	 * 
	 * @param file 文档路径
	 * @return boolean 文档合法性
	 */
    public boolean loadJournalData(File file);
    
    /**
     * 获取生字词;
     * 
     * @param file 服务器返回txt文本数据文件
     * @return
     */
    public ArrayList<VocWord> getVocabularys(File file);
}
