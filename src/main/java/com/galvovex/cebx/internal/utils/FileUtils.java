/*
 * Static helpers that read, write and copy files through byte arrays and streams, and save a
 * Bitmap as a PNG file. Each method opens its own stream and closes it in a finally block.
 * Failures are printed or logged rather than thrown, so a caller learns of them only through a
 * null, false or missing output. copyFileData reads a block from one file at an offset and passes
 * it to the positioned WriteFileByByte, which places it into another file.
 */
package com.galvovex.cebx.internal.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class FileUtils {
	
	/**
	 * 读取文件的全部内容，文件不存在时返回null
	 */
	public static byte[] ReadFileByBytes(String filepath) {
		
		// buffer stays null when the file is missing or opening fails; if the read throws after
		// allocation, the allocated array is still returned.
		byte[] buffer = null;
		File file = new File(filepath);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);

				if (fis != null) {
					// The array is sized from available() and filled by a single read call; an
					// empty file gives a zero-length array, not null.
					int length = fis.available();
					buffer = new byte[length];
					fis.read(buffer);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return buffer;
	}

	/**
	 * 根据byte数组，生成文件
	 */
	public static boolean WriteFileByByte(String absolutePath, byte[] buffer) {
		File file = new File(absolutePath);
		boolean isSuccess = false;
		FileOutputStream fos = null;
		try {
			// Without append mode an existing file is truncated, so afterwards it holds exactly
			// buffer; a missing parent directory makes this throw and the method return false.
			fos = new FileOutputStream(file);
			fos.write(buffer);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * 根据byte数组，从指定位置写入文件
	 */
	public static boolean WriteFileByByte(String absolutePath, byte[] buffer,long postion) {
		File file = new File(absolutePath);
		boolean isSuccess = false;
		RandomAccessFile raf = null;
		try {
			// Mode "rw" creates the file if it is absent and keeps its existing bytes, so only
			// postion up to postion + buffer.length is overwritten; a position past the end grows
			// the file.
			raf = new RandomAccessFile(file, "rw");
			
			raf.seek(postion);
			raf.write(buffer);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}
	
	
	/**
	 * The returned value reflects only the read: it is true once at least one byte was read from
	 * filePath1 at offset1.
	 */
	public static boolean copyFileData (String filePath1, long offset1, String filePath2, long offset2, int byteCount)
	{
		boolean copySuccess = false;
		File readfile=new File(filePath1);
		RandomAccessFile rarf = null;
		try {
			
			rarf = new RandomAccessFile(readfile, "r");
			
			if (rarf != null) {
				
				rarf.seek(offset1);
				// byteCount sizes the array, so it must not be negative; zero reads nothing,
				// leaves readCount at 0 and returns false.
				byte[] buff = new byte[byteCount];
				int readCount = rarf.read(buff);
				if (readCount>0) {
					// A short read near the end of the file is trimmed, e.g. byteCount 100 with 40
					// bytes left gives readCount 40 and a 40-byte copy, so no trailing zeros are
					// written.
					WriteFileByByte(filePath2, readCount == byteCount ? buff : Arrays.copyOf(buff, readCount),offset2);
					copySuccess = true;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rarf != null) {
				try {
					rarf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return copySuccess;
	}

	/**
	 * 将对象进行复制到des目录下
	 * @param is 复制的文件的输入流
	 * @param des 指定路径
	 * @return 是否复制成功
	 */
	public static boolean copyFile(InputStream is,String des){

		FileOutputStream fos=null;
		try {
			try {
				fos=new FileOutputStream(des);
				byte[] bt=new byte[1024];
				int c;
				// The input is copied in 1024-byte chunks until read returns -1, and only the c
				// bytes read each time are written.
				while((c=is.read(bt))!=-1){
					fos.write(bt, 0, c);
				}
			} catch (Exception e) {
				Log.e("FileUtils","\u590d\u5236\u6587\u4ef6\u5230\u76ee\u5f55"+des+"\u5931\u8d25!");
				return false;
			}
		} finally{
			// The input stream is closed here on success and on failure alike, so the caller hands
			// ownership of is to this method.
			try {
				is.close();
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Returns silently unless fromFile is a readable regular file; otherwise creates missing
	 * parent directories of toFile, deletes any old toFile, then copies, logging errors instead of
	 * throwing.
	 */
	public static void copyfile(File fromFile, File toFile) {
		if (fromFile.exists() && fromFile.isFile() && fromFile.canRead()) {
			if (!toFile.getParentFile().exists()) {
				toFile.getParentFile().mkdirs();
			}
			if (toFile.exists()) {
				toFile.delete();
			}
			FileInputStream fosfrom = null;
			FileOutputStream fosto = null;
			try {

				fosfrom = new FileInputStream(fromFile);
				fosto = new FileOutputStream(toFile);
				byte bt[] = new byte[1024];
				int c;
				while ((c = fosfrom.read(bt)) > 0) {
					fosto.write(bt, 0, c);
				}

			} catch (Exception ex) {
				Log.e("readfile", ex.getMessage());
			} finally {
				try {
					if (fosfrom != null)

						fosfrom.close();

					if (fosto != null) {
						fosto.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	public static void saveMyBitmap(String path, Bitmap mBitmap) {

		File f = new File(path);
		if(!(new File(f.getParent()).exists())){
			(new File(f.getParent())).mkdirs();
		}
		try {
			// A failure here is ignored because the FileOutputStream below creates or truncates
			// the file anyway.
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
