/*
 * Modes Config reads from REFRESH_MODE; only AUTO triggers reloads there.
 */
package com.bralalio.core.config;

enum RefreshMode {
	AUTO, MANUAL, INTERVAL
}
