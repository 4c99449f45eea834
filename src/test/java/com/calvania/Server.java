package com.calvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test helper: runs "Main" in a child JVM from a copy of the compiled classes, so that the
 * program folder (and its config.yml) is the test's own; reads its log and talks to it as a client.
 */
class Server implements AutoCloseable {
	final Path folder = Files.createTempDirectory("calvania");
	final int port;
	private final Process process;
	private final PrintWriter console;
	private final BlockingQueue<String> log = new LinkedBlockingQueue<>();
	private final List<Client> clients = new ArrayList<>();

	/** config: the lines of config.yml besides tcp-port, or null for no config.yml at all */
	Server(String config, String... args) throws Exception {
		Path classes = Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, folder.resolve("classes").resolve(classes.relativize(f).toString()));
			}
		}
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		if (config != null) {
			Files.writeString(folder.resolve("config.yml"), "tcp-port: " + port + "\n" + config);
		}
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				folder.resolve("classes") + java.io.File.pathSeparator + System.getProperty("java.class.path"), "com.calvania.Main"));
		command.addAll(List.of(args));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		console = new PrintWriter(process.getOutputStream(), true);
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(log::add));
		reader.setDaemon(true);
		reader.start();
	}

	/** starts "-console" with the given config and waits until it listens */
	static Server start(String config) throws Exception {
		Server server = new Server(config, "-console");
		server.await("Server started successfully.");
		return server;
	}

	/** waits for a log line that contains text; returns every line read up to it */
	String await(String text) throws InterruptedException {
		StringBuilder read = new StringBuilder();
		String line;
		while ((line = log.poll(10, TimeUnit.SECONDS)) != null) {
			read.append(line).append('\n');
			if (line.contains(text)) {
				return read.toString();
			}
		}
		return fail("No log line with \"" + text + "\" in:\n" + read);
	}

	void command(String line) {
		console.println(line);
	}

	int exit() throws InterruptedException {
		if (!process.waitFor(10, TimeUnit.SECONDS)) {
			fail("Server did not exit.");
		}
		return process.exitValue();
	}

	Client client() throws Exception {
		Client client = new Client(new Socket("127.0.0.1", port));
		clients.add(client);
		return client;
	}

	/** connects and reads the handshake up to 1010 */
	Client join() throws Exception {
		Client client = client();
		client.id = client.next().substring(4);
		client.expect("1001");
		client.next();
		return client;
	}

	@Override
	public void close() throws Exception {
		process.destroyForcibly().waitFor();
		for (Client client : clients) {
			client.socket.close();
		}
	}

	static class Client {
		final Socket socket;
		private final BufferedReader in;
		private final PrintWriter out;
		String id;

		Client(Socket socket) throws Exception {
			this.socket = socket;
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new PrintWriter(socket.getOutputStream(), true);
		}

		void send(String line) {
			out.print(line + "\n");
			out.flush();
		}

		/** the next line but the server's 1002 keep-alives; null once the server has closed */
		String next() throws Exception {
			String line;
			do {
				line = in.readLine();
			} while ("1002".equals(line));
			return line;
		}

		void expect(String line) throws Exception {
			assertEquals(line, next());
		}

		/** fails if anything but a 1002 arrives within half a second */
		void silent() throws Exception {
			socket.setSoTimeout(500);
			try {
				String line = next();
				fail("Unexpected line " + line);
			} catch (SocketTimeoutException e) {
				socket.setSoTimeout(10000);
			}
		}

		String spawn(String gameID) throws Exception {
			return spawn(gameID, "cfg", "");
		}

		/** spawns a vehicle, or respawns the one with the old ID, and returns the server's vehicle ID from the 1020 reply */
		String spawn(String gameID, String config, String oldID) throws Exception {
			send("21005[\"" + id + "\",\"" + gameID + "\",\"car\",\"" + config + "\",\"red\",\"c0\",\"c1\",\"" + oldID + "\"]");
			String line = next();
			assertTrue(line.startsWith("1020[\"" + id + "\",\"" + gameID + "\",\""), line);
			return line.substring(line.indexOf(gameID) + gameID.length() + 3, line.indexOf("\",\"car\""));
		}
	}
}
