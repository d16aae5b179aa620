// Stand-in for the match server: plays the given moves against one runner on loopback PORT.
// Run: java stubs/MatchServer.java PORT MOVE...  (E for an opponent error)
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class MatchServer {
    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
             Socket runner = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(runner.getInputStream()));
            PrintStream out = new PrintStream(runner.getOutputStream(), true);
            for (int i = 1; i < args.length; i++) {
                System.out.println("Round " + i + ": runner " + in.readLine() + ", server " + args[i]);
                out.print(args[i] + "\n");
            }
        }
    }
}
