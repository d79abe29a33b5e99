/*
 * Runs App.dati against the local Sites and MailApi servers in a real Chrome session. open
 * prepares the driver files, starts both servers, resets App's static settings and counter, signs
 * in on the wukong page and opens a second window on zhidao; each test then calls App.dati and
 * checks what the servers logged or wrote. stop runs after each test, quits the browser and ends
 * both servers so the next test can start them on the same ports.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.hutool.setting.dialect.Props;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

public class AppTest {
    Process sites;
    Process mailApi;
    ChromeDriver webDriver;

    // Starts the stand-ins and a browser with App's settings and options, signs in, and opens App's two windows
    ChromeDriver open(int verifyEvery) throws Exception {
        Stubs.driver();
        // The last argument sets the human check: 0 turns it off, and 1 puts a check after every
        // posted answer.
        sites = Stubs.start("Sites", 8443, "stubs/sites.txt", String.valueOf(verifyEvery));
        mailApi = Stubs.mail();
        App.props = new Props("app.properties");
        // App keeps these in static fields, so each test sets them again before it starts.
        App.count = 0;
        System.setProperty("webdriver.chrome.driver", App.props.getStr("chromedriver"));
        ChromeOptions option = new ChromeOptions();
        option.addArguments("disable-infobars");
        // A new empty profile keeps no sign-in cookie from an earlier run, so the page shows the
        // sign-in link clicked below rather than the question list.
        option.addArguments("user-data-dir=" + Files.createTempDirectory("profile"));
        webDriver = new ChromeDriver(option);
        webDriver.get("https://www.wukong.com/winner/");
        webDriver.manage().window().setSize(new Dimension(1060, 1280));
        webDriver.findElementByXPath("//*[@id=\"pagelet-midbar\"]/div/div/div[2]/div[2]/div/div[1]/a[1]").click();
        webDriver.executeScript("window.open('https://zhidao.baidu.com')");
        return App.getWebDriver(webDriver, 0);
    }

    @After
    public void stop() throws Exception {
        if (webDriver != null) webDriver.quit();
        for (Process process : new Process[]{sites, mailApi}) {
            process.destroy();
            // Waiting for each process to end makes sure its port is free before the next test
            // starts a server on it.
            process.waitFor();
        }
    }

    @Test
    public void datiPostsTheBestAnswerFoundOrItsOwnSentence() throws Exception {
        App.dati(open(0));
        // With the check off, all three invited questions on tab 0 are expected to be answered.
        assertEquals(3, App.count);
        assertEquals(3, App.questionCount);
        String log = Stubs.read("target/Sites.log");
        assertTrue(log, log.contains("回答 0 热水管品牌比较出名的质量好的都有哪些: PPR热水管里伟星"));
        assertTrue(log, log.contains("回答 1 新房装修后多久可以入住: 一般通风三个月"));
        // The closing newline shows that the fallback sentence is the whole answer, with nothing
        // appended to it.
        assertTrue(log, log.contains("回答 2 火星上的沙尘暴能刮几天: 有空帮你查查\n"));
        App.getWebDriver(webDriver, 0).navigate().refresh();
        // Sites leaves out every question that already holds an answer, so a reload that lists
        // none shows that each question was answered.
        assertEquals(0, webDriver.findElements(By.xpath("//*[@id=\"invite-question-list\"]/div/div[1]/div")).size());
    }

    @Test
    public void humanCheckMailsAndWaitsForAWord() throws Exception {
        // With 1, Sites adds the verify box to the page it returns after every answer.
        ChromeDriver driver = open(1);
        driver.get("https://www.wukong.com/winner/?tab=1");
        InputStream in = new ByteArrayInputStream("好了\n".getBytes("UTF-8"));
        // This line is the reply that App waits for after the check; in.available() being 0
        // afterwards shows that App read all of it.
        System.setIn(in);
        String printed = Stubs.out(() -> App.dati(driver));
        assertTrue(printed, printed.contains("已验证人机交互"));
        assertEquals(0, in.available());
        assertTrue(Stubs.read("target/Sites.log").contains("回答 3 手机电池怎么保养才耐用: 别等电量用光"));
        String outbox = Stubs.read("target/test-outbox.txt");
        // The mail's title and body must reach the outbox file that MailApi writes.
        assertTrue(outbox, outbox.contains("Title: 悟空答题出现了人机交互\n\n抓紧去验证\n"));
    }
}
