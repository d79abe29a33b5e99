import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Test helper: starts the stand-ins in stubs/ and lays out the browser as stubs/run does
public class Stubs {
    interface Job {
        void run() throws Exception;
    }

    // Starts `java stubs/NAME.java PORT ARGS`, its output in target/NAME.log, and waits for its port
    static Process start(String name, int port, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/" + name + ".java", String.valueOf(port)));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/" + name + ".log")).start();
        for (int i = 0; i < 120; i++) {
            // A connection that succeeds proves the port listens; it is closed at once.
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return process;
            } catch (Exception e) {
                Thread.sleep(500);
            }
        }
        throw new IllegalStateException(name + " 没有启动");
    }

    // The mail API's stand-in with the outbox target/test-outbox.txt, reached as stubs/run reaches it
    static Process mail() throws Exception {
        // MailApi appends, so mails left from an earlier run could satisfy a test's contains
        // check.
        Files.deleteIfExists(Paths.get("target/test-outbox.txt"));
        // These properties stay set for the rest of the JVM and send its plain-http requests to
        // MailApi on 8025.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8025");
        return start("MailApi", 8025, "target/test-outbox.txt");
    }

    static String read(String path) throws Exception {
        return Files.readString(Paths.get(path));
    }

    // The launcher stubs/chromium beside a copy of chromedriver, at App's chromedriver setting
    static void driver() throws Exception {
        Files.createDirectories(Paths.get("target/driver"));
        // REPLACE_EXISTING lets repeated runs overwrite the copies instead of failing.
        Files.copy(Paths.get("/usr/lib/chromium/chromedriver"), Paths.get("target/driver/chromedriver"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("stubs/chromium"), Paths.get("target/driver/chromium"), StandardCopyOption.REPLACE_EXISTING);
    }

    // What a job prints
    static String out(Job job) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // UTF-8 on both sides keeps the Chinese text intact when the bytes are read back.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            job.run();
        } finally {
            // Restored in finally, so a failing job does not leave System.out captured for later
            // tests.
            System.setOut(old);
        }
        return bytes.toString("UTF-8");
    }
}
