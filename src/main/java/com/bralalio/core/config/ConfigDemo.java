/*
 * Registers classpath common.properties as sdr_app, then prints key zw or its default.
 */
package com.bralalio.core.config;

public class ConfigDemo {
	
	public static void main(String[] args) {
		Config.addConfig(ConfigType.PROP, "sdr_app", "common.properties");
		System.out.println(Config.getConfig("sdr_app").getProperty("zw", "value of key1"));
	}
	
}
