/*
 * Server side of one connected client: a socket-backed PlayerObject that reads newline-terminated
 * text packets on its own thread and writes replies as a numeric server code followed directly by
 * data. onStart has to run first, because it starts the thread that creates the writer every send
 * uses. That thread then calls onReady once and passes each parsed line to onDataReceived until
 * the stream ends. onUpdate, called for each player by PlayerHandler.onUpdate, sends a keep-alive
 * and notices a closed socket. Events from other code reach the client through the overridden
 * callbacks, each mapped to one ServerCodes value.
 */
package com.calvania.player;

import com.calvania.Tools;
import com.calvania.codes.ServerCodes;
import com.calvania.logger.Log;
import com.calvania.vehicle.VehicleHandler;
import com.calvania.vehicle.VehicleObject;
import com.calvania.yml.YML;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class Player extends PlayerObject {
	private PrintWriter out;
	private BufferedReader in;
	private Socket clientSocket;
	/**
	 * Sum of clientTickRate since the last keep-alive was sent.
	 */
	private int stillConnectedDelay = 0;
	private int clientTickRate;

	public Player(String id, String nickname ,Socket clientSocket) {
		super(id, nickname);
		this.clientSocket = clientSocket;
	}

	public void send(int code, String data) {
		// No separator goes between code and data, so the client must split on the code's width;
		// for example, code 1003 with ID abc is written as "1003abc".
		out.write(code + data + "\n");
		out.flush();
	}

	public void send(int code) {
		out.write(code + "\n");
		out.flush();
	}

	private String prefix() {
		return "Client " + this.getID() + " ";
	}

	@Override
	public void onStart(int clientTickRate) {
		Log.info(prefix() + "starting...");

		this.clientTickRate = clientTickRate;

		// Reading blocks, so the connection runs on its own thread and onStart returns at once;
		// out is assigned only inside this thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					out = new PrintWriter(clientSocket.getOutputStream(), true);
					in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(), "UTF-8"));
					String inputLine;

					onReady();

					// readLine returns null when the client closes its side, which ends the loop
					// and leads to the streams and the socket being closed.
					while ((inputLine = in.readLine()) != null) {
						String[] processedInput = processInput(inputLine);
						onDataReceived(processedInput);

					}

					out.close();
					in.close();
					clientSocket.close();
				} catch (IOException e) {
					Log.error("Error occured with client " + getID() + " closing connection.");
					kick("Server socket error");
					e.printStackTrace();
					try {
						clientSocket.close();
					} catch (IOException closeError) {
						closeError.printStackTrace();
					}
				}
			}
		};

		thread.start();
	}

	private void onReady() {
		
		// The player is kicked only when the list size is greater than max-players; a size equal
		// to the limit passes.
		if (PlayerHandler.object.size() > YML.getInt("max-players")){
			kick("Server full.");
			return;
		}
		
		// The client receives its ID before the onReady code, and only then is
		// Tools.playerConnected told about it.
		send(ServerCodes.sendID.code(), this.getID());
		send(ServerCodes.onReady.code());
		Tools.playerConnected(getID());

		// A player who is not alone gets firstPlayer false, then one vehicleSpawned packet per
		// existing vehicle, with each vehicle's data table serialised by Gson, so its client
		// learns of vehicles spawned earlier.
		if (PlayerHandler.object.size() != 1) {
			send(ServerCodes.firstPlayer.code(), "false");
			Gson gson = new Gson();

			for (int i = 0; i < VehicleHandler.object.size(); i++) {
				VehicleObject tempVehicle = VehicleHandler.object.get(i);
				String jsonString = gson.toJson(tempVehicle.getVehicleDataTable());
				send(ServerCodes.vehicleSpawned.code(), jsonString);
			}
		} else {
			send(ServerCodes.firstPlayer.code(), "true");
		}
		Log.info(prefix() + "started successfully.");
	}

	@Override
	public void onUpdate() {
		// The keep-alive goes out once the summed tick rate reaches 2000; with clientTickRate 50
		// that is every 40th call.
		stillConnectedDelay += clientTickRate;

		if (stillConnectedDelay >= 2000) {
			send(ServerCodes.timeoutUpdate.code());
			stillConnectedDelay = 0;
		}

		if (clientSocket.isClosed()) {
			this.setRunning(false);
		}

	}

	/**
	 * Each client code is checked on its own, so unknown codes and the empty code of a rejected
	 * packet match nothing. Code 21107 also reads data[2], the vehicle ID that processInput fills
	 * in for codes whose third digit is 1.
	 */
	private void onDataReceived(String[] data) {	
		if (data[0].equals("20002")) {
			this.setRunning(false);
		}
		if (data[0].equals("21004")) {
			setNickname(data[1]);
		}
		if (data[0].equals("21005")) {
			Tools.addVehicle(data[1], this);
		}
		if (data[0].equals("21006")) {
			Tools.removeVehicle(Tools.getVehicleByID(data[1]), this, false);
		}
		if (data[0].equals("21107")) {
			Tools.sendNodes(data[1], data[2], this);
		}
		if (data[0].equals("21008")) {
			onVehicleSwitched(data[1]);
		}
		if (data[0].equals("20009")) {
			send(ServerCodes.pingRequest.code());
		}
	}

	private void onVehicleSwitched(String data) {
		Tools.switchVehicle(this, data);
	}

	@Override
	public void onVehicleSpawned(String encodedVehicleMap) {
		send(ServerCodes.vehicleSpawned.code(), encodedVehicleMap);
	}

	@Override
	public void onVehicleRemoved(String vehicleID) {
		send(ServerCodes.vehicleRemoved.code(), vehicleID);
	}

	@Override
	public void kick(String reason) {
		Log.info(prefix() + "have been kicked. (" + reason + ")");
		send(ServerCodes.kick.code(), reason);
		this.setRunning(false);
	}

	@Override
	public void onPlayerConnect() {
		send(ServerCodes.playerConnect.code());
	}

	@Override
	public void updatePlayersList(String encodedPlayersList) {
		send(ServerCodes.updatePlayersList.code(), encodedPlayersList);
	}

	@Override
	public void sendNodes(String data) {
		send(ServerCodes.sendNodes.code(), data);
	}
	// A packet starts with a 5-digit code. Its second digit says whether data follows,
	// its third whether the packet ends with a 6-character server vehicle ID.
	private String[] processInput(Object object) {
		if (object instanceof String)
		{
			String objectString = (String) object;
			
			if (objectString.length() >= 5) {
			
			String code = objectString.substring(0, 5);
			String data = "";
			String serverVehicleID = "";
			
			int containData = Character.getNumericValue(code.charAt(1));
			int containVehicleID = Character.getNumericValue(code.charAt(2));
			
			// Without a vehicle ID, the data is everything after the code; for example, "21004Bob"
			// gives {"21004", "Bob", ""}.
			if ((containData == 1) && (containVehicleID == 0)) {
				data = objectString.substring(5, objectString.length());
			}
			if (containVehicleID == 1) {
				// Eleven characters are the 5-digit code plus the 6-character ID. With an ID, the
				// data is whatever lies between them; for example, "21107xyzABC123" gives
				// {"21107", "xyz", "ABC123"}.
				if (objectString.length() < 11) {
					Log.error("Object lenght is too short to contain a vehicle ID, returning empty string.");
					// Error results have two elements, while a parsed packet has three.
					String[] tempString = {"",""};
					return tempString;
				}
				serverVehicleID = objectString.substring(objectString.length() -6, objectString.length());
				data = objectString.substring(5, objectString.length() - 6);
			}

			String[] finalString = {code,data, serverVehicleID};
			return finalString;
			
			} else {
				Log.error("Object lenght is less than 5, returning empty string.");
				String[] tempString = {"",""};
				return tempString;
			}
			
		} else {
			Log.error("Object is not a String, returning empty string.");
			String[] tempString = {"",""};
			return tempString;
		}
	}

}
