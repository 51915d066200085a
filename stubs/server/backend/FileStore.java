// Replacement backend (stands in for the app's server): the files behind FileUpLoadServlet and FileDownLoadServlet.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/** Files by GUID, in memory. An upload arrives in pieces: each multipart post appends to what is stored. */
class FileStore {

	static class Entry {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		long length = -1;
		String md5 = "";
		String user = "";

		boolean complete() {
			return length >= 0 && bytes.size() >= length;
		}
	}

	final Map<String, Entry> files = new HashMap<String, Entry>();
	private final Backend b;

	FileStore(Backend b) {
		this.b = b;
	}

	String url(String guid) {
		return b.base + "/EnterpriseServerREST/FileDownLoadServlet?guid=" + guid + "&time=99991230000000";
	}

	synchronized Entry get(String guid) {
		return files.get(guid);
	}

	/** The entry for a new upload, or the one begun before (resumed from its size). */
	synchronized Entry begin(String guid, long length, String md5, String user) {
		Entry e = files.get(guid);
		if (e == null) {
			e = new Entry();
			e.length = length;
			e.md5 = md5;
			e.user = user;
			files.put(guid, e);
		}
		return e;
	}

	/** A complete file with this MD5, if one is stored. */
	synchronized Entry sameContent(String md5) {
		for (Entry e : files.values()) {
			if (md5.length() > 0 && md5.equalsIgnoreCase(e.md5) && e.complete()) {
				return e;
			}
		}
		return null;
	}

	synchronized void put(String guid, Entry e) {
		files.put(guid, e);
	}

	/**
	 * Multipart post of FileUploadTask: text parts (URL-encoded) USERID, PASS, GUID, FileLength, MD5…, then the
	 * part "file" holding the bytes from START on. Answers an HTTP status.
	 */
	int upload(String contentType, byte[] body) throws IOException {
		int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (bi < 0) {
			return 400;
		}
		byte[] delim = ("--" + contentType.substring(bi + 9).trim()).getBytes(Backend.UTF8);
		Map<String, String> fields = new HashMap<String, String>();
		byte[] data = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int headStart = pos + delim.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(Backend.UTF8), headStart);
			if (headEnd < 0) {
				break;
			}
			int next = indexOf(body, ("\r\n").concat(new String(delim, Backend.UTF8)).getBytes(Backend.UTF8), headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, Backend.UTF8);
			int ni = head.indexOf("name=\"");
			String name = ni < 0 ? "" : head.substring(ni + 6, head.indexOf('"', ni + 6));
			if ("file".equals(name)) {
				data = new byte[next - headEnd - 4];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
			} else {
				fields.put(name, URLDecoder.decode(new String(body, headEnd + 4, next - headEnd - 4, Backend.UTF8), "UTF-8"));
			}
			pos = next + 2;
		}
		String guid = fields.get("GUID"), user = fields.get("USERID");
		if (guid == null || data == null) {
			return 400;
		}
		synchronized (b.store) {
			String pass = b.rest.passwords.get(user);
			if (pass == null || !pass.equals(fields.get("PASS"))) {
				return 403;
			}
		}
		long length = fields.get("FileLength") == null ? -1 : Long.parseLong(fields.get("FileLength"));
		Entry e = begin(guid, length, fields.containsKey("MD5") ? fields.get("MD5") : "", user);
		synchronized (e) {
			if (!e.complete()) {
				e.bytes.write(data);
			}
		}
		return 200;
	}

	private static int indexOf(byte[] a, byte[] p, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) {
				if (a[i + j] != p[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A stored file with Content-Length; a "Range: bytes=a-[b]" header gets 206 and that part. */
	void download(HttpExchange ex, String guid) throws IOException {
		Entry e = guid == null ? null : get(guid);
		if (e == null || !e.complete()) {
			Backend.send(ex, 404, "text/plain", "no such file".getBytes(Backend.UTF8));
			return;
		}
		byte[] all;
		synchronized (e) {
			all = e.bytes.toByteArray();
		}
		int from = 0, to = all.length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.matches("bytes=\\d+-\\d*") && all.length > 0;
		if (partial) {
			String[] r = range.substring(6).split("-", -1);
			from = Integer.parseInt(r[0]);
			to = r[1].length() == 0 ? to : Math.min(to, Integer.parseInt(r[1]));
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
				Backend.send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		byte[] out = new byte[Math.max(0, to - from + 1)];
		System.arraycopy(all, from, out, 0, out.length);
		Backend.send(ex, partial ? 206 : 200, type(all, guid), out);
	}

	private static String type(byte[] d, String guid) {
		String head = new String(d, 0, Math.min(d.length, 8), Backend.UTF8);
		if (head.startsWith("\u0089PNG") || (d.length > 1 && d[0] == (byte) 0x89 && d[1] == 'P')) {
			return "image/png";
		} else if (d.length > 1 && d[0] == (byte) 0xFF && d[1] == (byte) 0xD8) {
			return "image/jpeg";
		} else if (head.startsWith("RIFF")) {
			return "audio/wav";
		} else if (head.startsWith("ID3") || (d.length > 1 && d[0] == (byte) 0xFF && (d[1] & 0xE0) == 0xE0)) {
			return "audio/mpeg";
		} else if (head.startsWith("#EXTM3U")) {
			return "application/vnd.apple.mpegurl";
		}
		return "application/octet-stream";
	}

	/**
	 * The data file's files, made here: {"png": "RRGGBB", "size": n} a solid square PNG, {"tone": hz, "seconds": s}
	 * a 16-bit mono WAV tone, {"live": guid} an endless HLS playlist repeating that file.
	 */
	void generate(JSONObject specs) throws Exception {
		Iterator<String> it = specs.keys();
		while (it.hasNext()) {
			String guid = it.next();
			JSONObject spec = specs.getJSONObject(guid);
			byte[] data;
			if (spec.has("png")) {
				data = png(spec.optInt("size", 64), Integer.parseInt(spec.getString("png"), 16));
			} else if (spec.has("tone")) {
				data = wav(spec.getInt("tone"), spec.optInt("seconds", 3));
			} else {
				data = ("#EXTM3U\n#EXT-X-TARGETDURATION:3\n#EXTINF:3.0,\n" + url(spec.getString("live")) + "\n").getBytes(Backend.UTF8);
			}
			Entry e = new Entry();
			e.bytes.write(data);
			e.length = data.length;
			files.put(guid, e);
		}
	}

	static byte[] wav(int hz, int seconds) throws IOException {
		int rate = 8000, n = rate * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.writeBytes("RIFF");
		d.writeInt(Integer.reverseBytes(36 + n * 2));
		d.writeBytes("WAVEfmt ");
		d.writeInt(Integer.reverseBytes(16));
		d.writeShort(Short.reverseBytes((short) 1));
		d.writeShort(Short.reverseBytes((short) 1));
		d.writeInt(Integer.reverseBytes(rate));
		d.writeInt(Integer.reverseBytes(rate * 2));
		d.writeShort(Short.reverseBytes((short) 2));
		d.writeShort(Short.reverseBytes((short) 16));
		d.writeBytes("data");
		d.writeInt(Integer.reverseBytes(n * 2));
		for (int i = 0; i < n; i++) {
			d.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate))));
		}
		return out.toByteArray();
	}

	static byte[] png(int size, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < size; y++) {
			z.write(0);
			for (int x = 0; x < size; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes(Backend.UTF8);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
