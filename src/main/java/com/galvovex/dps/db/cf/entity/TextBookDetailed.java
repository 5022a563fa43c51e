/*
 * Plain holder that pairs a TextBook with a BatchCert_Rs record. Both references start null and
 * change only through their setters.
 */
package com.galvovex.dps.db.cf.entity;

import com.galvovex.dps.db.cloudplatforms.entity.BatchCert_Rs;

/**
 * 
 * 附带批次码信息的 TextBook
 */
public class TextBookDetailed {

	private BatchCert_Rs mBatchCertRs;
	public BatchCert_Rs getmBatchCertRs() {
		return mBatchCertRs;
	}

	public void setmBatchCertRs(BatchCert_Rs mBatchCertRs) {
		this.mBatchCertRs = mBatchCertRs;
	}

	private TextBook textBook;

	public TextBook getTextBook() {
		return textBook;
	}

	public void setTextBook(TextBook textBook) {
		this.textBook = textBook;
	}

}
