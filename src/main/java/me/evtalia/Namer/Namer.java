/*
 * Plugin entry point that loads, indexes and saves Name records and wires up listeners and
 * commands. Records live in two places: nicks.yml, under "Nicks.<account name>", and nickMap in
 * memory, keyed by nickname. updateNick keeps the two in step and saves the file on each call.
 * Three pending maps, keyed by player name, hold requests for nickname, prefix and suffix changes.
 * onEnable also checks for the optional TagAPI, PermissionsEx and Vault integrations and records
 * what it finds in static fields.
 */
package me.evtalia.Namer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Namer extends JavaPlugin {

	static {
		// Registration has to happen before nicks.yml is loaded, so that entries under "Nicks"
		// come back from get() as Name objects rather than plain maps.
		ConfigurationSerialization.registerClass(Name.class);
	}

	/**
	 * Set from setupPermissions only, so it reflects whether a Vault permission provider exists;
	 * the chat lookup does not affect it.
	 */
	public static boolean	hasVault	= false;
	public static boolean	tagAPI;
	public static boolean	pex			= false;

	public static PermissionManager		permissions			= null;
	public static Permission			permission			= null;
	public static Chat	chat				= null;

	private FileConfiguration	namerConfig			= null;
	private FileConfiguration	nickFile			= null;
	private Logger				_logger				= Logger.getLogger("Minecraft");
	private String				_pluginName;
	public Namer				_thisPlugin;
	/**
	 * Index from current nickname to record; updated through updateNick and cacheNick.
	 */
	private HashMap<String, Name>	nickMap;
	private HashMap<String, Pending>	pendingNickName;
	private HashMap<String, Pending>	pendingPrefix;
	private HashMap<String, Pending>	pendingSuffix;

	public static File			directory;

	/**
	 * Saves both files before clearing the in-memory maps, so nothing held only in memory is lost
	 * on shutdown.
	 */
	@Override
	public void onDisable() {
		PluginDescriptionFile yml = this.getDescription();
		saveNicksFile();
		saveConfig();
		nickMap.clear();
		pendingNickName.clear();
		pendingPrefix.clear();
		pendingSuffix.clear();
		_logger.info(yml.getName() + " is now disabled.");

	}

	@Override
	public void onEnable() {

		nickMap = new HashMap<String, Name>(15);
		pendingNickName = new HashMap<String, Pending>(15);
		pendingPrefix = new HashMap<String, Pending>(15);
		pendingSuffix = new HashMap<String, Pending>(15);
		PluginDescriptionFile yml = this.getDescription();
		_pluginName = yml.getName();
		log(yml.getVersion() + " loading.");

		directory = this.getDataFolder();

		// copyDefaults followed by saveConfig writes any default keys missing from config.yml to
		// disk.
		namerConfig = this.getConfig();
		namerConfig.getDefaults();
		namerConfig.options().copyDefaults(true);
		saveConfig();

		File confFile = new File(this.getDataFolder(), "nicks.yml");
		nickFile = YamlConfiguration.loadConfiguration(confFile);

		// On first run, nicks.yml is seeded from the bundled resource, when there is one, and
		// written out right away.
		if (!confFile.exists()) {
			InputStream defConfigStream = this.getResource("nicks.yml");
			if (defConfigStream != null) {
				YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
				nickFile.setDefaults(defConfig);
				nickFile.options().copyDefaults(true);
			}
			saveNicksFile();
		}
		else {
			// getKeys(false) returns only the direct children of "Nicks", one per account name.
			// Each entry is deserialized to a Name and written back to the same path through
			// storeNick; this fills the file configuration, not nickMap.
			ConfigurationSection cs = nickFile.getConfigurationSection("Nicks");
			if (cs != null) {
				Set<String> players = cs.getKeys(false);
				Object[] array = players.toArray();
				for (int i = 0; i < array.length; i++) {
					Name player = (Name) nickFile.get("Nicks." + array[i]);
					storeNick(player);
				}
			}
			else {
				nickFile.createSection("Nicks");
			}
			saveNicksFile();
		}
		PluginManager pm = this.getServer().getPluginManager();

		NamerEventListener listener = new NamerEventListener(this);
		pm.registerEvents(listener, this);

		// TagAPI is detected only by its plugin being present; its listener is registered only
		// then, and the tagAPI flag records the result for other code.
		if (pm.getPlugin("TagAPI") != null) {
			TagListener tListener = new TagListener(this);
			pm.registerEvents(tListener, this);
			log(ChatColor.GREEN + "TagAPI found! Tag events have been registered.");
			tagAPI = true;
		}
		else {
			tagAPI = false;
			log(ChatColor.RED + "TagAPI not found... not registering tag events. (cannot modify above user name)");
		}

		if (pm.getPlugin("PermissionsEx") != null) {
			pex = true;
			permissions = PermissionsEx.getPermissionManager();
			log("PEX found... Now using PEX");
		}
		else {
			pex = false;
		}

		hasVault = setupPermissions();
		setupChat();
		if (hasVault) {
			log("Vault found... You should be able to use all components of the this plugin now.");
		}
		else
			log("Vault not found.");

		// All thirteen commands share one executor instance.
		NamerCommandExecutor cmd = new NamerCommandExecutor(this);
		this.getCommand("nick").setExecutor(cmd);
		this.getCommand("prefix").setExecutor(cmd);
		this.getCommand("suffix").setExecutor(cmd);
		this.getCommand("credit").setExecutor(cmd);
		this.getCommand("adddisabled").setExecutor(cmd);
		this.getCommand("setmaxlength").setExecutor(cmd);
		this.getCommand("listdisabled").setExecutor(cmd);
		this.getCommand("t").setExecutor(cmd);
		this.getCommand("si").setExecutor(cmd);
		this.getCommand("toggledisplay").setExecutor(cmd);
		this.getCommand("resetnick").setExecutor(cmd);
		this.getCommand("resetprefix").setExecutor(cmd);
		this.getCommand("resetsuffix").setExecutor(cmd);

		Utils.updateNicks(this);

		log(yml.getVersion() + " is now enabled!");
	}

	/**
	 * Stores the Vault chat provider in the static chat field when one is registered; the boolean
	 * result is not used by onEnable.
	 */
	private boolean setupChat() {

		RegisteredServiceProvider<Chat> chatProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.chat.Chat.class);
		if (chatProvider != null) {
			this.chat = chatProvider.getProvider();
		}

		return (chat != null);
	}

	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider != null) {
			permission = permissionProvider.getProvider();
		}
		return (permission != null);
	}

	/**
	 * Saves both files before reloading, so in-memory changes are written out first and not
	 * replaced by the older copy on disk.
	 */
	public void reloadConfigs() {
		saveConfig();
		saveNicksFile();
		loadNicksFile();
		loadConfigFile();
	}

	public void loadConfigFile() {
		namerConfig = this.getConfig();
	}

	public void loadNicksFile() {
		File confFile = new File(this.getDataFolder(), "nicks.yml");
		nickFile = YamlConfiguration.loadConfiguration(confFile);
	}

	public FileConfiguration getNicksFile() {
		return nickFile;
	}

	/**
	 * Logs and returns false on an IOException instead of throwing, so callers such as updateNick
	 * carry on when a save fails.
	 */
	public boolean saveNicksFile() {
		try {
			nickFile.save(new File(this.getDataFolder(), "nicks.yml"));
			return true;
		}
		catch (IOException e) {
			log("Could not save Namer nicks.yml config.");
			return false;
		}
	}

	public boolean saveMyConfig() {
		try {
			namerConfig.save(new File(this.getDataFolder(), "config.yml"));
			return true;
		}
		catch (IOException e) {
			log("Could not save Namer config.yml config.");
			return false;
		}
	}

	public void storeNick(Name name) {
		this.getNicksFile().set("Nicks." + name.getName(), name);
	}

	/**
	 * Setting the path to null deletes the player's section; nothing is saved until saveNicksFile
	 * runs.
	 */
	public void removeNick(Name name) {
		this.getNicksFile().set("Nicks." + name.getName(), null);
	}

	public void log(String message) {
		_logger.info("[" + _pluginName + "] " + message);
	}

	public HashMap<String, Name> getNickMap() {
		return this.nickMap;
	}

	public HashMap<String, Pending> getPendingPrefix() {
		return this.pendingPrefix;
	}

	public HashMap<String, Pending> getPendingNick() {
		return this.pendingNickName;
	}

	public void addPendingPrefix(Player p, Pending pending) {
		getPendingPrefix().put(p.getName(), pending);
		p.sendMessage(pending.getMessage());
	}

	public void addPendingSuffix(Player p, Pending pending) {
		getPendingSuffix().put(p.getName(), pending);
		p.sendMessage(pending.getMessage());
	}

	public void addPendingNick(Player p, Pending pending) {
		getPendingNick().put(p.getName(), pending);
		p.sendMessage(pending.getMessage());
	}

	/**
	 * getInt returns 0 when "maxlength" is absent, which would make every non-empty value too
	 * long.
	 */
	public int getMaxLength() {
		return this.getConfig().getInt("maxlength");
	}

	public int getMaxPrefix() {
		return this.getConfig().getInt("maxprefixlength");
	}

	/**
	 * Re-keys the index when the nickname changes: for Bob renamed to Rob, oldNick "Bob" is
	 * removed and the record is put under "Rob". A null oldNick just refreshes the entry under the
	 * current nickname. The file section is rewritten and saved on every call.
	 */
	public void updateNick(Name name, String oldNick, Player player) {

		if (oldNick != null) {
			if (nickMap.containsKey(oldNick))
				nickMap.remove(oldNick);
		}
		getNicksFile().set("Nicks." + name.getName(), name);
		nickMap.put(name.getNickName(), name);

		saveNicksFile();
	}

	public void setMaxLength(int val) {
		this.getConfig().set("maxlength", val);
		this.saveConfig();
	}

	/**
	 * Appends without checking for duplicates, then persists config.yml at once; getStringList
	 * gives an empty list when the key is absent.
	 */
	public void addDisabled(String val) {
		List<String> vals = this.getConfig().getStringList("disabled");
		vals.add(val);
		this.getConfig().set("disabled", vals);
		this.saveConfig();
	}

	public List<String> getDisabled() {
		return this.getConfig().getStringList("disabled");
	}

	/**
	 * Updates only the in-memory index; nothing is written to nicks.yml.
	 */
	public void cacheNick(Name name) {
		nickMap.put(name.getNickName(), name);
	}

	/**
	 * Looks up by account name, not nickname, and returns null when no section exists under that
	 * name.
	 */
	public Name getNick(String name) {
		return (Name) getNicksFile().get("Nicks." + name);
	}

	public HashMap<String, Pending> getPendingSuffix() {
		return this.pendingSuffix;
	}
}
