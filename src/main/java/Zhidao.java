import cn.hutool.core.util.URLUtil;

public class Zhidao {
    public static void main(String[] args) {
        String questionStr = "95年女星";
        String s = "https://zhidao.baidu.com/search?lm=0&rn=10&pn=0&fr=search&ie=gbk&word="+ URLUtil.encode(questionStr,"GBK");
        System.out.println(s);
        String title = "热水管品牌比较出名的质量好的都有哪些？-悟空问答";
        String x = title.substring(0, title.lastIndexOf("？"));
        System.out.println(x);
    }
}
