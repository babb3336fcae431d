/* Stand-in for webMethods Integration Server: a user by name; no sign-in is rebuilt. */
package com.wm.app.b2b.server;

public class User {

	private final String name;

	User(String name) {
		this.name = name;
	}
}
