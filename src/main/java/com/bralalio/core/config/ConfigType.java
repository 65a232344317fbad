/*
 * Config kinds; of these, Config.addConfig builds an instance only for PROP.
 */
package com.bralalio.core.config;

public enum ConfigType {
	PROP,XML,DATABASE
}
