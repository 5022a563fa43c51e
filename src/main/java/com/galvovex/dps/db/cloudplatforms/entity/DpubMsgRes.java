/*
 * Wraps one DpubMsg as data, set either directly or by parsing a string.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;

public class DpubMsgRes {
    private DpubMsg data;

    public DpubMsg getData() {
        return data;
    }

    public void setData(DpubMsg data) {
        this.data = data;
    }
    
    /**
     * Overwrites data with whatever CloudPlatformsUtils.getJsonItem returns for fileStr, including
     * null.
     */
    public void setData(String fileStr) {
    	DpubMsg data = CloudPlatformsUtils.getJsonItem(DpubMsg.class, fileStr);
    	this.data = data;
    }
}
