/*
 * Supplies unbound TLS server sockets from a given SSLServerSocketFactory. Each socket is set to
 * server mode with the chosen protocols and requests no client certificate.
 */
package app.socket;

import app.functional.ThrowingSupplier;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public class SecureServerSocketFactory implements ThrowingSupplier<ServerSocket, IOException> {
    private SSLServerSocketFactory socketFactory;
    private String[] protocols;

    public SecureServerSocketFactory(SSLServerSocketFactory factory, String[] protocols) {
        this.socketFactory = factory;
        this.protocols = protocols;
    }

    @Override
    public ServerSocket get() throws IOException {
        SSLServerSocket sslServerSocket = (SSLServerSocket) this.socketFactory.createServerSocket();
        // A null protocol list enables every protocol the socket supports, rather than only the
        // factory's defaults.
        if (protocols != null) {
            sslServerSocket.setEnabledProtocols(protocols);
        } else {
            sslServerSocket.setEnabledProtocols(sslServerSocket.getSupportedProtocols());
        }
        sslServerSocket.setUseClientMode(false);
        // Both client-auth flags are cleared, so handshakes complete without any client
        // certificate.
        sslServerSocket.setWantClientAuth(false);
        sslServerSocket.setNeedClientAuth(false);
        return sslServerSocket;
    }
}
