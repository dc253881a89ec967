/*
 * Copies a file or directory into a per-name cache area under the app base directory, and can also
 * clear that directory, write its path into a text file inside it, or zip it into a folder under
 * the download directory. copyToCache calls resolveDestination, which combines getTypeDirectory
 * and getBaseDirectory and creates the target folder, then copies with copyFile or
 * FileUtils.copyDirectory. A group of predicates classifies a JSON element's string against a
 * JsonArray, either through resolveType or by looking for marker substrings. Paths are built by
 * string concatenation, so the trailing separator added by getTypeDirectory and resolveDestination
 * matters to every caller.
 */
package app.backup;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import com.google.common.io.Files;

import app.util.FileUtils2;
import app.util.TextUtil;
import app.util.AppLog;

import java.io.File;
import java.io.IOException;

import app.util3.StoragePaths;
import app.util2.FileUtils;
import app.util2.AppUtils;

import strings.StringDecoder;

public class CacheManager {
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Result of copyToCache: path holds the destination after a successful copy, the original
     * source after a failed one, and an empty string for an empty source.
     */
    static class CopyResult {
        public String path;
        public boolean success;
    }


    /**
     * An empty or null source counts as success with an empty path, and a source that does not
     * exist fails with the source as its path. For a file, the folder from resolveDestination
     * already ends in a separator, so appending the name gives the full target, e.g. "/base/n/x/"
     * plus "a.png". A directory is copied into that folder itself. If resolveDestination returns
     * null or empty, success stays false.
     */
    public static CopyResult copyToCache(Context context, String name, String sourcePath, int flag) {
        CopyResult copyResult = new CopyResult();
        if (TextUtils.isEmpty(sourcePath)) {
            copyResult.success = true;
            copyResult.path = "";
            return copyResult;
        }

        File source = new File(sourcePath);
        if (!source.exists()) {
            copyResult.success = false;
            copyResult.path = sourcePath;
            return copyResult;
        }

        boolean success = false;
        // The same flag selects both the type subfolder and the source root to be replaced.
        String destPath = resolveDestination(context, name, sourcePath, flag);
        if (!TextUtils.isEmpty(destPath)) {
            if (source.isFile()) {
                destPath += source.getName();
            }
            File destFile = new File(destPath);
            if(source.isFile()) {
                success = copyFile(source, destFile, flag);
            }
            if(source.isDirectory()) {
                if(!source.exists()){
                    source.mkdirs();
                }
                success = FileUtils.copyDirectory(sourcePath, destPath);//进行缓存文件夹的拷贝
            }
        }
        copyResult.success = success;
        copyResult.path = success? destPath : sourcePath;
        return copyResult;
    }

    /**
     * Guava's Files.copy writes over any existing dest. An IOException is logged with both
     * absolute paths and returned as false rather than thrown.
     */
    private static boolean copyFile(File source, File dest, int flag) {
        boolean success = false;

        try {
            Files.copy(source, dest);
            //sucess是一个boolean类型的，是代表复制成功与否的结果。
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.errorWithStack(logTag, StringDecoder.decode("", "") + source.getAbsolutePath() + StringDecoder.decode("", "") + dest.getAbsolutePath(), e);
        }

        return success;
    }


    /**
     * Checks run in order and the first match wins. Returns 3 when the tag holds the first marker
     * and the array has exactly two elements. Otherwise returns 1 when the tag holds the second
     * marker and the array has more than one element. Otherwise, for a single element, returns 5
     * if its string ends with a suffix and 2 if not. Any other case returns -1. E.g. one element
     * without the suffix gives 2 whatever the tag.
     */
    private static int resolveType(JsonArray spacing, String tag) {
        int type = -1;
        if (tag.contains(StringDecoder.decode("", "")) && spacing.size() == 2) {
            type = 3;
        } else {
            if (tag.contains(StringDecoder.decode("", "")) && spacing.size() > 1) {
                type = 1;
            } else {
                if (spacing.size() == 1) {
                    if (spacing.get(0).getAsString().endsWith(StringDecoder.decode("", ""))) {
                        type = 5;
                    } else {
                        type = 2;
                    }
                }
            }
        }
        return type;
    }

    /**
     * 获取缓存目录
     */
    public static String getTypeDirectory(Context context, String name, int type) {
        String sdFileDirPath = AppUtils.getBaseDir(context) + File.separator + name;
        switch (type) {
            case 1: {
                sdFileDirPath += (File.separator + StringDecoder.decode("", ""));
                break;
            }
            case 2: {
                sdFileDirPath += (File.separator + StringDecoder.decode("", ""));
                break;
            }
            case 3: {
                sdFileDirPath += (File.separator + StringDecoder.decode("", ""));
                break;
            }
            case 4: {
                sdFileDirPath += (File.separator + StringDecoder.decode("", ""));
                break;
            }
            case 5: {
                sdFileDirPath += (File.separator + StringDecoder.decode("", ""));
                break;
            }
            case 6: {
                sdFileDirPath += (File.separator + StringDecoder.decode("", ""));
                break;
            }
            case 7: {
                sdFileDirPath += (File.separator + StringDecoder.decode("", ""));
                break;
            }
            case 9: {
                sdFileDirPath += (File.separator + StringDecoder.decode("", ""));
                break;
            }
            case 10: {
                sdFileDirPath += (File.separator + StringDecoder.decode("", ""));
                break;
            }
            default:
                break;
        }

        return sdFileDirPath + File.separator;
    }

