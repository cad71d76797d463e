/*
 * Write-only record of a package's name, version name and integer version code; no field has a
 * getter.
 */
package com.dorvivia.model;

/**
 * An installed package, as android.content.pm.PackageInfo names it.
 */
public class PackageEntity {

	private String packageName;

	private String versionName;

	private int versionCode;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
