/*
 * Part of the backend stand-in (see BackendServer): reads one file part of a multipart/form-data
 * body.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class Multipart {

    /** The bytes of the part named name, or null. */
    static byte[] file(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int next = indexOf(body, boundary, start + boundary.length);
            if (next < 0) {
                return null;
            }
            int headers = indexOf(body, headerEnd, start);
            String head = new String(body, start, Math.max(0, headers - start), StandardCharsets.UTF_8);
            if (headers > 0 && headers < next && head.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headers + headerEnd.length, next - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
