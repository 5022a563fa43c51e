/*
 * Packs a file or a whole directory tree into one zip archive at a destination path. compress
 * first gathers every regular file under the source through the recursive loadFilename. It then
 * streams each file into its own entry, named by getEntryName relative to the source, copying 8192
 * bytes at a time.
 */
package com.galvovex.dps.utils.decompress.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 将本地路径文件压缩成zip格式。
 */
public class EducationRecordZipCompressor {

	/**
	 * 压缩文件
	 */
	public static void compress(String fileAbsolutePath, String destFileAbsolutePath) throws IOException {
		List<File> files = loadFilename(new File(fileAbsolutePath));
		File fileInstance = new File(destFileAbsolutePath);
		if (!fileInstance.exists()) {
			// An existing destination is truncated when the FileOutputStream below opens it.
			fileInstance.createNewFile();
		}
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(fileInstance));
			byte[] buf = new byte[8192];
			BufferedInputStream bis = null;
			for (int i = 0; i < files.size(); i++) {
				try {
					File f = files.get(i);
					// 将多文件分别存入到不同的Entry中
					out.putNextEntry(new ZipEntry(getEntryName(fileAbsolutePath, f)));
					bis = new BufferedInputStream(new FileInputStream(f));
					int len = -1;
					while ((len = bis.read(buf)) != -1) {
						//向写出流写二进制数据
						out.write(buf, 0, len);
					}
					bis.close();
					out.closeEntry();
				} catch (Exception e) {
					// 单个文件失败时跳过，继续压缩其余文件
				} finally {
					if (null != bis) {
						bis.close();
						bis = null;
					}
					if (null != out) {
						out.closeEntry();
					}
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (null != out) {
				out.close();
			}
		}
	}

	/**
	 * 递归加载所有需要被压缩的文件
	 */
	private static List<File> loadFilename(File inputFile) {
		List<File> files = new ArrayList<File>();
		// A path that is neither a file nor a directory, such as one that does not exist, yields
		// an empty list.
		if (inputFile.isFile()) {
			files.add(inputFile);
		}
		if (inputFile.isDirectory()) {
			File[] fs = inputFile.listFiles();
			for (File f : fs) {
				List<File> impFiles = loadFilename(f);
				files.addAll(impFiles);
			}
		}
		return files;
	}

	private static String getEntryName(String fileAbsolutePath, File entry) {
		File rooFile = new File(fileAbsolutePath);
		String entryFilePath = entry.getPath();
		// When the source is a single file, the entry is just its name, so /data/in.txt gives
		// in.txt.
		if (entryFilePath.equals(rooFile.getPath())) {
			return entry.getName();
		}
		// Strips the source path and one separator, so with source /data/in and file
		// /data/in/a/b.txt the entry name is a/b.txt.
		return entryFilePath.substring(rooFile.getPath().length() + 1);
	}
}
