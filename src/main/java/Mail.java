import cn.hutool.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class Mail {
    public static void main(String[] args) {
        Map<String,Object> map = new HashMap<>();
        map.put("to","user@mail.example");
        map.put("title","测试12");
        map.put("context","内容1");
        String x = HttpUtil.get("http://mail.example/api/auth/v1/sendEmail", map);
        System.out.println(x);
    }
}
