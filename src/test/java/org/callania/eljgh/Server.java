/*
 * Runs a ContentServer on port 8095, the port the app's URLs use, over a fresh temporary copy of
 * the stubs/contentserver/data folder. Tests can therefore delete or rewrite served files through
 * the with-methods, write and read without touching the source folder. The server starts in the
 * constructor and stops in close, so it is meant for try-with-resources. Promotion installs are
 * written to the log file that tests poll.
 */
package org.callania.eljgh;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Test helper: the content server stand-in on a copy of its data folder, on the app's port. */
public final class Server implements AutoCloseable {
	public final File data;
	public final File log;
	private final ContentServer server;

	public Server() throws IOException {
		data = Files.createTempDirectory("server").toFile();
		Path from = new File("stubs/contentserver/data").toPath();
		// Files.walk yields each directory before its contents, so folders exist before their
		// files are copied.
		try (Stream<Path> files = Files.walk(from)) {
			files.forEach(p -> {
				try {
					Files.copy(p, data.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					// Copying a directory onto one that exists can fail, and such errors are
					// skipped. Failures on files still abort.
					if (!Files.isDirectory(p)) throw new UncheckedIOException(e);
				}
			});
		}
		// The server appends promotion install reports here, and the promotion test polls this
		// file.
		log = new File(data, "promo_complete.log");
		server = new ContentServer(data, 8095, log);
		server.start();
	}

	/** Without the newer main list the app finds no update. */
	public Server withoutUpdate() {
		// Must be called before the app starts, since files are read on request.
		new File(data, "draw/maindatalist.xml").delete();
		return this;
	}

	/** Without the promotion list no promotion is offered. */
	public Server withoutPromotion() {
		new File(data, "gpromo/promo.txt").delete();
		return this;
	}

	public void write(String path, String text) throws IOException {
		Files.write(new File(data, path).toPath(), text.getBytes("UTF-8"));
	}

	public String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(data, path).toPath()), "UTF-8");
	}

	@Override
	public void close() {
		server.stop();
	}
}
