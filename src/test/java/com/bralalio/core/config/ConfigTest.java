/*
 * Writes property files into a temporary folder with chosen modification times and registers them
 * with Config by name. One test loads a separate copy of Config in its own class loader, so that
 * copy reads a common_component.xml placed in that folder. The last test gives two files newer
 * times, so only the file set to refresh itself returns the new value.
 */
package com.bralalio.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.apache.log4j.Logger;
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

	/**
	 * A fresh folder for each test, deleted afterwards, so files from one test never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Sets the modification time explicitly so the refresh test controls which file looks changed.
	 */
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
		// The entry common comes from the configuration on the normal test classpath.
		assertEquals("value from common.properties", Config.getConfig("common").getProperty("zw", null));

		File f = write("added.properties", "colour=red\nnote=\u4e2d\u6587\n", System.currentTimeMillis());
		Config.addConfig(ConfigType.PROP, "config-test-added", f.getAbsolutePath());
		Config added = Config.getConfig("config-test-added");
		assertEquals("red", added.getProperty("colour", null));
		// The file was written as UTF-8, so these non-ASCII characters come back intact.
		assertEquals("\u4e2d\u6587", added.getProperty("note", null));
		assertEquals("none", added.getProperty("missing", "none"));
		String[] names = added.getPropertyNames();
		Arrays.sort(names);
		assertEquals(Arrays.asList("colour", "note"), Arrays.asList(names));

		// removeConfig returns the Config it removed, the same object getConfig gave.
		assertEquals(added, Config.removeConfig("config-test-added"));
		try {
			// After removal, looking up the name throws ConfigException.
			Config.getConfig("config-test-added");
			throw new AssertionError("removed config still found");
		} catch (ConfigException expected) {
		}
	}

	@Test
	public void aListedEntryOfTypePropertiesIsRegistered() throws Exception {
		File props = write("listed.properties", "colour=blue\n", System.currentTimeMillis());
		// Written into the folder root that heads the new loader's classpath, so the fresh Config
		// finds this file as its configuration.
		write("common_component.xml", "<configuration><ConfigProperties><Properties><name>listed</name>"
				+ "<type>properties</type><url>" + props.getAbsolutePath()
				+ "</url></Properties></ConfigProperties></configuration>", System.currentTimeMillis());
		// A fresh copy of Config reads the file above as its classpath config file.
		URLClassLoader loader = new URLClassLoader(new URL[] { folder.getRoot().toURI().toURL(),
				Config.class.getProtectionDomain().getCodeSource().getLocation(),
				Logger.class.getProtectionDomain().getCodeSource().getLocation() },
				ClassLoader.getSystemClassLoader().getParent());
		ClassLoader saved = Thread.currentThread().getContextClassLoader();
		// The context loader points at the new loader for the call and is restored in finally, so
		// later tests keep the usual loader.
		Thread.currentThread().setContextClassLoader(loader);
		try {
			// Reflection is needed because the Config class from this loader is a different class
			// from the Config this test compiled against.
			Object listed = loader.loadClass(Config.class.getName()).getMethod("getConfig", String.class)
					.invoke(null, "listed");
			assertEquals("blue", listed.getClass().getMethod("getProperty", String.class, String.class)
					.invoke(listed, "colour", null));
		} finally {
			Thread.currentThread().setContextClassLoader(saved);
			loader.close();
		}
	}

	@Test
	public void addingATypeWithoutAConfigClassIsRefused() throws Exception {
		File f = write("added.xml", "<configuration/>", System.currentTimeMillis());
		try {
			// PROP files can be added, but an XML type has no Config class to build, so adding it
			// throws.
			Config.addConfig(ConfigType.XML, "config-test-xml", f.getAbsolutePath());
			throw new AssertionError("XML config added");
		} catch (ConfigException expected) {
		}
	}

	@Test
	public void onlyAnAutoFileIsReadAgainWhenItChanges() throws Exception {
		// Starting a minute in the past lets the rewrite below take a later time that is still not
		// in the future.
		long then = System.currentTimeMillis() - 60000;
		File auto = write("auto.properties", "REFRESH_MODE=AUTO\nk=1\n", then);
		File manual = write("manual.properties", "k=1\n", then);
		Config autoConfig = Config.addConfig(ConfigType.PROP, "config-test-auto", auto.getAbsolutePath());
		Config manualConfig = Config.addConfig(ConfigType.PROP, "config-test-manual", manual.getAbsolutePath());

		// Two seconds later than the first write, enough for file systems that keep modification
		// times in whole seconds.
		write("auto.properties", "REFRESH_MODE=AUTO\nk=2\n", then + 2000);
		write("manual.properties", "k=2\n", then + 2000);
		assertEquals("2", autoConfig.getProperty("k", null));
		// Without REFRESH_MODE=AUTO the old value stays even though the file changed.
		assertEquals("1", manualConfig.getProperty("k", null));
		assertTrue(Config.removeConfig("config-test-auto") != null);
		Config.removeConfig("config-test-manual");
	}
}
