/*
 * Reports the free and total bytes of the filesystem that holds the data directory. Each method
 * multiplies a block count by the block size and returns 0 if StatFs fails.
 */
package apk.solutions.battery;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class Utilities {
    public static long getAvailableInternalMemorySize() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            long availableBlocks;
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
            // For example, 250000 available blocks of 4096 bytes give 1024000000 bytes. A 0 result
            // can mean a failure as well as an empty count.
            return availableBlocks * blockSize;
        }catch (Exception e){
            return 0;
        }
    }

    public static long getTotalInternalMemorySize() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            long totalBlocks;
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
            return totalBlocks * blockSize;
        }catch (Exception e){
            return 0;
        }
    }
}
