/*
 * Keeps, as process-wide static state, which licence to use: an XML text or a file path. Each
 * setter clears the other, so the two are never both non-empty.
 */
package com.torrerio.data;

/**
 * 许可类。保存要使用的许可：许可XML或许可文件路径，同一时间只保存其中一个。
 */
public class License {
	private static String g_specifyLicenseXML = ""; //指定的许可XML
	private static String g_specifyLicenseFilePath = ""; //指定的许可文件路径

	/**
	 * 指定要使用的许可XML，同时清除指定的许可文件路径。
	 * @param licenseXML 许可XML
	 */
	public static void setSpecifyLicenseXML(String licenseXML) {
		g_specifyLicenseXML = licenseXML;
		g_specifyLicenseFilePath = "";
	}

	/**
	 * 指定要使用的许可文件路径，同时清除指定的许可XML；传入""则不指定任何许可。
	 * @param licenseFilePath 许可文件路径
	 */
	public static void setSpecifyLicenseFilePath(String licenseFilePath) {
		g_specifyLicenseFilePath = licenseFilePath;
		g_specifyLicenseXML = "";
	}
}
