/*
 * Tests the socket patches against a fresh loopback listener opened for each test. Client and
 * server impl factories are installed once per class, because each JVM accepts only one of each.
 * The tests cover bind logging switches, sockets surviving a direct finalize call, and the channel
 * bookkeeping kept by the base class. They also cover Trans sockets built over another socket's
 * impl or over a descriptor set by reflection.
 */
package socketpatches;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.channels.SocketChannel;
import org.junit.*;
import org.junit.function.ThrowingRunnable;
import sun.nio.ch.JeusChannelTransceiverBase;

public class SocketPatchesTest extends JeusChannelTransceiverBase {
	static final InetAddress LO = InetAddress.getLoopbackAddress();
	ServerSocket server;

	static class Trans extends AbstractJeusTransSocket {
		/**
		 * getSocketImpl reads this static, so a test must set it before constructing a Trans from
		 * a Socket and must reset it afterwards.
		 */
		static SocketImpl supplied;

		Trans() {
		}

		Trans(int localPort) {
			super(localPort);
		}

		Trans(Socket sock) {
			super(sock);
		}

		protected SocketImpl getSocketImpl(Socket sock) {
			return supplied;
		}
	}

	@BeforeClass
	public static void factories() throws IOException {
		ServerSocket.setSocketFactory(JeusSocketImpl::new);
		Socket.setSocketImplFactory(NoFinalizeSocketImpl::new);
	}

	@Before
	public void listen() throws IOException {
		server = new ServerSocket(0, 50, LO);
	}

	static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Sends both streams to one autoflushing buffer so log lines and stack traces keep their
	 * order, and the finally block restores them even if r throws.
	 */
	static String printed(ThrowingRunnable r) throws Throwable {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(System.out);
		try {
			r.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return o.toString();
	}

	/**
	 * Distinct bytes in each direction show that both streams reach the peer; read blocks, so a
	 * dead link stalls instead of passing.
	 */
	static void carries(Socket a, Socket b) throws IOException {
		a.getOutputStream().write(7);
		assertEquals(7, b.getInputStream().read());
		b.getOutputStream().write(9);
		assertEquals(9, a.getInputStream().read());
	}

	/**
	 * The anonymous subclass is needed because Socket's constructor taking a SocketImpl is
	 * protected.
	 */
	static Socket client(SocketImpl impl) throws IOException {
		return new Socket(impl) {};
	}

	Socket accepted(Socket c) throws IOException {
		c.connect(server.getLocalSocketAddress());
		return server.accept();
	}

	@Test
	public void jeusSocketImplLogsBindsAndCarriesData() throws Throwable {
		// The expected lines show the requested port 0, not the port the system assigns.
		String serverLine = "[ServerSocket] bind port : 0, address : " + LO + "\n";
		String clientLine = "[Socket] bind port : 0, address : " + LO + "\n";
		SocketAddress any = new InetSocketAddress(LO, 0), taken = server.getLocalSocketAddress();
		ThrowingRunnable bindServer = () -> new ServerSocket(0, 50, LO).close();
		ThrowingRunnable bindClient = () -> client(new JeusSocketImpl()).bind(any);
		try {
			// Going by the assertions, the third and fourth flags add a stack trace to server and
			// client bind lines respectively, and nothing prints once the first two are off.
			JeusSocketImpl.setLogging(true, true, true, false);
			assertTrue(printed(bindServer).startsWith(serverLine + "java.lang.Exception: Server Socket Bind Stack"));
			assertEquals(clientLine, printed(bindClient));
			JeusSocketImpl.setLogging(true, true, false, true);
			assertEquals(serverLine, printed(bindServer));
			assertTrue(printed(bindClient).startsWith(clientLine + "java.lang.Exception: Socket Bind Stack"));
			// A bind to the listener's taken address must fail without logging anything.
			assertEquals("", printed(() ->
					assertThrows(BindException.class, () -> client(new JeusSocketImpl()).bind(taken))));
			JeusSocketImpl.setLogging(false, false, true, true);
			assertEquals("", printed(bindServer) + printed(bindClient));
		} finally {
			// Resetting here keeps a failed assertion from leaving logging on for later tests.
			JeusSocketImpl.setLogging(false, false, false, false);
		}
		Socket c = client(new JeusSocketImpl());
		carries(c, accepted(c));
	}

	@Test
	public void noFinalizeSocketImplStaysOpenAfterFinalize() throws Exception {
		// finalize is protected on Object, so reflection calls it directly instead of waiting for
		// garbage collection.
		Method finalize = Object.class.getDeclaredMethod("finalize");
		finalize.setAccessible(true);
		SocketImpl kept = new NoFinalizeSocketImpl(), closed = new JeusSocketImpl();
		Socket k = client(kept), ka = accepted(k), ca = accepted(client(closed));
		carries(k, ka);
		finalize.invoke(kept);
		finalize.invoke(closed);
		carries(k, ka);
		// A read of -1 means the finalized JeusSocketImpl closed its connection, while the
		// NoFinalizeSocketImpl one still carried data.
		assertEquals(-1, ca.getInputStream().read());
	}

	@Test
	public void channelTransceiverKeepsDescriptorAndAddresses() throws Exception {
		try (SocketChannel a = SocketChannel.open(server.getLocalSocketAddress());
				SocketChannel b = SocketChannel.open(server.getLocalSocketAddress())) {
			assertNotEquals(getChannelFd(a), getChannelFd(b));
			// setChannel is expected to fill targetChannel, localAddr and remoteAddr from the
			// channel.
			setChannel(a);
			assertSame(a, targetChannel);
			assertEquals(a.getLocalAddress(), localAddr);
			assertEquals(a.getRemoteAddress(), remoteAddr);
			assertEquals(a.getClass(), getChannelClass());
		}
	}

	@Test
	public void transSocketOverAnotherSocketsImpl() throws Exception {
		Socket c = new Socket(LO, server.getLocalPort());
		// Handing Trans the client's own impl makes them share one impl, so a port set on t shows
		// on c.
		Trans.supplied = (SocketImpl) field(Socket.class, "impl").get(c);
		Trans t = new Trans(c);
		assertEquals(c.getLocalPort(), t.getLocalPort());
		t.setLocalPort(4321);
		assertEquals(4321, c.getLocalPort());
		Trans.supplied = null;
		// With no impl supplied, the port change does not show, and getLocalPort gives -1, the
		// value Socket reports when it is unbound.
		t = new Trans(c);
		t.setLocalPort(4321);
		assertEquals(-1, t.getLocalPort());
	}

	@Test
	public void transSocketWorksOnHandedDescriptor() throws Exception {
		assertEquals(0, new Trans().getLocalPort());
		try (SocketChannel ch = SocketChannel.open(server.getLocalSocketAddress())) {
			Socket peer = server.accept();
			// Trans(5555) must report itself connected, bound, open and on the given port before
			// any descriptor is set.
			Trans t = new Trans(5555);
			assertTrue(t.isConnected() && t.isBound() && !t.isClosed());
			assertEquals(5555, t.getLocalPort());
			Object fd = field(SocketImpl.class, "fd").get(field(Socket.class, "impl").get(t));
			field(FileDescriptor.class, "fd").setInt(fd, getChannelFd(ch));
			// The timeout makes a broken link fail inside carries instead of hanging the test.
			t.setSoTimeout(5000);
			carries(t, peer);
		}
	}
}
