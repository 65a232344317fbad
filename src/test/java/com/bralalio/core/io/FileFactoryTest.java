package com.bralalio.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the temporary files of FileFactory: each one lands in the TEMP folder of its expiry day,
 * and CleanUpTempFileWorker removes the folders of days that have passed.
 *
 * @see com.bralalio.core.io.FileFactory
 */
public class FileFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The root the web application may have set, restored for the other tests in this JVM. */
	private final String root = FileFactory.getRootPath();

	@After
	public void restoreRoot() {
		FileFactory.setRootPath(root);
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	@Test
	public void tempFilesLandInTheirExpiryDayFolderWhereTheSweepRemovesThemOnceExpired() throws Exception {
		FileFactory.setRootPath(tmp.getRoot().getAbsolutePath());
		File expired = FileFactory.getTempFile("export/old.txt", -2 * 86400);
		File live = FileFactory.getTempFile("export/new.txt", 86400);
		assertTrue(expired.createNewFile());
		assertTrue(live.createNewFile());
		assertEquals(new File(tmp.getRoot(), "TEMP/" + day(-2) + "/export/old.txt"), expired);
		assertEquals(new File(tmp.getRoot(), "TEMP/" + day(1) + "/export/new.txt"), live);

		new FileFactory.CleanUpTempFileWorker().run();

		assertFalse(new File(tmp.getRoot(), "TEMP/" + day(-2)).exists());
		assertTrue(live.exists());
	}
}
