/*
 * Turns a byte count into a short readable size in binary units of 1024, picking the largest unit
 * the count reaches; getInstance lazily creates one shared instance under a class lock.
 */
package video.m3u8;

public class FileSizeFormatter {

    public static final long BYTES_PER_KB = 1024;
    public static final long BYTES_PER_MB = BYTES_PER_KB * 1024;
    public static final long BYTES_PER_GB = BYTES_PER_MB * 1024;

    private FileSizeFormatter() {
    }

    private static FileSizeFormatter instance;

    public static FileSizeFormatter getInstance() {
        synchronized (FileSizeFormatter.class) {
            if (instance == null) {
                instance = new FileSizeFormatter();
            }
        }
        return instance;
    }

    public String format(long totalSize) {
        String fileSizeDesc;
        if (totalSize >= BYTES_PER_GB) {
            fileSizeDesc = String.format("%.1f GB",
                    totalSize / (float) BYTES_PER_GB);
        } else if (totalSize >= BYTES_PER_MB) {
            float megabytes = (float) totalSize / (float) BYTES_PER_MB;
            // Values above 100 drop the decimal: 157286400 bytes is 150.0 MB and prints "150 MB",
            // while 1572864 bytes prints "1.5 MB".
            fileSizeDesc = String.format(megabytes > 100 ? "%.0f MB" : "%.1f MB", megabytes);
        } else if (totalSize >= BYTES_PER_KB) {
            float kilobytes = (float) totalSize / (float) BYTES_PER_KB;
            fileSizeDesc = String.format(kilobytes > 100 ? "%.0f KB" : "%.1f KB", kilobytes);
        } else {
            // Below 1024, including zero and negative counts, the raw byte count is printed.
            fileSizeDesc = String.format("%d B", totalSize);
        }
        return fileSizeDesc;
    }

}
