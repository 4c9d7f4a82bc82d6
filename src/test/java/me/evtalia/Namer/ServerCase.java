package me.evtalia.Namer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the stand-in server in a folder of its own, enabling Namer from its built classes and
 * plugin.yml as the server enables a plug-in jar, and gives what console lines print.
 */
public abstract class ServerCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Server server;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	/**
	 * Starts the server with the optional stand-ins named, without Namer.
	 */
	protected void create(String... present) throws Exception {
		// A real server starts in a fresh JVM, where Namer finds no Vault service left from before.
		Namer.permission = null;
		Namer.chat = null;
		server = new Server(folder.getRoot(), new PrintStream(output, true, "UTF-8"), Arrays.asList(present));
	}

	/**
	 * Enables Namer on the running server and gives what that printed.
	 */
	protected String enable() throws Exception {
		output.reset();
		server.load(new File("target/classes"));
		return output.toString("UTF-8");
	}

	protected String start(String... present) throws Exception {
		create(present);
		return enable();
	}

	protected String run(String... lines) throws Exception {
		output.reset();
		for (String line : lines)
			server.console(line);
		return output.toString("UTF-8");
	}

	protected String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/Namer/" + file).toPath()), "UTF-8");
	}
}
