/*
 * Reads handset system properties to recognise device families, and runs a registration check over
 * a socket. isSkModel and isLgModel compare vendor and model strings and, when the checker was
 * built with a Game, set flags on it that change how images and text are drawn; flagMemoryCheck
 * sets narrowScreen in the same way. Checker joins the carrier and number properties and passes
 * them to queryServer. queryServer sends a fixed binary request, reads a length-prefixed reply and
 * returns it as a string, or returns null on any exception.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class DeviceChecker {

    /**
     * Null when built with the no-argument constructor; the check methods then only return their
     * result and change no flags.
     */
    public Game game = null;

    public DeviceChecker(Game g) {
        this.game = g;
    }

    public DeviceChecker() {
    }

    public final boolean isSkModel() {
        String modelData = null;
        String vendor = null;
        boolean skModel = false;

        modelData = System.getProperty("m.MODEL");
        vendor = System.getProperty("m.VENDER");
        // A missing property means the device is not recognised.
        if (modelData == null || vendor == null) {
            return false;
        }

        if (vendor.equals("SK")) {
            if (modelData.equals("28") ||
                    modelData.equals("31")) {
                skModel = true;
            }
        } else if (vendor.equals("SS")) {
            if (modelData.equals("87")) {
                skModel = true;
            }
        } else if (vendor.equals("VK")) {
            if (modelData.equals("04")) {
                skModel = true;
            }
        }

        // Images are disabled only through a Game-backed checker; the method returns true for a
        // match either way.
        if (skModel == true) {
            if (game != null) {
                game.imagesDisabled = true;
            }
            return true;
        }


        return false;
    }

    public final boolean isLgModel() {
        String modelData = null;
        String vendor = null;

        modelData = System.getProperty("m.MODEL");
        vendor = System.getProperty("m.VENDER");
        if (modelData == null || vendor == null) {
            return false;
        }

        // Any LG handset counts; only the listed models switch to system fonts
        if (vendor.equals("LG")) {
            // The game != null test keeps the static Game.lgDevice flag, which BitmapFont reads,
            // unset when the checker was built without a Game.
            if ((modelData.equals("63") ||
                    modelData.equals("45") ||
                    modelData.equals("64") ||
                    modelData.equals("34") ||
                    modelData.equals("47") ||
                    modelData.equals("59")) && game != null) {
                Game.lgDevice = true;
            }
            return true;
        }

        return false;
    }

    public final boolean flagMemoryCheck() {
        Runtime r = Runtime.getRuntime();
        r.totalMemory();
        // Returns true on every path and sets narrowScreen only when a Game was supplied.
        if (game != null) {
            game.narrowScreen = true;
        }
        return true;
    }

    public final boolean Checker(int initialDelay, String url, int periodDelay, int repeats) {
        String modelData = System.getProperty("m.CARRIER");
        String msiData = System.getProperty("m.MIN");
        String reply = null;
        // String.valueOf and append turn a missing property into the text "null" instead of
        // failing.
        modelData = new StringBuffer(String.valueOf(modelData)).append(msiData).toString();

        // True means no reply was obtained; any received string, even an empty one, gives false.
        if ((reply = queryServer(modelData)) == null) {
            return true;
        }

        return false;
    }

    public final String queryServer(String s) {
        StreamConnection con = null;
        DataInputStream dataIn = null;
        DataOutputStream dataOut = null;
        String serverUrl = System.getProperty("registration.server");
        if (serverUrl == null) {
            // Endpoint used when the registration.server property is not set.
            serverUrl = "socket://203.0.113.10:7007";
        }
        String number = s;

        String response = null;

        try {
            // The third argument asks for timeout exceptions. If open returns null, the streams
            // stay null, the first write throws and the method returns null from the catch block.
            if ((con = (StreamConnection) Connector.open(serverUrl, Connector.READ_WRITE, true)) != null) {
                dataIn = new DataInputStream(con.openInputStream());
                dataOut = new DataOutputStream(con.openOutputStream());
            }
            // The first three characters select a prefix rewrite: "SKT" followed by digits becomes
            // "011" followed by the same digits. A string shorter than 3 characters throws here,
            // and the method returns null.
            if (number.substring(0, 3).equals("SKT")) {
                number = new StringBuffer("011").append(number.substring(3)).toString();
            } else if (number.substring(0, 3).equals("STI")) {
                number = new StringBuffer("017").append(number.substring(3)).toString();
            }
            // Pad to a fixed field width
            for (int i = number.length(); i < 12; i++) {
                // Strings of 12 or more characters are sent unchanged.
                number = new StringBuffer(String.valueOf(number)).append(" ").toString();
            }

            // Fixed request header written before the number; DataOutputStream sends each int as 4
            // big-endian bytes.
            dataOut.writeByte(0x01);
            dataOut.writeByte(0x19);
            dataOut.writeInt(10091);
            dataOut.writeByte(0x01);
            dataOut.writeInt(1760);
            dataOut.writeInt(0);

            // getBytes uses the platform default encoding.
            byte[] data = number.getBytes();
            dataOut.write(data, 0, data.length);
            dataOut.flush();
            // The reply starts with a 4-byte big-endian byte count, and a negative count is
            // treated as an error.
            int length = dataIn.readInt();
            if (length < 0) {
                throw new IOException();
            }
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            int remaining = length;
            while (remaining > 0) {
                // Reads at most 256 bytes, or the remaining count, per call. End of stream stops
                // the loop and keeps whatever has arrived.
                int n = dataIn.read(chunk, 0, Math.min(chunk.length, remaining));
                if (n < 0) {
                    break;
                }
                received.write(chunk, 0, n);
                remaining -= n;
            }
            data = received.toByteArray();

            response = new String(data);

            // Closing message, sent after the reply has been read.
            dataOut.writeByte(0x02);
            dataOut.writeByte(0x19);
            dataOut.flush();
            dataOut.close();
            dataIn.close();
            con.close();

        } catch (Exception err) {
            // Each close has its own try, so a null or failing stream does not skip the closes
            // after it.
            try {
                dataOut.close();
            } catch (Exception ex) {
            }

            try {
                dataIn.close();
            } catch (Exception ex) {
            }

            try {
                con.close();
            } catch (Exception ex) {
            }
            return null;
        }

        // Short replies that start with "1" get a leading zero, so "1234" becomes "01234"; replies
        // of 11 or more characters are unchanged.
        if (response.startsWith("1") && response.length() < 11) {
            response = new StringBuffer("0").append(response).toString();
        }

        return response;
    }
}
