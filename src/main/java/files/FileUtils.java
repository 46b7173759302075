package files;

import java.io.File;

public class FileUtils {

    /** The file of that name in the folder, the folder made if missing. */
    public static File createFile(String fileName, String dirPath) {
        File dir = new File(dirPath);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    public static long getFileSize(File file) {
        return file.length();
    }
}
