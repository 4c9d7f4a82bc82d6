/*
 * Handles every chat command of the nickname plugin: onCommand picks a handler by command name,
 * and each handler checks permission nodes, resolves a target player and then changes nicknames,
 * prefixes, suffixes, credits or plugin settings. Stored records are read from the plugin's nicks
 * file under the key "Nicks." plus the player's real name and are cast to Name. Admin-tier
 * requests apply a change at once through Name, while player-tier requests for oneself are queued
 * as Pending objects in the plugin's pending maps until the player sends /si, which resolves and
 * removes one of them. The pex flag is refreshed at the start of each onCommand call and read
 * later by checkPerms, so permission checks depend on that step having run first. Every handler
 * returns true on every path, so Bukkit never prints the command's registered usage text.
 */
package me.evtalia.Namer;

import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.kitteh.tag.TagAPI;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class NamerCommandExecutor implements CommandExecutor {
    private Namer _plugin;
    /**
     * Set by onCommand on every call and read by checkPerms to choose PermissionsEx when Vault is
     * absent.
     */
    boolean pex;
    PermissionManager permissions;
 
    NamerCommandExecutor(Namer plugin) { this._plugin = plugin; }
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label,
			String[] args) {
		// Stays null for the console and any other non-player sender. Most handlers test player !=
		// null before checking permissions, so such senders skip those checks. The admin and
		// player tiers also need a player, so those senders are refused there.
		Player player = null;
		if(sender instanceof Player) {
			player = (Player)sender;
		}
		// Checked again for each command rather than once, so the choice of permission backend
		// follows PermissionsEx being enabled or disabled while the server runs.
		if(Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx")) {
			permissions = PermissionsEx.getPermissionManager();
			pex = true;
		} else {
			pex = false;
		}
		// Command names are compared case-insensitively. An unknown name falls through and returns
		// true with no message.
		if(command.getName().equalsIgnoreCase("listdisabled")) {
			return this.runListDisabledCommand(sender, player, args);
		} else if (command.getName().equalsIgnoreCase("adddisabled")) {
			return this.runAddDisabledCommand(sender, player, args);
		} else if (command.getName().equalsIgnoreCase("setmaxlength")) {
			return this.runMaxLengthCommand(sender, player, args);
		} else if (command.getName().equalsIgnoreCase("credit")) {
			return this.runCreditCommand(sender, player, args);
		} else if (command.getName().equalsIgnoreCase("prefix")) {
			// /prefix and /suffix with no arguments act like /resetprefix and /resetsuffix.
			if(args.length == 0) {
				return this.runResetPrefixCommand(sender, player, args);
			} else {
				return this.runPrefixCommand(sender, player, args);
			}
		} else if (command.getName().equalsIgnoreCase("suffix")) {
			if(args.length == 0) {
				return this.runResetSuffixCommand(sender, player, args);
			} else {
				return this.runSuffixCommand(sender, player, args);
			}
		} else if (command.getName().equalsIgnoreCase("si")) {
			return this.runYesCommand(sender, player, args);
		} else if (command.getName().equalsIgnoreCase("toggledisplay")) {
			return this.runToggleCommand(sender, player, args);
		} else if (command.getName().equalsIgnoreCase("resetnick")) {
			return this.runResetNickCommand(sender, player, args);
		} else if (command.getName().equalsIgnoreCase("resetprefix")) {
			return this.runResetPrefixCommand(sender, player, args);
		} else if (command.getName().equalsIgnoreCase("resetsuffix")) {
			return this.runResetSuffixCommand(sender, player, args);
		} else if (command.getName().equalsIgnoreCase("nick")) {
			// For /nick, the first argument is tested against the words help, info and check
			// before it can be a player name or nickname. A player literally named help, info or
			// check therefore cannot be the first argument of a rename.
			if (args.length == 0) {
				return this.runResetNickCommand(sender, player, args);
			} else if (args[0].equalsIgnoreCase("help")) {
				return this.runHelpCommand(sender, player, args);
			} else if (args[0].equalsIgnoreCase("info")) {
				return this.runInfoCommand(sender, player, args);
			} else if (args[0].equalsIgnoreCase("check")) {
				return this.runPInfoCommand(sender, player, args);
			} else {
				return this.runNickCommand(sender, player, args);
			}
		}
		return true;
	}

	/**
	 * Reached from "/nick help", so args[0] is the word help and any page number is args[1].
	 */
	private boolean runHelpCommand(CommandSender sender, Player player,
			String[] args) {
		String[] helpList = { "/nick help [#] -- Displays this help",
							  "/nick info [player] -- Displays player nick info",
							  "/nick [player] $nickname$ -- Changes nickname for player",
							  "/credit [player] $#$ -- gives # credits",
							  "/adddisabled $ -- Adds string val to disabled list",
							  "/listdisabled $ -- Displays disabled list",
							  "/setmaxlength $#$ -- Sets max length for string to #",
							  "/t $ -- Translates command: example: /t 1 2 /tp nick1 nick2",
							  "/nick check $nick$ -- Looks up nickname",
							  "/prefix [player] $nickname$ -- Changes a users prefix",
							  "/suffix [player] $nickname$ -- Changes a users suffix",
							  "/toggledisplay [player] -- Toggles display above a person head to use nickname or not.",
							  "/resetnick [player] -- Resets player's nickname",
							  "/resetprefix [player] -- Resets player's prefix",
							  "/resetsuffix [player] -- Resets player's suffix"};
		if(player != null && !this.checkPerms(player, "nick.help") && !player.isOp()) {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
		// A bare "/nick help" shows page 1. For example, "/nick help 2" parses 2 and printArray
		// lists entries 9 to 15.
		if(args.length == 1 || args.length == 0) {
			sender.sendMessage(ChatColor.RED + "Nick User Commands:");
			this.printArray(helpList, 1, sender);
			return true;
		} else if(args.length > 1) {
			int page = 0;
			try {
				// A page that is not a number gets the usage text. A number out of range is left
				// for printArray to report.
				page = Integer.parseInt(args[1]);
				sender.sendMessage(ChatColor.RED + "Nick User Commands:");
				this.printArray(helpList, page, sender);
				return true;
			} catch(NumberFormatException ex) {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
				sender.sendMessage(ChatColor.RED + "/nick help [#]");
				return true;
			}
		}
		sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
		sender.sendMessage(ChatColor.RED + "/nick help [#]");
		return true;
	}

	/**
	 * Takes no arguments and sends each entry of the plugin's disabled list as its own message,
	 * without colour, under a red header.
	 */
	private boolean runListDisabledCommand(CommandSender sender, Player player,
			String[] args) {
		if(player != null && !this.checkPerms(player, "nick.listdisabled") && !player.isOp()) {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
		if(args.length == 0) {
			List<String> list = this._plugin.getDisabled();
			sender.sendMessage(ChatColor.RED + "Disabled nicknames:");
			Iterator<String> i = list.iterator();
			while(i.hasNext()) {
				sender.sendMessage(i.next());
			}
			return true;
		} else {
			sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
			sender.sendMessage(ChatColor.RED + "/listdisabled");
			return true;
		}
	}

	/**
	 * Runs for /si. Holding any one of four nodes is enough, since the command confirms a queued
	 * nick, prefix or suffix change.
	 */
	private boolean runYesCommand(CommandSender sender, Player player,
			String[] args) {
		if(player != null && !this.checkPerms(player, "nick.rename") && !this.checkPerms(player, "nick.name.player") && !this.checkPerms(player, "nick.prefix.player") && !this.checkPerms(player, "nick.suffix.player") && !player.isOp()) {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
		// The maps are keyed by the player's real name and checked in the order nick, prefix,
		// suffix. Only the first match is resolved per /si, so a player with both a pending nick
		// and a pending prefix needs two /si commands. Each entry is removed right after it
		// resolves so it cannot run twice.
		if(player != null && this._plugin.getPendingNick().containsKey(player.getName())) {
			this._plugin.getPendingNick().get(player.getName()).resolve(this._plugin);
			this._plugin.getPendingNick().remove(player.getName());
		} else if(player != null && this._plugin.getPendingPrefix().containsKey(player.getName())) {
			this._plugin.getPendingPrefix().get(player.getName()).resolve(this._plugin);
			this._plugin.getPendingPrefix().remove(player.getName());
		} else if(player != null && this._plugin.getPendingSuffix().containsKey(player.getName())) {
			this._plugin.getPendingSuffix().get(player.getName()).resolve(this._plugin);
			this._plugin.getPendingSuffix().remove(player.getName());
		} else {
			sender.sendMessage(ChatColor.RED + "Un gato!");
		}
		return true;
	}

	private boolean runAddDisabledCommand(CommandSender sender, Player player,
			String[] args) {
		if(player != null && !this.checkPerms(player, "nick.adddisabled") && !player.isOp()) {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
		// Every argument is joined with single spaces into one entry. For example, "/adddisabled
		// bad word" adds "bad word".
		if(args.length > 0) {
			String val = "";
			for(int i = 0; i < args.length; i++) {
				if(i == 0) {
					val = args[i];
				} else {
					val = val + " " + args[i];
				}
			}
			this._plugin.addDisabled(val);
			sender.sendMessage(ChatColor.RED + "Added: " + ChatColor.GREEN + val + ChatColor.RED + " to disabled list.");
			return true;
		} else {
			sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
			sender.sendMessage(ChatColor.RED + "/adddisabled $val$");
			return true;
		}
	}

	/**
	 * Flips whether a stored record shows its nickname above the player's head, then pushes the
	 * record back through updateNick.
	 */
	private boolean runToggleCommand(CommandSender sender, Player player,
			String[] args) {
		if(player != null && !this.checkPerms(player, "nick.toggledisplay") && !player.isOp()) {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
		String pname = "";
		// With no argument the sender's own name is used (the console must name one); with one, the
		// named online player, which needs the extra ".other" node for players.
		if(args.length == 0 && player != null) {
			pname = player.getName();
		} else if(args.length == 1) {
			if(player != null && !this.checkPerms(player, "nick.toggledisplay.other")) {
				sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
				return true;
			}
			pname = Utils.getOnlinePlayer(sender, args[0], this._plugin);
			// An empty string is how Utils.getOnlinePlayer signals no match, and this handler
			// sends nothing further in that case.
			if(pname.equals("")) {
				return true;
			}
		} else {
			sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
			sender.sendMessage(ChatColor.RED + "/toggledisplay [name]");
			return true;
		}
		Name name = this._plugin.getNick(pname);
		// With no stored record, nothing is toggled and no message is sent.
		if(name != null) {
			name.toggleNameAbove();
			sender.sendMessage(ChatColor.GREEN + "Display name for " + pname + " toggled: " + (name.isNameAbove() ? "ON" : "OFF"));
			this._plugin.updateNick(name, name.getNickName(), Bukkit.getPlayer(pname));
			// The TagAPI refresh runs only when the plugin has detected that library, so the name
			// tag is redrawn with the new setting.
			if(Namer.tagAPI) {
				TagAPI.refreshPlayer(Bukkit.getPlayer(pname));
			}
		}
		return true;
	}

	/**
	 * Runs for "/nick check". args[0] is the word check, so the looked-up text starts at args[1].
	 */
	private boolean runPInfoCommand(CommandSender sender, Player player,
			String[] args) {
		if(player != null && !this.checkPerms(player, "nick.check") && !player.isOp()) {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
		if(args.length > 1) {
			String val = "";
			// For example, "/nick check Big Bob" gives val "Big Bob", which is handed to
			// Utils.translateList to report matches to the sender.
			for(int i = 1; i < args.length; i++) {
				if(i == 1) {
					val = args[i];
				} else {
					val = val + " " + args[i];
				}
			}
			sender.sendMessage(ChatColor.RED + "Looking up: " + ChatColor.GREEN + val);
			Utils.translateList(sender, val, this._plugin);
			return true;
		} else {
			sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
			sender.sendMessage(ChatColor.RED + "/nick check $nick$");
			return true;
		}
	}

	private boolean runMaxLengthCommand(CommandSender sender, Player player,
			String[] args) {
		if(player != null && !this.checkPerms(player, "nick.length") && !player.isOp()) {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
		// Needs exactly one integer. Any parsed value, including zero or a negative number, is
		// passed to setMaxLength unchanged.
		if(args.length == 1) {
			try {
				int val = Integer.parseInt(args[0]);
				this._plugin.setMaxLength(val);
				sender.sendMessage(ChatColor.RED + "Max Length set to: " + ChatColor.GREEN + val);
				return true;
			} catch(NumberFormatException e) {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
				sender.sendMessage(ChatColor.RED + "/setmaxlength $#$");
				return true;
			}
		} else {
			sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
			sender.sendMessage(ChatColor.RED + "/setmaxlength $#$");
			return true;
		}
	}

	/**
	 * Runs for "/nick info". args[0] is info, so one argument means the sender and a second
	 * argument names an online player.
	 */
	private boolean runInfoCommand(CommandSender sender, Player player,
			String[] args) {
		Player p = null;
		if(player != null && !this.checkPerms(player, "nick.info") && !player.isOp()) {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
		if(args.length == 1) {
			// From the console, p stays null here, so the request ends at the "player was null"
			// message.
			p = player;
		} else if(args.length == 2) {
			// args[0] is "info", the player name follows it
			String pname = Utils.getOnlinePlayer(sender, args[1], this._plugin);
			if(pname.equals("")) {
				return true;
			}
			// Looked up by the exact name that Utils.getOnlinePlayer returned.
			p = this._plugin.getServer().getPlayerExact(pname);
		} else {
			sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
			sender.sendMessage(ChatColor.RED + "/nick info [player]");
			return true;
		}
		if(p != null) {
			Name nick = this._plugin.getNick(p.getName());
			if(nick != null) {
				// The stored Name writes its own details to the sender.
				nick.sendMessage(sender);
			} else {
				sender.sendMessage(ChatColor.RED + "No info found for " + p.getName());					
			}
		} else {
			sender.sendMessage("ERROR: player was null");
		}
		return true;
	}

	/**
	 * Has two tiers. Admins (nick.name or nick.name.admin, plus checkIsOwner) reset at once.
	 * Players with nick.rename or nick.name.player queue a reset, which takes effect after /si.
	 * Any one argument names an online target, which needs a ".other" node for players.
	 */
	private boolean runResetNickCommand(CommandSender sender, Player player,
			String[] args) {
		// Any argument count other than one targets the sender.
		if(player != null && (this.checkPerms(player, "nick.name") || this.checkPerms(player, "nick.name.admin")) && this.checkIsOwner(player)) {
			String playerString;
			Player chosenPlayer;
			if(args.length == 1) {
				playerString = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(playerString.equals("")) {
					return true;
				}
				chosenPlayer = Bukkit.getPlayer(playerString);
			} else {
				playerString = player.getName();
				chosenPlayer = player;
			}
			// Looked up by the name string rather than the Player object, so the record of the
			// named player is used.
			Name name = (Name) this._plugin.getNicksFile().get("Nicks." + playerString);
			if(name != null) {
				// Resetting here means passing the player's real name as the new nickname.
				name.changeNick(sender, chosenPlayer, playerString, _plugin);
			} else {
				sender.sendMessage(ChatColor.RED + "You have no name changed.");
			}
			return true;
		} else if(player != null && (this.checkPerms(player, "nick.rename") || this.checkPerms(player, "nick.name.player"))) {
			boolean changeOther = false;
			String playerString;
			Player chosenPlayer;
			// With two or more arguments this tier also falls to the sender's own name.
			if(args.length == 1) {
				playerString = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(playerString.equals("")) {
					return true;
				}
				// Naming another player needs the ".other" node, as in runNickCommand.
				if(!this.checkPerms(player, "nick.rename.other") && !this.checkPerms(player, "nick.name.player.other")) {
					sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
					return true;
				}
				chosenPlayer = Bukkit.getPlayer(playerString);
				changeOther = true;
			} else {
				playerString = player.getName();
				chosenPlayer = player;
			}
			if(changeOther) {
				// For another player the change goes straight to Utils.changeOther with the real
				// name and is not queued.
				Utils.changeOther(player, chosenPlayer, playerString, this._plugin);
			} else {
				Name name = (Name) this._plugin.getNicksFile().get("Nicks." + playerString);
				if(name != null) {
					// A self reset is queued only with at least one credit. It then waits in the
					// pending-nick map for /si.
					if(name.getCredits() > 0) {
						// The new nickname stored in the Pending is the player's real name, which
						// is what makes this a reset.
						Pending p = new Pending(name, null, playerString, chosenPlayer, sender, Pending.RENAME);
						this._plugin.addPendingNick(player, p);
					} else {
						sender.sendMessage(ChatColor.RED + "Insufficient credits to change your name. Please donate to receive credits.");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You must be given credits to change your name. Please donate to receive credits.");
				}
			}
			return true;
		}
		sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
		return true;
	}

	/**
	 * Both tiers split the arguments the same way. A single argument is a nickname for the sender.
	 * With more, args[0] is treated as a target only if it matches an online player, and otherwise
	 * it becomes the first word of the nickname.
	 */
	private boolean runNickCommand(CommandSender sender, Player player,
			String[] args) {
		String nickName = "";
		String pname = "";
		Player p = null;
		int startIdx;
		if(player != null && (this.checkPerms(player, "nick.name") || this.checkPerms(player, "nick.name.admin")) && this.checkIsOwner(player)) {
			if(args.length == 1) {
				nickName = args[0];
				p = player;
				pname = p.getName();
			} else if(args.length > 1) {
				// For example, with Steve online, "/nick Steve Big Bob" gives target Steve and
				// nickname "Big Bob". With no Steve online, the sender gets "Steve Big Bob".
				pname = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(pname.equals("")) {
					startIdx = 0;
					p = player;
				} else {
					startIdx = 1;
					p = this._plugin.getServer().getPlayerExact(pname);
				}
				for(int i = startIdx; i < args.length; i++) {
					if(i == startIdx) {
						nickName = args[i];
					} else {
						nickName = nickName + " " + args[i];
					}
				}
			} else {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
				sender.sendMessage(ChatColor.RED + "/nick [player] [nickname]");
				return true;
			} if(Utils.checkNickname(nickName, this._plugin)) {
				// The nickname passes Utils.checkNickname before Utils.processColours turns it
				// into its stored form.
				Name name = (Name) this._plugin.getNicksFile().get("Nicks." + p.getName());
				if(name != null) {
					name.changeNick(sender, p, Utils.processColours(nickName), this._plugin);
					return true;
				}
				// Without a stored record a fresh Name is built with the real name, and changeNick
				// is given the same arguments as for an existing record.
				name = new Name();
				name.setName(p.getName());
				name.changeNick(sender, p, Utils.processColours(nickName), this._plugin);
				return true;
			} else {
				player.sendMessage(ChatColor.RED + nickName + " is not allowed.");
				return true;
			}
		} else if(player != null && (this.checkPerms(player, "nick.rename") || this.checkPerms(player, "nick.name.player"))) {
			boolean changeOther = false;
			if(args.length == 1) {
				nickName = args[0];
				p = player;
				// Here the only gate is a stored record, which comes from being given credits. The
				// credit count is not read before queuing.
				Name name = (Name) this._plugin.getNicksFile().get("Nicks." + p.getName());
				if(name != null) {
					if(Utils.checkNickname(nickName, this._plugin)) {
						// The checked and colour-processed nickname is queued in the pending-nick
						// map, keyed by the sender, until /si resolves it.
						Pending pending = new Pending(name, null, Utils.processColours(nickName), p, sender, Pending.RENAME);
						this._plugin.addPendingNick(player, pending);
					} else {
						player.sendMessage(ChatColor.RED + nickName + " is not allowed. It is already taken or illegal name.");
					}
					return true;
				} else {
					sender.sendMessage(ChatColor.RED + "You must be given credits to change your name. Please donate to receive credits.");
					return true;
				}
			} else if(args.length > 1) {
				pname = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(pname.equals("")) {
					startIdx = 0;
					p = player;
				} else {
					// Targeting another online player needs a ".other" node. Without one the whole
					// request is refused instead of reading the name as part of the nickname.
					if(this.checkPerms(player, "nick.rename.other") || this.checkPerms(player, "nick.name.player.other")) {
						startIdx = 1;
						p = this._plugin.getServer().getPlayerExact(pname);
						changeOther = true;
					} else {
						sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
						return true;
					}
				}
				for(int i = startIdx; i < args.length; i++) {
					if(i == startIdx) {
						nickName = args[i];
					} else {
						nickName = nickName + " " + args[i];
					}
				}
				if(p != null) {
					if(changeOther) {
						// Changes to another player go to Utils.changeOther with the raw joined
						// text. This handler neither checks it with checkNickname nor runs
						// processColours on it.
						Utils.changeOther(player, p, nickName, this._plugin);
						return true;
					} else {
						Name name = (Name) this._plugin.getNicksFile().get("Nicks." + p.getName());
						if(name != null) {
							if(Utils.checkNickname(nickName, this._plugin)) {
								Pending pending = new Pending(name, null, Utils.processColours(nickName), p, sender, Pending.RENAME);
								this._plugin.addPendingNick(player, pending);
							} else {
								player.sendMessage(ChatColor.RED + nickName + " is not allowed.");
							}
							return true;
						} else {
							sender.sendMessage(ChatColor.RED + "You must be given credits to change your name.");
							return true;
						}
					}
				} else {
					sender.sendMessage(ChatColor.RED + "ERROR: player was null");
					return true;
				}
			} else {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
				sender.sendMessage(ChatColor.RED + "/nick [player] [nickname]");
				return true;
			}
		} else {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
	}

	/**
	 * Clears a prefix by passing the empty string. The admin tier needs nick.prefix.admin and the
	 * player tier needs nick.prefix.player, with a ".other" node to name someone else.
	 */
	private boolean runResetPrefixCommand(CommandSender sender, Player player, String[] args) {
		if(player != null && this.checkPerms(player, "nick.prefix.admin") && this.checkIsOwner(player)) {
			String playerString;
			Player oPlayer;
			// With any argument count other than one, the sender's own prefix is reset.
			if(args.length == 1) {
				playerString = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(playerString.equals("")) {
					return true;
				}
				oPlayer = Bukkit.getPlayer(playerString);
			} else {
				playerString = player.getName();
				oPlayer = player;
			}
			Name name = (Name) this._plugin.getNicksFile().get("Nicks." + playerString);
			if(name != null) {
				name.changePrefix(sender, oPlayer, "", this._plugin);
			} else {
				sender.sendMessage(ChatColor.RED + "You have no name changed.");
			}
			return true;
		} else if(player != null && this.checkPerms(player, "nick.prefix.player")) {
			boolean changeOther = false;
			String playerString;
			Player oPlayer;
			if(args.length == 1) {
				playerString = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(playerString.equals("")) {
					return true;
				}
				if(!this.checkPerms(player, "nick.prefix.player.other")) {
					sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
					return true;
				}
				oPlayer = Bukkit.getPlayer(playerString);
				changeOther = true;
			} else {
				playerString = player.getName();
				oPlayer = player;
			}
			if(changeOther) {
				Utils.changePrefix(player, oPlayer, "", this._plugin);
			} else {
				Name name = (Name) this._plugin.getNicksFile().get("Nicks." + playerString);
				if(name != null) {
					// A self reset needs at least one credit and is queued in the pending-prefix
					// map until /si.
					if(name.getCredits() > 0) {
						Pending p = new Pending(name, null, "", player, sender, Pending.PREFIX);
						this._plugin.addPendingPrefix(player, p);
					} else {
						sender.sendMessage(ChatColor.RED + "Insufficient credits to change your name. Please donate to receive credits.");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You must be given credits to change your name. Please donate to receive credits.");
				}
			}
			return true;
		}
		sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
		return true;
	}
	
	/**
	 * Splits its arguments like runNickCommand, so a first argument that matches an online player
	 * is the target and the rest become the prefix. Prefixes are checked with Utils.checkPrefix,
	 * and this handler passes them on without processColours.
	 */
	private boolean runPrefixCommand(CommandSender sender, Player player,
			String[] args) {
		String prefix = "";
		String pname = "";
		Player p = null;
		int startIdx;
		if(player != null && this.checkPerms(player, "nick.prefix.admin") && this.checkIsOwner(player)) {
			if(args.length == 1) {
				prefix = args[0];
				p = player;
				pname = p.getName();
			} else if(args.length > 1) {
				pname = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(pname.equals("")) {
					startIdx = 0;
					p = player;
				} else {
					startIdx = 1;
					p = this._plugin.getServer().getPlayerExact(pname);
				}
				for(int i = startIdx; i < args.length; i++) {
					if(i == startIdx) {
						prefix = args[i];
					} else {
						prefix = prefix + " " + args[i];
					}
				}
			} else {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
				sender.sendMessage(ChatColor.RED + "/prefix [player] [nickname]");
				return true;
			} if(Utils.checkPrefix(prefix, this._plugin)) {
				Name name = (Name) this._plugin.getNicksFile().get("Nicks." + p.getName());
				if(name != null) {
					name.changePrefix(sender, p, prefix, this._plugin);
					return true;
				}
				// Without a stored record a new Name is created for the target before changePrefix
				// is called.
				name = new Name();
				name.setName(p.getName());
				name.changePrefix(sender, p, prefix, this._plugin);
				return true;
			} else {
				player.sendMessage(ChatColor.RED + prefix + " is not allowed.");
				return true;
			}
		} else if(player != null && this.checkPerms(player, "nick.prefix.player")) {
			boolean changeOther = false;
			if(args.length == 1) {
				prefix = args[0];
				p = player;
				// A self request in the player tier needs a stored record, and only then is the
				// checked prefix queued for /si.
				Name name = (Name) this._plugin.getNicksFile().get("Nicks." + p.getName());
				if(name != null) {
					if(Utils.checkPrefix(prefix, this._plugin)) {
						Pending pending = new Pending(name, null, prefix, p, sender, Pending.PREFIX);
						this._plugin.addPendingPrefix(player, pending);
					} else {
						player.sendMessage(ChatColor.RED + prefix + " is not allowed. It is an illegal prefix.");
					}
					return true;
				} else {
					sender.sendMessage(ChatColor.RED + "You must be given credits to change your prefix. Please donate to receive credits.");
					return true;
				}
			} else if(args.length > 1) {
				pname = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(pname.equals("")) {
					startIdx = 0;
					p = player;
				} else {
					// Naming another online player needs nick.prefix.player.other. That path
					// applies at once through Utils.changePrefix and is not queued.
					if(this.checkPerms(player, "nick.prefix.player.other")) {
						startIdx = 1;
						p = this._plugin.getServer().getPlayerExact(pname);
						changeOther = true;
					} else {
						sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
						return true;
					}
				}
				for(int i = startIdx; i < args.length; i++) {
					if(i == startIdx) {
						prefix = args[i];
					} else {
						prefix = prefix + " " + args[i];
					}
				}
				if(p != null) {
					if(changeOther) {
						Utils.changePrefix(player, p, prefix, this._plugin);
						return true;
					} else {
						Name name = (Name) this._plugin.getNicksFile().get("Nicks." + p.getName());
						if(name != null) {
							if(Utils.checkPrefix(prefix, this._plugin)) {
								Pending pending = new Pending(name, null, prefix, p, sender, Pending.PREFIX);
								this._plugin.addPendingPrefix(player, pending);
							} else {
								player.sendMessage(ChatColor.RED + prefix + " is not allowed.");
							}
							return true;
						} else {
							sender.sendMessage(ChatColor.RED + "You must be given credits to change your name.");
							return true;
						}
					}
				} else {
					sender.sendMessage(ChatColor.RED + "ERROR: player was null");
					return true;
				}
			} else {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
				sender.sendMessage(ChatColor.RED + "/nick [player] [nickname]");
				return true;
			}
		} else {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
	}

	/**
	 * Mirrors runResetPrefixCommand for suffixes. The empty string clears the suffix, and self
	 * resets in the player tier need at least one credit and are confirmed by /si.
	 */
	private boolean runResetSuffixCommand(CommandSender sender, Player player,
			String[] args) {
		if(player != null && this.checkPerms(player, "nick.suffix.admin") && this.checkIsOwner(player)) {
			String playerString;
			Player oPlayer;
			if(args.length == 1) {
				playerString = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(playerString.equals("")) {
					return true;
				}
				oPlayer = Bukkit.getPlayer(playerString);
			} else {
				playerString = player.getName();
				oPlayer = player;
			}
			Name name = (Name) this._plugin.getNicksFile().get("Nicks." + playerString);
			if(name != null) {
				name.changeSuffix(sender, oPlayer, "", this._plugin);
			} else {
				sender.sendMessage(ChatColor.RED + "You have no name changed.");
			}
			return true;
		} else if(player != null && this.checkPerms(player, "nick.suffix.player")) {
			boolean changeOther = false;
			String playerString;
			Player oPlayer;
			if(args.length == 1) {
				playerString = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(playerString.equals("")) {
					return true;
				}
				if(!this.checkPerms(player, "nick.suffix.player.other")) {
					sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
					return true;
				}
				oPlayer = Bukkit.getPlayer(playerString);
				changeOther = true;
			} else {
				playerString = player.getName();
				oPlayer = player;
			}
			if(changeOther) {
				Utils.changeSuffix(player, oPlayer, "", this._plugin);
			} else {
				Name name = (Name) this._plugin.getNicksFile().get("Nicks." + playerString);
				if(name != null) {
					if(name.getCredits() > 0) {
						Pending p = new Pending(name, null, "", player, sender, Pending.SUFFIX);
						this._plugin.addPendingSuffix(player, p);
					} else {
						sender.sendMessage(ChatColor.RED + "Insufficient credits to change your name. Please donate to receive credits.");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You must be given credits to change your name. Please donate to receive credits.");
				}
			}
			return true;
		}
		sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
		return true;
	}
	
	/**
	 * Mirrors runPrefixCommand, except that suffixes are validated with Utils.checkNickname, the
	 * same rule used for nicknames, and are queued in the pending-suffix map.
	 */
	private boolean runSuffixCommand(CommandSender sender, Player player,
			String[] args) {
		String suffix = "";
		String pname = "";
		Player p = null;
		int startIdx;
		if(player != null && this.checkPerms(player, "nick.suffix.admin") && this.checkIsOwner(player)) {
			if(args.length == 1) {
				suffix = args[0];
				p = player;
				pname = p.getName();
			} else if(args.length > 1) {
				// For example, with Alex online, "/suffix Alex the Great" sets Alex's suffix to
				// "the Great". Otherwise the sender's suffix becomes "Alex the Great".
				pname = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(pname.equals("")) {
					startIdx = 0;
					p = player;
				} else {
					startIdx = 1;
					p = this._plugin.getServer().getPlayerExact(pname);
				}
				for(int i = startIdx; i < args.length; i++) {
					if(i == startIdx) {
						suffix = args[i];
					} else {
						suffix = suffix + " " + args[i];
					}
				}
			} else {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
				sender.sendMessage(ChatColor.RED + "/suffix [player] [nickname]");
				return true;
			} if(Utils.checkNickname(suffix, this._plugin)) {
				Name name = (Name) this._plugin.getNicksFile().get("Nicks." + p.getName());
				if(name != null) {
					name.changeSuffix(sender, p, suffix, this._plugin);
					return true;
				}
				name = new Name();
				name.setName(p.getName());
				name.changeSuffix(sender, p, suffix, this._plugin);
				return true;
			} else {
				player.sendMessage(ChatColor.RED + suffix + " is not allowed.");
				return true;
			}
		} else if(player != null && this.checkPerms(player, "nick.suffix.player")) {
			boolean changeOther = false;
			if(args.length == 1) {
				suffix = args[0];
				p = player;
				Name name = (Name) this._plugin.getNicksFile().get("Nicks." + p.getName());
				if(name != null) {
					if(Utils.checkNickname(suffix, this._plugin)) {
						Pending pending = new Pending(name, null, suffix, p, sender, Pending.SUFFIX);
						this._plugin.addPendingSuffix(player, pending);
					} else {
						player.sendMessage(ChatColor.RED + suffix + " is not allowed. It is an illegal suffix.");
					}
					return true;
				} else {
					sender.sendMessage(ChatColor.RED + "You must be given credits to change your suffix. Please donate to receive credits.");
					return true;
				}
			} else if(args.length > 1) {
				pname = Utils.getOnlinePlayer(sender, args[0], this._plugin);
				if(pname.equals("")) {
					startIdx = 0;
					p = player;
				} else {
					// Targeting someone else needs nick.suffix.player.other and skips the queue
					// through Utils.changeSuffix.
					if(this.checkPerms(player, "nick.suffix.player.other")) {
						startIdx = 1;
						p = this._plugin.getServer().getPlayerExact(pname);
						changeOther = true;
					} else {
						sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
						return true;
					}
				}
				for(int i = startIdx; i < args.length; i++) {
					if(i == startIdx) {
						suffix = args[i];
					} else {
						suffix = suffix + " " + args[i];
					}
				}
				if(p != null) {
					if(changeOther) {
						Utils.changeSuffix(player, p, suffix, this._plugin);
						return true;
					} else {
						Name name = (Name) this._plugin.getNicksFile().get("Nicks." + p.getName());
						if(name != null) {
							if(Utils.checkNickname(suffix, this._plugin)) {
								Pending pending = new Pending(name, null, suffix, p, sender, Pending.SUFFIX);
								this._plugin.addPendingSuffix(player, pending);
							} else {
								player.sendMessage(ChatColor.RED + suffix + " is not allowed.");
							}
							return true;
						} else {
							sender.sendMessage(ChatColor.RED + "You must be given credits to change your name.");
							return true;
						}
					}
				} else {
					sender.sendMessage(ChatColor.RED + "ERROR: player was null");
					return true;
				}
			} else {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
				sender.sendMessage(ChatColor.RED + "/nick [player] [nickname]");
				return true;
			}
		} else {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
	}

	/**
	 * Adds credits to a player's stored record. One argument is an amount for the sender, and two
	 * are an online player then an amount.
	 */
	private boolean runCreditCommand(CommandSender sender, Player player,
			String[] args) {
		String pname = "";
		Player p = null;
		// Players need nick.credit and must also pass checkIsOwner. The console skips both checks.
		if(player != null && (!this.checkPerms(player, "nick.credit") || !this.checkIsOwner(player))) {
			sender.sendMessage(ChatColor.RED + "Insufficient permissions for this command");
			return true;
		}
		int val;
		if(args.length == 1) {
			try {
				val = Integer.parseInt(args[0]);
				// From the console, p stays null here, so one argument ends with no credits given
				// and no message.
				p = player;
			} catch (NumberFormatException ex) {
				sender.sendMessage("/credit [player] [#] -- # must be a number.");
				return true;
			}
		} else if(args.length == 2) {
			pname = Utils.getOnlinePlayer(sender, args[0], this._plugin);
			if(pname.equals("")) {
				return true;
			}
			p = this._plugin.getServer().getPlayerExact(pname);
			try {
				// The amount is parsed only after the target is found. Negative values parse and
				// are passed on unchanged.
				val = Integer.parseInt(args[1]);
			} catch (NumberFormatException ex) {
				sender.sendMessage("/credit [player] [#] -- # must be a number.");
				return true;
			}
		} else {
			sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
			sender.sendMessage(ChatColor.RED + "/credit [player] [#]");
			return true;
		}
		// When no stored record exists, a new Name is built for the target before the credits are
		// applied.
		Name name = p != null ? (Name) this._plugin.getNicksFile().get("Nicks." + p.getName()) : null;
		if(name != null) {
			if(p != null) {
				name.incrementCredits(p, sender, val, this._plugin);
			}
		} else {
			if(p != null) {
				name = new Name();
				name.setName(p.getName());
				name.incrementCredits(p, sender, val, this._plugin);
			}
		}
		return true;
	}
	
	/**
	 * Sends one page of an array to the sender, 8 entries per page, with a header giving the page
	 * and the page count.
	 */
	private void printArray(Object[] array, int page, CommandSender sender) {
		int lines = 8;
		int pages;
		if(array.length < lines) {
			pages = 1;
		}
		else {
			// With 8 or more entries, the page count is the length divided by lines, rounded up.
			// The 15 help lines therefore report 2 pages.
			pages = (int) Math.ceil(array.length / (double) lines);
		}
		// A page below 1 or above the count gets only the notice and no lines.
		if(page < 1 || page > pages) {
			sender.sendMessage(ChatColor.YELLOW + " There are only " + pages + " pages available.");
			return;
		} else {
			sender.sendMessage(ChatColor.LIGHT_PURPLE + "Displaying page " + ChatColor.GOLD + page + ChatColor.LIGHT_PURPLE + " out of " + ChatColor.GOLD + pages);
		}
		// Page p covers indices 8*(p-1) up to 8*p-1. For example, page 2 of the 15 help lines
		// covers indices 8 to 14, and the loop stops once i reaches 15.
		for(int i = lines * (page - 1); i < page * lines; i++) {
			if(i >= array.length) {
				return;
			}
			sender.sendMessage(ChatColor.GREEN + array[i].toString());
		}
	}
	
	// Vault takes precedence, then PermissionsEx, then Bukkit's own permissions
	private boolean checkPerms(Player player, String permission) {
		// Namer.hasVault and Namer.permission are static fields on the plugin class, shared by
		// every caller.
		if(Namer.hasVault) {
			return Namer.permission.has(player, permission);
		}
		else if(pex) {
			// The pex flag comes from the latest onCommand call, which always runs before any
			// handler calls this method.
			return PermissionsEx.getUser(player).has(permission);
		} else {
			return player.hasPermission(permission);
		}
	}
	
	private boolean checkIsOwner(Player player) {
		return true;
	}
}
