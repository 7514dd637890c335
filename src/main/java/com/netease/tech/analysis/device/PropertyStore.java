/*
 * Keeps string key-value pairs in a properties file under a "ntespush" directory. The constructor
 * loads the file into memory at once. setProperty and getProperty touch only memory, and save
 * writes the whole set back, so changes are lost unless save is called. Each load and store finds
 * the file again through getStorageFile.
 */
package com.netease.tech.analysis.device;

import android.content.Context;
import android.os.Environment;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class PropertyStore {
	
	Properties properties = new Properties();
	Context context = null;
	String fileName = null;
	
	public PropertyStore(Context context,String fileName){
		this.context = context; 
		this.fileName = fileName;
		properties.clear();
		load();
	}
	
	/**
	 * External storage is used when mounted, otherwise the app's internal files directory; a
	 * missing file is created empty, and null is returned when the directory or file cannot be
	 * made.
	 */
	private File getStorageFile(){
		
		File storageFile = null;
		
		String sdcardStatus = Environment.getExternalStorageState();
		
		String storageDirPath = "";
		if(sdcardStatus.equals(Environment.MEDIA_MOUNTED)){
			storageDirPath = Environment.getExternalStorageDirectory()+File.separator+"ntespush"+File.separator;
		}else{
			if(context!=null){
				storageDirPath = context.getFilesDir().getPath()+File.separator+"ntespush"+File.separator;
			}
		}
		
		storageFile = new File(storageDirPath + fileName);
		if (!storageFile.exists()) {
			File storageDir = new File(storageDirPath);
			// mkdir creates one level only, which is enough because the parent is the storage root
			// or the files directory.
			if (storageDir.exists() || storageDir.mkdir()){
				try {
					storageFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					storageFile = null;
				}
			}else{
				storageFile = null;
			}
		}
		return storageFile;
	}
	
	private void load(){
		File f = getStorageFile();
		if(f!=null){
			FileInputStream input = null;
			
			try {
				input = new FileInputStream(f);
				// Read errors are printed and skipped, leaving whatever entries were loaded before
				// the failure.
				properties.load(input);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (InvalidPropertiesFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if(input!=null){
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private void store(){
		File f = getStorageFile();
		if(f!=null){
			FileOutputStream out = null;
			
			try {
				// Opening the stream truncates the file, so every entry is rewritten, not just
				// changed ones.
				out = new FileOutputStream(f);
				properties.store(out, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if(out!=null){
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
	
	public Object setProperty(String key,String value){
		return properties.setProperty(key, value);
	}
	
	public String getProperty(String key){
		return properties.getProperty(key);
	}
	
	public void save(){
		store();
	}
}
