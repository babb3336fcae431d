/* Stand-in for webMethods Integration Server: a full service name such as "folder.sub:name". */
package com.wm.lang.ns;

public class NSName {

	private final String fullName;

	private NSName(String fullName) {
		this.fullName = fullName;
	}

	public static NSName create(String fullName) {
		return new NSName(fullName);
	}

	public String toString() {
		return fullName;
	}
}
