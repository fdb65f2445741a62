package com.elvalia.cropimages;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A Bitmap Decoder class
 * 
 */
public class BitmapDecoder {
	/**
	 * Decodes src at a power-of-two sample size so its longer side lands between dstSize and
	 * about twice that. sampleSizeOut[0] receives the size used. Returns null if the file cannot be
	 * opened.
	 */
	public static Bitmap decodeSampled(File src,int dstSize,int[] sampleSizeOut){
		  try {
			   BitmapFactory.Options o = new BitmapFactory.Options();
			    int inSampleSize=1;
			    // Reads only the header, so outWidth and outHeight are filled without allocating
			    // pixels.
			    o.inJustDecodeBounds = true;
			    try (FileInputStream in = new FileInputStream(src)) { BitmapFactory.decodeStream(in, null, o); }

			    // Halve the larger side while it stays at or above the requested size
			    int max=Math.max(o.outWidth, o.outHeight);
			    // With a 4000 px side and dstSize 1000 this runs twice: 4000 to 2000 to 1000,
			    // giving inSampleSize 4.
			    while(max/2 >= dstSize)
			    {
			            max /= 2;
			            inSampleSize*=2;
			    }

			    BitmapFactory.Options o2 = new BitmapFactory.Options();
			    o2.inSampleSize = inSampleSize;
			    sampleSizeOut[0]=inSampleSize;
			    Log.e("scaler", ""+inSampleSize);
			    // A new stream is opened because the bounds pass consumed the first one.
			    try (FileInputStream in = new FileInputStream(src)) { return BitmapFactory.decodeStream(in,null,o2); }

			  } catch(IOException e) {
			    return null;
			  }
	}
	
	/**
	 * Decodes at a reduced size and rotates by the EXIF orientation. rotation[0] receives the
	 * angle, but only for orientations 6, 8 and 3; otherwise it is left as passed in.
	 */
	public static Bitmap decodeOriented(String path,int maxSize,int [] sampleSizeOut,int []rotation){
		
		
		if(path==null){
			return null;
		}
		
		String orientAttr="";
		
	    try {
			  ExifInterface exif = new ExifInterface(path);
			  orientAttr=exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    // An unreadable EXIF block or a missing tag both end up as "", which falls through to the
	    // unrotated decode.
	    orientAttr=(orientAttr==null ? "" : orientAttr);
	    
	    //rotate the image if it is rotated
	    Bitmap image=null;
	    
	    File file=new File(path);
	    
		   if (orientAttr.contentEquals("6")){
				rotation[0]=90;
				Bitmap src=BitmapDecoder.decodeSampled(file,maxSize,sampleSizeOut);
	    		Matrix mtx = new Matrix();
			    mtx.postRotate(90);
				// The rotated copy is a new bitmap, so the sampled source can be recycled right
				// after.
				image = Bitmap.createBitmap(src, 0,0,src.getWidth(),src.getHeight(), mtx, false);
				src.recycle();
			}else if (orientAttr.contentEquals("8")){
				rotation[0]=270;
				Bitmap src=BitmapDecoder.decodeSampled(file,maxSize,sampleSizeOut);
	    		Matrix mtx = new Matrix();
			    mtx.postRotate(270);
				image = Bitmap.createBitmap(src, 0,0,src.getWidth(),src.getHeight(), mtx, false);
				src.recycle();
			}else if(orientAttr.contentEquals("3")){
				rotation[0]=180;
				
				Bitmap src=BitmapDecoder.decodeSampled(file,maxSize,sampleSizeOut);
	    		Matrix mtx = new Matrix();
			    mtx.postRotate(180);
				image = Bitmap.createBitmap(src, 0,0,src.getWidth(),src.getHeight(), mtx, false);
				src.recycle();
			}else{
		    	image=BitmapDecoder.decodeSampled(file,maxSize,sampleSizeOut);
			}
	
		return image;
	
	}
	
	/**
	 * Estimates a square side that fits available memory at 80 bytes per pixel; 80 MB gives about
	 * 1024.
	 */
	public static int maxImageDimension(Context context){
		
		double pixelCost=80.0;
		
		double max=Math.sqrt(availableMemory(context)/pixelCost);
		
		return (int)max;
	}
	
	public static long availableMemory(Context context) {
		//memory available for bitmaps = memory class minus allocated native heap
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Memory class is in megabytes, so it is multiplied by 1048576 to get bytes.
	    long maxMem = activityManager.getMemoryClass() * 1048576;
		return maxMem - Debug.getNativeHeapAllocatedSize();
	}

	/**
	 * The file path the media store keeps for image imageId, or null if it has none.
	 */
	public static String mediaStorePath(Context context, long imageId) {
		Cursor cur = context.getContentResolver().query(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId),
				new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		String path = (cur != null && cur.moveToFirst()) ? cur.getString(0) : null;
		if (cur != null) {
			cur.close();
		}
		return path;
	}

}
