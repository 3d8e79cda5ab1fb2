/*
 * Sets a Socket's created, bound and connected flags through package-private java.net setters.
 */
package java.net;

class TransSocketUtil14 extends TransSocketUtil {
    void setSocketAddress(SocketImpl impl, Socket sock) {
        sock.setCreated();
        sock.setBound();
        sock.setConnected();
    }
}
