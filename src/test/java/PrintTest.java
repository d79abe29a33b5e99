/*
 * Captures standard output to check that Banner prints two contact lines, and that Zhidao prints a
 * GBK-encoded search URL followed by a question title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrintTest {
    @Test
    public void bannerPrintsItsContacts() throws Exception {
        assertEquals("工作微信: example_user\n工作QQ: 10000000\n", Stubs.out(() -> Banner.main(new String[0])));
    }

    @Test
    public void zhidaoPrintsTheGbkSearchUrlAndTheTitleCutBeforeItsLastQuestionMark() throws Exception {
        // The word parameter is percent-encoded from GBK bytes rather than UTF-8, which matches
        // ie=gbk in the same URL.
        assertEquals("https://zhidao.baidu.com/search?lm=0&rn=10&pn=0&fr=search&ie=gbk&word=95%C4%EA%C5%AE%D0%C7\n"
                + "热水管品牌比较出名的质量好的都有哪些\n", Stubs.out(() -> Zhidao.main(new String[0])));
    }
}
