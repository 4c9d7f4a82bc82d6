/*
 * Drives the plug-in end to end through ServerCase. Each test starts a server in a temporary
 * folder, feeds it console lines through run, and checks the printed text or the saved YAML files
 * with containsString. A line of the form "NAME: /command" plays a player's command, while other
 * lines join, quit, kill or op a player or run a console command. Some tests stop and rebuild the
 * server to check what survives on disk. A few register a Permission before enable, so the plug-in
 * picks it up when it starts.
 */
package me.evtalia.Namer;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;
import org.junit.Test;

/**
 * One test for each thing the plug-in does, typed on the stand-in server's console.
 */
public class JobsTest extends ServerCase {

	@Test
	public void startWritesTheFilesLogsThePlugInsFoundAndAppliesStoredNicks() throws Exception {
		// Names TagAPI and PermissionsEx as present and leaves Vault out, so enabling must log
		// both as found and Vault as missing, and config.yml must be written with the default
		// maxlength of 16.
		String out = start("TagAPI", "PermissionsEx");
		assertThat(out, containsString("TagAPI found!"));
		assertThat(out, containsString("PEX found"));
		assertThat(out, containsString("Vault not found."));
		assertThat(read("config.yml"), containsString("maxlength: 16"));
		run("join Alice", "op Alice", "Alice: /nick Ali");
		// stop runs onDisable, which must leave Alice's nick on disk. The new server from create
		// has no Namer yet, so Alice is online before enable, and the stored nick has to be
		// applied to players who have already joined.
		server.stop();
		create();
		run("join Alice");
		assertThat(enable(), containsString("Alice's display name is now Ali"));
	}

	@Test
	public void restartBringsEveryFieldOfTheRecordBack() throws Exception {
		start();
		// Fills every field of Alice's record, so the reload below has something to check for each
		// one.
		run("join Alice", "op Alice", "credit Alice 2", "Alice: /nick Ali", "Alice: /prefix Sir", "Alice: /suffix Esq", "Alice: /toggledisplay");
		server.stop();
		// The record is written as a serialized object, with the == key naming its class, which is
		// how it can be read back as a Name.
		assertThat(read("nicks.yml"), containsString("==: me.evtalia.Namer.Name"));
		start();
		String out = run("join Alice", "Alice: /nick info", "op Alice", "Alice: /toggledisplay");
		// The join message carries the nickname before any command runs, so the record came back
		// from nicks.yml; &e is the yellow code, printed with & for the section sign.
		assertThat(out, containsString("Ali&e joined the game."));
		assertThat(out, containsString("nickname: Ali"));
		assertThat(out, containsString("prefix: Sir"));
		assertThat(out, containsString("suffix: Esq"));
		assertThat(out, containsString("credits: 2"));
		assertThat(out, containsString("toggled: OFF"));
	}

	@Test
	public void creditGivesCreditsAndRefusesANonNumber() throws Exception {
		start();
		// The console gives 3 credits and then a non-number, which must print the usage line to
		// the console and leave the count at 3.
		String out = run("join Alice", "credit Alice 3", "credit Alice x", "Alice: /nick info");
		assertThat(out, containsString("[Alice] &cYou have received &e3&c credits from &aCONSOLE&c."));
		assertThat(out, containsString("[CONSOLE] /credit [player] [#] -- # must be a number."));
		assertThat(out, containsString("credits: 3"));
	}

	@Test
	public void nickRenamesAnOperatorAtOnceAndAPlayerAfterSi() throws Exception {
		start();
		// Alice, an op, renames herself at once. Bob has no op but has 2 credits, so his nick
		// waits for /si, which spends one and leaves 1.
		run("join Alice", "join Bob", "op Alice", "credit Bob 2");
		String out = run("Alice: /nick Ali", "Bob: /nick Bobby");
		assertThat(out, containsString("Alice's display name is now Ali"));
		assertThat(out, containsString("[Bob] &cAre you sure you want to change your nickname to Bobby?"));
		assertThat(out, not(containsString("Bob's display name")));
		out = run("Bob: /si", "Bob: /nick info");
		assertThat(out, containsString("Bob's display name is now Bobby"));
		assertThat(out, containsString("credits: 1"));
	}

