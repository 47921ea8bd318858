/*
 * A bare IOException subtype that callers can catch by its class alone.
 */
package cn.com.evsano.common.network.http.exception;

import java.io.IOException;

public class InvalidSchemeException extends IOException {
}
