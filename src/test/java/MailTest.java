import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

public class MailTest {
    Process mailApi;

    @After
    public void stop() throws Exception {
        mailApi.destroy();
        mailApi.waitFor();
    }

    @Test
    public void mailIsDeliveredThroughTheMailApiAndItsReplyPrinted() throws Exception {
        Files.deleteIfExists(Paths.get("target/test-outbox.txt"));
        mailApi = Stubs.start("MailApi", 8025, "target/test-outbox.txt");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8025");
        String printed = Stubs.out(() -> Mail.main(new String[0]));
        assertTrue(printed, printed.contains("\"code\":0") && printed.contains("\"title\":\"测试12\""));
        String outbox = new String(Files.readAllBytes(Paths.get("target/test-outbox.txt")), "UTF-8");
        assertTrue(outbox, outbox.contains("To: user@mail.example\nTitle: 测试12\n\n内容1\n"));
    }
}
