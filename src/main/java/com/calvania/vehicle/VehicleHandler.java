/*
 * Process-wide vehicle registry: every handler instance adds to and removes from the same static
 * list.
 */
package com.calvania.vehicle;

import java.util.concurrent.CopyOnWriteArrayList;

public class VehicleHandler 
{
	/**
	 * Copy-on-write, so iteration runs over a snapshot even while other threads add or remove.
	 */
	public static volatile CopyOnWriteArrayList<VehicleObject> object = new CopyOnWriteArrayList<VehicleObject>();
	
	public VehicleHandler() {}
	
	public void onUpdate() {}
	
	public void addObject(VehicleObject object) 
	{
		VehicleHandler.object.add(object);
	}
	
	public void removeObject(VehicleObject object) 
	{
		VehicleHandler.object.remove(object);
	}
}
