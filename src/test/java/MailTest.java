/*
 * Starts the MailApi server through Stubs.mail, which also points HTTP at it as a proxy, and then
 * runs Mail.main. It checks both the JSON reply that Mail prints and the entry appended to
 * target/test-outbox.txt.
 */
import static org.junit.Assert.assertTrue;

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
        mailApi = Stubs.mail();
        String printed = Stubs.out(() -> Mail.main(new String[0]));
        assertTrue(printed, printed.contains("\"code\":0") && printed.contains("\"title\":\"测试12\""));
        String outbox = Stubs.read("target/test-outbox.txt");
        assertTrue(outbox, outbox.contains("To: user@mail.example\nTitle: 测试12\n\n内容1\n"));
    }
}
