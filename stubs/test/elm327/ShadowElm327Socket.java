/*
 * Stand-in for an ELM327 OBD-II adapter on a CAN car, a device that can't be had here: a Robolectric
 * shadow of the Bluetooth socket that answers each command written to it as the adapter does with
 * headers off, from the trouble codes that the car holds.
 */
package elm327;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(BluetoothSocket.class)
public class ShadowElm327Socket extends ShadowBluetoothSocket {
    /** The car's stored (mode 03) and pending (mode 07) codes by name, such as "P0300". */
    public static List<String> storedCodes = new ArrayList<>();
    public static List<String> pendingCodes = new ArrayList<>();
    /** The thread that last connected a socket. */
    public static Thread connectingThread;

    private final StringBuilder command = new StringBuilder();
    private final StringBuilder reply = new StringBuilder();

    private final InputStream input = new InputStream() {
        @Override
        public int read() {
            if (reply.length() == 0) {
                return -1;
            }
            char next = reply.charAt(0);
            reply.deleteCharAt(0);
            return next;
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) {
            if (b == '\r') {
                reply.append(answer(command.toString().trim())).append("\r\r>");
                command.setLength(0);
            } else {
                command.append((char) b);
            }
        }
    };

    @Implementation
    @Override
    protected void connect() throws IOException {
        connectingThread = Thread.currentThread();
        super.connect();
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return input;
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return output;
    }

    private static String answer(String command) {
        if (command.equals("ATZ")) {
            return "ELM327 v1.5";
        } else if (command.startsWith("AT")) {
            return "OK";
        }
        switch (command) {
            case "01 01":
                int milAndCount = storedCodes.isEmpty() ? 0 : 0x80 | storedCodes.size();
                return String.format("41 01 %02X 00 00 00", milAndCount);
            case "03":
                return codes("43", storedCodes);
            case "07":
                return codes("47", pendingCodes);
            case "04":
                storedCodes.clear();
                pendingCodes.clear();
                return "44";
            default:
                return "NO DATA";
        }
    }

    /** The letter P, C, B or U goes into the two high bits of the first of a code's two bytes. */
    private static String codes(String mode, List<String> codes) {
        StringBuilder answer = new StringBuilder(mode).append(String.format(" %02X", codes.size()));
        for (String code : codes) {
            int firstDigit = "PCBU".indexOf(code.charAt(0)) << 2 | Character.digit(code.charAt(1), 16);
            answer.append(String.format(" %X%s %s", firstDigit, code.substring(2, 3), code.substring(3)));
        }
        return answer.toString();
    }
}
