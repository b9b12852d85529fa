/*
 * Runs the game's registration screen against a local server, and checks both what it sends and
 * how it handles an empty reply. The first test starts the server script in a separate JVM on a
 * free port and reads its output lines through a queue. The second accepts the single connection
 * on its own ServerSocket. Both point the game at the server through the registration.server
 * property before Handset.start, then enter state 73 through setScreenState.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RegistrationTest {
    @Test
    public void standInServerRefusesRegistration() throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Port 0 lets the server pick a free port, and its first output line reports the address
        // it bound.
        Process server = new ProcessBuilder(java, "stubs/RegistrationServer.java", "0")
                .redirectErrorStream(true).start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // A daemon thread copies the merged output into the queue, so each poll can time out
        // instead of blocking, and the thread ends with the stream.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        try {
            String ready = lines.poll(60, TimeUnit.SECONDS);
            assertTrue(String.valueOf(ready), ready != null && ready.startsWith("listening on 127.0.0.1:"));
            // The host:port after the "listening on " prefix becomes the socket URL the game
            // dials.
            System.setProperty("registration.server", "socket://" + ready.substring("listening on ".length()));
            System.setProperty("m.CARRIER", "SKT");
            System.setProperty("m.MIN", "1234567");

            Handset h = Handset.start();
            h.call("setScreenState", (byte) 73);
            // The refused request must lead to state 78, and the server's next line must echo the
            // key built from the m.MIN value set above.
            assertTrue("state " + h.state(), h.waitState(78, 20000));
            assertEquals("request key=\"0111234567  \"", lines.poll(5, TimeUnit.SECONDS));
        } finally {
            // The server process is stopped even when an assertion fails.
            server.destroy();
            server.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void emptyReplyKeepsTheCheckScreenWithoutException() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(30000);
            System.setProperty("registration.server", "socket://127.0.0.1:" + server.getLocalPort());
            Handset h = Handset.start();
            h.call("setScreenState", (byte) 73);
            try (Socket s = server.accept()) {
                s.setSoTimeout(20000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                // The 15 + 12 request bytes are read, an int 0 is written as the empty reply, and
                // then 2 more bytes are read.
                in.readFully(new byte[15 + 12]);
                new DataOutputStream(s.getOutputStream()).writeInt(0);
                in.readFully(new byte[2]);
            }
            h.settle();
            Thread.sleep(500);
            // The game must stay on state 73 and print no exception.
            assertEquals(73, h.state());
            assertFalse(Handset.log(), Handset.log().contains("Exception"));
        }
    }
}