    /**
     * Creates the base directory if it is absent. Then returns the base directory joined with
     * fixed pieces around the part of file that TextUtil.substringBetween extracts between the
     * separator and a marker.
     */
    public static String buildCachePath(Context context, String file) {
        File itemFile = new File(file);
        String itemName = itemFile.getName();
        String rootDirectory = AppUtils.getBaseDir(context);
        String itemPath = TextUtil.substringBetween(File.separator, file, StringDecoder.decode("", ""));

        File rootFile = new File(rootDirectory);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        String desFile2 = rootDirectory + StringDecoder.decode("", "") + itemPath + StringDecoder.decode("", "");

        return desFile2;
    }

    /**
     * 清除缓存目录
     */
    public static void clearCache(Context context) {
        String sdFileDirPath = AppUtils.getBaseDir(context);
        File desFile = new File(sdFileDirPath.toString());
        if (desFile.exists()) {
            FileUtils.deleteRecursively(desFile);
        }
    }

    /**
     * 获取根目录
     */
    public static String getBaseDirectory(Context context, int flag) {
        switch (flag) {
            case 1: {
                return AppUtils.getCrashDir(context);
            }
            case 2: {
                return AppUtils.getBaseDir(context) + File.separator + StringDecoder.decode("", "");
            }
            case 3: {
                return AppUtils.getFilterDir(context);
            }
            case 6: {
                return AppUtils.getVideoDir(context);
            }
            case 7: {
                return AppUtils.getStickerDir(context);
            }

            case 10: {
                return AppUtils.getExportDir(context);
            }

            default:
                break;
        }
        return null;
    }


    /**
     * Returns null for a nonexistent path. With a root from getBaseDirectory, every occurrence of
     * that root in the folder path is replaced by the type directory. Without a root, the type
     * directory loses its trailing separator and the absolute folder path is appended, e.g.
     * "/base/n/" and "/data/x/" give "/base/n/data/x/". The resulting folder is created before it
     * is returned.
     */
    public static String resolveDestination(Context context, String name, String packPath, int flag) {
        File packFile = new File(packPath);
        if (!packFile.exists()) {
            return null;
        }

        String packName = packFile.getName();
        String typeDirectory = getTypeDirectory(context, name, flag);//代表此类型下的根目录
        String mainDirectory = getBaseDirectory(context, flag); //代表文件根目录

        //packagePath文件路径，直接去掉内容
        if (packFile.isFile()) {
            // Cuts at the last occurrence of the name and keeps the separator before it, e.g.
            // "/data/x/a.png" becomes "/data/x/".
            packPath = packPath.substring(0, packPath.lastIndexOf(packName));
        } else {//传过来的已经是一个文件夹
            packPath += File.separator;
        }

        String resultDirectory = "";
        if (!TextUtils.isEmpty(mainDirectory)) {
            resultDirectory = packPath.replace(mainDirectory, typeDirectory);
        } else { //有了分割符号。
            resultDirectory = typeDirectory.substring(0, typeDirectory.length() - 1) + packPath;
        }

        File toFile = new File(resultDirectory);
        if (!toFile.exists()) {
            toFile.mkdirs();
        }
        return resultDirectory;
    }

    /**
     * Folder under the public download directory that receives the backup zip; it is created if
     * needed and returned without a trailing separator.
     */
    private static String getBackupDirectory(Context context) {
        String backupDirectory = StoragePaths.getDownloadDirectory(context) + File.separator + StringDecoder.decode("", "");
        FileUtils.createDirectory(backupDirectory);
        return backupDirectory;
    }

    /**
     * Each classifier passes sticker's string as the tag to resolveType, so sticker must be
     * readable with getAsString.
     */
    public static boolean isKindOne(JsonArray spacing, JsonElement sticker) {
        String text = sticker.getAsString();
        return resolveType(spacing, text) == 1;
    }

    /**
     * isUnmarked is true only when neither this marker nor the one checked by isMarkedB appears.
     */
    public static boolean isMarkedA(JsonElement sticker) {
        String text = sticker.getAsString();
        return text.contains(StringDecoder.decode("", ""));

    }

    public static boolean isKindTwoOrFive(JsonArray spacing, JsonElement sticker) {
        return isKindTwo(spacing, sticker) || isKindFive(spacing, sticker);
    }

    public static boolean isKindTwo(JsonArray spacing, JsonElement sticker) {
        String text = sticker.getAsString();
        return resolveType(spacing, text) == 2;
    }

    public static boolean isKindThree(JsonArray spacing, JsonElement sticker) {
        String text = sticker.getAsString();
        return resolveType(spacing, text) == 3;
    }

    public static boolean isUnmarked(JsonElement sticker) {
        return !isMarkedB(sticker) && !isMarkedA(sticker);
    }

    public static boolean isKindFive(JsonArray spacing, JsonElement sticker) {
        String text = sticker.getAsString();
        return resolveType(spacing, text) == 5;
    }

    public static boolean isMarkedB(JsonElement sticker) {
        String text = sticker.getAsString();
        return text.contains(StringDecoder.decode("", ""));
    }

    public static void restoreCache(Context context) {
        // Stores the base directory path as text in a file inside that same directory.
        String resourceDirectory = AppUtils.getBaseDir(context) + File.separator + StringDecoder.decode("", "");
        //写入到根目录文件中
        FileUtils2.writeText(resourceDirectory, AppUtils.getBaseDir(context));
    }

    /**
     * Archives the contents of the base directory with entry names relative to it. ZipCompressor's
     * constructor first deletes any earlier archive at the target path.
     */
    public static void backupCache(Context context) {
        String sourceRoot = AppUtils.getBaseDir(context);
        String targetRoot = CacheManager.getBackupDirectory(context) + File.separator + StringDecoder.decode("", "") + StringDecoder.decode("", "");

        File sourceRootFile = new File(sourceRoot);
        File targetRootFile = new File(targetRoot);
        ZipCompressor zipCompressor = new ZipCompressor(targetRootFile);
        zipCompressor.compress(sourceRootFile);
    }
}
