/*
 * Caches a socket channel's implementation with its local and remote addresses, and exposes its
 * integer file descriptor; casts to SocketChannelImpl throw ClassCastException for other channel
 * classes.
 */
package sun.nio.ch;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class JeusChannelTransceiverBase {
    protected SocketChannelImpl targetChannel;
    protected InetSocketAddress localAddr;
    protected InetSocketAddress remoteAddr;

    public int getChannelFd(SocketChannel ch) {
        return ((SocketChannelImpl) ch).getFDVal();
    }

    public void setChannel(SocketChannel ch) {
        targetChannel = (SocketChannelImpl) ch;
        // Addresses are captured once here and not refreshed if the channel later changes.
        localAddr = targetChannel.localAddress();
        remoteAddr = (InetSocketAddress) targetChannel.remoteAddress();
    }

    public static Class getChannelClass() {
        return SocketChannelImpl.class;
    }
}
