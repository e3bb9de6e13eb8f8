/*
 * Gathers the local host name, IP address and hardware address once, at class load, and stores
 * them in static fields. buildGetLicensePost combines those fields with operating system
 * properties and fixed software identifiers into a LicensePostParams object, then serializes it to
 * JSON with Genson. Any failure during class load is recorded through CloudLicenseError, and the
 * affected fields stay null.
 */
package com.torrerio.data;

import com.owlike.genson.Genson;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Formatter;
import java.util.Locale;
import java.util.Properties;

class RequestParas {
	/***
	 * 本机名称
	 */
	private static String g_HostName;
	/***
	 * 本机IP
	 */
	private static String g_IPAddress;
	/***
	 * 本机MAC
	 */
	private static String g_MacAddress;
	/**
	 * 模块的静态构造函数
	 */
	static {
		try {
			InetAddress address = InetAddress.getLocalHost();
			g_HostName = address.getHostName();
			// getByInetAddress returns null when no interface holds the address, and the resulting
			// NullPointerException is caught and recorded below.
			NetworkInterface ni = NetworkInterface.getByInetAddress(address);
			byte[] mac = ni.getHardwareAddress();
			if (mac == null) {
				// Without a hardware address, the bytes of the interface's first IP address are
				// used instead, so an IPv4 address yields four hex pairs.
				mac = ni.getInetAddresses().nextElement().getAddress();
			}
			g_IPAddress = address.getHostAddress();
			Formatter formatter = new Formatter();
			for (int i = 0; i < mac.length; i++) {
				// The Formatter accumulates its output, so each toString holds all pairs so far;
				// bytes 0x00 and 0x1A end as "00-1A" after the last pass.
				g_MacAddress = formatter.format(Locale.getDefault(), "%02X%s", mac[i], (i < mac.length - 1) ? "-" : "").toString();
			}
		}catch(Exception e) {
			CloudLicenseError.setLastError("get local MAC address error...");
			CloudLicenseError.setLastError(e);
		}
		
	}
	/***
	 * 方法名
	 * buildGetLicensePost:
	 * 获取许可参数
	 * @return
	 * String
	 */
	public static String buildGetLicensePost() {
		LicensePostParams params  = new LicensePostParams();
		Properties props= System.getProperties();
		params.machine.ipAddr = g_IPAddress;
		params.machine.macAddr = g_MacAddress;
		params.machine.name = g_HostName;
		// This reports the operating system's bitness, while sun.arch.data.model below reports the
		// JVM's, so a 32-bit JVM on a 64-bit OS gives "64" and "32".
		params.machine.osArch = getSystemArch();
		params.machine.osName = props.getProperty("os.name");
		params.software.name = "SuperMap iObjects Java";
		params.software.productType = CloudLicense.UGO_TYPE_DEFINE;
		params.software.arch = props.getProperty("sun.arch.data.model");
		params.software.version = "8C";
		String versionMsg = InternalResource.loadString("", "Global_ProductionVersion", "data_resources");
		params.software.versionDetail = versionMsg;
		Genson genson = new Genson();
		return genson.serialize(params);
	}
	/***
	 * 方法名
	 * getSystemArch:
	 * 获取系统位数
	 * @return
	 * String
	 */
	static String getSystemArch() {
		 String arch = System.getenv("PROCESSOR_ARCHITECTURE");
		 String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
		 // These are Windows variables: a 32-bit process on 64-bit Windows sees x86 and AMD64,
		 // giving "64"; where both are unset the result is "32".
		 if ((arch != null && arch.endsWith("64")) || (wow64Arch != null && wow64Arch.endsWith("64"))) {
			 return "64";
		 }
		return "32";
	}
}
