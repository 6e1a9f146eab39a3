/*
 * Stand-in for the push server (EdzConfig.SERVER_IP, port 12321), which can't be had here.
 * Run with: java stubs/PushServer.java
 * It listens on 127.0.0.1:12321, prints each device's registration line, and sends each line
 * typed on its input to every connected device. It keeps serving when its input ends.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    private static final List<PrintWriter> devices = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(12321, 50, InetAddress.getLoopbackAddress());
        System.out.println("push server on 127.0.0.1:12321: each line typed here goes to every device");
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            for (PrintWriter device : devices) {
                device.println(line);
            }
            System.out.println("sent to " + devices.size() + " device(s): " + line);
        }
    }

    private static void serve(Socket socket) {
        PrintWriter out = null;
        try (socket) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            System.out.println("registered: " + in.readLine());
            devices.add(out);
            while (in.readLine() != null) {
                // a device only registers; the rest of what it sends is not used
            }
        } catch (IOException e) {
            // the device went away
        } finally {
            devices.remove(out);
            System.out.println("a device went away");
        }
    }
}
