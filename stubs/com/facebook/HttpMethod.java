/* Stand-in for Facebook's SDK 3 (not here): the methods of a graph request. */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
