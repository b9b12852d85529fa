// A stand-in for the game's registration server, for local runs and tests; not the real server.
// It reads each request as DeviceChecker.queryServer writes it, prints the key, and always
// refuses: the reply is a negative length, so the game counts the handset as unregistered.
//
//     java stubs/RegistrationServer.java [port]     (default 7007; 0 picks a free port)

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class RegistrationServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7007;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("listening on 127.0.0.1:" + server.getLocalPort());
            while (true) {
                try (Socket s = server.accept()) {
                    handle(s);
                } catch (Exception e) {
                    System.out.println("request failed: " + e);
                }
            }
        }
    }

    private static void handle(Socket s) throws Exception {
        s.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte(), service = in.readInt();
        int b2 = in.readUnsignedByte(), game = in.readInt(), zero = in.readInt();
        if (b0 != 0x01 || b1 != 0x19 || service != 10091 || b2 != 0x01 || game != 1760 || zero != 0) {
            System.out.printf("bad request header %d %d %d %d %d %d%n", b0, b1, service, b2, game, zero);
            return;
        }
        // The key has no length field: 12 bytes at least, and longer keys arrive in the same flush.
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        in.readFully(buf, 0, 12);
        key.write(buf, 0, 12);
        s.setSoTimeout(300);
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                key.write(buf, 0, n);
            }
        } catch (SocketTimeoutException done) {
        }
        System.out.println("request key=\"" + key.toString(StandardCharsets.ISO_8859_1) + "\"");
        out.writeInt(-1);
        out.flush();
    }
}
