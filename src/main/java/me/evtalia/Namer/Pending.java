/*
 * Holds one nickname, prefix or suffix change that waits for the requester to confirm with /si.
 * The constructor takes who asked (sender), whose record changes (victim), the already coloured
 * text and the two online parties. getMessage builds the confirmation prompt, and resolve later
 * applies the change according to type.
 */
package me.evtalia.Namer;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Pending {
	/**
	 * The values of type, which resolve and getMessage switch on.
	 */
	public static final int RENAME = 0;
	public static final int RENAMEOTHER = 1;
	public static final int PREFIX = 2;
	public static final int PREFIXOTHER = 3;
	public static final int SUFFIX = 4;
	public static final int SUFFIXOTHER = 5;
	
	private Name sender;
	private Name victim;
	private String nickName;
	private int type;
	private Player p;
	private CommandSender cs;
	
	/**
	 * For the *OTHER types, cs must be a Player, because resolve casts it when it charges the
	 * requester's credits.
	 */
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
	 * Changes to oneself leave credit handling to the sender's *Credits methods. For changes to
	 * another player, the requester loses a credit only when the victim's change method returns
	 * true. An unknown type does nothing.
	 */
	public void resolve(Namer _plugin)
	{
		switch(type)
		{
		case RENAME:
			sender.changeNickCredits(cs, p, nickName, _plugin);
			break;
		case RENAMEOTHER:
			if(victim.changeNick(cs, p, nickName, _plugin))
				sender.decrementCredits((Player) cs, _plugin);
			break;
		case PREFIX:
			sender.changePrefixCredits(cs, p, nickName, _plugin);
			break;
		case PREFIXOTHER:
			if(victim.changePrefix(cs, p, nickName, _plugin))
				sender.decrementCredits((Player) cs, _plugin);
			break;
		case SUFFIX:
			sender.changeSuffixCredits(cs, p, nickName, _plugin);
			break;
		case SUFFIXOTHER:
			if(victim.changeSuffix(cs, p, nickName, _plugin))
				sender.decrementCredits((Player) cs, _plugin);
			break;
		}
	}
	
	/**
	 * Prompts about another player use the victim's account name; an unknown type gives an empty
	 * string.
	 */
	public String getMessage()
	{
		switch(type)
		{
		case RENAME:
			return ChatColor.RED + "Are you sure you want to change your nickname to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		case RENAMEOTHER:
			return ChatColor.RED + "Are you sure you want to change " + victim.getName() + "'s  nickname to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		case PREFIX:
			return ChatColor.RED + "Are you sure you want to change your prefix to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		case PREFIXOTHER:
			return ChatColor.RED + "Are you sure you want to change " + victim.getName() + "'s  prefix to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		case SUFFIX:
			return ChatColor.RED + "Are you sure you want to change your suffix to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		case SUFFIXOTHER:
			return ChatColor.RED + "Are you sure you want to change " + victim.getName() + "'s  suffix to " + nickName + "?  --- type" + ChatColor.YELLOW + "'/si'" + ChatColor.RED + " to confirm.";
		}
		return "";
	}
	
	public String getNickName()
	{
		return nickName;
	}
	
}
