/*
 * Gets one image from the system camera or the gallery, previews it, and returns file paths and
 * the chosen size to the caller. onCreate reads the callback and source type, then requests camera
 * permission or launches the camera or gallery. onActivityResult decodes the returned image, and
 * showimg previews it, copying gallery picks into the cache folder. filepath holds the original
 * file and filepaths the compressed copy, which is filled lazily. sendCamera chooses between them
 * by the checkbox and finishes with extras.
 */
package com.valvivia.xinhuoa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zenlenix.AA;
import com.zenlenix.AR;
import com.zenlenix.CDate;
import com.zenlenix.Image;
import com.zenlenix.Rock;
import com.zenlenix.RockFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 获取相机和相册
 *
 */
public class CameraActivity extends ARockActivity {
	
	
	/**
	 * Path of the compressed copy; stays empty until showimg compresses a gallery pick over 5 MiB
	 * or sendCamera fills it.
	 */
	protected String filepaths = "";
	
	/**
	 * Original image path: the camera output file, or the cache copy of a gallery pick.
	 */
	protected String filepath;
	


	protected String callbackstr;

	protected ImageView imgView;

	/**
	 * Stream opened on the picked gallery image in onActivityResult, then copied into the cache
	 * and closed in showimg.
	 */
	private InputStream fosfrom;

	protected String sourceType;

