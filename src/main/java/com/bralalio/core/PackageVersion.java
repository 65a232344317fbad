/*
 * Reads the implementation version from this package's manifest, or null when unavailable.
 */
package com.bralalio.core;

public class PackageVersion {
	
	public static String getVersion(){
		Package pkg = PackageVersion.class.getPackage();
		return null!=pkg?pkg.getImplementationVersion():null;
	}
}
