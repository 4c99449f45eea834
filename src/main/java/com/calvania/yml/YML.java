/*
 * Loads the server's YAML settings into two shared static maps: one from the config file in the
 * program folder, one from the same-named classpath resource, used as defaults. Building an
 * instance fills both maps. The static getters then read a key from the user map and fall back to
 * the default map, with a logged warning, when the key is absent or holds the wrong type.
 */
package com.calvania.yml;

import com.calvania.Main;
import com.calvania.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YML 
{
	private Yaml yaml = new Yaml();
	static private Map<String, Object> defaultYaml;
	static private Map<String, Object> userYaml;
	
	private FileInputStream configFile = null;
	private InputStream defaultConfigFile = null;
	private String configFileName = "config.yml";
	
	
	public YML() 
	{
		// Parsing happens only if both streams opened; on failure the maps are left untouched.
		if(initConfig())
		{
			userYaml = yaml.load(this.configFile);
			defaultYaml = yaml.load(this.defaultConfigFile);
			try
			{
				this.configFile.close();
				this.defaultConfigFile.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			Log.info("Config file loaded.");
		}
	}
	
	
	private boolean initConfig() 
	{
		 try 
		 {
			 File programConfigPath = new File(Main.getProgramPath() + File.separator + this.configFileName);
			 if (!programConfigPath.exists())
			 {
				 Log.warn("Config file not found, extracting " + this.configFileName + " to server folder.");
				 // This stream is closed by the try block once copied, so defaults are read from a
				 // second stream opened below.
				 try (InputStream jarConfig = Main.class.getClassLoader().getResourceAsStream(this.configFileName))
				 {
					 Files.copy(jarConfig, Paths.get(programConfigPath.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);
				 }
			 }
			 
			 this.defaultConfigFile = Main.class.getClassLoader().getResourceAsStream(this.configFileName);
			 this.configFile = new FileInputStream(programConfigPath);

		 } catch (IOException e) {
			 e.printStackTrace();
			 Log.error("Error occured while loading user config file " + this.configFileName + ".");
			 return false;
		 }
		 
		 return true;
	 }
	
	
	static public int getInt(String key)
	{
		int value = 0;
		try
		{
			// Unboxing throws NullPointerException when the key is missing or the user map was
			// never loaded, which selects the default.
			value = (Integer) userYaml.get(key);
		}
		catch(NullPointerException e)
		{
			value = (Integer) defaultYaml.get(key);
			Log.warn("Server config \"" + key + "\" haven't been found. Using default value \"" + value + "\"");
		}
		catch(ClassCastException e)
		{
			// Reached when the user value is not an Integer, e.g. a quoted "25" parsed as a
			// string.
			value = (Integer) defaultYaml.get(key);
			Log.warn("Server config \"" + key + "\" wrong value \"" + userYaml.get(key) + "\" (Integer expected). Using default value \"" + value + "\"");
		}
		
		
		return value;
	}
	
	static public boolean getBoolean(String key)
	{
		boolean value = false;
		try
		{
			value = (Boolean) userYaml.get(key);
		}
		catch(NullPointerException e)
		{
			value = (Boolean) defaultYaml.get(key);
			Log.warn("Server config \"" + key + "\" haven't been found. Using default value \"" + value + "\"");
		}
		catch(ClassCastException e)
		{
			value = (Boolean) defaultYaml.get(key);
			Log.warn("Server config \"" + key + "\" wrong value \"" + userYaml.get(key) + "\" (Boolean expected). Using default value \"" + value + "\"");
		}
		
		return value;
	}
}
