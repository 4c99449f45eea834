/*
 * Runs the game server: it loads config and handlers, schedules a player update every
 * clientTickRate milliseconds, starts a console reader, then binds a ServerSocket on the
 * configured port and starts a thread that accepts clients. These threads all read and change the
 * static PlayerHandler.object and VehicleHandler.object lists, and players that stop running are
 * removed on a later tick along with the vehicles they host.
 */
package com.calvania;

import com.calvania.console.Commands;
import com.calvania.logger.Log;
import com.calvania.player.Player;
import com.calvania.player.PlayerHandler;
import com.calvania.player.PlayerObject;
import com.calvania.vehicle.VehicleHandler;
import com.calvania.vehicle.VehicleObject;
import com.calvania.yml.YML;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.fusesource.jansi.AnsiConsole;

public class TCP {
	// TCP server
	private ServerSocket TCPSocket;
	/**
	 * Period in milliseconds of the scheduled update, also handed to each new Player.
	 */
	private int clientTickRate = 100;
	
	/** 
	 * @category return a new player ID
	 * */
	public static String newID() {
		// The first draw lies in 10000 to 19998, and a redraw after a match lies in 0 to 9999; the
		// outer loop ends only after a full pass finds no player with that ID.
		Random rd = new Random();
		int id = 10000+rd.nextInt(9999);
		boolean foundId = false;
		
		if(PlayerHandler.object.size()>0) {
			while(!foundId) {
				for(int i=0;i<PlayerHandler.object.size();i++) {
					PlayerObject tempPlayer = PlayerHandler.object.get(i);
						
					if(Integer.parseInt(tempPlayer.getID()) == id) {
						foundId = false;
						id = rd.nextInt(10000);
						break;
					} else { 
						foundId = true; 
					}
				}
			}
		}
		
		return String.valueOf(id);
	}
	
	// running and console command vars
	private boolean running = true;
	private PlayerHandler playerHandler;
	private Commands commands;
	
	/**
	 * Field initializers, including both threads and the scheduler, run before this body, so
	 * clientScheduler exists when onClientUpdate is called; YML must load before tcp-port is read.
	 */
	public TCP() {
		// init player handler
		playerHandler = new PlayerHandler();
		
		// init console commands management
		commands = new Commands();
		
		// load yml
		new YML();
		
		// load VehicleHandler
		new VehicleHandler();
		
		// start client update
		onClientUpdate();
		
		// Console commands stuff
		onConsoleCommand.start();
		
		// start TCP
		int tcpPort = YML.getInt("tcp-port");
		
		try {
			TCPSocket = new ServerSocket(tcpPort);
			Log.info("TCP opened on port "+tcpPort+".");
		} catch (IOException e) {
			Log.error("Could not listen TCP on port "+tcpPort+".");
			e.printStackTrace();
			System.exit(1);
		}
		// Started only after TCPSocket is assigned, since the thread calls accept on it.
		isTCPClientConnecting.start();
		Log.info("Server started successfully.");
	}
	
