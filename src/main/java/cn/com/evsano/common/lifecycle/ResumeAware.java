/*
 * Lets TaskQueue ask its host whether transactions may commit now.
 */
package cn.com.evsano.common.lifecycle;

interface ResumeAware {

    boolean isHostResumed();

}
