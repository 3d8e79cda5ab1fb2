package java.net;

import java.io.IOException;

public class NoFinalizeSocketImpl extends PlainSocketImpl {
	/**
	 * Connects this socket to the specified port number on the specified host.
	 */
	protected void connect(SocketAddress address, int timeout) throws IOException {
		super.connect(address, timeout);
	}

	/**
	 * Connects this socket to the specified port number on the named host.
	 */
	protected void connect(String host, int port) throws UnknownHostException, IOException {
		super.connect(host, port);
	}

	/**
	 * Connects this socket to the specified port number on the specified
	 * host.
	 */
	protected void connect(InetAddress address, int port) throws IOException {
		super.connect(address, port);
	}

	/**
	 * Disable Finalize method.
	 */
	protected void finalize() throws IOException {
	}
}
