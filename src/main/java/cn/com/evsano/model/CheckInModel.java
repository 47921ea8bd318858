/*
 * Carries one integer credit value and no other state.
 */
package cn.com.evsano.model;

public class CheckInModel {

    public int credit;
}
