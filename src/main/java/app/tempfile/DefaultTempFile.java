/*
 * Creates a uniquely named file prefixed NanoHTTPD- in the given directory and opens one output
 * stream to it at construction. getOutputStream returns that same stream every time, and delete
 * closes it before removing the file.
 */
package app.tempfile;

import com.zenrira.warrior.nanohttpd.http.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DefaultTempFile implements TempFile {

    private final File file;
    private final OutputStream stream;

    public DefaultTempFile(File tempdir) throws IOException {
        this.file = File.createTempFile("NanoHTTPD-", "", tempdir);
        this.stream = new FileOutputStream(this.file);
    }

    @Override
    public void delete() throws Exception {
        HttpServer.safeClose(this.stream);
        // A failed removal is reported as an exception carrying the file's absolute path.
        if (!this.file.delete()) {
            throw new Exception("could not delete temporary file: " + this.file.getAbsolutePath());
        }
    }

    @Override
    public String getPath() {
        return this.file.getAbsolutePath();
    }

    @Override
    public OutputStream getOutputStream() throws Exception {
        return this.stream;
    }
}
