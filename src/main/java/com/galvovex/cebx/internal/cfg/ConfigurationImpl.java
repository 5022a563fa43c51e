/*
 * Builds the engine's runtime configuration. setResource parses a configuration XML stream into a
 * Config, records the display metrics, and turns the relative directory names into absolute paths
 * under Constant.rootDir and the application name. checkAppDir creates those directories, and
 * buildAudioMIDIConfig copies gm.dls into the data directory. buildCebxEngine loads the native
 * library and creates the engine bound to this configuration. The directory methods read paths
 * that setResource sets, so setResource must run first; until then config is a default Config.
 */
package com.galvovex.cebx.internal.cfg;

import android.util.Log;

import com.galvovex.cebx.api.CebxEngine;
import com.galvovex.cebx.api.CebxException;
import com.galvovex.cebx.api.Configuration;
import com.galvovex.cebx.internal.engine.CebxEngineImpl;
import com.galvovex.dps.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConfigurationImpl extends Configuration {

	private Config config = new Config();

	public ConfigurationImpl() {
		super(null);
	}

	/**
	 * 
	 * @param file
	 *            是从哪个资源加载，一般为assets
	 */
	@Override
	public Configuration setResource(InputStream file, int display_dpi,
			int display_width, int display_height, int statusBarHeight) {
		// The parsed object replaces the current config entirely, so values set on the previous
		// Config are dropped.
		config = (Config) ConfigurationParser.getInstance().createParse()
				.setInputStream(file).execute().getDocumentObject();
		config.setDpi(display_dpi);
		config.setWidth(display_width);
		config.setHeight(display_height);
		config.setStatusBarHeight(statusBarHeight);// 状态栏高度

		// Example: rootDir "/sdcard" and app name "app" give "/sdcard/app"; a cacheDir of "cache"
		// then becomes "/sdcard/app/cache".
		String app_dir = Constant.rootDir + File.separator + config.getAppName();
		config.setAppDir(app_dir);
		String cache_dir = app_dir + File.separator + config.getCacheDir();
		// The relative name read from XML is overwritten with the absolute path. A second
		// setResource call does not double the prefix, because config is re-parsed first.
		config.setCacheDir(cache_dir);
		String download_dir = app_dir + File.separator
				+ config.getDownloadDir();
		config.setDownloadDir(download_dir);
		String data_dir = app_dir + File.separator + config.getDataDir();
		config.setDataDir(data_dir);

		// The working directory shares the cache path and the resource directory shares the
		// download path, so checkAppDir creates both.
		config.setWorkingDir(cache_dir);
		config.setResDir(download_dir);
		return this;
	}

	@Override
	public Configuration buildAudioMIDIConfig(InputStream file_in) {
		// 把配置midi需要的dls文件复制到指定的文件夹中
		File audioDir = new File(config.getDataDir() + File.separator + "audio"
				+ File.separator + "midi_config");

		// mkdirs also creates missing parents; its result is not checked, so a failure only shows
		// up as a failed copy.
		if (!audioDir.isDirectory()) {
			audioDir.mkdirs();
		}

		File dls_file = new File(audioDir.getAbsolutePath() + File.separator
				+ "gm.dls");

		// An existing gm.dls is kept and nothing is copied.
		if (!dls_file.exists()) {
			try {
				copyFile(file_in, dls_file.getAbsolutePath());
			} catch (Exception e) {
				Log.e("配置mid音频文件", "复制gm.dls失败！");
				e.printStackTrace();
			}
		}

		return this;
	}

	// 复制文件
	private void copyFile(InputStream in, String dstPath) {
		// copyFile closes the caller's stream on both success and failure; after a failure it
		// deletes the partial file, so the next buildAudioMIDIConfig call tries the copy again.
		OutputStream out = null;
		try {
			out = new FileOutputStream(dstPath);
			int byteread = 0;
			byte[] buffer = new byte[1024];
			while ((byteread = in.read(buffer)) != -1) {
				out.write(buffer, 0, byteread);
			}
		} catch (Exception e) {
			Log.e("Founder midplayer", "复制播放midi需要的配置文件失败！");
			e.printStackTrace();
			new File(dstPath).delete();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * 检查根目录是否可写，并创建应用目录、缓存目录、下载目录和数据目录
	 * 
	 * @return
	 */
	@Override
	public Configuration checkAppDir() {
		// Fails fast with CebxException when the storage root cannot be written.
		String storage = Constant.rootDir;
		File master = new File(storage);
		if (!master.canWrite()) {
			throw new CebxException("目录创建失败");
		}
		File appDir = new File(config.getAppDir());
		File cacheDir = new File(config.getCacheDir());
		File downloadDir = new File(config.getDownloadDir());
		File dataDir = new File(config.getDataDir());

		// mkdir creates only one level, so appDir has to exist before the three subdirectories
		// that setResource placed directly under it; mkdir results are ignored.
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		if (!downloadDir.exists()) {
			downloadDir.mkdir();
		}
		if (!dataDir.exists()) {
			dataDir.mkdir();
		}

		return this;
	}

	/**
	 * 初始化引擎，并把引擎装载到Configuration
	 * 
	 * @return
	 */
	@Override
	public CebxEngine buildCebxEngine() {
		// The native library must be loaded before CebxEngineImpl is constructed; if it is
		// missing, an UnsatisfiedLinkError is thrown here.
		System.loadLibrary("xekmerc");
		CebxEngine engine = new CebxEngineImpl(this);
		// Registers the engine with the base Configuration before returning it.
		super.setCebxEngine(engine);
		return engine;
	}

	/**
	 * Creates an engine without loading the native library or registering it with the base class.
	 */
	@Deprecated
	protected CebxEngine instantiateCebxEngine() {
		return new CebxEngineImpl(this);
	}

	public Config getConfig() {
		return config;
	}

}
