package com.galvovex.dps.utils.decompress.zip;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 【解压缩ZIP格式文件】
 */
public class ZipDecompression {

	/**
	 * 解压缩ZIP格式文件
	 */
	public static void decompression(String zipFilepathString, String descDir) throws IOException {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipFilepathString);
			Enumeration<?> entries = zipFile.entries();
			ZipEntry entry = null;
			byte[] buf = new byte[8192];
			int len = -1;
			// 循环读取文件中的压缩文件，并写到目标文件中
			BufferedOutputStream bos = null;
			InputStream is = null;
			while (entries.hasMoreElements()) {
				entry = (ZipEntry) entries.nextElement();
				// Directory entries are skipped; parent folders are created from file paths below,
				// so empty directories are not recreated.
				if (!entry.isDirectory()) {
					try {
						is = zipFile.getInputStream(entry);
						File fileInstance = new File(descDir, entry.getName());
						// 跳过会写到目标目录之外的条目
						if (!fileInstance.getCanonicalPath()
								.startsWith(new File(descDir).getCanonicalPath() + File.separator)) {
							// The finally block still runs on continue, so the entry stream opened
							// above is closed.
							continue;
						}
						if (!fileInstance.getParentFile().exists()) {
							fileInstance.getParentFile().mkdirs();
						}
						// An existing file at the target path is overwritten.
						bos = new BufferedOutputStream(new FileOutputStream(fileInstance));
						while ((len = is.read(buf)) != -1) {
							bos.write(buf, 0, len);
						}
						bos.close();
						is.close();
					} catch (Exception e) {
						// 单个条目失败时跳过，继续解压其余条目
					} finally {
						if (null != bos) {
							bos.close();
							bos = null;
						}
						if (null != is) {
							is.close();
							is = null;
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (null != zipFile) {
				zipFile.close();
			}
		}
	}
}
