/*
 * Shows decoded video frames in an ImageView. A message with what 0 clears the view and frees the
 * bitmap, and any other message carries the frame width in arg1 and height in arg2. For a frame,
 * the handler keeps a Bitmap of that size, copies pRGBBuffer's pixels into it and displays it. A
 * failed allocation recycles the bitmap, stops the player core and makes the handler wait several
 * frames before allocating again.
 */
package com.video.h264;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;

import java.nio.ByteBuffer;

public class DisplayHandler extends Handler {
		public Bitmap bm;
		public ByteBuffer pRGBBuffer = null;
		
		/**
		 * These two fields form the out-of-memory back-off: after a failed allocation, frames that
		 * arrive with no bitmap are dropped until the counter reaches 10.
		 */
		boolean BmpHaveOutOfMemory = false;
		int BmpOutOfMemoryIndex = 0;
	    /**
	     * This is the size the current bitmap was built for, and a frame of any other size forces
	     * a new bitmap.
	     */
	    private int LastVideoWidth = 352;
		private int LastVideoHeight = 288;
		
		public int VideoWidth  = 352;
		public int VideoHeight = 288;

		private PlayerCore playercore;
		private ImageView mImageView;
		
		public DisplayHandler(PlayerCore playercore , ImageView imagview){
			this.playercore = playercore;
			this.mImageView = imagview;
		}
		
