/*
 * Holds four ints: membership_level, experience, upgrade_experience and amount.
 */
package cn.com.evsano.model;

public class ProfileModel {

    public int membership_level;
    public int experience;
    public int upgrade_experience;
    public int amount;
}
