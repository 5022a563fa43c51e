/*
 * Orders File objects by the number between the last two underscores in their names, and compares
 * anything that is not a File as equal.
 */
package com.galvovex.cebx.internal.utils;

import java.io.File;
import java.util.Comparator;

/**
 * 比较两个文件，按文件名倒数第二个"_"与最后一个"_"之间的数字升序排列。
 * 
 * <pre>
 * 例如两个文件名abc-6_2632_26273.png 与 bcd-6_25632_26273.png，其中的2632与25632为
 * 文件ID，文件要按这个ID数字的大小升序排列。
 * </pre>
 * 
 */
public class FileComparator implements Comparator<Object> {
	/**
	 * 执行比较工作。按文件ID升序排列。
	 * 
	 * <pre>
	 * 比较方法为先得到文件名的文件ID，然后按文件ID的数字升序排列。
	 * 如果不是文件类(File)，则返回0。
	 * </pre>
	 */
	public int compare(Object fileOne, Object fileTwo) {
		int id = 0;
		if ((fileOne instanceof File) && (fileTwo instanceof File)) {
			String name1 = (((File) fileOne).getName());
			String name2 = (((File) fileTwo).getName());
			int id1 = getFileId(name1);
			int id2 = getFileId(name2);
			// Explicit branches return -1, 0 or 1 without subtracting, so large ids cannot
			// overflow the result.
			if (id1 > id2) {
				id = 1;
			} else if (id1 == id2) {
				id = 0;
			} else {
				id = -1;
			}
		}
		return id;
	}

	/**
	 * 获得文件ID。
	 * 
	 * @param fileName
	 *            文件名
	 * @return 文件ID；文件名中没有文件ID时返回0，文件ID无法解析时返回-1
	 */
	private int getFileId(String fileName) {
		int fileId = 0;
		String name = fileName;
		String split = "_";
		if (name != null && name.length() > 0 && name.contains(split)) {
			try {
				// Drops the last segment: abc-6_2632_26273.png becomes abc-6_2632, and then 2632
				// is parsed.
				name = name.substring(0, name.lastIndexOf(split));
				// A name with one underscore, such as a_1.png, leaves "a" with no underscore and
				// keeps the id at 0.
				if (name.contains(split)) {
					String id = name.substring(name.lastIndexOf(split) + 1);
					fileId = Integer.parseInt(id);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Non-numeric text between the underscores gives -1, which sorts before names with
				// no id (0).
				fileId = -1;
			}
		}
		return fileId;
	}
}
