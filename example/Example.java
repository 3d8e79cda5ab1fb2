/*
 * Reuses an already connected SocketChannel's descriptor inside a Socket subclass. After
 * installing the JVM-wide socket factories, it connects a channel to a loopback listener and lets
 * the base class record that channel's descriptor and addresses. It then writes the descriptor
 * into a Trans socket's FileDescriptor by reflection. A line sent from trans reaches the accepted
 * peer and the echo comes back, which shows trans now uses the channel's connection.
 */
import java.lang.reflect.Field;
import java.net.*;
import java.nio.channels.SocketChannel;
import java.util.Scanner;
import sun.nio.ch.JeusChannelTransceiverBase;

public class Example extends JeusChannelTransceiverBase {
	static class Trans extends AbstractJeusTransSocket {
		Trans(int localPort) {
			super(localPort);
		}

		protected SocketImpl getSocketImpl(Socket sock) {
			return null;
		}
	}

	/**
	 * Finds a field declared on exactly this class, private ones included, and lifts its access
	 * checks.
	 */
	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	public static void main(String[] args) throws Exception {
		JeusSocketImpl.setLogging(true, true, false, false);
		ServerSocket.setSocketFactory(JeusSocketImpl::new);
		Socket.setSocketImplFactory(NoFinalizeSocketImpl::new);
		// Port 0 lets the system pick a free port, and the listener accepts only loopback
		// connections.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

		SocketChannel ch = SocketChannel.open(server.getLocalSocketAddress());
		Socket accepted = server.accept();
		Example host = new Example();
		host.setChannel(ch);
		int fd = host.getChannelFd(ch);
		System.out.println("channel fd : " + fd + ", local : " + host.localAddr + ", remote : " + host.remoteAddr);

		Trans trans = new Trans(host.localAddr.getPort());
		// The host hands the descriptor in natively; here reflection sets the FileDescriptor's int.
		Object impl = field(Socket.class, "impl").get(trans);
		field(java.io.FileDescriptor.class, "fd").setInt(field(SocketImpl.class, "fd").get(impl), fd);

		trans.getOutputStream().write("hello\n".getBytes());
		String line = new Scanner(accepted.getInputStream()).nextLine();
		System.out.println("server got : " + line);
		accepted.getOutputStream().write(("echo " + line + "\n").getBytes());
		line = new Scanner(trans.getInputStream()).nextLine();
		System.out.println("trans socket got : " + line + ", local port : " + trans.getLocalPort());
	}
}