		/**
		 * The GC request and the player stop each run on a new thread, so the handler's own thread
		 * does not wait for them.
		 */
		public void RealeaseGC()
		{
			new Thread(new Runnable() 
			{
				public synchronized void run() 
				{
					try
					{
						Log.e( "ThreadRealeaseGC", "ThreadRealeaseGC run" );
						System.gc();
						Thread.sleep(100);
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			} ).start();
		}
		public void StopPlayerCore()
		{
			new Thread(new Runnable() 
			{
				public synchronized void run() 
				{
					try
					{
						Log.e( "ThreadStopPlayerCore", "ThreadStopPlayerCore run" );
						playercore.Stop();
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			} ).start();

		}

		
	   public void handleMessage(Message msg) 
	   {
		   if(msg.what == 0){
			   // The video stopped: clear the view and release the Bitmap
			   if( !playercore.bCleanLastView ) 
				   return;
			   
			   if( mImageView!=null )
			   {
				   mImageView.setImageBitmap(null);
			   }
			   
			   if( mImageView!=null )
			   {
				   mImageView.postInvalidate();
			   }
			   
			   if( bm!=null ) 
			   {
				   synchronized(bm)
				   {
					   if( !bm.isRecycled() ) 
					   {
						   bm.recycle();
						   bm = null;
					   }						   
				   }
			   }


			   return; 
		   }
		   
		   int tmpVideoWidth = msg.arg1;
		   int tmpVideoHeight = msg.arg2;
		   VideoWidth = tmpVideoWidth;
		   VideoHeight = tmpVideoHeight;
		   mImageView.invalidate();
		   
		   // Only the local height is adjusted. The checks and the bitmaps outside DisplayMode 1
		   // use 240, while DisplayMode 1 builds its bitmap from VideoHeight and keeps 242.
		   if( tmpVideoHeight == 242 )
			   tmpVideoHeight = 240;
		   
		   if( tmpVideoWidth<=0 || tmpVideoHeight<=0  || tmpVideoWidth>4500 || tmpVideoHeight>4500)
		   {
			   Log.e( "DisplayHandler", "tmpVideoWidth Invalid or tmpVideoHeight Invalid" );
			   return;
		   }
		   
		   try
		   {
			   if(bm == null)
			   {
				   if(BmpHaveOutOfMemory)
				   {
					   BmpOutOfMemoryIndex++;
					   // Counting from 0, messages 1 to 9 after a failure are dropped and the 10th
					   // retries. The counter resets only on success, so after a failed retry each
					   // later frame retries at once.
					   if(BmpOutOfMemoryIndex < 10)
					   {
						   Log.e( "BmpOutOfMemoryIndex" , "BmpOutOfMemoryIndex is " + BmpOutOfMemoryIndex);
						   return;
					   }
				   }
					LastVideoWidth = tmpVideoWidth;
					LastVideoHeight = tmpVideoHeight;
				   if(playercore.DisplayMode != 1)
				   {
						// RGB_565 takes 2 bytes per pixel and ARGB_8888 takes 4, so a 352 x 288
						// frame needs 202,752 or 405,504 bytes, and pRGBBuffer must hold at least
						// that many in the matching layout.
						if(playercore.FMT_RGB == 1)
							bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight , Bitmap.Config.RGB_565);
						else
							bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight , Bitmap.Config.ARGB_8888);
				   }
				   else
				   {
					   	bm = Bitmap.createBitmap(VideoWidth, VideoHeight , Bitmap.Config.RGB_565);
				   }
				   BmpOutOfMemoryIndex = 0;
				   BmpHaveOutOfMemory = false;
			   }
			   else 
			   {
				   boolean bRecreate = false;
				   if( tmpVideoWidth!=LastVideoWidth || tmpVideoHeight!=LastVideoHeight )
				   {
					   bRecreate = true;
				   }
				   
				   if(bRecreate)
				   {
						   // The view lets go of the old Bitmap before it is recycled.
						   mImageView.setImageBitmap(null);
						   synchronized(bm)
						   {
							   if( !bm.isRecycled() )
							   {
								   bm.recycle();
							   }
							   bm = null;
							   RealeaseGC();
							   LastVideoWidth = tmpVideoWidth;
							   LastVideoHeight = tmpVideoHeight;
							   
							   Log.w("Draw....", "tmpVideoWidth is: "+tmpVideoWidth+" tmpVideoHeight is:"+tmpVideoHeight);
							   if(playercore.DisplayMode != 1)
							   {
									 if(playercore.FMT_RGB == 1)
										 bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight , Bitmap.Config.RGB_565);
									 else
										 bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight , Bitmap.Config.ARGB_8888);
							   }
							   else 
							   {
								   bm = Bitmap.createBitmap(VideoWidth, VideoHeight , Bitmap.Config.RGB_565);
							   } 
						   }
				   }
			   }
		   }
		   catch(java.lang.OutOfMemoryError e)
		   {
		   			Log.e("OutOfMemoryError" , "Bitmap OutOfMemoryError.........");
		   			
					// If this cleanup throws, both errors are printed and the method goes on to
					// the copy step, which skips a null bitmap.
					try 
					{
						if(bm != null){
							synchronized(bm)
							{
								if(!bm.isRecycled()){
									bm.recycle();
									Log.e("bm.recycle()" , "bm.recycle()");
								}
								bm = null;
							}
						}
						mImageView.setImageBitmap(null);
						StopPlayerCore();
						RealeaseGC();
						BmpHaveOutOfMemory = true;
						return;
					} 
					catch (Exception e1)
					{
						e1.printStackTrace();
						e.printStackTrace();
					}
		   }
		   
		   // Copy the decode data into the Bitmap to display
		   if( pRGBBuffer == null ) 
		   {
			   Log.e("DisplayHandler" , "pRGBBuffer is null");
			   return;
		   }
		   
		   synchronized(pRGBBuffer)
		   {
			   if( pRGBBuffer == null ) 
				   return;
			   // copyPixelsFromBuffer reads from the current position and advances it, so
			   // rewinding lets the same buffer be copied again for each frame.
			   pRGBBuffer.position(0);
			   if(bm!=null && pRGBBuffer!=null)
			   {
					bm.copyPixelsFromBuffer(pRGBBuffer);
			   }
		   }
		   if(bm != null)
		   {
			   synchronized(bm)
			   {
				   // The bitmap is not shown once it has been recycled or while ThreadisTrue is
				   // false, which leaves the previous image in the view.
				   if(!bm.isRecycled() && playercore.ThreadisTrue)
				   {
					   mImageView.setImageBitmap(bm); 
				   }
			   }
		   }
	   }
	};
