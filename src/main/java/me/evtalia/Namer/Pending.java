package me.evtalia.Namer;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A change waiting for "/si" confirmation. type is one of the constants below and selects both the
 * action and the prompt.
 */
public class Pending {
	/**
	 * These values are also the literal case labels in resolve and getMessage. Renumbering them
	 * means changing both switches.
	 */
	public static final int RENAME = 0;
	public static final int RENAMEOTHER = 1;
	public static final int PREFIX = 2;
	public static final int PREFIXOTHER = 3;
	public static final int SUFFIX = 4;
	public static final int SUFFIXOTHER = 5;
	
	private Name sender;
	private Name victim;
	/**
	 * Holds the new nickname, prefix or suffix depending on type. The Utils callers pass it in
	 * already colour-processed.
	 */
	private String nickName;
	private int type;
	private Player p;
	private CommandSender cs;
	
	public Pending(Name sender, Name victim, String nickName, Player p, CommandSender cs, int type)
	{
		this.sender = sender;
		this.victim = victim;
		this.nickName = nickName;
		this.type = type;
		this.p = p;
		this.cs = cs;
	}
	
	/**
	 * Even types call the sender's own credit-charging methods. Odd types change the victim and
	 * call decrementCredits on the sender only when that change returns true.
	 */
	public void resolve(Namer _plugin)
	{
		switch(type)
		{
		case 0:
			sender.changeNickCredits(cs, p, nickName, _plugin);
			break;
		case 1:
			// For odd types cs must be a Player, or this cast throws ClassCastException. The Utils
			// callers pass the changer here.
			if(victim.changeNick(cs, p, nickName, _plugin))
				sender.decrementCredits((Player) cs, _plugin);
			break;
		case 2:
			sender.changePrefixCredits(cs, p, nickName, _plugin);
			break;
		case 3:
			if(victim.changePrefix(cs, p, nickName, _plugin))
				sender.decrementCredits((Player) cs, _plugin);
			break;
		case 4:
			sender.changeSuffixCredits(cs, p, nickName, _plugin);
			break;
		case 5:
			if(victim.changeSuffix(cs, p, nickName, _plugin))
				sender.decrementCredits((Player) cs, _plugin);
			break;
		}
	}
	
	public String getMessage()
	{
		switch(type)
		{
		case 0:
			return ChatColor.RED + "Are you sure you want to change your nickname to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		case 1:
			return ChatColor.RED + "Are you sure you want to change " + victim.getName() + "'s  nickname to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		case 2:
			return ChatColor.RED + "Are you sure you want to change your prefix to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		case 3:
			return ChatColor.RED + "Are you sure you want to change " + victim.getName() + "'s  prefix to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		case 4:
			return ChatColor.RED + "Are you sure you want to change your suffix to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		case 5:
			return ChatColor.RED + "Are you sure you want to change " + victim.getName() + "'s  suffix to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		}
		// An unknown type gives an empty prompt, and resolve does nothing for it.
		return "";
	}
	
	public String getNickName()
	{
		return nickName;
	}
	
}