	@Test
	public void nickOfAnotherPlayerTakesTheCreditFromTheChanger() throws Exception {
		start();
		// Alice as an op changes Carol without credits, but Bob pays for changing Carol's nick:
		// his 1 credit falls to 0 after /si.
		run("join Alice", "join Bob", "join Carol", "op Alice", "credit Bob 1");
		assertThat(run("Alice: /nick Carol Caz"), containsString("Carol's display name is now Caz"));
		assertThat(run("Bob: /nick Carol Cee"), containsString("[Bob] &cAre you sure you want to change Carol's  nickname to Cee?"));
		String out = run("Bob: /si", "Bob: /nick info");
		assertThat(out, containsString("Carol's display name is now Cee"));
		assertThat(out, containsString("credits: 0"));
	}

	@Test
	public void siConfirmsNickThenPrefixThenSuffix() throws Exception {
		start();
		// The changes are queued as suffix, prefix, nick, yet each /si confirms the nick first,
		// then the prefix, then the suffix. The 3 credits cover all three, and the fourth /si
		// finds nothing left to confirm.
		run("join Bob", "credit Bob 3", "Bob: /suffix Esq", "Bob: /prefix Sir", "Bob: /nick Bobby");
		assertThat(run("Bob: /si"), containsString("changed their name to &aBobby"));
		assertThat(run("Bob: /si"), containsString("changed their prefix to &aSir"));
		assertThat(run("Bob: /si"), containsString("changed their suffix to &aEsq"));
		assertThat(run("Bob: /si"), containsString("[Bob] &cUn gato!"));
	}

	@Test
	public void resetGivesBackTheRealName() throws Exception {
		start();
		// /nick with no name resets an op's nick at once. A player's /resetnick is queued and asks
		// first, and the /si after it puts the real name back.
		run("join Alice", "join Bob", "op Alice", "credit Bob 2", "Alice: /nick Ali", "Bob: /nick Bobby", "Bob: /si");
		assertThat(run("Alice: /nick"), containsString("Alice's display name is now Alice"));
		assertThat(run("Bob: /resetnick"), containsString("change your nickname to Bob?"));
		assertThat(run("Bob: /si"), containsString("Bob's display name is now Bob"));
	}

	@Test
	public void prefixIsStoredAndPushedToVaultsChat() throws Exception {
		// With Vault present, its chat service logs each prefix set. The prefix arrives with a
		// reset code after it; a reset passes null, while nicks.yml keeps an empty string.
		start("Vault");
		run("join Alice", "op Alice");
		assertThat(run("Alice: /prefix Sir"), containsString("[Vault] Alice's prefix is now Sir&r"));
		assertThat(read("nicks.yml"), containsString("prefix: Sir"));
		assertThat(run("Alice: /resetprefix"), containsString("[Vault] Alice's prefix is now null"));
		assertThat(read("nicks.yml"), containsString("prefix: ''"));
	}

	@Test
	public void suffixGoesToPermissionsExWithALeadingSpace() throws Exception {
		// With PermissionsEx present, the suffix it receives has a space before the text, while
		// nicks.yml stores it without one; /suffix with no text clears it to null.
		start("PermissionsEx");
		run("join Alice", "op Alice");
		assertThat(run("Alice: /suffix Esq"), containsString("[PermissionsEx] Alice has prefix \"null\" and suffix \" Esq\""));
		assertThat(read("nicks.yml"), containsString("suffix: Esq"));
		assertThat(run("Alice: /suffix"), containsString("and suffix \"null\""));
	}

	@Test
	public void infoShowsTheRecordOrNone() throws Exception {
		start();
		// Bob can read Alice's record, which the credit command created, but he has no record of
		// his own, so his own info says so.
		String out = run("join Alice", "join Bob", "credit Alice 1", "Bob: /nick info Alice", "Bob: /nick info");
		assertThat(out, containsString("[Bob] Player: &cAlice"));
		assertThat(out, containsString("[Bob] &cNo info found for Bob"));
	}

	@Test
	public void checkListsTheNicknamesThatBeginWithTheText() throws Exception {
		start();
		// Only nicknames that start with the text count, ignoring case: Bobby matches bo and Ali
		// does not, giving 1 match.
		run("join Alice", "join Bob", "op Alice", "Alice: /nick Ali", "Alice: /nick Bob Bobby");
		String out = run("Bob: /nick check bo");
		assertThat(out, containsString("[Bob] &eNickname: Bobby&c = &bBob"));
		assertThat(out, containsString("[Bob] &a1&c match(es) found."));
	}

