package unnamed;

import java.io.File;
import java.io.IOException;

/** Stand-in for the app's file utilities: hands on to commons-io. */
public class FileUtils {
    public static void deleteDirectory(File directory) throws IOException {
        org.apache.commons.io.FileUtils.deleteDirectory(directory);
    }
}
