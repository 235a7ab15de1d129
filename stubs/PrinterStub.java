// Tient lieu (stand-in) des imprimantes ticket reseau (ESC/POS) de la caisse : ecoute sur 127.0.0.1 chaque
// port donne et ajoute chaque travail recu, en texte lisible, au fichier de ce port.
// Lancement : java stubs/PrinterStub.java 9100 9101 9102
//   travaux gardes dans stubs/out/printer-<port>.txt (autre dossier : java -Dout=dossier stubs/PrinterStub.java ...)
//   commandes ESC/POS retirees, image raster marquee "[image LxH]", coupe du papier marquee "===== coupe =====".
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class PrinterStub {

    public static void main(String[] args) throws IOException {
        Path dir = Path.of(System.getProperty("out", "stubs/out"));
        Files.createDirectories(dir);
        for (String arg : args) {
            ServerSocket server = new ServerSocket(Integer.parseInt(arg), 50, InetAddress.getLoopbackAddress());
            Path file = dir.resolve("printer-" + arg + ".txt");
            new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        String text = text(socket.getInputStream().readAllBytes());
                        Files.writeString(file, text, Charset.forName("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
            System.out.println("Imprimante 127.0.0.1:" + arg + " -> " + file);
        }
    }

    // texte du travail (Windows-1252), sans les commandes ESC/POS de PrinterHelper
    static String text(byte[] job) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < job.length) {
            int c = job[i] & 0xFF;
            // A real printer feeds n lines on ESC d n; this stub drops it, adding no blank lines.
            if (c == 0x1B) {
                // ESC @ (init) : 2 octets ; ESC t / E / a / d n : 3 octets
                i += job[i + 1] == '@' ? 2 : 3;
            } else if (c == 0x1D && job[i + 1] == 'v') {
                // GS v 0 m xL xH yL yH puis les points
                int widthBytes = (job[i + 4] & 0xFF) + (job[i + 5] & 0xFF) * 256;
                int height = (job[i + 6] & 0xFF) + (job[i + 7] & 0xFF) * 256;
                out.writeBytes(("[image " + widthBytes * 8 + "x" + height + "]\n").getBytes());
                i += 8 + widthBytes * height;
            } else if (c == 0x1D && job[i + 1] == 'V') {
                // GS V 66 n : coupe
                out.writeBytes("===== coupe =====\n\n".getBytes());
                // The feed amount n before the cut is ignored here.
                i += 4;
            } else if (c == 0x1D) {
                // GS B n (inverse), GS ! n (taille)
                i += 3;
            } else {
                if (c == '\n' || c >= 0x20) {
                    out.write(c);
                }
                i++;
            }
        }
        return new String(out.toByteArray(), Charset.forName("windows-1252"));
    }
}
