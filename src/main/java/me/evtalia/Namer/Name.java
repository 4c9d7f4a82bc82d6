/*
 * Holds one player's naming record: account name, nickname, prefix, suffix, a credit count and an
 * above-head display flag. It converts that record to and from a string-keyed map so Bukkit's YAML
 * configuration can store it. The change methods check a requested value against limits from the
 * plugin and, in the credit variants, spend one credit. They then message the target player, and
 * the sender too when that is someone else, and call the plugin's updateNick to re-index the
 * record and rewrite nicks.yml. Prefix and suffix changes also call Utils to refresh what is
 * shown.
 */
package me.evtalia.Namer;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.entity.Player;

public class Name implements ConfigurationSerializable {

	private String name;
	private String nickName;
	private String prefix;
	private String suffix;
	private int credits;
	private boolean nameAbove;

	public Name() {
		prefix = "";
		suffix = "";
		name = "";
		nickName = "";
		credits = 0;
		nameAbove = false;
	}

	/**
	 * Static factory that Bukkit's configuration serialization can call to rebuild a Name from a
	 * stored map; it simply delegates to the map constructor.
	 */
	public static Name desearialize(Map<String, Object> map) {
		return new Name(map);
	}

	/**
	 * Reads each key on its own, so one missing key does not stop the others from loading. A
	 * missing key yields null, and calling toString on it throws NullPointerException, which is
	 * caught to set that field's empty default.
	 */
	public Name(Map<String, Object> map) {
		try {
			setName(map.get("name").toString());
		}
		catch (NullPointerException e) {
			name = "";
		}
		try {
			setNickName(map.get("nickname").toString());
		}
		catch (NullPointerException e) {
			nickName = "";
		}
		try {
			setPrefix(map.get("prefix").toString());
		}
		catch (NullPointerException e) {
			prefix = "";
		}
		// A missing "credits" entry casts to a null Integer, and unboxing it for setCredits(int)
		// throws the NullPointerException that resets credits to 0.
		try {
			setCredits((Integer) map.get("credits"));
		}
		catch (NullPointerException e) {
			credits = 0;
		}
		try {
			setSuffix(map.get("suffix").toString());
		}
		catch (NullPointerException e) {
			suffix = "";
		}
		// The flag is read through its string form, so a stored Boolean or the text "true" in any
		// case both become true; any other text becomes false.
		try {
			setNameAbove(Boolean.parseBoolean(map.get("nameAbove").toString()));
		}
		catch (NullPointerException e) {
			nameAbove = false;
		}
	}

