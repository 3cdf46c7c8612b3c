/*
 * Factory whose create method returns a fresh DefaultTempFileManager on every call.
 */
package app.tempfile;

import app.functional.Factory;

public class TempFileManagerFactory implements Factory<TempFileManager> {
    @Override
    public TempFileManager create() {
        return new DefaultTempFileManager();
    }
}
