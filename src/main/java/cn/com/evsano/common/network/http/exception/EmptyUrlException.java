/*
 * An IOException with no added state, told apart from others only by its type.
 */
package cn.com.evsano.common.network.http.exception;

import java.io.IOException;

public class EmptyUrlException extends IOException {
}
