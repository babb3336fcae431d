/* Stand-in for webMethods Integration Server: hands out users by name; no sign-in is rebuilt. */
package com.wm.app.b2b.server;

public class UserManager {

	public static User getUser(String name) {
		return new User(name);
	}
}
