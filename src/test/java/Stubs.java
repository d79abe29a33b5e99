import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

// Test helper: starts the stand-ins in stubs/ and lays out the browser as stubs/run does
public class Stubs {
    interface Job {
        void run() throws Exception;
    }

    // Starts `java stubs/NAME.java PORT ARGS`, its output in target/NAME.log, and waits for its port
    static Process start(String name, int port, String... args) throws Exception {
        String[] command = new String[3 + args.length];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        command[1] = "stubs/" + name + ".java";
        command[2] = String.valueOf(port);
        System.arraycopy(args, 0, command, 3, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/" + name + ".log")).start();
        for (int i = 0; i < 120; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return process;
            } catch (Exception e) {
                Thread.sleep(500);
            }
        }
        throw new IllegalStateException(name + " 没有启动");
    }

    static String log(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/" + name + ".log")), StandardCharsets.UTF_8);
    }

    // The launcher stubs/chromium beside a copy of chromedriver, at App's chromedriver setting
    static void driver() throws Exception {
        Files.createDirectories(Paths.get("target/driver"));
        Files.copy(Paths.get("/usr/lib/chromium/chromedriver"), Paths.get("target/driver/chromedriver"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("stubs/chromium"), Paths.get("target/driver/chromium"), StandardCopyOption.REPLACE_EXISTING);
    }

    // What a job prints
    static String out(Job job) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            job.run();
        } finally {
            System.setOut(old);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
