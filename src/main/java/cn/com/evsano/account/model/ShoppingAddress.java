/*
 * Shipping address model: recipient name, detail line and phone, plus a nested province, city and
 * district area.
 */
package cn.com.evsano.account.model;

/**
 * 收货地址model
 */
public class ShoppingAddress {
    public String name;
    public String detail;
    public String phone;
    public AreaBean area;

    public static class AreaBean {
        public String province;
        public String city;
        public String district;
    }
}
