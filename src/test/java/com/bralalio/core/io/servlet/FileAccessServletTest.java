/*
 * Requests files from the running web application through WebApp.get, using URLs built by
 * FileFactory, and checks the status, body and Content-Disposition header of each answer. Files
 * are written into the data folder under random names and deleted afterwards. A class-level
 * temporary folder stands outside the data folder as the target of a symbolic link. A file that is
 * not served is recognised by its body and the missing header, because the status is 200 either
 * way.
 */
package com.bralalio.core.io.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.bralalio.core.code.Base64;
import com.bralalio.core.io.FileFactory;
import com.bralalio.test.WebApp;

/**
 * Tests the file download servlet FileAccessServlet (/file/*) over HTTP: it serves data files and
 * application files as attachments, and refuses paths that leave the data folder.
 *
 * @see com.bralalio.core.io.servlet.FileAccessServlet
 */
public class FileAccessServletTest {

	@ClassRule
	public static TemporaryFolder outside = new TemporaryFolder();

	/** The servlet's answer for a file it does not serve. */
	private static void assertNotFound(WebApp.Response r) {
		// A file that is not served still answers with status 200; only the script body and the
		// absent attachment header tell it apart.
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.startsWith("<script>alert('"));
		assertEquals(null, r.headers.get("Content-Disposition"));
	}

	@BeforeClass
	public static void servletSetsTheDataFolder() throws Exception {
		// This request is made before getRootPath is read, so the servlet has handled a request by
		// then; the root must then resolve to src/main/webapp/data.
		assertNotFound(WebApp.get(FileFactory.getNormalFileUrl("missing-" + UUID.randomUUID() + ".txt")));
		assertEquals(new File("src/main/webapp/data").getCanonicalPath(),
				new File(FileFactory.getRootPath()).getCanonicalPath());
	}

	@Test
	public void servesADataFileUnderTheNameItIsAskedFor() throws Exception {
		String path = "download-" + UUID.randomUUID() + ".txt";
		File file = FileFactory.getNormalFile(path);
		try {
			Files.write(file.toPath(), "monthly report".getBytes(StandardCharsets.UTF_8));
			// The fileName parameter, not the stored name, becomes the attachment name.
			WebApp.Response r = WebApp.get(FileFactory.getNormalFileUrl(path) + "?fileName=report.txt");
			assertEquals(200, r.status);
			assertEquals("monthly report", r.body);
			assertEquals(Collections.singletonList("attachment;filename=report.txt"), r.headers.get("Content-Disposition"));
		} finally {
			file.delete();
		}
	}

	@Test
	public void servesAnApplicationFileThroughItsAppUrl() throws Exception {
		WebApp.Response r = WebApp.get(FileFactory.getAppFileUrl("/jsp/common/search/empty.jsp"));
		assertEquals(200, r.status);
		assertEquals(new String(Files.readAllBytes(new File("src/main/webapp/jsp/common/search/empty.jsp").toPath()),
				StandardCharsets.UTF_8), r.body);
		assertEquals(Collections.singletonList("attachment;filename=empty.jsp"), r.headers.get("Content-Disposition"));
	}

	@Test
	public void refusesPathsThatLeaveTheDataFolder() throws Exception {
		Files.write(outside.newFile("secret.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
		String link = "link-" + UUID.randomUUID();
		File linkFile = new File(FileFactory.getRootPath(), link);
		// The link lies inside the data folder but points outside it, so link/secret.txt resolves
		// outside; the servlet must refuse it after following the link.
		Files.createSymbolicLink(linkFile.toPath(), outside.getRoot().toPath());
		try {
			assertNotFound(WebApp.get(FileFactory.getNormalFileUrl(link + "/secret.txt")));
		} finally {
			// File.delete removes the link itself, not the outside folder it points to.
			linkFile.delete();
		}
		// ".." is refused before the file is looked up, by FileFactory
		WebApp.Response r = WebApp.get("/file/" + Base64.encode("../WEB-INF/web.xml"));
		assertFalse(r.body, r.body.contains("<web-app"));
	}
}
