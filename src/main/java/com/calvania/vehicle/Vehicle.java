/*
 * Concrete vehicle that adds no behaviour, passing the host player, identifiers, name, config and
 * colour strings straight to its abstract base.
 */
package com.calvania.vehicle;

import com.calvania.player.PlayerObject;

public class Vehicle extends VehicleObject 
{
	public Vehicle(PlayerObject host, String playerID, String gameID, String vehicleID, String name, String config, String color, String colorPalette0, String colorPalette1) 
	{		
		super(host, playerID, gameID, vehicleID, name, config, color, colorPalette0, colorPalette1);
	}
}
