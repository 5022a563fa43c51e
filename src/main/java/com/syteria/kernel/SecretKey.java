/*
 * Holds four device-describing strings that QzEpubLib.openDrmDocument takes when opening a
 * protected document. The constructor sets all four, setters replace them one at a time, and
 * getters return them unchanged.
 */
package com.syteria.kernel;

public class SecretKey {
	String mType;
	String mFactory;
	String mModel;
	String mDeviceSn;
	public SecretKey(String type, String factory, String model, String deviceSn)
	{
		mDeviceSn = deviceSn;
		mType = type;
		mModel = model;
		mFactory = factory;
	}
	public void setmType(String mType) {
		this.mType = mType;
	}
	public void setmFactory(String mFactory) {
		this.mFactory = mFactory;
	}
	public void setmModel(String mModel) {
		this.mModel = mModel;
	}
	public void setmDeviceSn(String mDeviceSn) {
		this.mDeviceSn = mDeviceSn;
	}
	public String getType() {
		return mType;
	}
	public String getFactory() {
		return mFactory;
	}
	public String getModel() {
		return mModel;
	}
	public String getDeviceSn() {
		return mDeviceSn;
	}
	
	
}
