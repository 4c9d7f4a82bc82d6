/*
 * Static helpers behind the nickname features: checking proposed nicknames and prefixes, applying
 * a stored Name to a player's display and list names, and pushing prefixes and suffixes to Vault
 * chat or PermissionsEx. They also resolve nickname fragments to account names and queue Pending
 * changes for confirmation. Most methods read records through the plugin's getNick and nick map,
 * and static flags on Namer (hasVault, pex, tagAPI) decide which external plugin is updated. The
 * change* methods only create a Pending; nothing is written until it resolves.
 */
package me.evtalia.Namer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.kitteh.tag.TagAPI;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Utils {
	
		/**
		 * An empty nick is accepted so that a nickname can be cleared. Any other nick fails if it
		 * equals a stored nickname, ignoring case, or contains a configured disabled word,
		 * ignoring case; with "admin" disabled, "SuperAdmin" fails.
		 */
		public static  boolean checkNickname(String nick, Namer _plugin)
		{
			if(nick.equals(""))
				return true;
			List<String> notAllowed = _plugin.getConfig().getStringList("disabled");
		    ConfigurationSection section = _plugin.getNicksFile().getConfigurationSection("Nicks");
	        if (section != null) 
	        {
	            Set<String> players = section.getKeys(false);
	            for (Iterator<String> i = players.iterator(); i.hasNext();)
	            {
	                String testing = i.next();
	                Name name = (Name) _plugin.getNicksFile().get("Nicks." + testing);
	                if (name.getNickName().equalsIgnoreCase(nick))
	                    return false;
	            }
	        }
			for (Iterator<String> i = notAllowed.iterator(); i.hasNext();)
			{
				String testing = i.next();
				if (nick.toLowerCase().contains(testing.toLowerCase()))
					return false;
			}
			return true;
		}
		
		/**
		 * Applies only the disabled-word substring test, not the clash check against stored
		 * nicknames.
		 */
		public static boolean checkPrefix(String prefix, Namer _plugin)
		{
			List<String> notAllowed = _plugin.getConfig().getStringList("disabled");
			for (Iterator<String> i = notAllowed.iterator(); i.hasNext();)
			{
				String testing = i.next();
				if (prefix.toLowerCase().contains(testing.toLowerCase()))
					return false;
			}
			return true;
		}
		
		/**
		 * Returns a value from min up to max - 1, so getRandomInt(2, 5) gives 2, 3 or 4; min ==
		 * max returns min early, because nextInt(0) would throw.
		 */
		public static int getRandomInt(int min, int max)
		{
			if(min == max)
				return min;
			Random random = new Random();
			return random.nextInt(max-min) + min;
		}
		
		/**
		 * Entries that are not World instances are skipped, so the array may hold objects of other
		 * types.
		 */
		public static void furyAllOver(Location where, Object[] worlds)
		{
			for(int i = 0; i < worlds.length; i++)
			{
				if (worlds[i] instanceof World)
					Utils.doSoundAndFury(where, (World) worlds[i]);
			}
		}
		
		/**
		 * Matches partial names through the server. It returns the one matching name, or an empty
		 * string after telling the sender either that there was no match or which several players
		 * matched.
		 */
		public static String getOnlinePlayer(CommandSender sender, String player, Namer _plugin)
		{
			List<Player> players = _plugin.getServer().matchPlayer(player);
			if(players.size() == 1)
				return players.get(0).getName();
			else
			{
				if(players.size() == 0)
					sender.sendMessage(player + " does not match anyone online");
				else
				{
					sender.sendMessage(player + " matches too many people online: ");
					for(int i = 0; i < players.size(); i++)
					{
						sender.sendMessage("     " + players.get(i).getName());
					}
				}
				return "";
			}
		}
	
		/**
		 * Strikes a lightning effect, which does no damage, then sets the thunder duration to 100
		 * ticks and turns thundering off.
		 */
		public static void doSoundAndFury(Location where, World whatWorld)
		{
			whatWorld.strikeLightningEffect(where);
			whatWorld.setThunderDuration(100);
			whatWorld.setThundering(false);
		}
		
		public static void updateNicks(Namer _plugin)
		{
			Player [] players = _plugin.getServer().getOnlinePlayers();
			for (int i = 0; i < players.length; i++)
			{
				updateName(players[i], _plugin);
			}
		}
		
	    /**
	     * Queues a change of the victim's nickname that the changer pays for. The changer needs a
	     * record with more than zero credits; a victim with no record gets a fresh Name holding
	     * only the account name. Colour codes are converted before the Pending is stored, and the
	     * credit is spent only when the Pending resolves.
	     */
	    public static void changeOther(Player changer, Player victim, String nick, Namer _plugin)
	    {
	    	Name badguy = _plugin.getNick(changer.getName());
	    	if(badguy != null && badguy.getCredits() > 0)
	    	{
	    		if(Utils.checkNickname(nick, _plugin))
	    		{
	    			Name goodguy = _plugin.getNick(victim.getName());
	    			if(goodguy == null)
	    			{
	    				goodguy = new Name();
	    				goodguy.setName(victim.getName());
	    			}
	    			Pending pending = new Pending(badguy, goodguy, Utils.processColours(nick) , victim, changer, Pending.RENAMEOTHER);
	    			_plugin.addPendingNick(changer, pending);
	    		}
	    		else
	    			changer.sendMessage(ChatColor.RED + nick + " is not allowed.");
	    	}
	    	else
	    		changer.sendMessage(ChatColor.RED + "Insufficient credits to change name of " + ChatColor.YELLOW + victim.getName() + ChatColor.RED + "to " + ChatColor.GREEN + nick + ChatColor.RED + ". Please donate to receive credits."); 
	    }
	    
	    /**
	     * Follows the same flow as changeOther for prefixes, checked with checkPrefix.
	     */
	    public static void changePrefix(Player changer, Player victim, String prefix, Namer _plugin)
	    {
	    	Name badguy = _plugin.getNick(changer.getName());
	    	if(badguy != null && badguy.getCredits() > 0)
	    	{
	    		if(Utils.checkPrefix(prefix, _plugin))
	    		{
	    			Name goodguy = _plugin.getNick(victim.getName());
	    			if(goodguy == null)
	    			{
	    				goodguy = new Name();
	    				goodguy.setName(victim.getName());
	    			}
	    			Pending pending = new Pending(badguy, goodguy, Utils.processColours(prefix) , victim, changer, Pending.PREFIXOTHER);
	    			_plugin.addPendingNick(changer, pending);
	    		}
	    		else
	    			changer.sendMessage(ChatColor.RED + prefix + " is not allowed.");
	    	}
	    	else
	    		changer.sendMessage(ChatColor.RED + "Insufficient credits to change name of " + ChatColor.YELLOW + victim.getName() + ChatColor.RED + "to " + ChatColor.GREEN + prefix + ChatColor.RED + ". Please donate to receive credits.");
	    }
	    
	    /**
	     * Follows the same flow as changeOther for suffixes; the suffix is checked with
	     * checkNickname, so it must also differ from every stored nickname.
	     */
	    public static void changeSuffix(Player changer, Player victim, String suffix, Namer _plugin)
	    {
	    	Name badguy = _plugin.getNick(changer.getName());
	    	if(badguy != null && badguy.getCredits() > 0)
	    	{
	    		if(Utils.checkNickname(suffix, _plugin))
	    		{
	    			Name goodguy = _plugin.getNick(victim.getName());
	    			if(goodguy == null)
	    			{
	    				goodguy = new Name();
	    				goodguy.setName(victim.getName());
	    			}
	    			Pending pending = new Pending(badguy, goodguy, Utils.processColours(suffix) , victim, changer, Pending.SUFFIXOTHER);
	    			_plugin.addPendingNick(changer, pending);
	    		}
	    		else
	    			changer.sendMessage(ChatColor.RED + suffix + " is not allowed.");
	    	}
	    	else
	    		changer.sendMessage(ChatColor.RED + "Insufficient credits to change name of " + ChatColor.YELLOW + victim.getName() + ChatColor.RED + "to " + ChatColor.GREEN + suffix + ChatColor.RED + ". Please donate to receive credits.");
	    }
		
		/**
		 * Vault's chat hook takes precedence over PermissionsEx. A non-empty stored prefix gets a
		 * trailing reset so its colours do not run into the name; otherwise the prefix is set to
		 * null. The PermissionsEx branch saves the user after each change.
		 */
		public static void updatePrefix(Player player, Namer _plugin, World world)
		{
			if(Namer.hasVault)
			{
				Chat chat = Namer.chat;
				if (chat != null) 
				{
					Name name = _plugin.getNick(player.getName());
					if(name != null && !name.getPrefix().equals(""))
						chat.setPlayerPrefix(player, name.getPrefix() + ChatColor.RESET);
					else
						chat.setPlayerPrefix(player, null);
					
				}
			}
			else if(Namer.pex)
			{
				PermissionUser user = PermissionsEx.getUser(player);
				Name name = _plugin.getNick(player.getName());
				if(name != null && !name.getPrefix().equals(""))
				{
					user.setPrefix(name.getPrefix() + ChatColor.RESET, null);
					user.save();
				}
				else
				{
					user.setPrefix(null, null);
					user.save();
				}
			}
		}
		
		/**
		 * Works like updatePrefix, except that the PermissionsEx branch puts a space before the
		 * suffix and adds no reset, while the Vault branch adds a reset and no space.
		 */
		public static void updateSuffix(Player player, Namer _plugin, World world)
		{
			if(Namer.hasVault)
			{
				Chat chat = Namer.chat;
				if (chat != null) 
				{
					Name name = _plugin.getNick(player.getName());
					if(name != null && !name.getSuffix().equals(""))
						chat.setPlayerSuffix(player, name.getSuffix() + ChatColor.RESET);
					else
						chat.setPlayerSuffix(player, null);
					
				}
			}	
			else if(Namer.pex)
			{
				PermissionUser user = PermissionsEx.getUser(player);
				Name name = _plugin.getNick(player.getName());
				if(name != null && !name.getSuffix().equals(""))
				{
					user.setSuffix(" " + name.getSuffix(), null);
					user.save();
				}
				else
				{
					user.setSuffix(null, null);
					user.save();
				}
				
			}
		}
		
	    /**
	     * Returns the stored record, which may be null, so callers such as the join handler can
	     * reuse it. A record with a non-empty nickname is displayed and cached; otherwise the
	     * display and list names go back to the account name.
	     */
	    public static Name updateName(Player player, Namer _plugin)
	    {
			Name name = _plugin.getNick(player.getName());
	    	if(name != null && !name.getNickName().equals(""))
	    	{
	    		displayNick(name, player);
	    		_plugin.cacheNick(name);
	    	}
	    	else
	    	{
	    		player.setDisplayName(player.getName());
				player.setPlayerListName(player.getName());
	    	}
	    	return name;
	    }
	    
		/**
		 * Sets the display name to the nickname, then looks for a player list name the server
		 * accepts. setPlayerListName throws IllegalArgumentException when it refuses a name, so
		 * the loop retries with a growing counter: "Dragon" is tried, then "Dragon1", then
		 * "Dragon2". Nicknames of 16 or more characters are cut to 15 characters, or to 14 plus
		 * the counter.
		 */
		public static void displayNick(Name name, Player player)
		{
	        if (name != null) 
	        {
	        	player.setDisplayName(name.getNickName());
	        	int count = 0;
	        	// The list name must be unique; append a counter until the server accepts it
	        	if(name.getNickName().length() + 1 <= 16)
	        	{
	        		while(true)
	        		{
	        			try
	        			{
	        				if(count == 0)
	        				{
	        					player.setPlayerListName(name.getNickName());
	        					break;
	        				}
	        				player.setPlayerListName(name.getNickName() + count);
	        				break;
	        			}
	        			catch(IllegalArgumentException ex)
	        			{
	        				count++;
	        			}
	        		}
	        	}
	        	else
	        	{
	        		while(true)
	        		{
	        			try
	        			{
	        				if(count == 0)
	        				{
	        					player.setPlayerListName(name.getNickName().substring(0, 15));
	        					break;
	        				}
	        				player.setPlayerListName(name.getNickName().substring(0, 14) + count);
	        				break;
	        			}
	        			catch(IllegalArgumentException ex)
	        			{
	        				count++;
	        			}
	        		}
	        	}
	    	}
			// Refreshing through TagAPI sends other clients a new name tag event, which
			// TagListener answers; this runs even when name is null.
			if(Namer.tagAPI)
				   TagAPI.refreshPlayer(player);
		}
		
		/**
		 * With colour codes stripped and case ignored, checks whether val is the start of each
		 * nickname key in the nick map and collects the owning account names. Returns null for
		 * more than one match, an empty string for none, or the single name. "dra" matches the key
		 * "§cDragon", because stripping leaves "Dragon".
		 */
		public static String translate(String val, Namer _plugin)
		{
			List<String> ret = new ArrayList<String>();
			Set<Map.Entry<String, Name>> names = _plugin.getNickMap().entrySet();
			for(Iterator<Map.Entry<String, Name>> i = names.iterator(); i.hasNext();)
			{
				Map.Entry<String, Name> comparer = i.next();
				if(ChatColor.stripColor(comparer.getKey()).toLowerCase().startsWith(ChatColor.stripColor(val).toLowerCase()))
				{
					ret.add(comparer.getValue().getName());
				}
			}
			if(ret.size() > 1)
				return null;
			if(ret.size() == 0)
				return "";
				return ret.get(0);
		}
		
		/**
		 * Uses the same prefix match as translate, but reports every matching nickname and account
		 * to the sender, followed by the count.
		 */
		public static void translateList(CommandSender sender, String val, Namer _plugin)
		{
			Set<Map.Entry<String, Name>> names = _plugin.getNickMap().entrySet();
			int count = 0;
			for(Iterator<Map.Entry<String, Name>> i = names.iterator(); i.hasNext();)
			{
				Map.Entry<String, Name> comparer = i.next();
				if(ChatColor.stripColor(comparer.getKey()).toLowerCase().startsWith(ChatColor.stripColor(val).toLowerCase()))
				{
					sender.sendMessage(ChatColor.YELLOW + "Nickname: " + comparer.getKey() + ChatColor.RED + " = " + ChatColor.AQUA + comparer.getValue().getName());
					count++;
				}
			}
			sender.sendMessage(ChatColor.GREEN + Integer.toString(count) + ChatColor.RED + " match(es) found.");
		}
		
		/**
		 * Turns &-codes for colours 0-9 and a-f and the formats k-o and r into section-sign codes,
		 * so "&cRed" becomes "§cRed"; an & before any other character stays as it is.
		 */
		public static String processColours(String str) {
			   return str.replaceAll("(&([a-fklmnor0-9]))", "\u00A7$2");
			}
		
}
