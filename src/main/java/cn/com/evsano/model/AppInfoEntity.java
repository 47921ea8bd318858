/*
 * Holds a device and app description (brand, model, OS and its version, app version, channel and
 * package_md5), all set at once by the single constructor.
 */
package cn.com.evsano.model;

public class AppInfoEntity {
    public String brand;
    public String model;
    public String os;
    public String os_ver;
    public String app_ver;
    public String channel;
    public String package_md5;

    public AppInfoEntity(String brand, String model, String os, String os_ver, String app_ver, String channel, String package_md5) {
        this.brand = brand;
        this.model = model;
        this.os = os;
        this.os_ver = os_ver;
        this.app_ver = app_ver;
        this.channel = channel;
        this.package_md5 = package_md5;
    }
}
