/*
 * Gathers hardware facts (RAM, data storage, highest CPU frequency, core count, GLES support) and
 * combines them into a low-end device verdict, which isLowEndDeviceCached keeps for the life of
 * the process. CPU data comes from files whose paths are decoded at run time. getMaxCpuFreqKhz
 * reads one frequency file per core, using the count from getCpuCoreCount. Only when none of those
 * files parses does it scan a fallback file for a labelled line, through readIntAfterLine and
 * parseLeadingInt. Most failures are printed or swallowed and reported as -1. copyAssetIfAbsent is
 * a separate helper that copies an asset to a path once.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import strings.StringDecoder;

public class DeviceCapabilities {

    private static final List<String> cpuInfoPaths = Arrays.asList(
            StringDecoder.decode("",""),
            StringDecoder.decode("",""),
            StringDecoder.decode("",""),
            StringDecoder.decode("","")
    );

    public static void copyAssetIfAbsent(Context context,String assetName,String destination)
    {
        try{
            File destFile = new File(destination);
            // A file that already exists at destination is left untouched, whatever its contents.
            if(destFile.exists()){
                return;
            }
            InputStream is = context.getAssets().open(assetName);
            FileOutputStream fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[2048];
            int readCount;
            // read returns -1 at end of stream, and each pass writes only the readCount bytes that
            // were actually filled.
            while((readCount=is.read(buffer))!=-1){
                fos.write(buffer,0,readCount);
            }
            is.close();
            fos.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * 大致模拟一个 regexp match 的过程。
     */
    private static int parseLeadingInt(byte[] buffer,int start){
        // Scans from start to the first digit and gives -1 if a newline comes first, then extends
        // over the run of digits. Example: the bytes ": 2400\n" with start 0 give index 2, end 6
        // and the result 2400. A digit run too long for an int makes parseInt throw
        // NumberFormatException, which readIntAfterLine catches.
        int i = start;
        int index = -1;
        for(;i<buffer.length;i++){
            byte value = buffer[i];
            if(value == '\n' ){
                break;
            }else if(value >='0' && value <='9'){
                index = i;
                break;
            }
        }
        if(index == -1 || index >= buffer.length){
            return -1;// 没有找到数字。
        }
        i = index + 1;
        for(;i<buffer.length;i++){
            byte value = buffer[i];
            if(value<'0' || value>'9'){
                break;
            }
        }
        int end = i;
        // The constructor with high byte 0 maps each ASCII byte to one char.
        String intStr = new String(buffer,0,index,end-index);
        return Integer.parseInt(intStr);
    }

    public static int getMaxCpuFreqKhz(){
        int result = -1;
        try {
            int maxFreq = -1;
            // The loop bound calls getCpuCoreCount on every iteration. A count of -1 skips the
            // loop entirely and leads to the fallback below.
            for(int i=0;i<getCpuCoreCount();i++){
                String cpuMaxFreqFilePath = StringDecoder.decode("","")
                        + i + StringDecoder.decode("","");
                File cpuInfoMaxFreqFile = new File(cpuMaxFreqFilePath);
                if(cpuInfoMaxFreqFile.exists()){
                    byte[] buffer = new byte[128];
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(cpuInfoMaxFreqFile);
                        inputStream.read(buffer);
                        int index = 0;
                        // Counts the leading ASCII digits, so index marks where the number ends.
                        // An empty digit prefix makes parseInt throw; the inner catch prints it
                        // and the loop moves on to the next core.
                        for(int j=0;j<128 && buffer[index] >= '0' && buffer[index] <= '9';j++){
                            index += 1;
                        }
                        String numStr = new String(buffer,0,index);
                        Integer freqKhz = Integer.parseInt(numStr);
                        // The largest value across all cores wins.
                        if(freqKhz > maxFreq){
                            maxFreq = freqKhz;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        if (inputStream != null) {
                            IoUtils.closeQuietly(inputStream);
                        }
                    }
                }
            }
            // The fallback runs only when no per-core file gave a number, and the value on the
            // line is scaled by 1000. If readIntAfterLine returns -1, the product is -1000, which
            // is not greater than -1, so maxFreq stays -1.
            if(maxFreq == -1){
                // 上面都没有读到时的回退读取，读到的数值乘以 1000
                FileInputStream fileInputStream = new FileInputStream(
                        StringDecoder.decode("",""));
                try {
                    int maxFreqMhz = readIntAfterLine(StringDecoder.decode("",""), fileInputStream);
                    int maxFreqKhz = maxFreqMhz * 1000;
                    if(maxFreqKhz > maxFreq){
                        maxFreq = maxFreqKhz;
                    }
                }finally {
                    fileInputStream.close();
                }
            }
            result = maxFreq;
        }catch (IOException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Accepts names that start with the decoded prefix and then hold only digits, with the digit
     * check starting at index 3. A name with nothing after index 2 passes, because the loop never
     * runs.
     */
    private static final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            if(name.startsWith(StringDecoder.decode("",""))){
                for(int i=3;i<name.length(); ++i){
                    if(name.charAt(i)<'0' || name.charAt(i)>'9'){
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Counts the entries of a decoded directory that pass cpuDirFilter. listFiles returns null
     * when the directory can't be listed; the resulting NullPointerException, like a
     * SecurityException, leaves the count at -1.
     */
    public static int getCpuCoreCount(){
        int coreCount = -1;

        try {
            File cpuDirFile = new File(StringDecoder.decode("",""));
            File[] cpuFiles = cpuDirFile.listFiles(cpuDirFilter);
            coreCount = cpuFiles.length;
        } catch (SecurityException | NullPointerException e) {
        }

        return coreCount;
    }

    /**
     * Returns 0 for a null context; otherwise it returns MemoryInfo.totalMem, the total RAM in
     * bytes as reported by ActivityManager.
     */
    public static long getTotalMemory(Context context){
        long totalMemory = 0;
        if(context==null){
            return totalMemory;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                StringDecoder.decode("",""));
        activityManager.getMemoryInfo(memoryInfo);
        totalMemory = memoryInfo.totalMem;
        return totalMemory;
    }

    /**
     * 综合系统标记、存储、内存、CPU 主频、核心数与 GLES 版本判断是否为低端设备。
     */
    public static boolean isLowEndDevice(Context context){
        final boolean IS_LOW_END_DEVICE_BY_OS;
        // -- 1，系统标记的低内存设备
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(
                StringDecoder.decode("",""));
        // The system's low-RAM flag decides at once, before any of the file or memory reads below.
        if(activityManager.isLowRamDevice()){
            return true;
        }

        // -- 2，存储总量
        float extraDataTotalBytes = StorageInfo.getDataTotalMb() * 1048576f;

        // -- 3，RAM 总量
        long memTotal = getTotalMemory(context);

        // -- 4，CPU 主频
        int maxCpuFreqKhz = getMaxCpuFreqKhz();

        // -- 5，核心数
        int coreCount = getCpuCoreCount();

        // Any one of these makes the device low-end: under 4 GiB of RAM; under 32 GiB of data
        // storage; a top frequency at or below 1.8·1024·1024 = 1,887,436.8, which includes -1 when
        // the frequency couldn't be read; fewer than 4 cores, which includes -1; or no GLES 3.
        if(memTotal < 1024*1024*1024*4L || extraDataTotalBytes<1024*1024*1024*32L
                || maxCpuFreqKhz <= 1.8 * 1024 * 1024 || coreCount < 4 || !supportsGles3(context)){
            IS_LOW_END_DEVICE_BY_OS = true;
        }else{
            IS_LOW_END_DEVICE_BY_OS = false;
        }

        return IS_LOW_END_DEVICE_BY_OS;
    }

    /**
     * Stays null until the first isLowEndDeviceCached call computes the value. Any Context passed
     * on later calls is ignored.
     */
    private static Boolean cachedLowRam;

    public static boolean isLowEndDeviceCached(Context context){
        if(cachedLowRam != null){
            return cachedLowRam;
        }
        return cachedLowRam = isLowEndDevice(context);
    }

    public static boolean supportsGles3(Context context){
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(
                StringDecoder.decode("",""));
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x00030000 is GLES 3.0.
        return configurationInfo.reqGlEsVersion >= 0x00030000;
    }

    /**
     * 找到以 lineStart 开头的行，解析其后的第一个整数；找不到时返回 -1。
     */
    private static int readIntAfterLine(String lineStart, FileInputStream fileInputStream){
        // Reads up to 1024 bytes in a single read, so a matching line beyond that point is not
        // found. At offset 0 and just after each newline it compares the bytes with lineStart. On
        // the last matching character it passes that position to parseLeadingInt, which looks for
        // the first digit on the same line. An empty stream gives readCount -1 and the method
        // returns -1.
        byte[] buffer = new byte[1024];
        try{
            int readCount = fileInputStream.read(buffer);
            for(int i=0;i<readCount;i++){
                byte value = buffer[i];
                if(value == '\n' || i==0){
                    if(value == '\n'){
                        // Steps past the newline so that start is the first byte of the next line.
                        i+=1;
                    }
                    int start = i;
                    for(int j=start;j<readCount;j++){
                        int index = j - start;
                        if(buffer[j]!=lineStart.charAt(index)){
                            break;// 下一个
                        }else if(index == lineStart.length()-1){
                            return parseLeadingInt(buffer,j);
                        }
                    }
                }
            }
        }catch (IOException|NumberFormatException e){
        }
        return -1;
    }

}
