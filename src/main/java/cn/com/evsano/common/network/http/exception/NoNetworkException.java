/*
 * A plain IOException subtype with no fields or extra constructors.
 */
package cn.com.evsano.common.network.http.exception;

import java.io.IOException;

public class NoNetworkException extends IOException {
}
