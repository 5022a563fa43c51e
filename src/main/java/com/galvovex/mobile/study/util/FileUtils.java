/*
 * Creates directories and files from the given paths and writes a stream, a string or a serialized
 * object into them; if any step fails, it deletes the file and returns null. Each write method
 * creates the directory, then creates or reuses the file, then opens a stream that truncates it.
 * Only isFileExist prefixes the root path obtained at construction; the other methods use paths
 * exactly as given. Directory cleanup removes files recursively but keeps every directory.
 */
package com.galvovex.mobile.study.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 文件操作工具类 实现文件的创建、删除、保存、读取
 * 
 */
public class FileUtils {
	private String SDCardRoot;

	public FileUtils() {
		SDCardRoot = SDCard.getSDCardPath();
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File createFileInSDCard(String fileName, String dir)
			throws IOException {
		File file = new File(dir + File.separator + fileName);
		// createNewFile returns false for an existing file, which is ignored, so that file is
		// returned and later overwritten. It throws IOException if the parent directory is
		// missing.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dir
	 * @return
	 */
	public File creatSDDir(String dir) {
		File dirFile = new File(dir + File.separator);
		if (!dirFile.exists()) {
			// mkdirs also creates missing parents; its result is only printed.
			System.out.println(dirFile.mkdirs());
		}
		return dirFile;
	}

	/**
	 * 递归删除目录下的所有文件，目录本身及其子目录保留
	 * 
	 */
	public void deleteDir(File dir) {
		File[] allFile;
		// 文件或目录不存在时直接返回
		if (!dir.exists()) {
			return;
		}
		if (dir.isDirectory()) {
			allFile = dir.listFiles();
			for (File file : allFile) {
				if (file.isDirectory()) {
					// Recurses into subdirectories, deleting their files but not the directories
					// themselves.
					deleteDir(file);
				} else {
					Log.v(Constants.LOGTAG, "删除文件：" + file.getName());
					file.delete();
				}
			}
		}
	}

	/*
	 * 删除文件
	 * @param file
	 */
	public void deleteFile(File file) {
		if(file!=null){
			file.delete();
		}
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 * @param path
	 * @return
	 */
	public boolean isFileExist(String fileName, String path) {
		// Root and path are joined directly, so one of them must supply the separator between
		// them.
		File file = new File(SDCardRoot + path + File.separator + fileName);
		return file.exists();
	}

	public File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			file = createFileInSDCard(fileName, path);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int temp;
			// Copies in 4 KB chunks until read returns -1. The input stream is left open for the
			// caller to close.
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			deleteFile(file);
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public File write2SDFromStr(String path, String fileName,
			String message) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			file = createFileInSDCard(fileName, path);
			output = new FileOutputStream(file);
			// getBytes uses the platform default charset.
			output.write(message.getBytes());
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			deleteFile(file);
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	public File write2SDFromObject(String path, String fileName,Object obj) {
		File file = null;
		ObjectOutputStream oos=null;
		try {
			creatSDDir(path);
			file=createFileInSDCard(fileName, path);
			oos = new ObjectOutputStream(new FileOutputStream(file));
			// obj and everything it references must be Serializable; otherwise writeObject throws
			// and the partial file is deleted.
			oos.writeObject(obj);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			deleteFile(file);
			file = null;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	public static ObjectInputStream getObject(String path, String fileName) {
		ObjectInputStream ois = null;
		try {
			// path and fileName are joined without a separator, so path must end with one, as
			// CACHE_PATH does. Returns null on failure; otherwise the caller must read the object
			// and close the stream.
			ois = new ObjectInputStream(new FileInputStream(path+ fileName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ois;
	}

}
