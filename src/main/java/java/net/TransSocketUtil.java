/*
 * Abstract hook that subclasses implement to update a Socket's state flags.
 */
package java.net;

abstract class TransSocketUtil {
    abstract void setSocketAddress(SocketImpl impl, Socket sock);
}
