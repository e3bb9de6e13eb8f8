/*
 * Selects the Content-Type header that HttpUtils sets: form-encoded or JSON.
 */
package com.torrerio.data;

enum ContentType {
	WWW,
	JSON
}
