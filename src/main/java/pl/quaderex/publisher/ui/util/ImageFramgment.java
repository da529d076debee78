/*
 * Shows one page image of the current booklet inside a fragment. onCreateView inflates the layout,
 * finds the image view and its placeholder, and calls setImage. setImage asks getBitmap to decode
 * the file stored under the booklet id and item id; if the file is missing, getBitmap asks the
 * helper to download it. Once decoded, manageView crossfades from the placeholder to the image,
 * and the handler re-runs setImage when a message with what 1 arrives. destroy drops the views,
 * item and helper, after which setImage does nothing.
 */
package pl.quaderex.publisher.ui.util;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.readercomponets.GeneralBooklet;
import pl.quaderex.publisher.objects.readercomponets.PageItem;
import pl.quaderex.publisher.source.Validator;
import pl.quaderex.publisher.widget.readerpages.UnloadedImage;

public class ImageFramgment extends Fragment {
	
	
	/**
	 * The view fields are set in onCreateView and cleared in destroy.
	 */
	private View mRootView = null;
	private IPageLoaderItem mIPageLoaderItem = null;
	private ImageView mImage = null;
	private UnloadedImage mUnloadedImage = null;
	
	/**
	 * getBitmap calls demandImageForMe with this fragment's item whenever the image file is not on
	 * disk.
	 */
	public interface ImageFramgmentHelper 
	{
		public void demandImageForMe(IPageLoaderItem imageToDownload);
	}
	
	/**
	 * Set by the constructor or by onAttach from the activity; while it is null, a missing image
	 * is not requested.
	 */
	private ImageFramgmentHelper mImageFramgmentHelper = null;
	
	/** For the system, which makes the fragment again after a recreation; onAttach restores it. */
	public  ImageFramgment()
	{
		super();
	}
	
	public  ImageFramgment(IPageLoaderItem iPageLoaderItem,ImageFramgmentHelper imageFramgmentHelper)
	{
		super();
		mImageFramgmentHelper   = imageFramgmentHelper;
		mIPageLoaderItem = iPageLoaderItem;
		// Only the id is read, so it is all a made-again fragment needs to show the same image.
		Bundle bundle = new Bundle();
		// This key must match the one onAttach reads back.
		bundle.putString("item_id", iPageLoaderItem.getPageLoaderItemId());
		setArguments(bundle);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Made again by the system: the item comes from the arguments, the activity is the helper.
		if(mIPageLoaderItem == null)
			mIPageLoaderItem = new PageItem(getArguments().getString("item_id"), null, 0, false);
		if(mImageFramgmentHelper == null && activity instanceof ImageFramgmentHelper)
			mImageFramgmentHelper = (ImageFramgmentHelper) activity;
	}
	
	private final Handler mHandler =  new Handler() {
		  public void handleMessage(Message msg) 
		  {
			// Any other message value is ignored.
			switch (msg.what) 
			{
				// image is available, try to show it again
				case 	1:
					setImage();
					break;
				default:
		   
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_gallery_image_item, container,	false);
		mImage = (ImageView)mRootView.findViewById(R.id.imv_item_gallery_fullscreen);
		mUnloadedImage = (UnloadedImage)mRootView.findViewById(R.id.ui_item_uloaded);
		// If the file is already stored, the image shows at once; otherwise the placeholder stays
		// visible and a download is requested.
		setImage();
		return mRootView;
	}

	
	
	public void setImage() 
	{
	
		Bitmap bitmap = getBitmap();
		// mImage is null before onCreateView and after destroy, so calls then do nothing. A null
		// bitmap also leaves the placeholder in place.
		if(bitmap != null && mImage != null)
		{
			mImage.setImageBitmap(bitmap);
			manageView(true);
		}
		
		
		
	}
	
	public ImageView getImage()
	{
		return mImage;
	}
	
	/**
	 * Keeps at most the first four slash-separated parts, e.g. "a/b/c/d/e" becomes "a/b/c/d",
	 * while "a/b" comes back unchanged.
	 */
	private String checkId(String linkedId)
	{
		String[] list = linkedId.split("/");
		if(list.length > 4)
		{
			linkedId = list[0] +"/"+ list[1] +"/"+ list[2] +"/"+ list[3];
		}
		return linkedId;
	}
	
	// Decodes the stored image; if it is not on disk yet, asks the helper to download it.
	private Bitmap getBitmap(){

		Bitmap bitmap = null;	
	
		if(mIPageLoaderItem != null )
		{
		
			Validator validator = new Validator();		
			validator.getPathToMedia(GeneralBooklet.getBooket().getChildPath());
			
			
			// The path depends on the booklet that GeneralBooklet holds now, so the booklet must
			// be set before this runs.
			String stringPath = ContentDownloadUtils.getBookletContentItemPath(GeneralBooklet.getBooket().getmBookletId(), mIPageLoaderItem.getPageLoaderItemId());
		
			
			
			File imgFile = new  File(stringPath);
			if(!imgFile.exists())
			{
				
				if(mImageFramgmentHelper != null )
				mImageFramgmentHelper.demandImageForMe(mIPageLoaderItem);
				Log.v("","RANDOM " +"file do not exist");
			}
		

			else try 
			{
				bitmap = BitmapFactory.decodeFile(stringPath);
			} 
			catch(OutOfMemoryError er)
			{
				Log.v("","RANDOM " + er.toString());
				 Log.e("Memmory in gallery","heap in gallery "+er.toString());
			}
		}		
		return bitmap;
	}
	
	
	
	

	/**
	 * Passing true fades the placeholder out and the image in, and false does the reverse. Each
	 * branch acts only when the placeholder is in the opposite state, so repeated calls do not
	 * restart the animations.
	 */
	public void manageView(boolean canBeVisible)
	{
		if(mImage != null && mUnloadedImage != null)
		{
			if(canBeVisible)
			{
				if(mUnloadedImage.getVisibility() == View.VISIBLE)
				{
					mImage.setVisibility(View.VISIBLE);
					
					mUnloadedImage.setAnimation(AnimationUtils.loadAnimation(QuadeRexApp.getContext(),
							android.R.anim.fade_out));
					mImage.setAnimation(AnimationUtils.loadAnimation(QuadeRexApp.getContext(),
							android.R.anim.fade_in));
					
					mUnloadedImage.setVisibility(View.GONE);
				}
			}
			else
			{
				if(mUnloadedImage.getVisibility() == View.GONE)
				{
					mImage.setVisibility(View.GONE);
					mUnloadedImage.setAnimation(AnimationUtils.loadAnimation(QuadeRexApp.getContext(),
							android.R.anim.fade_in));
					mImage.setAnimation(AnimationUtils.loadAnimation(QuadeRexApp.getContext(),
							android.R.anim.fade_out));
					mUnloadedImage.setVisibility(View.VISIBLE);
							
				}
			}
		}
		
	}
	
	
	
	
	public void destroy()
	{
		
		// Clearing the helper stops any further download requests, and clearing the views and item
		// makes later setImage or manageView calls do nothing.
		mImageFramgmentHelper = null;
		
		if(mImage != null)
		{
			mImage.destroyDrawingCache();
			mImage.setImageBitmap(null);
			mImage = null;
		}
		if(mUnloadedImage != null)
		{
			mUnloadedImage.destroyDrawingCache();
			mUnloadedImage = null;
		}
		if(mRootView != null)
		{
			mRootView = null;
		}
		mIPageLoaderItem = null;
	}
}
