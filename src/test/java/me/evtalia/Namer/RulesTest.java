/*
 * Checks the rules the commands keep and the refusals they give, driven through ServerCase like
 * the job tests. It covers permission nodes for other players, banned and taken names, credits,
 * length limits with colour codes, list-name clashes, translation errors, help pages and saving on
 * quit. Each assertion uses containsString, so it fixes only the part of the output it names.
 */
package me.evtalia.Namer;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.io.File;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;
import org.junit.Test;

/**
 * The rules, branches and error paths that the commands and events rest on.
 */
public class RulesTest extends ServerCase {
	/**
	 * The reply, after the receiver's name, that a sender lacking a node gets.
	 */
	private static final String DENIED = "&cInsufficient permissions for this command";

	@Test
	public void otherPlayersNeedTheOtherNodes() throws Exception {
		// This Permission refuses every node ending in .other and defers the rest. Bob holds 2
		// credits, so he is refused only for the other-player forms and for adddisabled.
		create("Vault");
		server.getServicesManager().register(Permission.class, new Permission() {
			public boolean has(Player player, String permission) {
				return !permission.endsWith(".other") && super.has(player, permission);
			}
		});
		enable();
		run("join Alice", "join Bob", "credit Bob 2");
		assertThat(run("Bob: /nick Alice Ali"), containsString("[Bob] " + DENIED));
		assertThat(run("Bob: /prefix Alice Sir"), containsString("[Bob] " + DENIED));
		assertThat(run("Bob: /suffix Alice Esq"), containsString("[Bob] " + DENIED));
		assertThat(run("Bob: /resetnick Alice"), containsString("[Bob] " + DENIED));
		assertThat(run("Bob: /resetprefix Alice"), containsString("[Bob] " + DENIED));
		assertThat(run("Bob: /resetsuffix Alice"), containsString("[Bob] " + DENIED));
		assertThat(run("Bob: /adddisabled x"), containsString("[Bob] " + DENIED));
	}

	@Test
	public void bannedWordsAndTakenNicknamesAreNotAllowed() throws Exception {
		start();
		// bad is banned and Ali is Alice's nickname; Bob's 1 credit rules out a refusal for lack
		// of credits.
		run("adddisabled bad", "join Alice", "join Bob", "op Alice", "Alice: /nick Ali", "credit Bob 1");
		// Banned words are found inside the text regardless of case, as xBADx shows, and a taken
		// nickname clashes in any case, as ALI shows.
		assertThat(run("Bob: /nick xBADx"), containsString("[Bob] &cxBADx is not allowed."));
		assertThat(run("Bob: /nick ALI"), containsString("[Bob] &cALI is not allowed."));
		// A prefix is checked for banned words but may equal a taken nickname, so Ali only gets
		// the confirmation question. An op setting another player's nick is checked too.
		assertThat(run("Bob: /prefix isbad"), containsString("[Bob] &cisbad is not allowed."));
		assertThat(run("Bob: /prefix Ali"), containsString("change your prefix to Ali?"));
		assertThat(run("Alice: /nick Bob mybad"), containsString("[Alice] &cmybad is not allowed."));
	}

	@Test
	public void creditsAreNeededSpentAndGiven() throws Exception {
		start();
		run("join Alice", "join Bob", "op Alice");
		// Bob has no record yet, so he is told he must be given credits. After he spends the 1 he
		// gets, each paid change, including a reset, is refused.
		assertThat(run("Bob: /nick Bobby"), containsString("You must be given credits to change your name."));
		assertThat(run("Alice: /credit Bob 1"), containsString("[Alice] &cYou have given &e1&c credits to &aBob&c."));
		run("Bob: /nick Bobby", "Bob: /si");
		assertThat(run("Bob: /nick Bo", "Bob: /si"), containsString("You do not have enough credits to change name."));
		assertThat(run("Bob: /nick Alice Al"), containsString("Insufficient credits to change name of &eAlice"));
		assertThat(run("Bob: /resetnick"), containsString("Insufficient credits to change your name."));
	}