	/**
	 * Keys must match the ones the map constructor reads; note the lower-case "nickname" key for
	 * the nickName field.
	 */
	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("nickname", nickName);
		map.put("prefix", prefix);
		map.put("credits", credits);
		map.put("suffix", suffix);
		map.put("nameAbove", nameAbove);
		return map;
	}

	public void toggleNameAbove() {
		if (nameAbove)
			nameAbove = false;
		else
			nameAbove = true;
	}

	/**
	 * Prints the record to the sender; prefix and suffix pass through Utils.processColours so they
	 * show coloured, while the nickname is printed as stored.
	 */
	public void sendMessage(CommandSender sender) {
		sender.sendMessage("Player: " + ChatColor.RED + name);
		if (nickName != null)
			sender.sendMessage(ChatColor.AQUA + "   nickname: " + nickName);
		if (prefix != null)
			sender.sendMessage(ChatColor.AQUA + "   prefix: " + Utils.processColours(prefix));
		if (suffix != null)
			sender.sendMessage(ChatColor.AQUA + "   suffix: " + Utils.processColours(suffix));
		sender.sendMessage(ChatColor.AQUA + "   credits: " + credits);
	}

	/**
	 * Adds val credits and persists at once. A null old nickname tells updateNick the index key is
	 * unchanged. When the player grants credits to themselves, only one message goes out.
	 */
	public void incrementCredits(Player player, CommandSender sender, int val, Namer _plugin) {
		credits += val;
		_plugin.updateNick(this, null, player);

		if (player.getName().equals(sender.getName())) {
			player.sendMessage(ChatColor.RED + "You have received " + ChatColor.YELLOW + val + ChatColor.RED + " credits.");
		}
		else {
			player.sendMessage(ChatColor.RED + "You have received " + ChatColor.YELLOW + val + ChatColor.RED + " credits from " + ChatColor.GREEN + sender.getName() + ChatColor.RED + ".");
			sender.sendMessage(ChatColor.RED + "You have given " + ChatColor.YELLOW + val + ChatColor.RED + " credits to " + ChatColor.GREEN + player.getName() + ChatColor.RED + ".");
		}
	}

	/**
	 * Removes exactly one credit and persists it through updateNick; the player is told before the
	 * change.
	 */
	public void decrementCredits(Player player, Namer _plugin) {
		player.sendMessage(ChatColor.RED + "You have been decremented " + ChatColor.YELLOW + "1" + ChatColor.RED + " credit.");
		credits--;
		_plugin.updateNick(this, null, player);
	}

	/**
	 * The old nickname is captured before assignment so updateNick can drop the stale index key.
	 * The length check here counts the raw string, colour codes included, against a fixed 100.
	 */
	public boolean changeNick(CommandSender sender, Player player, String name, Namer _plugin) {
		String oldnick = getNickName();
		if (name.length() <= 100) {

			nickName = name;
			Utils.displayNick(this, player);
			player.sendMessage(ChatColor.RED + sender.getName() + " has changed " + player.getName() + " name to " + ChatColor.GREEN + name + ChatColor.RED + ".");
			if (!player.getName().equals(sender.getName())) {
				sender.sendMessage(ChatColor.RED + sender.getName() + " has changed " + player.getName() + " name to " + ChatColor.GREEN + name + ChatColor.RED + ".");
			}
			_plugin.updateNick(this, oldnick, player);
			return true;
		}
		else {
			player.sendMessage(ChatColor.RED + name + " is larger than max legnth: " + _plugin.getMaxLength());
			return false;
		}
	}

	/**
	 * Unlike changeNick, the length is measured after ChatColor.stripColor, so colour codes are
	 * free: "§cBob" is 5 characters raw but 3 stripped. Length is checked before credits, so an
	 * over-long name never costs a credit. The credit is taken only when both checks pass.
	 */
	public void changeNickCredits(CommandSender sender, Player player, String name, Namer _plugin) {
		String oldnick = getNickName();
		String naked = ChatColor.stripColor(name);

		if (naked.length() <= _plugin.getMaxLength()) {
			if (credits > 0) {
				credits--;
				nickName = name;
				Utils.displayNick(this, player);
				player.sendMessage(ChatColor.RED + player.getName() + " has changed their name to " + ChatColor.GREEN + name + ChatColor.RED + " and spent 1 credit.");
				if (!player.getName().equals(sender.getName())) {
					sender.sendMessage(ChatColor.RED + player.getName() + " has changed their name to " + ChatColor.GREEN + name + ChatColor.RED + ".");
				}
				_plugin.updateNick(this, oldnick, player);
			}
			else {
				sender.sendMessage(ChatColor.RED + sender.getName() + " You do not have enough credits to change name. Please donate to receive credits.");
			}
		}
		else {
			sender.sendMessage(ChatColor.RED + name + " is larger than max legnth: " + _plugin.getMaxLength());
		}
	}

	/**
	 * Rejects a prefix equal to the current one before any other check, returning false. The raw
	 * length, colour codes included, is compared to maxprefixlength. On success the record is
	 * persisted, then Utils.updatePrefix refreshes the player's display in their current world.
	 */
	public boolean changePrefix(CommandSender sender, Player player, String prefix, Namer _plugin) {
		if (prefix.equals(this.prefix)) {
			sender.sendMessage(ChatColor.RED + prefix + " is already your current prefix.");
			return false;
		}

		if (prefix.length() <= _plugin.getMaxPrefix()) {
			this.prefix = prefix;
			player.sendMessage(ChatColor.RED + sender.getName() + " has changed " + player.getName() + " prefix to " + ChatColor.GREEN + prefix + ChatColor.RED + ".");
			if (!player.getName().equals(sender.getName())) {
				sender.sendMessage(ChatColor.RED + sender.getName() + " has changed " + player.getName() + " prefix to " + ChatColor.GREEN + prefix + ChatColor.RED + ".");
			}
			_plugin.updateNick(this, null, player);
			Utils.updatePrefix(player, _plugin, player.getWorld());
			return true;
		}
		else {
			player.sendMessage(ChatColor.RED + prefix + " is larger than max legnth: " + _plugin.getMaxPrefix());
			return false;
		}
	}

	/**
	 * Credit-spending variant of changePrefix: same duplicate check, but it measures the
	 * colour-stripped length, and it spends one credit only after the length check passes.
	 * Failures are reported to the sender rather than the player.
	 */
	public void changePrefixCredits(CommandSender sender, Player player, String prefix, Namer _plugin) {
		if (prefix.equals(this.prefix)) {
			sender.sendMessage(ChatColor.RED + prefix + " is already your current prefix.");
		}
		else {
			String naked = ChatColor.stripColor(prefix);

			if (naked.length() <= _plugin.getMaxPrefix()) {
				if (credits > 0) {
					credits--;
					this.prefix = prefix;
					player.sendMessage(ChatColor.RED + player.getName() + " has changed their prefix to " + ChatColor.GREEN + prefix + ChatColor.RED + " and spent 1 credit.");
					if (!player.getName().equals(sender.getName())) {
						sender.sendMessage(ChatColor.RED + player.getName() + " has changed their prefix to " + ChatColor.GREEN + prefix + ChatColor.RED + ".");
					}
					_plugin.updateNick(this, null, player);
					Utils.updatePrefix(player, _plugin, player.getWorld());
				}
				else {
					sender.sendMessage(ChatColor.RED + sender.getName() + " You do not have enough credits to change name. Please donate to receive credits.");
				}
			}
			else {
				sender.sendMessage(ChatColor.RED + prefix + " is larger than max legnth: " + _plugin.getMaxPrefix());
			}
		}
	}

	/**
	 * Mirrors changePrefix, but the raw suffix length is limited by maxlength, the same value used
	 * for nicknames, rather than by maxprefixlength.
	 */
	public boolean changeSuffix(CommandSender sender, Player player, String suffix, Namer _plugin) {
		if (suffix.equals(this.suffix)) {
			sender.sendMessage(ChatColor.RED + suffix + " is already your current suffix.");
			return false;
		}
		if (suffix.length() <= _plugin.getMaxLength()) {
			this.suffix = suffix;
			player.sendMessage(ChatColor.RED + sender.getName() + " has changed " + player.getName() + " suffix to " + ChatColor.GREEN + suffix + ChatColor.RED + ".");
			if (!player.getName().equals(sender.getName())) {
				sender.sendMessage(ChatColor.RED + sender.getName() + " has changed " + player.getName() + " suffix to " + ChatColor.GREEN + suffix + ChatColor.RED + ".");
			}
			_plugin.updateNick(this, null, player);
			Utils.updateSuffix(player, _plugin, player.getWorld());
			return true;
		}
		else {
			player.sendMessage(ChatColor.RED + suffix + " is larger than max legnth: " + _plugin.getMaxLength());
			return false;
		}
	}

	/**
	 * Credit-spending variant of changeSuffix: the colour-stripped length is checked against
	 * maxlength first, and one credit is spent only when that passes and credits are above zero.
	 */
	public void changeSuffixCredits(CommandSender sender, Player player, String suffix, Namer _plugin) {
		if (suffix.equals(this.suffix)) {
			sender.sendMessage(ChatColor.RED + suffix + " is already your current suffix.");
		}
		else {
			String naked = ChatColor.stripColor(suffix);

			if (naked.length() <= _plugin.getMaxLength()) {
				if (credits > 0) {
					credits--;
					this.suffix = suffix;
					player.sendMessage(ChatColor.RED + player.getName() + " has changed their suffix to " + ChatColor.GREEN + suffix + ChatColor.RED + " and spent 1 credit.");
					if (!player.getName().equals(sender.getName())) {
						sender.sendMessage(ChatColor.RED + player.getName() + " has changed their suffix to " + ChatColor.GREEN + suffix + ChatColor.RED + ".");
					}
					_plugin.updateNick(this, null, player);
					Utils.updateSuffix(player, _plugin, player.getWorld());
				}
				else {
					sender.sendMessage(ChatColor.RED + sender.getName() + " You do not have enough credits to change name. Please donate to receive credits.");
				}
			}
			else {
				sender.sendMessage(ChatColor.RED + suffix + " is larger than max legnth: " + _plugin.getMaxLength());
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public boolean isNameAbove() {
		return nameAbove;
	}

	public void setNameAbove(boolean nameAbove) {
		this.nameAbove = nameAbove;
	}
}
