/*
 * Extracts a zip archive into a folder, creating the folder and entry directories as needed, and
 * stops with an IOException at any entry whose resolved path falls outside that folder.
 */
package com.galvovex.mobile.study.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 解压 zip 文件到目标文件夹, 保留其中的目录结构
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws IOException {
        File outDir = new File(outPathString);
        outDir.mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            // Canonical paths resolve ".." and links, so an entry named "../x" turns into a path
            // outside outCanonical and fails the check below.
            String outCanonical = outDir.getCanonicalPath();
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                String fileCanonical = file.getCanonicalPath();
                // Appending the separator stops a sibling such as "/out2/a" passing as inside
                // "/out"; an entry resolving to the folder itself is allowed. Entries already
                // written stay on disk when a later one throws.
                if (!fileCanonical.equals(outCanonical)
                        && !fileCanonical.startsWith(outCanonical + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates missing parent folders, since an archive may list a file before, or
                // without, its directory entry.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
