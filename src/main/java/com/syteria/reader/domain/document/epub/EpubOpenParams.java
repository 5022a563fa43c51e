package com.syteria.reader.domain.document.epub;

import com.syteria.reader.domain.document.DocOpenParams;

/**
 * @ingroup Document
 * EpubDocument的打开参数
 */
public abstract class EpubOpenParams extends DocOpenParams {
    
}
