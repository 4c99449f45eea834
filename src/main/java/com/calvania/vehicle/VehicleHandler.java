package com.calvania.vehicle;

import java.util.ArrayList;

public class VehicleHandler 
{
	/**
	 * Static, so every handler instance adds to and removes from one shared list.
	 */
	public static volatile ArrayList<VehicleObject> object = new ArrayList();
	
	public VehicleHandler() {}
	
	public void onUpdate() {}
	
	public void addObject(VehicleObject object) 
	{
		VehicleHandler.object.add(object);
	}
	
	public void removeObject(VehicleObject object) 
	{
		// Does nothing if the vehicle is not in the list.
		VehicleHandler.object.remove(object);
	}
}
