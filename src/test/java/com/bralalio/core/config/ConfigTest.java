package com.bralalio.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the configuration registry Config: properties of the listed entry "common" and of added
 * files, removing an entry, and reading a file again after it changes only when it says
 * REFRESH_MODE=AUTO.
 *
 * @see com.bralalio.core.config.Config
 */
public class ConfigTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text, long lastModified) throws Exception {
		File f = new File(folder.getRoot(), name);
		FileOutputStream os = new FileOutputStream(f);
		os.write(text.getBytes("UTF-8"));
		os.close();
		f.setLastModified(lastModified);
		return f;
	}

	@Test
	public void registryServesTheListedEntryAndAddedFiles() throws Exception {
		assertEquals("value from common.properties", Config.getConfig("common").getProperty("zw", null));

		File f = write("added.properties", "colour=red\nnote=\u4e2d\u6587\n", System.currentTimeMillis());
		Config.addConfig(ConfigType.PROP, "config-test-added", f.getAbsolutePath());
		Config added = Config.getConfig("config-test-added");
		assertEquals("red", added.getProperty("colour", null));
		assertEquals("\u4e2d\u6587", added.getProperty("note", null));
		assertEquals("none", added.getProperty("missing", "none"));
		String[] names = added.getPropertyNames();
		Arrays.sort(names);
		assertEquals(Arrays.asList("colour", "note"), Arrays.asList(names));

		assertEquals(added, Config.removeConfig("config-test-added"));
		try {
			Config.getConfig("config-test-added");
			throw new AssertionError("removed config still found");
		} catch (ConfigException expected) {
		}
	}

	@Test
	public void onlyAnAutoFileIsReadAgainWhenItChanges() throws Exception {
		long then = System.currentTimeMillis() - 60000;
		File auto = write("auto.properties", "REFRESH_MODE=AUTO\nk=1\n", then);
		File manual = write("manual.properties", "k=1\n", then);
		Config autoConfig = Config.addConfig(ConfigType.PROP, "config-test-auto", auto.getAbsolutePath());
		Config manualConfig = Config.addConfig(ConfigType.PROP, "config-test-manual", manual.getAbsolutePath());

		write("auto.properties", "REFRESH_MODE=AUTO\nk=2\n", then + 2000);
		write("manual.properties", "k=2\n", then + 2000);
		assertEquals("2", autoConfig.getProperty("k", null));
		assertEquals("1", manualConfig.getProperty("k", null));
		assertTrue(Config.removeConfig("config-test-auto") != null);
		Config.removeConfig("config-test-manual");
	}
}
