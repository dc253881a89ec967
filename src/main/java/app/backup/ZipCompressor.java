/*
 * Writes a single file, or a directory's contents recursively, into one zip archive. compress
 * opens the stream, and addEntry passes each child to addDirectory or addFile with a prefix that
 * grows by one folder name per level, so entry names keep the relative tree. Exceptions are
 * printed, not thrown, so callers get no failure signal.
 */
package app.backup;

import app.util.AppLog;

import strings.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 描述:zip压缩工具类
 */
public class ZipCompressor {
    private final static String logTag = StringDecoder.decode("", "");

    /**
     * Archive target; any existing file here is deleted when the object is constructed.
     */
    File zipFile;

    public ZipCompressor(File pathName) {
        zipFile = pathName;
        if (zipFile.exists()) {
            zipFile.delete();
        }
    }

    private void addEntry(File file, ZipOutputStream zos, String rootName) {
        if (file.isDirectory()) {
            addDirectory(file, zos, rootName);
        } else {
            addFile(file, zos, rootName);
        }
    }

    //添加文件夹
    public void addDirectory(File file, ZipOutputStream zos, String rootName) {
        // A folder that has no children adds no entry, so empty directories do not appear in the
        // archive.
        if (!file.exists()) return;   //判断文件或目录是否存在
        File[] files = file.listFiles();
        if (null == files) return;

        for (int i = 0; i < files.length; i++) {
            // Child prefix, e.g. rootName "" and folder "img" give "img" followed by a fixed
            // suffix, to which each child's name is then added.
            String newRootName = rootName + file.getName() + StringDecoder.decode("", "");
            addEntry(files[i], zos, newRootName);
        }
    }

    //添加待压缩文件
    public void addFile(File file, ZipOutputStream zos, String rootName) {
        AppLog.error(logTag, StringDecoder.decode("", "") + file.getAbsolutePath());

        FileInputStream fis = null;
        if (!file.exists()) return;   //判断文件或目录是否存在
        try {
            byte[] buffer = new byte[1024];
            fis = new FileInputStream(file);
            // Entry name is the accumulated prefix plus the file name. Data is copied in 1 KiB
            // chunks until read stops returning bytes.
            zos.putNextEntry(new ZipEntry(rootName + file.getName()));
            int size = 0;
            while ((size = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zos != null) {
                    // Runs even when putNextEntry failed, so the stream is left ready for the next
                    // entry.
                    zos.closeEntry();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    *对文件或者文件目录进行压缩
    *@param file 待压缩的文件或者文件夹
    *
    */
    public void compress(File file) {
        // Top-level children get an empty prefix, so entry names leave out the compressed folder's
        // own name. Closing the stream in finally is what finishes the archive file.
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            if (file.isFile()) {
                addFile(file, zos, "");
            } else {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    addEntry(files[i], zos, "");
                }
            }
            AppLog.error(logTag, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                    zos = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
