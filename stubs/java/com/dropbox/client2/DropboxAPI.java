// Stand-in for the Dropbox v1 SDK: the storage calls, working on a local folder as the account.
// The folder is the system property "dropbox.stub.dir" (default <java.io.tmpdir>/dropbox_stub);
// the account email is the property "dropbox.stub.email".
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {

	public static class Entry {
		public String path;
		public boolean isDir;
		public List<Entry> contents;
	}

	public static class DropboxFileInfo {
		private final long fileSize;

		DropboxFileInfo(long fileSize) {
			this.fileSize = fileSize;
		}

		public long getFileSize() {
			return fileSize;
		}
	}

	public static class Account {
		public final String email;

		Account(String email) {
			this.email = email;
		}
	}

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	public Account accountInfo() throws DropboxException {
		assertLinked();
		return new Account(System.getProperty("dropbox.stub.email", "usuario@example.com"));
	}

	/**
	 * The hash and rev arguments are ignored in this stub, and the entry carries only path, isDir
	 * and contents. The real SDK asks the Dropbox server and fills in size, revision and the other
	 * metadata fields.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		assertLinked();
		File file = local(path);
		if (!file.exists()) throw new DropboxException("Not found: " + path);
		Entry entry = entry(path, file);
		if (list && file.isDirectory()) {
			entry.contents = new ArrayList<Entry>();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					if (entry.contents.size() >= fileLimit) break;
					entry.contents.add(entry((path.endsWith("/") ? path : path + "/") + child.getName(), child));
				}
			}
		}
		return entry;
	}

	public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
		assertLinked();
		File file = local(path);
		if (!file.isFile()) throw new DropboxException("Not found: " + path);
		try {
			InputStream in = new FileInputStream(file);
			try {
				copy(in, os);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DropboxException(e);
		}
		return new DropboxFileInfo(file.length());
	}

	/**
	 * The length and listener arguments are ignored here, so no progress is reported; the real SDK
	 * uploads to the server and reports progress through the listener.
	 */
	public Entry putFileOverwrite(String path, InputStream is, long length, ProgressListener listener) throws DropboxException {
		assertLinked();
		File file = local(path);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				copy(is, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new DropboxException(e);
		}
		return entry(path, file);
	}

	private void assertLinked() throws DropboxException {
		if (session == null || !session.isLinked()) throw new DropboxException("Session not linked");
	}

	private static File root() {
		File root = new File(System.getProperty("dropbox.stub.dir", new File(System.getProperty("java.io.tmpdir"), "dropbox_stub").getPath()));
		root.mkdirs();
		return root;
	}

	private static File local(String path) {
		return new File(root(), path);
	}

	private static Entry entry(String path, File file) {
		Entry entry = new Entry();
		entry.path = path;
		entry.isDir = file.isDirectory();
		return entry;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
	}
}
