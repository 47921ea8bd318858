/*
 * A model holding one private name, exposed read-only through getName.
 */
package cn.com.evsano.model;

public class User {

    private String name;

    public String getName() {
        return name;
    }
}
