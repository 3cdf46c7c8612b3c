/*
 * Contract for creating temporary files and deleting all created ones through clear.
 */
package app.tempfile;

public interface TempFileManager {

    TempFile createFile(String prefix) throws Exception;

    void clear();
}
