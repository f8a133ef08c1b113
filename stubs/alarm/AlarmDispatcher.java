/*
 * STAND-IN, not part of the product: a small alarm dispatcher that replaces the real Alarm
 * Dispatcher server, which cannot be had here. It listens on the port given as its argument,
 * answers "OK" to every "TAG=value" line and to the closing "QUIT" line, "ERROR" to any other
 * line, and prints the tag lines of each alarm it received when the alarm ends.
 *
 * Run: java stubs/alarm/AlarmDispatcher.java <port>
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class AlarmDispatcher {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java stubs/alarm/AlarmDispatcher.java <port>");
            System.exit(2);
        }
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("Alarm dispatcher stand-in listening on port " + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    private static void serve(Socket socket) {
        StringBuilder alarm = new StringBuilder();
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            String line;
            while ((line = in.readLine()) != null) {
                boolean quit = "QUIT".equals(line);
                if (!quit && line.indexOf('=') < 1) {
                    out.println("ERROR");
                    continue;
                }
                alarm.append("  ").append(line).append('\n');
                out.println("OK");
                if (quit) {
                    break;
                }
            }
        } catch (Exception e) {
            alarm.append("  connection failed: ").append(e).append('\n');
        }
        if (alarm.length() > 0) {
            synchronized (AlarmDispatcher.class) {
                System.out.print("Alarm from " + socket.getRemoteSocketAddress() + ":\n" + alarm);
                System.out.flush();
            }
        }
    }
}
