/*
 * Exercises the file upload protocol end to end against the backend. HessianRequest commits a
 * file's guid, size and MD5 and gets back RES and START. FileUploadTask then sends the bytes, and
 * a second commit shows where an interrupted transfer must resume. The test checks a wrong
 * password, a partial upload, a resumed one, and finally downloads the file to compare every byte.
 */
package com.landalin.jntv.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.eai.data.JResponseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import host.HostRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

/** Upload through HessianRequest and FileUploadTask against the replacement backend, resumed, then downloaded. */
@RunWith(HostRunner.class)
@Config(application = Application.class)
public class FileUploadServerTest {

	/** A user of stubs/server/backend/data.json. */
	private static final String USER = "U1001", PASS = "123456", ROOT = "ROOT-U1001";

	/**
	 * Fails the test with the server's ErrorString unless ErrorCode is 0, and returns the first
	 * row set, where RES and START are read.
	 */
	private static EFRowSet commit(String guid, File file, String pass) throws Exception {
		HessianRequest request = new HessianRequest(null);
		request.upLoad(guid, ROOT, file.getName(), String.valueOf(file.length()), new Md5Creater().getMD5FromFile(file), "");
		JResponseObject answer = request.submit(USER, pass);
		assertEquals(answer.ErrorString, 0, answer.ErrorCode);
		return ((EFDataSet) answer.ResponseObject).getRowSet(0);
	}

	private static void write(File f, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
	}

	private static boolean upload(String guid, File dir, String name) {
		FileInfo info = new FileInfo();
		info.setGuid(guid);
		info.setParentGuid(ROOT);
		info.setPath(dir.getPath());
		info.setLocalName(name);
		info.setDisplayName(name);
		// doInBackground is called directly, so the upload runs on the test thread and its boolean
		// result is returned.
		return new FileUploadTask(null).doInBackground(info, USER, PASS);
	}

	@Test
	public void interruptedUploadResumesFromStartAndDownloadsByteForByte() throws Exception {
		backend.Backend.startForTests();
		byte[] content = new byte[300 * 1024];
		// A fixed seed makes the 300 KB content the same on every run.
		new Random(7).nextBytes(content);
		File dir = new File(System.getProperty("java.io.tmpdir"), "upload-" + System.nanoTime());
		dir.mkdirs();
		File file = new File(dir, "voice.amr");
		write(file, content);
		String guid = GUID.randomGUID().toString();

		HessianRequest wrong = new HessianRequest(null);
		wrong.upLoad(guid, ROOT, "voice.amr", "1", "", "");
		// A bad password must be rejected with ErrorCode -1 before any commit succeeds.
		assertEquals(-1, wrong.submit(USER, "not-the-password").ErrorCode);

		EFRowSet first = commit(guid, file, PASS);
		assertEquals("UP", first.getString("RES", ""));
		// A new guid starts at offset 0 and RES is "UP", meaning bytes are still to be sent.
		assertEquals("0", first.getValue("START", "").toString());

		// the connection breaks after the first 100 KB: the server keeps them, the link is refused
		write(file, Arrays.copyOf(content, 100 * 1024));
		assertFalse(upload(guid, dir, "voice.amr"));
		write(file, content);
		EFRowSet resumed = commit(guid, file, PASS);
		assertEquals("UP", resumed.getString("RES", ""));
		// START is 102400 (100 × 1024): the server kept the bytes of the partial upload, so a
		// resumed upload starts there.
		assertEquals(String.valueOf(100 * 1024), resumed.getValue("START", "").toString());

		assertTrue(upload(guid, dir, "voice.amr"));
		// After the full upload, the same commit answers "OK".
		assertEquals("OK", commit(guid, file, PASS).getString("RES", ""));

		HttpURLConnection c = (HttpURLConnection) new URL(PanUrls.file_download + "?guid=" + guid + "&time=99991230000000").openConnection();
		assertEquals(200, c.getResponseCode());
		// The content length must equal 307200 (300 × 1024) before the bytes themselves are
		// compared.
		assertEquals(content.length, c.getContentLength());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until read returns -1 at end of stream; with a non-empty buffer it never returns 0
		// otherwise.
		for (int n; (n = in.read(buf)) > 0;) {
			got.write(buf, 0, n);
		}
		assertArrayEquals(content, got.toByteArray());
	}
}
