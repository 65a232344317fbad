/*
 * Builds small trees of files in a JUnit temporary folder, zips them with ZipFile.zip and unpacks
 * them with ZipFile.unzip into a fresh folder, then compares contents and top-level names. The
 * refusal test writes its archive directly with java.util.zip, so it can hold an entry name with a
 * parent-folder step.
 */
package com.bralalio.core.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests ZipFile.zip and ZipFile.unzip: files and folders come back as they were zipped, and an
 * entry whose path leaves the target folder is refused.
 *
 * @see com.bralalio.core.io.ZipFile
 */
public class ZipFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates any missing parent folders first, so nested paths such as docs/deep/c.txt can be
	 * written in one call.
	 */
	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void unzipGivesBackTheZippedFilesAndFolders() throws Exception {
		File root = tmp.newFolder("root");
		write(new File(root, "a.txt"), "first");
		write(new File(root, "docs/b.txt"), "second");
		write(new File(root, "docs/deep/c.txt"), "third");
		File archive = new File(tmp.getRoot(), "all.zip");

		// Only a.txt and the docs folder are passed, so docs/deep/c.txt coming back shows that a
		// folder is zipped with everything under it.
		ZipFile.zip(archive, root, Arrays.asList(new File(root, "a.txt"), new File(root, "docs")));
		File target = tmp.newFolder("target");
		ZipFile.unzip(archive, target);

		assertEquals("first", read(new File(target, "a.txt")));
		assertEquals("second", read(new File(target, "docs/b.txt")));
		assertEquals("third", read(new File(target, "docs/deep/c.txt")));
		// Exactly a.txt and docs at the top of target means entry names are relative to root, with
		// no root folder wrapped around them.
		String[] top = target.list();
		Arrays.sort(top);
		assertArrayEquals(new String[] {"a.txt", "docs"}, top);
	}

	@Test
	public void anEntryThatLeavesTheTargetIsRefused() throws Exception {
		File archive = tmp.newFile("evil.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive));
		zos.putNextEntry(new ZipEntry("../escaped.txt"));
		zos.write("x".getBytes(StandardCharsets.UTF_8));
		zos.close();
		File target = tmp.newFolder("target");
		try {
			ZipFile.unzip(archive, target);
			fail("an entry outside the target was written");
		} catch (IOException expected) {
		}
		// ../escaped.txt would land in the temporary root beside target, so its absence shows
		// unzip stopped before writing it.
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
	}
}
