/*
 * Request verbs that HttpUtils maps to POST, PUT, or the default GET.
 */
package com.torrerio.data;

enum HttpRequestMethod {
	Post,
	Get,
	Put
}
