package java.net;

import java.io.IOException;

public class JeusSocketImpl extends PlainSocketImpl
{
	private boolean isServerSocket;
	
	public static boolean logServerPort = false;
	private static boolean logPort = false;
	
	public static boolean printServerStack = false;
	private static boolean printStack = false;
	
	/**
	 * Static, so these flags apply to every instance at once. A stack is printed only when the
	 * matching log flag is also on.
	 */
	public static void setLogging(boolean log_ServerPort, 
								  boolean log_Port,
								  boolean print_ServerStack, 
								  boolean print_Stack)
	{
		logServerPort = log_ServerPort;
		logPort = log_Port;
		printServerStack = print_ServerStack;
		printStack = print_Stack;
	}
	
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
	 * Binds the socket to the specified address of the specified local port.
	 * @param address the address
	 * @param lport the port
	 * @exception  IOException  if an I/O error occurs when binding this socket.
	 */
	protected synchronized void bind(InetAddress address, int lport)
		throws IOException
	{
		// Logging happens only after a successful bind; if super.bind throws, nothing is printed.
		super.bind(address, lport);
		
		// isServerSocket is set only through setServerSocket, so it must be called before bind for
		// the server log lines to appear.
		if (isServerSocket)
		{
			if (logServerPort)
			{
				System.out.println("[ServerSocket] bind port : " + lport + ", address : " + address);
				
				if (printServerStack)
					new Exception("Server Socket Bind Stack").printStackTrace();
			}
		}
		else if (logPort)
		{
			System.out.println("[Socket] bind port : " + lport + ", address : " + address);
			
			if (printStack)
				new Exception("Socket Bind Stack").printStackTrace();
		}
	}
	
	/**
	 * Marks this impl as serving a ServerSocket.
	 */
	void setServerSocket(ServerSocket soc) {
		super.setServerSocket(soc);
		
		isServerSocket = true;
	}
}
