package com.bralalio.core.config;

/** 
 * ClassName:ConfigDemo 
 */
public class ConfigDemo
{
	public static void main(String[] args){
		// Throws ConfigException unless an entry named sdr_app was registered from the config
		// file.
		System.out.println(Config.getConfig("sdr_app").getProperty("FieldExtend.className", "value of key1"));
	}
}
