/*
 * Runs once at process start to build the two post API URL formats from a base URL resource,
 * create the image cache directory on external storage and configure the shared Universal Image
 * Loader. Other code reads these static fields and options, so they stay null or empty until
 * onCreate has run.
 */
package com.valvolix.fubiz;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class MyApplication extends Application {

	/**
	 * Root of the image disc cache; onCreate creates it if it is missing.
	 */
	public static String fullPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/fubiz/";
	public static String FUBIZ_TV = "Fubiz Tv";
	public static String MAIN_CATEGORY = "Home";
	public static String API_URL = "";
	public static String API_URL_FUBIZ_TV = "";
	/**
	 * Read by getLangForKey, where "fr" selects the French fields.
	 */
	public static String lang = "fr";
	
    public static ImageLoader imageLoader;
    public static DisplayImageOptions displayImageOptionsCache_coverflow;
    public static DisplayImageOptions displayImageOptionsCache_list;
    public static DisplayImageOptions displayImageOptionsCache_grid;
    public static DisplayImageOptions displayImageOptionsCache_viewPager;
    public static DisplayImageOptions displayImageOptionsCache_viewPager_lightbox;
    
	@Override
	public void onCreate() {
		super.onCreate();
	
	    // Formatted with count and then page, e.g. String.format(API_URL, 40, 1); the tv variant
	    // adds post_type=tv.
	    MyApplication.API_URL = getApplicationContext().getString(R.string.base_url) + "key=YOUR_API_KEY&json=get_recent_posts&count=%d&page=%d";
	    MyApplication.API_URL_FUBIZ_TV = getApplicationContext().getString(R.string.base_url) + "key=YOUR_API_KEY&json=get_recent_posts&count=%d&page=%d&post_type=tv";
		
	    File dir = new File(fullPath);
		if(!dir.exists())
			dir.mkdirs();

		
		// The weak memory cache lets the garbage collector reclaim bitmaps, five loader threads
		// run below normal priority so decoding yields to the UI, and the disc cache in fullPath
		// has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.memoryCache(new WeakMemoryCache())
			.threadPoolSize(5)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.discCache(new UnlimitedDiscCache(dir))
			.build();
			     
		// RGB_565 stores 2 bytes per pixel with no alpha; coverflow images are cached only on
		// disc.
		displayImageOptionsCache_coverflow = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.showStubImage(R.drawable.background_img_default)
			.cacheOnDisc()
			.build();	
		
		displayImageOptionsCache_list = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.showStubImage(R.drawable.background_img_default)
	        .cacheInMemory()
	        .cacheOnDisc()
			.build();
			
		displayImageOptionsCache_grid = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.showStubImage(R.drawable.background_img_default)
	        .cacheInMemory()
	        .cacheOnDisc()
			.build();
		
		
		// resetViewBeforeLoading clears the view first, so a recycled page doesn't show an old
		// image while loading; there is no memory cache here.
		displayImageOptionsCache_viewPager = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.showStubImage(R.drawable.background_img_default)
			.resetViewBeforeLoading()
	        .cacheOnDisc()
			.build();
			
			
		// Cached in memory only, with its own stub drawable.
		displayImageOptionsCache_viewPager_lightbox = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.showStubImage(R.drawable.logo_img_defaut_background)
			.resetViewBeforeLoading()
	        .cacheInMemory()
			.build();
			
			
   
	
	     
	     imageLoader = ImageLoader.getInstance();
	     // init must run before any image is displayed; doing it here makes the loader ready for
	     // every screen.
	     imageLoader.init(config);
	}
	
	
	
	
	
	/**
	 * Returns keyFr only when lang is exactly "fr"; with lang "en" it returns keyEn.
	 */
	public static String getLangForKey(String keyFr, String keyEn){
		return lang.equals("fr") ? keyFr : keyEn;
	}
	
	
}
