/*
 * Supplies a new, unbound plain ServerSocket on each get call; the caller must bind it before use.
 */
package app.socket;

import app.functional.ThrowingSupplier;

import java.io.IOException;
import java.net.ServerSocket;

public class PlainServerSocketFactory implements ThrowingSupplier<ServerSocket, IOException> {

    @Override
    public ServerSocket get() throws IOException {
        return new ServerSocket();
    }
}