	/**
	 * @category stop the server
	 * */
	private void closeServer() {
		// Cleared first so the accept loop stops and the exception from closing the socket is not
		// logged as an accept failure.
		running = false;
		Log.info("Stopping server...");
		
		// kick all players
		for(int i=0;i<PlayerHandler.object.size();i++) {
			PlayerObject tempObject = PlayerHandler.object.get(i);
			tempObject.kick("Server closed.");
		}
		
		try {
			if(TCPSocket!= null) {
				TCPSocket.close();
			}
			Log.info("TCP Socket closed.");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Log.info("Server stopped.");
		AnsiConsole.systemUninstall();
		System.exit(0);
	}
	
	
	/**
	 * Names the player from its ID, e.g. ID 12345 gives Player 12345, then registers and starts
	 * it.
	 */
	private void createNewPlayer(Socket clientSocket) {
		String id = newID();
		Player p = new Player(id,"Player "+id,clientSocket);
		playerHandler.addObject(p);
		p.onStart(clientTickRate);
	}
	
	/**
	 * Removal happens in a second loop because Tools.removeVehicle deletes from
	 * VehicleHandler.object, which would shift indices mid-scan.
	 */
	private void removePlayer(PlayerObject host) {
		List<VehicleObject> vehiclesToRemove = new ArrayList<>();
		
		// check if player had spawn vehicles
		for(int i=0;i<VehicleHandler.object.size();i++) {
			VehicleObject tempVehicle = VehicleHandler.object.get(i);
			
			tempVehicle.removePlayer(host);
			
			if(tempVehicle.getHost().getID().equals(host.getID())) {
				vehiclesToRemove.add(tempVehicle);
			}
		}
		
		// remove vehicles
		for(int i=0;i<vehiclesToRemove.size();i++) {
			// Passing false sends the removal to every player except the host.
			Tools.removeVehicle(vehiclesToRemove.get(i), host, false);
		}
	}
	
	/**
	 * Players are collected first and removed afterwards so the scan over PlayerHandler.object is
	 * not disturbed.
	 */
	private void isPlayerTCPSocketClosed() {
		List<PlayerObject> playersToRemove = new ArrayList<>();
		
		for(int i = 0;i<PlayerHandler.object.size();i++) {
			PlayerObject tempObject = PlayerHandler.object.get(i);
			if(!tempObject.getRunning()) {
				playersToRemove.add(tempObject);
			}
		}
		
		for(int i=0;i<playersToRemove.size();i++) {
			PlayerObject p = playersToRemove.get(i);
			removePlayer(p);
			playerHandler.removeObject(p);
			Log.info("Client " + p.getID()+" have been closed.");
			
			// update playersList for others players
			Tools.updatePlayersList();
		}
	}
	
	//############# THREADS #############

	// accept new player connections
	Thread isTCPClientConnecting = new Thread() {
		public void run() {
			while(running) {
				try {
					// wait for client to connect
					Socket clientSocket = TCPSocket.accept();
					// The config value is in seconds; 30 becomes a 30000 ms read timeout.
					clientSocket.setSoTimeout(YML.getInt("players-timeout-delay")*1000);
					Log.info("Client connection accepted.");
					
					// create player object
					createNewPlayer(clientSocket);
					
				} catch (IOException e) {
					if(running) Log.error("Accept failed.");
				}
			}
		}
	};
	
	// on console command
	Thread onConsoleCommand = new Thread() {
		public void run() {
			Scanner sc = new Scanner(System.in);
			
			while(sc.hasNext()) {
				// Splits on single spaces, so command[0] is the command word and the rest are its
				// arguments.
				String[] command = sc.nextLine().split(" ");
				
				if(command[0].equalsIgnoreCase("stop")) {
					// closeServer ends the process with System.exit, so this continue is not
					// reached.
					closeServer();
					continue;
				}
				
				if(command[0].equalsIgnoreCase("kick")) {
					commands.kick(command);
					continue;
				} 
				
				if(command[0].equalsIgnoreCase("list")) {
					commands.list();
					continue;
				} 
				
				if(command[0].equalsIgnoreCase("listV")) {
					commands.listV();
					continue;
				} 	
				
				if(command[0].equalsIgnoreCase("removeV")) {
					commands.removeVehicle(command);
					continue;
				}
				
				Log.info("Unknown console command.");
			}
			sc.close();
		}
	};
	
	
	// async tick rate for players
	private final ScheduledExecutorService clientScheduler = Executors.newScheduledThreadPool(1);
	
	public void onClientUpdate() {
		Thread updateThread = new Thread() {
			public void run() {
				playerHandler.onUpdate();
				
				// check if TCP socket are always running
				isPlayerTCPSocketClosed();
			}
		};
		// Starts at once and repeats every clientTickRate ms; the Thread serves only as a
		// Runnable, so run executes on the single pool thread.
		clientScheduler.scheduleAtFixedRate(updateThread, 0, clientTickRate, TimeUnit.MILLISECONDS);
	}
}
