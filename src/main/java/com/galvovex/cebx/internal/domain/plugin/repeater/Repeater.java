/*
 * Holds the settings of one audio or video plugin element: a file type string plus main, alternate
 * and FPO content image paths, each stored by a plain setter and returned unchanged by its getter.
 */
package com.galvovex.cebx.internal.domain.plugin.repeater;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

public class Repeater  extends AbsPlugin{
	/**
	 * A free-form string; nothing here checks it against FILE_TYPE_AUDIO or FILE_TYPE_VIDEO, so
	 * setFileType keeps whatever it is given.
	 */
	private String mFileType;
	public static final String FILE_TYPE_AUDIO = "AUDIO";
	public static final String FILE_TYPE_VIDEO = "VIDEO";
	private String mMainFileLoc;
	private String mAlternateFileLoc;
	private String mFPOContentImage;
	

	
	public Repeater(){
		super(24);
	}
	
	public String getFileType() {
		return mFileType;
	}

	public void setFileType(String fileType) {
		this.mFileType = fileType;
	}

	public String getMainFileLoc() {
		return mMainFileLoc;
	}

	public void setMainFileLoc(String mainFileLoc) {
		this.mMainFileLoc = mainFileLoc;
	}

	public String getAlternateFileLoc() {
		return mAlternateFileLoc;
	}

	public void setAlternateFileLoc(String alternateFileLoc) {
		this.mAlternateFileLoc = alternateFileLoc;
	}

	public String getFPOContentImage() {
		return mFPOContentImage;
	}

	public void setFPOContentImage(String fPOContentImage) {
		this.mFPOContentImage = fPOContentImage;
	}

	

}
