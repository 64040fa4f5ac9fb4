/*
 * Stores one string per cache name in a text file under the app's "cache" directory, named after
 * the key that Rock.getKey gives for that name. save, get and del all find the file through
 * getFile, so they agree on where each entry lives.
 */
package com.zenlenix;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

public class RCache {
	
	private static String getFile(Context context,String cname){
		String key=Rock.getKey(cname);
		String filename=RockFile.getCachedir(context,"cache") +"/"+ key+".txt";
		return filename;
	}
	public static void save(Context context,String cname,String str) {
		String file=getFile(context,cname);
		File filei=new File(file);
		// Saving an empty string deletes the entry, so later calls to get return "" just as they
		// do after del.
		if(Rock.isEmpt(str)){
			if(filei.exists()){
				filei.delete();
			}
			return;
		}
		try{
			if (!filei.exists() ) filei.createNewFile();
			try(FileOutputStream myout = new FileOutputStream(filei)){
				// getBytes uses the platform default charset.
				myout.write(str.getBytes());
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	public static String get(Context context,String cname) {
		String file=getFile(context,cname);
		File filei=new File(file);
		if(!filei.exists() ) return "";
		String str="";
		try(Scanner scan =new Scanner(filei)){
			// Only the first line is read back, so a value saved with line breaks comes back cut
			// at the first one.
			if(scan.hasNextLine()){
				str=scan.nextLine();
			}
		} catch (FileNotFoundException e) {

		}
		return str;
	}
	public static void del(Context context,String cname) {
		String file=getFile(context,cname);
		File filei=new File(file);
		if( filei.exists() ){
			filei.delete();
		}
	}
}
