/*
 * Static helpers for the app cache directory, path strings, file sizes and asset text. The path
 * helpers work only on "/"-separated strings and never touch the disk. getExt cuts off a query
 * string and then reuses getFilename, and getFilesizecn formats the value from getFilesize.
 */
package com.zenlenix;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 文件相关工具
 */
public class RockFile {

	// 缓存目录，不带结尾的 "/"
	public static String getCachedir(Context context){
		return getCachedir(context, "");
	}
	public static String getCachedir(Context context,String sub){
		File dir = context.getCacheDir();
		if(!Rock.isEmpt(sub))dir = new File(dir, sub);
		// Creating the directory when it is absent lets callers write into the returned path
		// straight away.
		if(!dir.exists())dir.mkdirs();
		return dir.getAbsolutePath();
	}
	// 删除目录下所有内容（目录本身保留）
	public static void deleteDirFile(String dir){
		if(Rock.isEmpt(dir))return;
		File[] files = new File(dir).listFiles();
		if(files==null)return;
		for(File f : files){
			// Subdirectories are emptied first, because File.delete removes only an empty
			// directory.
			if(f.isDirectory())deleteDirFile(f.getAbsolutePath());
			f.delete();
		}
	}
	// 扩展名，小写不带点；也可用于url
	public static String getExt(String name){
		if(Rock.isEmpt(name))return "";
		String s = name;
		int q = s.indexOf('?');
		// Cutting at "?" keeps query dots and slashes out of the result. For example,
		// "a/b.JPG?v=1.2" becomes "a/b.JPG", then "b.JPG", then "jpg".
		if(q>-1)s = s.substring(0, q);
		s = getFilename(s);
		int d = s.lastIndexOf('.');
		if(d<0)return "";
		return s.substring(d+1).toLowerCase(Locale.ROOT);
	}
	// 文件名
	public static String getFilename(String path){
		if(path==null)return "";
		// With no "/", lastIndexOf gives -1, so the +1 keeps the whole string.
		return path.substring(path.lastIndexOf('/')+1);
	}
	// 所在目录，不带结尾的 "/"
	public static String getFilepath(String path){
		if(path==null)return "";
		int i = path.lastIndexOf('/');
		// A bare name such as "x.txt" has no directory part, so the result is "".
		if(i<0)return "";
		return path.substring(0, i);
	}
	public static Long getFilesize(String path){
		if(Rock.isEmpt(path))return 0L;
		File file = new File(path);
		// Directories and missing paths both report 0.
		if(!file.isFile())return 0L;
		return file.length();
	}
	// 可读大小，如 512B、12.5KB、1.2MB
	public static String getFilesizecn(String path){
		long size = getFilesize(path);
		if(size<1024)return size+"B";
		// For example, 12800 bytes gives "12.5KB"; Locale.US keeps the decimal separator a dot.
		if(size<1024*1024)return String.format(Locale.US, "%.1fKB", size/1024.0);
		return String.format(Locale.US, "%.1fMB", size/1024.0/1024);
	}
	// 读取assets文本
	public static String getFromAssets(Context context,String name){
		try(InputStream in = context.getAssets().open(name)){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while((len = in.read(buf))!=-1)out.write(buf, 0, len);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}catch(IOException e){
			// A missing asset or a read error gives "" instead of throwing.
			return "";
		}
	}
	public static boolean isimg(String ext){
		if(ext==null)return false;
		String e = ext.toLowerCase(Locale.ROOT);
		return e.equals("jpg") || e.equals("jpeg") || e.equals("png") || e.equals("gif") || e.equals("bmp") || e.equals("webp");
	}
}
