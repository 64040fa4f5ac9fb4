/*
 * Writes a downsampled copy of a photo next to the original and returns the copy's path. The image
 * size is read first, then an integer sample size is picked and the bitmap is decoded at that size
 * and saved with a "_s" suffix.
 */
package com.zenlenix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * 照片处理
 * */
public final class Image {
	
	public static String squashSize(String file){
		BitmapFactory.Options options=new BitmapFactory.Options(); 
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true; 
		BitmapFactory.decodeFile(file, options);
		options.inJustDecodeBounds = false;
		int scale = 1; 
		float ww=600f;
		float hh=1000f;
		// A 2400x1200 landscape image gives scale 2400/600 = 4, and a 1200x3000 portrait gives
		// 3000/1000 = 3; a square image matches neither branch and stays at 1.
		if (options.outWidth > options.outHeight && options.outWidth > ww) { 
	        scale = (int) (options.outWidth / ww);
	    } else if (options.outWidth < options.outHeight && options.outHeight > hh) {
	        scale = (int) (options.outHeight / hh); 
	    } 
		if (scale <= 0) scale = 1; 
		options.inSampleSize=scale;
		Bitmap image =BitmapFactory.decodeFile(file, options);
		if(image==null)return file;
		String filer= RockFile.getFilename(file);
		// The regex adds "_s" before the last extension, so "a.b.jpg" becomes "a.b_s.jpg"; a name
		// with no dot is left as is.
		filer=filer.replaceAll("\\.([^.]*)$", "_s.$1");
		String filerb= RockFile.getFilepath(file);
		File fsteam = new File(filerb,filer);
		try{
			FileOutputStream out = new FileOutputStream(fsteam);
			// PNG files are saved as PNG at quality 100, and every other extension is saved as
			// JPEG at quality 90.
			if(RockFile.getExt(filer).equals("png")) {
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			}else{
				image.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			out.close();
			// The new path is returned only after compress succeeds. If the file is no image or the
			// output file cannot be written, the original path is returned.
			file = filerb +"/"+ filer;

		}catch(IOException e){
			e.printStackTrace();
		}
		return file;
	}
	
}
