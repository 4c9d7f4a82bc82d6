/*
 * console sorts each line into a player command, a join, quit or death, an op, or a console
 * command. Event lines go through the PluginManager first, and the message broadcast is the one
 * read back from the event, so a plug-in's change to it shows in the output.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in server: it does the host's part for Namer and no more. It loads each jar in
 * plugins/ through its plugin.yml and enables it, reads console lines (join NAME, quit NAME,
 * die NAME, op NAME, "NAME: /command args", any other line a console command, stop), and prints
 * what each receiver is sent, each broadcast and the plug-ins' log lines, colour codes as &x.
 * Its arguments name the optional stand-in plug-ins present: TagAPI, PermissionsEx, Vault.
 */
public class Server {
	private final File folder;
	private final PrintStream out;
	private final Logger logger = Logger.getLogger("Minecraft");
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final World world = new World();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, String> permissionDefaults = new HashMap<String, String>();
	private final Set<String> ops = new HashSet<String>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			print("[CONSOLE] " + message);
		}
	};

	public Server(File folder, PrintStream out, List<String> present) {
		this.folder = folder;
		this.out = out;
		// Each new Server replaces the static one, which lets each test build its own; Bukkit's
		// own setServer throws once a server is set.
		Bukkit.setServer(this);
		logger.setUseParentHandlers(false);
		for (Handler handler : logger.getHandlers())
			logger.removeHandler(handler);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		for (String name : present)
			pluginManager.addPlugin(name, new JavaPlugin());
		if (present.contains("Vault")) {
			servicesManager.register(Permission.class, new Permission());
			servicesManager.register(Chat.class, new Chat());
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out, Arrays.asList(args));
		File[] jars = new File("plugins").listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().endsWith(".jar");
			}
		});
		for (File jar : jars == null ? new File[0] : jars)
			server.load(jar);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			try {
				server.console(line);
			}
			catch (RuntimeException e) {
				e.printStackTrace(System.out);
			}
		}
		server.stop();
	}

	/**
	 * Loads a plug-in jar, or a folder of built classes, through its plugin.yml and enables it.
	 */
	public void load(File source) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { source.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		for (Map.Entry<String, Map<String, Object>> node : description.getPermissions().entrySet())
			permissionDefaults.put(node.getKey(), String.valueOf(node.getValue().get("default")));
		plugins.add(plugin);
		pluginManager.addPlugin(description.getName(), plugin);
		plugin.onEnable();
	}

	public void stop() {
		for (JavaPlugin plugin : plugins)
			plugin.onDisable();
	}

	public void console(String line) {
		String[] words = line.split(" ", 2);
		String name = words.length == 2 ? words[1] : "";
		int colon = line.indexOf(": /");
		if (colon > 0) {
			Player player = online(line.substring(0, colon));
			if (player != null) {
				PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line.substring(colon + 2));
				pluginManager.callEvent(event);
				if (!event.isCancelled())
					dispatchCommand(player, event.getMessage().substring(1));
			}
		}
		else if (words[0].equals("join")) {
			Player player = new Player(this, name);
			players.put(name, player);
			PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game.");
			pluginManager.callEvent(event);
			broadcast(event.getJoinMessage());
		}
		else if (words[0].equals("quit")) {
			Player player = online(name);
			if (player != null) {
				PlayerQuitEvent event = new PlayerQuitEvent(player, name + " left the game.");
				pluginManager.callEvent(event);
				players.remove(name);
				broadcast(event.getQuitMessage());
			}
		}
		else if (words[0].equals("die")) {
			Player player = online(name);
			if (player != null) {
				PlayerDeathEvent event = new PlayerDeathEvent(player, name + " died");
				pluginManager.callEvent(event);
				broadcast(event.getDeathMessage());
			}
		}
		else if (words[0].equals("op")) {
			ops.add(name);
			print("Opped " + name);
		}
		else {
			dispatchCommand(console, line);
		}
	}

	private Player online(String name) {
		Player player = players.get(name);
		if (player == null)
			print(name + " is not online");
		return player;
	}

	public void print(String text) {
		out.println(text.replace('\u00A7', '&'));
	}

	private void broadcast(String message) {
		if (message != null)
			print(message);
	}

	public boolean isOp(String name) {
		return ops.contains(name);
	}

	/**
	 * The default that a loaded plugin.yml gives the node, or null when none declares it.
	 */
	public String getPermissionDefault(String node) {
		return permissionDefaults.get(node);
	}

	public World getWorld() {
		return world;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public Player getPlayerExact(String name) {
		return players.get(name);
	}

	/**
	 * The player with exactly that name, else every online player whose name holds the text,
	 * ignoring case.
	 */
	public List<Player> matchPlayer(String text) {
		List<Player> matched = new ArrayList<Player>();
		for (Player player : players.values()) {
			if (player.getName().equalsIgnoreCase(text))
				return Arrays.asList(player);
			if (player.getName().toLowerCase().contains(text.toLowerCase()))
				matched.add(player);
		}
		return matched;
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(words[0].toLowerCase());
			if (command != null)
				return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		sender.sendMessage("Unknown command");
		return false;
	}
}
