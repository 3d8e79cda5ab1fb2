package java.net;

class TransSocketUtil13 extends TransSocketUtil {
    void setSocketAddress(SocketImpl impl, Socket sock) {
        // A Socket before 1.4 keeps no state to mark.
    }
}
