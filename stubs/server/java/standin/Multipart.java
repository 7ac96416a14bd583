/* Part of the backend stand-in: splits a multipart/form-data body into text fields and files. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class Multipart {

	static void parse(StandInServer.Req r, String type) {
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = r.body;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			// Any header with filename= makes the part a file, and a repeated name keeps only its
			// last part; text parts are read as UTF-8 whatever charset they declare.
			if (head.contains("filename=")) {
				r.files.put(name, data);
			} else if (name != null) {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] t, int from) {
		outer:
		for (int i = from; i <= a.length - t.length; i++) {
			for (int j = 0; j < t.length; j++) {
				if (a[i + j] != t[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
