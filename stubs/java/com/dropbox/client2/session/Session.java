// Stand-in for the Dropbox v1 SDK: a sign-in session.
package com.dropbox.client2.session;

public interface Session {
	boolean isLinked();

	void unlink();
}