	/**
	 * Checked means send the original file without compression.
	 */
	protected CheckBox checkBox;
	
	
	
	
	protected OnClickListener OnViewClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			onViewClick(v);
		}
	};
	protected void onViewClick(View v){
		int viewid = v.getId();
		// Finishing without setResult returns RESULT_CANCELED to the caller.
		if(viewid == AR.getID("back"))finish();
		if(viewid == AR.getID("sendbtn"))sendCamera();
	}
	
	
	
	
	
	
	@SuppressLint("ObsoleteSdkInt")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AR.getlayoutID("activity_camera"));
		findViewById(AR.getID("back")).setOnClickListener(OnViewClickListener);
		View sendbtn = findViewById(AR.getID("sendbtn"));
		sendbtn.setOnClickListener(OnViewClickListener);
		Rock.setBackground(sendbtn);
		
		Bundle bd = getIntent().getExtras();
		callbackstr = bd.getString("callbackstr");
		sourceType = bd.getString("sourceType");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
	        //透明状态栏
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		imgView = (ImageView)findViewById(AR.getID("ImageControl"));
		checkBox = (CheckBox)findViewById(AR.getID("yuanbtn"));
		
		// "camera" opens the camera after a permission check; any other value opens the gallery.
		if(sourceType.equals("camera")){
			if (!Rock.checkPermission(this, Manifest.permission.CAMERA)) {
	            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, AA.PERMISSION_CAMERA);
	        }else{
	            openCameras();
			}
		}else{
			openAlbum();
		}
	}
    
    /**
     * Where the camera writes the full-size photo; onActivityResult reads it back from here.
     */
    public Uri imageUri = null;
    /**
     * 打开系统相机
     */
    public void openCameras(){
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	String outCache = RockFile.getCachedir(this, "camera");
    	String fname = "cap"+CDate.gettime()+".jpg";
    	File file = new File(outCache, fname);
    	// Set before launching so the later size lookup knows the file.
    	filepath = outCache+"/"+fname;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        	imageUri = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    	startActivityForResult(intent, AA.RESULTCODE_CHANGECAMERB);
    }
    
    /**
     * 打开系统相册
     */
    public void openAlbum(){
	    Intent intent = new Intent(Intent.ACTION_PICK);
	    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	    startActivityForResult(intent, AA.RESULTCODE_CHANGEALBUM);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant launches the camera; a denial shows a message and leaves the screen open.
        if (requestCode == AA.PERMISSION_CAMERA && grantResults.length > 0) {
            if (grantResults[0]==PackageManager.PERMISSION_DENIED) {
                Rock.Toast(this,"拒绝了权限，无法使用拍照功能");
            }
            if (grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                openCameras();
            }
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
			// A result that is not OK, or a read that fails, falls through to finish() with no
			// result set.
			if(resultCode==RESULT_OK){
		       	 if(requestCode == AA.RESULTCODE_CHANGECAMERA){
		       		 Bundle extras = data.getExtras();
		       	     // Thumbnail path: the bitmap comes from the "data" extra and no file is
		       	     // involved.
		       	     Bitmap imageBitmap = (Bitmap) extras.get("data");
		       	     showimg(imageBitmap, 0);
		       	     return;
		       	 }
					
				if(requestCode == AA.RESULTCODE_CHANGECAMERB){
					try {
				        // 读取uri所在的图片
				        InputStream in = getContentResolver().openInputStream(imageUri);
				        Bitmap bitmap = BitmapFactory.decodeStream(in);
				        in.close();
			            showimg(bitmap, 1);
			            return;
				    } catch (IOException e) {
				    	Rock.Toast(this,"无法读取图像");
				    	e.printStackTrace();
				    }
				}
				if(requestCode == AA.RESULTCODE_CHANGEALBUM){
					Uri uri  = data.getData();
					try {
						// The URI path is kept only to get a file name; a second stream is kept
						// open for showimg to copy the bytes.
						filepath = uri.getPath();
						fosfrom = getContentResolver().openInputStream(uri);
					    InputStream in = getContentResolver().openInputStream(uri);
					    Bitmap bitmap = BitmapFactory.decodeStream(in);
					    in.close();
					    showimg(bitmap, 2);
					    return;
					} catch (IOException e) {
					    	Rock.Toast(this,"无法读取相册");
					    	e.printStackTrace();
					}        
				}
			}
			finish();
    }
    
    
    /**
     * type 0 is a thumbnail, 1 a camera file and 2 a gallery pick; only 1 and 2 show the original
     * size.
     */
    private void showimg(Bitmap bitmap, int type){
    	imgView.setVisibility(View.VISIBLE);
    	if(type==0){
    		imgView.setImageBitmap(bitmap);
    	}
    	if(type==1){
    		imgView.setImageBitmap(bitmap);
	   		String filesize = RockFile.getFilesizecn(filepath);
			checkBox.setText("发送原图("+filesize+")");
    	}
    	if(type==2){//从相册选择的
    		String outCache = RockFile.getCachedir(this, "camera");
    		String fname = RockFile.getFilename(filepath);
    		String ext = RockFile.getExt(fname);
    		// A name without an image extension gets ".jpg" added, e.g. "photo" becomes
    		// "photo.jpg".
    		if(!RockFile.isimg(ext))fname = fname+".jpg";
    		filepath = outCache+"/"+fname;
    		File file = new File(outCache, fname);
    		// If a file with the same name is already cached, it is reused and the copy is
    		// skipped.
    		if(!file.exists()){
    			try {
					FileOutputStream fosto = new FileOutputStream(file);     
					int bt =0;
					byte[] buffer = new byte[1024];//分配空间 
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while ((bt = fosfrom.read(buffer)) > 0) {
					    fosto.write(buffer, 0, bt);
					}
					fosfrom.close();
					fosto.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}       		    	
    		}else{
    			try {
					fosfrom.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    		// Above 5 MiB (5,242,880 bytes) the preview comes from a compressed copy, e.g.
    		// "/c/a.jpg" maps to "/c/a_s.jpg". If that copy is missing, the path returned by
    		// Image.squashSize is used.
    		if(file.length()>1024*1024*5){
    			filepaths = filepath.replaceAll("\\.([^.]*)$", "_s.$1");
    			if(!new File(filepaths).exists()){
    				filepaths = Image.squashSize(filepath);
    			}
    		    BitmapFactory.Options options = new BitmapFactory.Options();
    		    options.inSampleSize = 1;
    		    bitmap = BitmapFactory.decodeFile(filepaths, options); 
    		}
    		imgView.setImageBitmap(bitmap);
	   		String filesize = RockFile.getFilesizecn(filepath);
			checkBox.setText("发送原图("+filesize+")");
   	 	}		
    }
    
    
    
    private void sendCamera(){
    	// Over 500 KB (512,000 bytes) the image is compressed, e.g. 800,000 bytes, while 300,000
    	// bytes reuses the original; a copy made by showimg is reused.
    	Long fromsize = RockFile.getFilesize(filepath);
    	if(Rock.isEmpt(filepaths)){
    		if(fromsize>1024*500){	
	    		filepaths = Image.squashSize(filepath);
    		}else{
    			filepaths = filepath;
    		}
    	}
    	Long size = fromsize;
     	// Unchecked sends the compressed path and its size; checked keeps the original path and
     	// size, and filepaths is still passed.
     	if(!checkBox.isChecked()){//不发原图，如果发原图则不压缩发过去
    		filepath = filepaths;
    		size = RockFile.getFilesize(filepath);
        }
        Intent intent = new Intent();
	    intent.putExtra("filepath", filepath);  
	    intent.putExtra("filepaths", filepaths);
	    intent.putExtra("sourceType", sourceType);   
	    intent.putExtra("callbackstr", callbackstr);
	    intent.putExtra("filesize", ""+size);
	    setResult(RESULT_OK,intent); 
        finish();
    }
    
    protected void openCamera(){}
}
