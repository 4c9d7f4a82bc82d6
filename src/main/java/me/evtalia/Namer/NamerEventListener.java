/*
 * Rewrites server messages and commands so that players see nicknames instead of account names.
 * The join, quit and death handlers swap the account name for the nickname in the broadcast text,
 * using the Name records the plugin holds. The quit handler also writes that record back to the
 * nicks file. The command handler implements a /t wrapper: it replaces chosen arguments with the
 * player names that their nickname fragments resolve to, then dispatches the rebuilt command
 * instead of the typed one.
 */
package me.evtalia.Namer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class NamerEventListener implements Listener {
	private Namer _plugin = null;
	
	NamerEventListener(Namer plugin)
	{
		_plugin = plugin;
	}
	
	/**
	 * Runs at LOWEST so the nickname is in the join message before other handlers read it; the
	 * trailing yellow restores the message colour after the nickname's own colour codes.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void playerJoined(PlayerJoinEvent event)
	{
		Name name = Utils.updateName(event.getPlayer(), _plugin);
		if(name != null && !name.getNickName().equals(""))
			event.setJoinMessage(event.getJoinMessage().replace(name.getName(), name.getNickName() + ChatColor.YELLOW));
	}
	
	@EventHandler(priority = EventPriority.LOWEST)
	public void playerQuit(PlayerQuitEvent event)
	{
		Name name = _plugin.getNick(event.getPlayer().getName());
		if(name != null)
		{
			if(!name.getNickName().equals(""))
				event.setQuitMessage(event.getQuitMessage().replace(name.getName(),  name.getNickName() + ChatColor.YELLOW));
			// Storing the record and saving the file on every quit keeps nickname changes made
			// during the session.
			_plugin.storeNick(name);
			_plugin.saveNicksFile();
		}
	}
	
	@EventHandler(priority = EventPriority.LOWEST)
	public void entityDeath(EntityDeathEvent event)
	{
		LivingEntity entity = event.getEntity();
		if(entity instanceof Player)
		{
			// The cast holds because a Player's death arrives as a PlayerDeathEvent; the display
			// name carries the nickname that Utils.updateName set.
			PlayerDeathEvent pdeath = (PlayerDeathEvent) event;
			Player player = (Player) entity;
			pdeath.setDeathMessage(pdeath.getDeathMessage().replace(player.getName(), player.getDisplayName() + ChatColor.WHITE));
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void playerTeleport(PlayerTeleportEvent event)
	{
		
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void playerCommand(PlayerCommandPreprocessEvent event)
	{
		String message = event.getMessage();
		String[] args = message.split(" ");
		// Parses "/t N... /command args", where the numbers are 1-based positions among the
		// command's arguments that should be translated. For "/t 2 /msg hello dra", translateList
		// is [2] and commandStart is 2. "hello" at position 1 is kept, "dra" at position 2 is
		// resolved through Utils.translate, and "msg hello <name>" is dispatched.
		if(args[0].equals("/t"))
		{
			CommandSender sender = event.getPlayer();
			if(args.length > 1)
			{
				List<Integer> translateList = new ArrayList<Integer>();
				String command = "";
				int commandStart = 0;
				try
				{
					// First we determine what we need to translate and create a list
					for(int i = 1; i < args.length; i++)
					{
						if(args[i].startsWith("/"))
						{
							// We've reached the command
							commandStart = i;
							break;
						}
						translateList.add(Integer.parseInt(args[i]));
					}
				}
				catch(NumberFormatException ex)
				{
					sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
					sender.sendMessage(ChatColor.RED + "/t $");
					sender.sendMessage("Must use numbers up to command");
					event.setCancelled(true);
					return;
				}
				// Numbers with no command after them leave nothing to run.
				if(commandStart == 0)
				{
					sender.sendMessage(ChatColor.RED + "Incorrect Usage:");
					sender.sendMessage(ChatColor.RED + "/t $");
					event.setCancelled(true);
					return;
				}
				// Then we translate it
				command = args[commandStart];  // This should be the command itself
				// Removes every slash, because dispatchCommand takes the command without its
				// leading one.
				command = command.replace("/", "");
				for(int i = commandStart + 1; i < args.length; i++)
				{
					if(translateList.contains((i - commandStart)))
					{
						String translation = Utils.translate(args[i], _plugin);
						if(translation == null)
						{
							sender.sendMessage(ChatColor.RED + args[i] + " contains multiple possible translations.");
							event.setCancelled(true);
							return;
						}
						if(translation.equals(""))
						{
							sender.sendMessage(ChatColor.RED + args[i] + " could not be translated to player name.");
							event.setCancelled(true);
							return;
						}
						else
							command += " " + translation;
					}
					else
						command += " " + args[i]; 	
				}
			    // Cancelling after dispatch stops the server from also running the literal /t
			    // line; a bare "/t" with no arguments is left uncancelled.
			    _plugin.getServer().dispatchCommand(sender, command);
				event.setCancelled(true);
				return;
			}
		}
	}
}
