/*
 * Creates temporary files in the JVM's java.io.tmpdir directory and keeps each one in a list, so
 * that clear can delete them all in one pass.
 */
package app.tempfile;

import com.zenrira.warrior.nanohttpd.http.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DefaultTempFileManager implements TempFileManager {

    private final File tempDir;

    private final List<TempFile> files;

    public DefaultTempFileManager() {
        this.tempDir = new File(System.getProperty("java.io.tmpdir"));
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        files = new ArrayList<>();
    }

    @Override
    public TempFile createFile(String filename) throws Exception {
        DefaultTempFile tempFile = new DefaultTempFile(this.tempDir);
        files.add(tempFile);
        return tempFile;
    }

    @Override
    public void clear() {
        for (TempFile file : files) {
            // A failure on one file is logged and the loop moves on; the list is emptied
            // afterwards, even of files that could not be deleted.
            try {
                file.delete();
            } catch (Exception e) {
                HttpServer.LOG.log(Level.WARNING, "could not delete file ", e);
            }
        }
        files.clear();
    }
}
