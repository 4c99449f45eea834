/*
 * Each test drives the real program through the Server helper, stores that server in the field so
 * stop can close it afterwards, and talks to it through clients a and b. Client checks compare
 * whole protocol lines such as 1011, 1121 plus a vehicle ID, or 1005 plus a reason, and the list
 * helper builds the expected 1012 line. Log checks rely on await, which drops every line before
 * its match, so awaited messages must appear in the order the test asks for them.
 */
package com.calvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvania.Server.Client;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Each job through the real server: "Main -console" in a child JVM, clients on 127.0.0.1. */
class ServerTest {
	private Server server;
	private Client a, b;

	/** starts a server with players a and b in */
	private void twoPlayers() throws Exception {
		server = Server.start("");
		a = server.join();
		b = server.join();
		// a, already in, receives 1011 when b joins; reading it here keeps a's next expected line
		// in step.
		a.expect("1011");
	}

	/** twoPlayers, then a spawns vehicle "g1", whose ID it returns */
	private String twoPlayersAndVehicle() throws Exception {
		twoPlayers();
		String vehicle = a.spawn("g1");
		// b learns of the new vehicle on a line holding its quoted ID, so only that ID is checked.
		assertTrue(b.next().contains("\"" + vehicle + "\""));
		return vehicle;
	}

	/** the 1012 line for these ID and name pairs, in the server's order */
	private static String list(String... idsAndNames) {
		// A TreeMap orders players by ID, so list("b","Bob","a","Al") gives
		// 1012{"a":"Al","b":"Bob"}.
		TreeMap<String, String> players = new TreeMap<>();
		// Arguments must come in ID and name pairs, so their count must be even.
		for (int i = 0; i < idsAndNames.length; i += 2) {
			players.put(idsAndNames[i], idsAndNames[i + 1]);
		}
		return "1012" + new Gson().toJson(players);
	}

	@AfterEach
	void stop() throws Exception {
		server.close();
	}

	@Test
	void startNeedsConsoleArgumentAndExtractsConfig() throws Exception {
		// Without -console the program prints its usage line and exits with status 1.
		server = new Server(null);
		server.await("you need to specifie the -console argument");
		assertEquals(1, server.exit());
		server.close();

		server = new Server(null, "-console");
		server.await("Config file not found, extracting config.yml to server folder.");
		server.await("Server started successfully.");
		// Files.mismatch returns -1 for identical files, so the extracted config.yml must equal
		// the bundled copy among the classes.
		assertEquals(-1, Files.mismatch(server.folder.resolve("config.yml"), server.folder.resolve("classes/config.yml")));
	}

	@Test
	void configFallsBackToBundledDefaults() throws Exception {
		server = Server.start("max-players: abc\n");
		a = server.client();
		assertTrue(a.next().startsWith("1003"));
		// The missing players-timeout-delay message must be logged before the bad max-players one.
		server.await("Server config \"players-timeout-delay\" haven't been found. Using default value \"30\"");
		server.await("Server config \"max-players\" wrong value \"abc\" (Integer expected). Using default value \"10\"");
	}

	@Test
	void joinSendsHandshakeVehiclesAndTellsOthers() throws Exception {
		server = Server.start("");
		a = server.client();
		assertTrue(a.next().matches("1003\\d+"));
		a.expect("1001");
		a.expect("1010true");
		// spawn sends a.id and checks that the reply echoes it, so a made-up "p" is used; b later
		// sees it in the 1020 line.
		a.id = "p";
		String vehicle = a.spawn("g1");

		b = server.client();
		assertTrue(b.next().startsWith("1003"));
		b.expect("1001");
		// b, joining second, gets 1010false and then a 1020 line for each vehicle already spawned.
		b.expect("1010false");
		b.expect("1020[\"p\",\"g1\",\"" + vehicle + "\",\"car\",\"cfg\",\"red\",\"c0\",\"c1\",null,null]");
		a.expect("1011");
	}

	@Test
	void refusedPlayerGetsOnlyServerFull() throws Exception {
		server = Server.start("max-players: 1\n");
		a = server.join();
		b = server.client();
		b.expect("1005Server full.");
		b.silent();
		server.await("(Server full.)");
		String log = server.await("have been closed.");
		// The refused client's connection closes without a second started message before it.
		assertFalse(log.contains("started successfully"), log);
		a.expect(list(a.id, "Player " + a.id));
		server.command("list");
		server.command("listV");
		log = server.await("[ListV]");
		assertTrue(log.contains("[list] ID : " + a.id), log);
		// Splitting on "[list]" yields one more piece than there are entries, so exactly one
		// player is listed.
		assertEquals(1, log.split("\\[list\\]").length - 1, log);
	}

	@Test
	void nicknameUpdatesEveryPlayersList() throws Exception {
		twoPlayers();
		a.send("21004Alice");
		a.expect(list(a.id, "Alice", b.id, "Player " + b.id));
		b.expect(list(a.id, "Alice", b.id, "Player " + b.id));
	}