	@Test
	public void aPaidNickLeavesColourCodesOutButAPrefixCountsThem() throws Exception {
		start();
		run("join Alice", "join Bob", "op Alice", "credit Bob 3");
		// &aBobbyBobbyBobbyB has 18 characters, 16 without &a, so it fits the limit of 16 and
		// costs 1 credit. &a123456789012345 has 17 with its code, too long for a player or an op,
		// while 16 plain digits pass.
		assertThat(run("Bob: /nick &aBobbyBobbyBobbyB", "Bob: /si"), containsString("spent 1 credit"));
		assertThat(run("Bob: /prefix &a123456789012345", "Bob: /si"), containsString("is larger than max legnth: 16"));
		assertThat(run("Alice: /prefix &a123456789012345"), containsString("is larger than max legnth: 16"));
		assertThat(run("Alice: /prefix 1234567890123456"), containsString("has changed Alice prefix"));
	}

	@Test
	public void aListNameThatIsTakenGetsANumber() throws Exception {
		start();
		run("join Alice", "join Bob", "op Alice");
		// List names clash with player names, so Bob is taken and Alice gets Bob1. A 17-letter
		// nick is cut to 15, and the newline shows no digit follows. Bob's 18-letter nick cut to
		// 15 would equal Alice's list name, so it is cut to 14 and a 1 is added.
		assertThat(run("Alice: /nick Bob"), containsString("Alice's list name is now Bob1"));
		assertThat(run("Alice: /nick ABCDEFGHIJKLMNOPQ"), containsString("Alice's list name is now ABCDEFGHIJKLMNO\n"));
		assertThat(run("Alice: /nick Bob ABCDEFGHIJKLMNOPQR"), containsString("Bob's list name is now ABCDEFGHIJKLMN1"));
	}

	@Test
	public void translateRefusesNoMatchTwoMatchesAndABadPosition() throws Exception {
		start();
		// Alice is nicknamed Bob and Carol Bobby, so bo matches both.
		run("join Alice", "join Carol", "join Dave", "op Alice", "Alice: /nick Bob", "Alice: /nick Carol Bobby");
		assertThat(run("Dave: /t 2 /nick info bo"), containsString("[Dave] &cbo contains multiple possible translations."));
		assertThat(run("Dave: /t 2 /nick info zz"), containsString("[Dave] &czz could not be translated to player name."));
		// A position that is not a number is refused before any name is looked up.
		assertThat(run("Dave: /t x /nick info bo"), containsString("[Dave] Must use numbers up to command"));
	}

	@Test
	public void helpRefusesAPageBeyondTheLast() throws Exception {
		start();
		// Page 3 of 2 is refused, and no command line, each of which starts with &a/, is printed.
		String out = run("join Bob", "Bob: /nick help 3");
		assertThat(out, containsString("There are only 2 pages available."));
		assertThat(out, not(containsString("&a/")));
	}

	@Test
	public void quitSavesTheRecord() throws Exception {
		start();
		run("join Alice", "credit Alice 1");
		// With nicks.yml deleted, the file found after quit can only come from the save on quit.
		new File(folder.getRoot(), "plugins/Namer/nicks.yml").delete();
		run("quit Alice");
		assertThat(read("nicks.yml"), containsString("name: Alice"));
	}

	@Test
	public void aPlayersSuffixIsQueuedAsASuffix() throws Exception {
		start();
		run("join Bob", "credit Bob 2");
		// A two-word suffix is kept whole and queued as a suffix, not as a nick.
		assertThat(run("Bob: /suffix the Great"), containsString("change your suffix to the Great?"));
		assertThat(run("Bob: /si", "Bob: /nick info"), containsString("suffix: the Great"));
	}

	@Test
	public void checkAloneShowsItsOwnUsage() throws Exception {
		start();
		// check with no text gives its own usage line.
		assertThat(run("join Bob", "Bob: /nick check"), containsString("[Bob] &c/nick check $nick$"));
	}
}
