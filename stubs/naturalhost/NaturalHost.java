package naturalhost;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the Natural host (the server that runs Natural programs for the web client): a
 * small TCP server that speaks the protocol of NatUniBean and runs one stand-in program. Start it
 * with its port: {@code java stubs/naturalhost/NaturalHost.java 4711}. It listens on the loopback
 * address only.
 *
 * <p>Protocol: each message is a frame, the number of its parts (int) and then each part as
 * modified UTF-8 (DataOutputStream.writeUTF); the first part names the message.
 * <pre>
 * client: INIT clientAddress platform       host: INITRESP 0 naturalVersion interfaceVersion 3
 * client: LOGON user password newPassword program parameters fillerCharacter applicationName
 *                                           host: LOGONRESP status logonMessage messages
 *                                                 (status 2 and closed for an empty password;
 *                                                 status 0, then the first SCREEN)
 * client: INPUT inputXML                    host: SCREEN, or DISCONNECT code message on PF3
 * client: ACK                               host: acknowledges an asynchronous screen
 * client: BYE                               host: closes the session
 * host:   SCREEN windowID rows cols asynch ackWanted rtl rich screenXML
 * </pre>
 * Screen XML: {@code <screen rows="24" cols="80"><line>text<field name="INPUT" length="20"
 * numeric="false">value</field></line>...<pfkey number="3">Exit</pfkey></screen>}.
 * Input XML: {@code <input key="ENTER|PF1..PF12"><field name="INPUT">typed</field>...</input>}.
 *
 * <p>The program's first screen shows the user, program and parameters of the logon, with the
 * fields INPUT and COUNT (numeric). Each input is answered by a screen showing what was typed with
 * which key. Input ASYNC is answered by a screen flagged asynchronous that waits for the ACK; a
 * second later a further screen follows on its own. PF3 ends the session (code 3).
 */
public class NaturalHost {

    public static void main(String[] args) throws IOException {
        ServerSocket server = start(Integer.parseInt(args[0]));
        System.out.println("Natural host stand-in listening on port " + server.getLocalPort());
    }

    /** Listens on the port (0 for a free one) and serves each connection in its own thread. */
    public static ServerSocket start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread session = new Thread(() -> serve(socket));
                    session.setDaemon(true);
                    session.start();
                } catch (IOException ex) {
                    // closed
                }
            }
        }, "NaturalHost");
        acceptor.start();
        return server;
    }

    private static String[] read(DataInputStream in) throws IOException {
        String[] parts = new String[in.readInt()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = in.readUTF();
        }
        return parts;
    }

    private static void write(DataOutputStream out, String... parts) throws IOException {
        out.writeInt(parts.length);
        for (String part : parts) {
            out.writeUTF(part);
        }
        out.flush();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final AtomicInteger WINDOW = new AtomicInteger();

    private static void screen(DataOutputStream out, boolean asynch, String... lines) throws IOException {
        StringBuilder xml = new StringBuilder("<screen rows=\"24\" cols=\"80\">");
        for (String line : lines) {
            xml.append("<line>").append(escape(line)).append("</line>");
        }
        xml.append("<line>Input: <field name=\"INPUT\" length=\"20\" numeric=\"false\"></field>")
                .append(" Count: <field name=\"COUNT\" length=\"3\" numeric=\"true\"></field></line>")
                .append("<pfkey number=\"3\">Exit</pfkey></screen>");
        write(out, "SCREEN", String.valueOf(WINDOW.incrementAndGet()), "24", "80", String.valueOf(asynch), String.valueOf(asynch),
                "false", "false", xml.toString());
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            while (true) {
                String[] message = read(in);
                switch (message[0]) {
                case "INIT":
                    write(out, "INITRESP", "0", "9.1.1 stand-in", "6", "3");
                    break;
                case "LOGON":
                    String user = message[1];
                    if (message[2].isEmpty()) {
                        write(out, "LOGONRESP", "2", "No password given for user " + user, "");
                        return;
                    }
                    write(out, "LOGONRESP", "0", "Welcome " + user, "Logon of " + user + " accepted");
                    String program = message[4].isEmpty() ? "MENU" : message[4];
                    screen(out, false, "Stand-in host " + message[7], "User " + user + " runs " + program,
                            "Parameters: " + message[5]);
                    break;
                case "INPUT":
                    Element input = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(message[1].getBytes(StandardCharsets.UTF_8)))
                            .getDocumentElement();
                    String key = input.getAttribute("key");
                    if (key.equals("PF3")) {
                        write(out, "DISCONNECT", "3", "Session ended by PF3");
                        return;
                    }
                    StringBuilder typed = new StringBuilder();
                    NodeList fields = input.getElementsByTagName("field");
                    for (int i = 0; i < fields.getLength(); i++) {
                        Element field = (Element) fields.item(i);
                        typed.append(' ').append(field.getAttribute("name")).append("='")
                                .append(field.getTextContent()).append('\'');
                    }
                    if (typed.indexOf("INPUT='ASYNC'") >= 0) {
                        screen(out, true, "Working asynchronously");
                        while (!read(in)[0].equals("ACK")) {
                            // only the acknowledgement counts here
                        }
                        Thread.sleep(1000);
                        screen(out, false, "Asynchronous work done");
                    } else {
                        screen(out, false, "You typed" + typed + " with " + key);
                    }
                    break;
                case "BYE":
                    return;
                default:
                    break;
                }
            }
        } catch (Exception ex) {
            // the session ends with its connection
        }
    }
}
