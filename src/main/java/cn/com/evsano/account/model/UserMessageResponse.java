/*
 * Serializable per-network user profile with contact, name, gender, head image, misc text and
 * shipping address; the strings start empty, while shipping_address starts null.
 */
package cn.com.evsano.account.model;

import java.io.Serializable;

public class UserMessageResponse implements Serializable{
    public String network = "";
    public String profile_id = "";
    public String country_code = "";
    public String mobile = "";
    public String name = "";
    public String gender = "";
    public String head_image_url = "";
    public String misc = "";
    public ShoppingAddress shipping_address;
}
