/*
 * Serializable third-party profile: id, head image URL, name, network and gender.
 */
package cn.com.evsano.account.model;

import java.io.Serializable;

public class ThirdUserProfileResponse implements Serializable {
    public String profile_id;
    public String head_image_url;
    public String name;
    public String network;
    public String gender;
}
