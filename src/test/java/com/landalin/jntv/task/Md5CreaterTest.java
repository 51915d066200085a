package com.landalin.jntv.task;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

public class Md5CreaterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void md5OfFileIsLowerCaseHex() throws Exception {
		File file = tmp.newFile("a.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("abc".getBytes("US-ASCII"));
		out.close();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", new Md5Creater().getMD5FromFile(file));
	}
}
