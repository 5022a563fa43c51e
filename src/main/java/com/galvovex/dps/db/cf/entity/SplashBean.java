/*
 * Serializable holder whose public fields are read and written directly, without accessors.
 */
package com.galvovex.dps.db.cf.entity;

import java.io.Serializable;
import java.util.List;

public class SplashBean implements Serializable
{
	public String status;
	public String mobileStartPicIcon;
	public List<String> mobileAdPicIcon;

}
