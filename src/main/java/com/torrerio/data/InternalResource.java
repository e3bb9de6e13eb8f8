/*
 * Looks up one localised string in a resource bundle of this package, choosing the locale from a
 * language tag.
 */
package com.torrerio.data;

import java.util.Locale;
import java.util.ResourceBundle;

class InternalResource {
	/***
	 * 方法名
	 * loadString:
	 * 从资源文件中读取字符串
	 * @param cultureName 区域名称，""为默认区域
	 * @param key 字符串的键
	 * @param bundleName 资源文件名，与本类同包
	 * @return
	 * String
	 */
	static String loadString(String cultureName, String key, String bundleName) {
		ResourceBundle bundle = ResourceBundle.getBundle(InternalResource.class.getPackage().getName() + "." + bundleName,
				Locale.forLanguageTag(cultureName));
		// A missing bundle or key throws MissingResourceException rather than giving null.
		return bundle.getString(key);
	}
}
