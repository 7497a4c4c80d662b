/*
 * Holds one update record: a version string for display, an integer version code, a description
 * and a download address for the package, all plain fields with getters and setters.
 */
package com.miremex.library.model;

/*
 * 自托管的升级信息 (StaticDataUtil.UPDATAURL)
 */
public class UpdataInfo {

	private String Version;
	private int VersionCode;
	private String Description;
	private String Apkurl;

	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public int getVersionCode() {
		return VersionCode;
	}
	public void setVersionCode(int versionCode) {
		VersionCode = versionCode;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getApkurl() {
		return Apkurl;
	}
	public void setApkurl(String apkurl) {
		Apkurl = apkurl;
	}
}
