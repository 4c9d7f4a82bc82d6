/*
 * Chooses the name tag shown above each player: the colour-processed nickname when that player's
 * record has nameAbove set, otherwise the account name, which is also used for players with no
 * record.
 */
package me.evtalia.Namer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.kitteh.tag.PlayerReceiveNameTagEvent;

public class TagListener implements Listener {
	Namer _plugin;
	public TagListener(Namer plugin)
	{
		_plugin = plugin;
	}
   @EventHandler
   public void onNameTag(PlayerReceiveNameTagEvent event) { 
       Name name = _plugin.getNick(event.getNamedPlayer().getName());
       if(name != null)
       {
    	   if(name.isNameAbove())
    	       event.setTag(Utils.processColours(name.getNickName()));
    	   else
    		   event.setTag(event.getNamedPlayer().getName());
       }
       else
    	   event.setTag(event.getNamedPlayer().getName());
   }
	
}
