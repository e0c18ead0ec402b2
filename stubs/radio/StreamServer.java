/*
 * Stand-in for the radio servers of Config's streams: a .wav path gets ten minutes of a tone pitched
 * by its name, with ICY metadata naming it if asked (not under /archive/); others get 404.
 */
package radio;

import java.io.*;
import java.net.*;
import java.nio.*;
import java.util.Arrays;

public class StreamServer {
    private static final int RATE = 8000, SIZE = 44 + RATE * 600;

    public static void start() throws IOException {
        try {
            ServerSocket server = new ServerSocket(8765, 50, InetAddress.getLoopbackAddress());
            new Thread(() -> {
                try {
                    while (true)
                        serve(server.accept());
                } catch (IOException closed) {
                }
            }).start();
        } catch (BindException servingAlready) {
        }
    }
    private static void serve(Socket socket) {
        try (socket; OutputStream out = new BufferedOutputStream(socket.getOutputStream())) {
            byte[] request = new byte[4096];
            String head = new String(request, 0, socket.getInputStream().read(request)), path = head.split(" ")[1];
            String title = "StreamTitle='" + path.replaceAll(".*/|\\.wav$", "") + "';";
            boolean wav = path.endsWith(".wav"), icy = head.toLowerCase().contains("icy-metadata: 1") && !path.startsWith("/archive/");
            // in lower case, as ExoPlayer reads it
            out.write(((wav ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found") + (icy ? "\r\nicy-metaint: 8000" : "") + "\r\n\r\n").getBytes());
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(SIZE - 8)
                    .put("WAVEfmt ".getBytes()).putInt(16).putInt(0x10001).putInt(RATE).putInt(RATE).putInt(0x80001) // PCM, mono, 8 bits
                    .put("data".getBytes()).putInt(SIZE - 44);
            for (int i = 0; wav && i < SIZE; i++) {
                out.write(i < 44 ? header.get(i) : (int) (128 + 60 * Math.sin(i / 1273.0 * (300 + title.hashCode() % 200))));
                if (icy && i % RATE == RATE - 1) { // length in 16s, text, zeros
                    out.write(title.length() / 16 + 1);
                    out.write(Arrays.copyOf(title.getBytes(), title.length() / 16 * 16 + 16));
                }
            }
        } catch (IOException | RuntimeException hungUp) {
        }
    }
}
