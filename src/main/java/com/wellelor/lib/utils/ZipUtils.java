/*
 * Packs one folder, with all its files and subfolders, into a zip file. zipFolder opens the output
 * stream and splits the source path into its parent directory and its own name. It then hands both
 * to the recursive zipFiles, which names each entry by its path relative to that parent, so the
 * archive's top level is the folder itself. The stream is finished inside the try block, and the
 * finally block closes it even when the recursion throws.
 */
package com.wellelor.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
  
    /** 
     * description:递归压缩文件夹
     * param zos ZipOutputStream 
     */
    private static void zipFiles(String srcRootDir, String file,
                                       ZipOutputStream zos) throws IOException {
        if (zos == null)
            return;

        // srcRootDir ends with a separator and file is a relative path, so joining them gives the
        // full path; for example, source "/data/logs" gives root "/data/" and file "logs", and a
        // child becomes "logs/a.txt".
        File fileSec = new File(srcRootDir+file);
        if(fileSec.isFile()){
            ZipEntry entry = new ZipEntry(file);
            FileInputStream in = new FileInputStream(fileSec);
            try {
            zos.putNextEntry(entry);
            int count;
            // Copies in chunks of up to 100000 bytes, writing only the count actually read on each
            // pass.
            byte[] buf = new byte[100000];
            while ((count = in.read(buf)) != -1) {
                zos.write(buf, 0, count);
            }
            } finally {
            // The input stream is closed even when writing fails; closeEntry runs only after a
            // full copy.
            in.close();
            }
            zos.closeEntry();
        }else{
            String fileList[] = fileSec.list();
            // 如果没有子文件, 则添加进去即可
            if (fileList.length <= 0) {
                // The trailing separator marks the entry as a directory, so empty folders still
                // appear in the archive.
                ZipEntry entry = new ZipEntry(file+File.separator);
                zos.putNextEntry(entry);
                zos.closeEntry();
            }

            // 如果有子文件, 遍历子文件
            for (int i = 0; i < fileList.length; i++) {
                // Depth-first recursion that keeps the same root, so every entry name stays
                // relative to the source folder's parent.
                zipFiles(srcRootDir,  file + File.separator + fileList[i], zos);
            }
        }

    }

    /**
     * description:压缩指定文件夹
     * param sourceFolder
     * param zipPath
     */
    public static void zipFolder(String sourceFolder, String zipPath)
            throws IOException {

        ZipOutputStream zos = null;
        OutputStream os = new FileOutputStream(zipPath);
        zos = new ZipOutputStream(os);
        try {
        File file = new File(sourceFolder);
        String parentPath = file.getParent();
        String fileName = file.getName();
        ZipUtils.zipFiles(parentPath+ File.separator,fileName,zos);
        zos.finish();
        } finally {
        zos.close();
        }
    }
}
