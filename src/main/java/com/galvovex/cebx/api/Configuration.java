/*
 * Builds the engine through a delegate. The public constructor loads the implementation class by
 * reflection, and each fluent setter forwards to that delegate and returns it, so every call after
 * the first in a chain runs on the delegate itself. A built engine can be kept in the static field
 * that getCebxEngine reads.
 */
package com.galvovex.cebx.api;

import java.io.InputStream;

/**
 * CEBX引擎一些配置参数的设置<br/>
 * 获取引擎及执行命令使用<br/>
 * 
 */
public class Configuration {
    private static CebxEngine singleton;
	/**
	 * The delegate that instantiate creates; it is null when the protected no-op constructor was
	 * used.
	 */
	transient Configuration impl;

	public Configuration() {
		String impl = "com.galvovex.cebx.internal.cfg.ConfigurationImpl";
		this.impl = instantiate(impl);
	}

	/**
	 * Leaves impl unset, so a subclass can be constructed without reflectively creating yet
	 * another delegate.
	 */
	protected Configuration(Object dummy) {
	}

	protected Configuration instantiate(String className) {
		try {
			Class<?> implementationClass;
			try {
				// Tries the thread's context class loader first and falls back to the caller's
				// loader if that one cannot find the class; any reflection failure is wrapped in a
				// CebxException.
				implementationClass = Class.forName(className, true, getClassLoader());
			} catch (ClassNotFoundException e) {
				implementationClass = Class.forName(className);
			}
			return (Configuration) implementationClass.newInstance();
		} catch (Exception e) {
			throw new CebxException("couldn't instantiate configuration of type " + className, e);
		}
	}

	protected ClassLoader getClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}

	/**
	 * 配职资源参数
	 * 
	 * @param is
	 *            资源InputStream
	 * @param dpi
	 *            当前Android设备的dpi
	 * @param width
	 *            程序分辨率宽度
	 * @param height
	 *            程序分辨率高度
	 * @param statusBarHeight
	 * @return
	 */
	public Configuration setResource(InputStream is, int dpi, int width, int height, int statusBarHeight) {
		this.impl.setResource(is, dpi, width, height, statusBarHeight);
		return this.impl;
	}

	/**
	 * 配置音频引擎时钟
	 * 
	 * @param audioMidiPath
	 *            audioMidiPath 音频时钟
	 * @return Configuration
	 */
	public Configuration buildAudioMIDIConfig(InputStream audioMidiPath) {
		this.impl.buildAudioMIDIConfig(audioMidiPath);
		return this.impl;
	}

	/**
	 * 检查应用配置信息文件夹参数
	 * 
	 * @return
	 */
	public Configuration checkAppDir() {
		this.impl.checkAppDir();
		return this.impl;
	}

	/**
	 * 启动电子课本引擎;
	 * 
	 * @return com.galvovex.cebx.api.CebxEngine
	 */
	public CebxEngine buildCebxEngine() {
		return this.impl.buildCebxEngine();
	}
	
	protected void setCebxEngine(CebxEngine cebxEngine) {
	    singleton = cebxEngine;
	}
	
	public static CebxEngine getCebxEngine() {
	    if (singleton == null) {
	        synchronized (Configuration.class) {
	            
	        }
	    }
	    
	    return singleton;
	}

}
