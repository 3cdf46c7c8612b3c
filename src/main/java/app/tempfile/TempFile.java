/*
 * Contract for a temporary file that exposes its path, a writable stream and deletion.
 */
package app.tempfile;

import java.io.OutputStream;

public interface TempFile {

    void delete() throws Exception;

    String getPath();

    OutputStream getOutputStream() throws Exception;
}
