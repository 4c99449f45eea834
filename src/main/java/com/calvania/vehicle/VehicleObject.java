/*
 * Base record for a vehicle, holding the host player, string identifiers and colour settings, a
 * running flag and the players attached to it. Values are fixed by the constructor; riders are
 * then tracked with add, remove and contain calls, and the strings can be exported as a
 * fixed-position array.
 */
package com.calvania.vehicle;

import com.calvania.player.PlayerObject;

import java.util.ArrayList;
import java.util.List;

public abstract class VehicleObject 
{
	private String playerID;		
	private String gameID;		
	private String vehicleID;		
	private String name;			
	private String config;			
	private String color;			
	private String colorPalette0;	
	private String colorPalette1;	
	/**
	 * Starts true, so a new vehicle counts as running until told otherwise.
	 */
	private boolean running = true;			
	
	private PlayerObject host;
	
	/**
	 * Plain list: duplicates are kept, and removal and lookup match players by equals.
	 */
	private List<PlayerObject> playersList = new ArrayList<PlayerObject>();
	
	public VehicleObject(PlayerObject host, String playerID, String gameID, String vehicleID, String name, String config, String color, String colorPalette0, String colorPalette1)
	{
		this.host = host;
		this.playerID = playerID;
		this.gameID = gameID;
		this.vehicleID = vehicleID;
		this.name = name;
		this.config = config;
		this.color = color;
		this.colorPalette0 = colorPalette0;
		this.colorPalette1 = colorPalette1;
	}
	
	public void setHost(PlayerObject host)
	{
		this.host = host;
	}
	
	public PlayerObject getHost()
	{
		return this.host;
	}
	
	/**
	 * Server ID and vehicle ID are the same field; this replaces the value given at construction.
	 */
	public void setServerID(String vehicleId)
	{
		this.vehicleID = vehicleId;
	}
	
	public String getServerID()
	{
		return this.vehicleID;
	}
	
	public String getName()
	{
		return name;
	}
	
	public boolean getRunning()
	{
		return running;
	}
	
	public void setRunning(boolean running)
	{
		this.running = running;
	}
	
	public String getGameID() 
	{
		return this.gameID;
	}
	
	public void addPlayer(PlayerObject player)
	{
		this.playersList.add(player);
	}
	
	public void removePlayer(PlayerObject player)
	{
		this.playersList.remove(player);
	}
	
	public boolean containPlayer(PlayerObject player)
	{
		return this.playersList.contains(player);
	}
	
	/**
	 * Returns the live list, so changes made through it act on this vehicle directly.
	 */
	public List<PlayerObject> getPlayersList()
	{
		return this.playersList;
	}
	
	/**
	 * Positions 0 to 7 follow constructor order (player, game, vehicle, name, config, colour,
	 * palette 0, palette 1); positions 8 and 9 stay null.
	 */
	public String [] getVehicleDataTable()
	{
		String [] tempStringMap = new String[10];
		
		tempStringMap[0] = this.playerID;
		tempStringMap[1] = this.gameID;
		tempStringMap[2] = this.vehicleID;
		tempStringMap[3] = this.name;
		tempStringMap[4] = this.config;
		tempStringMap[5] = this.color;
		tempStringMap[6] = this.colorPalette0;
		tempStringMap[7] = this.colorPalette1;
		
		return tempStringMap;
	}
}
