/*
 * Socket base whose constructors either give the inherited impl a new FileDescriptor and register
 * it with a shared helper, or adopt the impl a subclass extracts from another socket; local-port
 * accessors act on that impl.
 */
package java.net;

import java.io.FileDescriptor;

public abstract class AbstractJeusTransSocket extends Socket {
    private static TransSocketUtil util;

    static {
        try {
            // Whether this class loads picks the helper; any exception falls back to the other
            // one.
            Class.forName("java.net.SocketAddress");
            util = new TransSocketUtil14();
        } catch (Exception ex) {
            util = new TransSocketUtil13();
        }
    }

    public AbstractJeusTransSocket() {
        impl.fd = new FileDescriptor();
        util.setSocketAddress(impl, this);
    }

    public AbstractJeusTransSocket(int localPort) {
        this();
        impl.localport = localPort;
    }

    public AbstractJeusTransSocket(Socket sock) {
        super();
        impl = getSocketImpl(sock);
    }

    public int getLocalPort() {
        // Returns -1 when impl is null, e.g. if getSocketImpl returned null.
        return impl == null ? -1 : impl.localport;
    }

    public void setLocalPort(int lp) {
        if (impl != null)
            impl.localport = lp;
    }

    protected abstract SocketImpl getSocketImpl(Socket sock);
}