	@Test
	public void helpShowsTwoPagesOfEightLines() throws Exception {
		start();
		run("join Bob");
		// The help list spans two pages, and page 2 holds the reset commands; a page that is not a
		// number gets the usage line.
		String out = run("Bob: /nick help");
		assertThat(out, containsString("Displaying page &61&d out of &62"));
		assertThat(out, containsString("/t $ -- Translates command"));
		assertThat(run("Bob: /nick help 2"), containsString("/resetsuffix [player]"));
		assertThat(run("Bob: /nick help two"), containsString("[Bob] &c/nick help [#]"));
	}

	@Test
	public void addDisabledSavesTheWordAndListDisabledShowsIt() throws Exception {
		start();
		// Console commands: the banned word is added to the list in config.yml and is listed back
		// to the console.
		assertThat(run("adddisabled bad word", "listdisabled"), containsString("[CONSOLE] bad word"));
		assertThat(read("config.yml"), containsString("- bad word"));
	}

	@Test
	public void setMaxLengthLimitsThePaidNickAndTheSuffix() throws Exception {
		start();
		// With maxlength 4, Bobby has 5 letters, so confirming fails for both the nick and the
		// suffix.
		run("setmaxlength 4", "join Bob", "credit Bob 2");
		assertThat(read("config.yml"), containsString("maxlength: 4"));
		assertThat(run("Bob: /nick Bobby", "Bob: /si"), containsString("Bobby is larger than max legnth: 4"));
		assertThat(run("Bob: /suffix Bobby", "Bob: /si"), containsString("Bobby is larger than max legnth: 4"));
	}

	@Test
	public void translateRunsTheCommandWithThePlayerName() throws Exception {
		start();
		run("join Alice", "join Bob", "op Alice", "Alice: /nick Ali");
		// The 2 picks the word al, which matches Alice's nickname Ali and is replaced by Alice
		// before /nick info runs for Bob.
		assertThat(run("Bob: /t 2 /nick info al"), containsString("[Bob] Player: &cAlice"));
	}

	@Test
	public void toggleDisplayChangesTheTagOthersSee() throws Exception {
		// Before the toggle, TagAPI still shows Alice's real name to Bob. Bob may not toggle
		// another player, and once Alice toggles herself, Bob sees Ali.
		start("TagAPI");
		run("join Alice", "join Bob", "op Alice");
		assertThat(run("Alice: /nick Ali"), containsString("[TagAPI] Bob sees Alice as Alice"));
		assertThat(run("Bob: /toggledisplay Alice"), containsString("[Bob] &cInsufficient permissions for this command"));
		assertThat(run("Alice: /toggledisplay"), containsString("[TagAPI] Bob sees Alice as Ali"));
	}

	@Test
	public void joinQuitAndDeathMessagesShowTheNickname() throws Exception {
		start();
		run("join Alice", "op Alice", "Alice: /nick Ali");
		assertThat(run("die Alice"), containsString("Ali&f died"));
		assertThat(run("quit Alice"), containsString("Ali&e left the game."));
		assertThat(run("join Alice"), containsString("Ali&e joined the game."));
		// A $ in the nickname must come out literally in all three messages; as a replacement
		// string to String.replaceAll, a $ would be read as a group reference.
		String out = run("Alice: /nick A$h", "quit Alice", "join Alice", "die Alice");
		assertThat(out, containsString("A$h&e left the game."));
		assertThat(out, containsString("A$h&e joined the game."));
		assertThat(out, containsString("A$h&f died"));
	}

	@Test
	public void permissionsGoThroughVaultThenPermissionsExThenBukkit() throws Exception {
		create("Vault");
		// Registered after create and before enable, so Namer finds this Permission when it
		// enables. It grants nick.credit to anyone and passes every other node to the player's
		// Bukkit permissions.
		server.getServicesManager().register(Permission.class, new Permission() {
			public boolean has(Player player, String permission) {
				return permission.equals("nick.credit") || super.has(player, permission);
			}
		});
		enable();
		// Bob is no op, so only the Vault answer lets him give himself credits.
		assertThat(run("join Bob", "Bob: /credit 2"), containsString("[Bob] &cYou have received &e2&c credits."));
		for (String present : new String[] { "PermissionsEx", "TagAPI" }) {
			// Without Vault, each run must deny Bob: once with PermissionsEx present, and once
			// with only TagAPI, where Bukkit permissions decide.
			start(present);
			assertThat(run("join Bob", "Bob: /credit 2"), containsString("[Bob] &cInsufficient permissions for this command"));
		}
	}
}