	@Test
	void spawnBroadcastsReplacesOwnSameGameIdSkipsIdenticalAndKicksOnBadData() throws Exception {
		String first = twoPlayersAndVehicle();
		assertTrue(first.matches(".{6}"), first);

		// A second spawn with the same game ID replaces a's own vehicle: b gets 1121 for the old
		// ID, then the new vehicle, and a gets nothing more.
		String second = a.spawn("g1");
		b.expect("1121" + first);
		assertTrue(b.next().contains("\"" + second + "\""));
		a.silent();

		// b's vehicle with that game ID does not replace a's.
		String third = b.spawn("g1");
		assertTrue(a.next().contains("\"" + third + "\""));
		// Passing an old ID respawns it with a new config; resending an identical config for fifth
		// is only logged.
		String fourth = a.spawn("g1", "cfh", second);
		b.expect("1121" + second);
		assertTrue(b.next().contains("\"" + fourth + "\""));
		String fifth = a.spawn("g1", "cfg", fourth);
		b.expect("1121" + fourth);
		assertTrue(b.next().contains("\"" + fifth + "\""));
		a.send("21005[\"" + a.id + "\",\"g1\",\"car\",\"cfg\",\"red\",\"c0\",\"c1\",\"" + fifth + "\"]");
		server.await("with ID " + fifth + " haven't been spawned because it already exist.");
		a.silent();

		// A 21005 array too short for a vehicle gets 1005 and closes the connection.
		b.send("21005[\"x\",\"y\"]");
		b.expect("1005Received vehicle error");
		server.await("contain error, closing connection.");
	}

	@Test
	void removeByOwnerOnlyElseKick() throws Exception {
		String vehicle = twoPlayersAndVehicle();
		a.send("21006" + vehicle);
		b.expect("1121" + vehicle);
		a.silent();

		vehicle = a.spawn("g2");
		assertTrue(b.next().contains("\"" + vehicle + "\""));
		// A non-owner removing a vehicle is kicked, so a's list then holds only a.
		b.send("21006" + vehicle);
		b.expect("1005Not allowed to remove this vehicle.");
		a.expect(list(a.id, "Player " + a.id));
	}

	@Test
	void nodesReachOthersFromOwnerOnly() throws Exception {
		String vehicle = twoPlayersAndVehicle();
		// Node data from b, the non-owner, never reaches a; a's data reaches b as 1130 with the
		// same payload.
		b.send("21107{b-nodes}" + vehicle);
		a.silent();
		a.send("21107{a-nodes}" + vehicle);
		b.expect("1130{a-nodes}" + vehicle);
		a.silent();
	}

	@Test
	void switchSendsDriverAndPassengersTheirList() throws Exception {
		String vehicle = twoPlayersAndVehicle();
		// b, not the owner, is marked [Passenger] and only b gets the list; once a enters it is
		// marked [Driver] and both get it.
		b.send("21008" + vehicle);
		b.expect(list(a.id, "Player " + a.id, b.id, "Player " + b.id + " [Passenger]"));
		a.silent();
		a.send("21008" + vehicle);
		a.expect(list(a.id, "Player " + a.id + " [Driver]", b.id, "Player " + b.id + " [Passenger]"));
		b.expect(list(a.id, "Player " + a.id + " [Driver]", b.id, "Player " + b.id + " [Passenger]"));
	}

	@Test
	void pingAnswersAndShortLinesAreIgnored() throws Exception {
		server = Server.start("");
		a = server.join();
		a.send("20009");
		a.expect("1004");
		// A line under five characters and a 21107 line too short for an ID are only logged; the
		// last ping shows the connection survived.
		a.send("12");
		server.await("Object lenght is less than 5");
		a.send("21107abc");
		server.await("too short to contain a vehicle ID");
		a.send("20009");
		a.expect("1004");
	}

	@Test
	void leavingQuitClosedOrSilentDropsPlayer() throws Exception {
		// A two-second timeout lets the silent-client case finish within await's ten-second wait.
		server = Server.start("players-timeout-delay: 2\n");
		a = server.join();
		b = server.join();
		a.expect("1011");
		String vehicle = b.spawn("g1");
		a.next();
		// 20002 makes b leave: a hears its vehicle removed, then a list of only itself.
		b.send("20002");
		a.expect("1121" + vehicle);
		String alone = list(a.id, "Player " + a.id);
		a.expect(alone);

		a.send("20009");
		a.expect("1004");
		Client c = server.join();
		a.expect("1011");
		c.socket.close();
		a.expect(alone);

		// a stays quiet after c's socket closes, so within the timeout the server drops a with
		// this reason.
		a.expect("1005Server socket error");
		server.await("Client " + a.id + " have been closed.");
	}

	@Test
	void consoleCommands() throws Exception {
		server = Server.start("");
		server.command("list");
		server.await("[List] No player connected.");
		server.command("listV");
		server.await("[ListV] No vehicle spawned.");

		a = server.join();
		String vehicle = a.spawn("g1");
		server.command("list");
		server.await("[list] ID : " + a.id + " | Name : Player " + a.id);
		server.command("listV");
		server.await("[listV] ID : " + vehicle + " | Name : car | Player : Player " + a.id + " (" + a.id + ")");
		server.command("kick");
		// Console log tags are lower-cased, e.g. [removev] for removeV.
		server.await("[kick] Incorrect syntax.");
		server.command("kick 1");
		server.await("[kick] Player ID \"1\" not found.");
		server.command("removeV");
		server.await("[removev] Incorrect syntax.");
		server.command("removeV 1");
		server.await("[removev] Vehicle ID \"1\" not found.");
		server.command("removeV " + vehicle);
		a.expect("1121" + vehicle);
		server.command("what");
		server.await("Unknown console command.");

		b = server.join();
		a.expect("1011");
		// Text after the ID becomes the 1005 reason sent to a.
		server.command("kick " + a.id + " no cheating");
		a.expect("1005no cheating");
		b.expect(list(b.id, "Player " + b.id));
		server.await("Client " + a.id + " have been closed.");
		server.command("list");
		server.command("listV");
		String log = server.await("[ListV] No vehicle spawned.");
		assertTrue(log.contains("[list] ID : " + b.id), log);
		// a's ID must not appear in the lines logged since the kick completed.
		assertFalse(log.contains(a.id), log);

		// stop sends 1005Server closed., exits with status 0, and b then reads end of stream as
		// null.
		server.command("stop");
		b.expect("1005Server closed.");
		assertEquals(0, server.exit());
		assertNull(b.next());
	}
}
