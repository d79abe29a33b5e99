public class Banner {
    public static void main(String[] args) {
        System.out.println("工作微信: example_user");
        System.out.println("工作QQ: 10000000");
    }
}
