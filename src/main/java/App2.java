import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.URLUtil;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.WebDriverWait;

public class App2 {
    public static void main(String[] args) throws InterruptedException {
        System.setProperty("webdriver.chrome.driver","E:\\code\\webdriver\\chromedriver.exe");
        ChromeOptions option = new ChromeOptions();
        option.addArguments("disable-infobars");
        option.addArguments("user-data-dir=E:\\code\\webdriver\\data");
        ChromeDriver webDriver = new ChromeDriver(option);
        webDriver.get("https://www.wukong.com/winner/");
        Dimension dimension=new Dimension(1060,1280);
        webDriver.manage().window().setSize(dimension);
        for (int i = 0; i < 10; i++) {
            List<WebElement> list = webDriver.findElements(By.xpath("//*[@id=\"wrapper\"]/main/div[2]/div[1]/div"));
            int jb = RandomUtil.randomInt(0, list.size());
            webDriver.executeScript("window.scrollTo(0,0)");
            list.get(jb).click();
            Thread.sleep(3000);
        }
        Thread.sleep(10000);
        webDriver.quit();
    }

    public static void dati(ChromeDriver webDriver) throws InterruptedException {
        System.out.println("已经登录，可以答题");
        String questionsXpath = "//*[@id=\"invite-question-list\"]/div/div[1]";
        String questionXpath = "//*[@id=\"invite-question-list\"]/div/div[1]/div";
        System.out.println("开始加载题");

        WebElement questionElement = webDriver.findElementByXPath(questionsXpath);
        List<WebElement> questionList = questionElement.findElements(By.xpath(questionXpath));
        for (WebElement question : questionList) {
            webDriver = getWebDriver(webDriver,0);
            WebElement a = question.findElement(By.tagName("a"));
            webDriver.executeScript("window.scrollTo(0,"+(a.getLocation().getY()-100)+")");
            System.out.println("移动到位置window.scrollTo(0," +(a.getLocation().getY()-100)+")");
            Thread.sleep(1000);
            a.click();
            ChromeDriver dirver2 = getWebDriver(webDriver,1);
            String questionStr = dirver2.getTitle();
            try {
                questionStr = questionStr.substring(0,questionStr.lastIndexOf("？"));
            }catch (Exception e){
            }
            // The URL is passed as a script argument so the page title is never evaluated as script
            dirver2.executeScript("window.open(arguments[0])", "https://zhidao.baidu.com/search?lm=0&rn=10&pn=0&fr=search&ie=gbk&word="+URLUtil.encodeAll(questionStr, CharsetUtil.CHARSET_GBK));
            dirver2.close();
            Thread.sleep(1000);
        }
    }


    // Switches to the i-th open window handle, waiting up to 3 seconds
    public static ChromeDriver getWebDriver(ChromeDriver webDriver,int i){
        List<String> list = new ArrayList<>();
        for (String windowHandle : webDriver.getWindowHandles()) {
            list.add(windowHandle);
        }
        WebDriverWait wait=new WebDriverWait(webDriver,3);
        return wait.until(new ExpectedCondition<ChromeDriver>() {
            @NullableDecl
            @Override
            public ChromeDriver apply(@NullableDecl WebDriver webDriver) {
                return (ChromeDriver)webDriver.switchTo().window(list.get(i));
            }
        });
    }
}
