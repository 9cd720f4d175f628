/*
 * Runs the app's start screen. While a network is up it shows a staged loading dialog, starts
 * Flurry analytics, and requests interstitials from AdMob, Chartboost and Facebook, plus two AdMob
 * banners. The ad callbacks coordinate through small private files accessed by write and read,
 * chiefly "FullScreenAdonCreate", so the first interstitial to arrive after launch is shown and
 * closes the loader. onStart and onResume keep counters in the files "intx" and "adcount_res", and
 * the latter paces a Chartboost resume interstitial. Back press opens an exit dialog that holds a
 * pre-loaded rectangle banner.
 */
package com.garvitra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Main extends Activity implements InterstitialAdListener{
	/**
	 * Built once in onCreate and reused by every exit dialog, which attaches and detaches it.
	 */
	public static AdView exitAdView = null;
	private InterstitialAd FB_interstitialAd;
	
	/**
	 * Set true by CallInterstitial just before an AdMob show and cleared on close or when the user
	 * leaves the app; while true, Chartboost's shouldDisplayInterstitial refuses to display.
	 */
	public static boolean AdMob_showing = false;	
	/**
	 * Application context, used for resources and for starting activities; because it is not an
	 * Activity, the intents started through it carry FLAG_ACTIVITY_NEW_TASK.
	 */
	public static Context mContext = null;
	com.google.android.gms.ads.InterstitialAd Interstitial;
	LinearLayout layout;
	AdView mAdView;
	LinearLayout linear;	
	AlertDialog alert;
	AlertDialog loader_dialog;
	
	/**
	 * Chartboost callbacks branch on the location names "guitars_start" (shown at launch) and
	 * "guitars_resume" (shown from onResume), logging each outcome to Flurry.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			// We failed to load the specified interstitial ad
			Log.e("CB", "CB -> Failed to Load " + location);
			FlurryAgent.logEvent("CB -> FailedLoaded");	
			if (location.equals("guitars_start")) {
				FlurryAgent.logEvent("CB_guitars_start -> FailedLoaded");
			}
			// A failed resume interstitial falls back to CallInterstitial, which tries AdMob and
			// then Facebook.
			if (location.equals("guitars_resume")) {
				FlurryAgent.logEvent("CB_guitars_resume -> FailedLoaded");
				CallInterstitial();
			}
		};		    	
	    public void didDisplayInterstitial(String location) {
	    	super.didDisplayInterstitial(location);
	    	// Showing the start ad ends the loading screen, and writing "1" keeps AdMob or
	    	// Facebook ads that load later from also showing.
	    	if (loader_dialog!=null) {
	    		loader_dialog.dismiss();
	    	}
	    	Log.e("CB", "CB -> DisplayInterstitial " + location);	    	
	    	FlurryAgent.logEvent("CB -> DisplayInterstitial");
	    	if (location.equals("guitars_start")) {
	    		write("1", "FullScreenAdonCreate");
	    		FlurryAgent.logEvent("CB_guitars_start -> Displayed");
	    	}
	    	
	    };		    	

	    public void didClickInterstitial(String location) {
	    	super.didClickInterstitial(location);
	    	Log.e("CB", "CB -> ClickInterstitial");
	    	FlurryAgent.logEvent("CB -> ClickInterstitial");
	    	if (location.equals("guitars_start")) {
	    		write("1", "FullScreenAdonCreate");
	    		FlurryAgent.logEvent("CB_guitars_start -> Clicked");
	    	}
	    };

	    public void didCloseInterstitial(String location) {
	    	super.didCloseInterstitial(location);
	    	Log.e("CB", "CB -> CloseInterstitial");
	    	FlurryAgent.logEvent("CB -> CloseInterstitial");
	    	if (location.equals("guitars_start")) {
	    		write("1", "FullScreenAdonCreate");
	    		FlurryAgent.logEvent("CB_guitars_start -> Closed");
	    	}
	    };


	    // Returns false while an AdMob interstitial is up, so two full-screen ads never overlap;
	    // when allowed, it claims the launch flag before deferring to the default decision.
	    public boolean shouldDisplayInterstitial(String location) {

	    	if (!AdMob_showing) {
	    		write("1", "FullScreenAdonCreate");
	    		return super.shouldDisplayInterstitial(location);
	    	}
	    	return false;
	    };
	};
	
	
	/**
	 * Message 0 arrives 2000 ms after the first back press and closes the double-press window by
	 * clearing mBackKeyFlag.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
            if(msg.what == 0) mBackKeyFlag = false;                
        }
    };    
    private boolean mBackKeyFlag=false;
	boolean f_dialog_Exit = true;

	@Override
	public void onBackPressed() { 
		// Chartboost gets the press first; only when it returns false does the activity handle it.
		if (!Chartboost.onBackPressed()) {
			// First press opens the exit dialog and arms the flag; a second press before the 2 s
			// message lands, e.g. at 1.5 s, falls through to the default back behaviour. A press
			// at 2.5 s opens the dialog again.
			if(!mBackKeyFlag){
				custom_exit(null);
				mBackKeyFlag=true;
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}else{
				super.onBackPressed();
			}
		}
	}        
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);		
		mContext = getApplicationContext();
		
		// The loader appears only with an active or connecting network, so offline launches skip
		// it.
		if (isOnline()) {
			View alert_view =View.inflate( this, R.layout.main_loader, null);
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("Preparing data...");
			builder.setMessage("")			
			.setView(alert_view)			
			.setCancelable(false);		

			ImageView imgLoader  = alert_view.findViewById(R.id.anim_loader_image);
			 Animation animation  = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.loader_dot_anim);
			 animation.setRepeatCount(Animation.INFINITE);
			 animation.setRepeatMode(Animation.RESTART);	 
			 imgLoader.startAnimation(animation);
			
			loader_dialog = builder.create();
			// Timed stages: at 2 s the title changes and the first AdMob request is made, at 6 s
			// the title changes again, and at 10 s the dialog is dismissed no matter what. Any ad
			// load callback may dismiss it earlier.
			new Handler().postDelayed(new Runnable() {
	    	    public void run() {
	    	    	if (loader_dialog != null) {
	    	    		loader_dialog.setTitle("Stage 2 loading...");
	    	    	}
			    	// Interstitial is only created further down in onCreate; the 2 s delay means
			    	// this runs after onCreate has returned and the field is set.
			    	Interstitial.loadAd(new AdRequest.Builder().build());
	    	    }
	    	}, 2000);
			new Handler().postDelayed(new Runnable() {
	    	    public void run() {
	    	    	if (loader_dialog != null) {
	    	    		loader_dialog.setTitle("Almost ready...");
	    	    	}
	    	    }
	    	}, 6000);
			new Handler().postDelayed(new Runnable() {
	    	    public void run() {
	    	    	if (loader_dialog != null) {
	    	    		loader_dialog.dismiss();
	    	    	}
	    	    }
	    	}, 10000);
			
			loader_dialog.show();
		} 					

		// The flag is static and outlives the activity instance, so it is cleared on every create.
		AdMob_showing = false;
		write("0", "FullScreenAdonCreate");
		
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.init(this, mContext.getResources().getString(R.string.Analytics));
			
		// Its listener shows the ad on load only if the launch flag is still "0"; otherwise the
		// loaded ad waits for CallInterstitial.
		Interstitial = new com.google.android.gms.ads.InterstitialAd(this);
		
		Interstitial.setAdUnitId(mContext.getResources().getString(R.string.IDINTERSTITIAL));
		Interstitial.setAdListener(new AdListener() {		
			@Override
			public void onAdLoaded() {
				Log.e("admob", "FullScreenAdonCreate: 1" + read("FullScreenAdonCreate"));
				super.onAdLoaded();
				if (loader_dialog != null) {
	    	    	loader_dialog.dismiss();
	    	    }							
				
				// "FullScreenAdonCreate" acts as a shared once-per-launch flag across AdMob,
				// Facebook and Chartboost. Whichever network first sees "0" sets it to "1" before
				// showing, so later loads from the other networks stay silent. onCreate arms it
				// with "0" on each launch.
				if (read("FullScreenAdonCreate").equals("0")) {
					Log.e("admob", "FullScreenAdonCreate:" );
					
					write("1", "FullScreenAdonCreate");							
					Interstitial.show();
				}				
			}			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				
				Log.e("admob", "Ad Failed to Load");
		    	            		
			}		
			@Override
			public void onAdClosed() {									
				// Closing an AdMob interstitial resets the start counter kept in "intx" and
				// preloads the next ad, so a later CallInterstitial can show it at once.
				write("0", "intx");
				Log.e("admob", "onAdClosed:" );
		    	Interstitial.loadAd(new AdRequest.Builder().build());	
				AdMob_showing = false;
			}
			@Override
			public void onAdLeftApplication() {		
				AdMob_showing = false;
			}
		});
			
		//--Chartboost
		Chartboost.startWithAppId(this, mContext.getResources().getString(R.string.appId),mContext.getResources().getString(R.string.appSignature));
		Chartboost.setDelegate(delegate);

		// Notify the beginning of the activity through the Chartboost SDK
		Chartboost.onCreate(this);
		Chartboost.onStart(this);			    
		// Caching first and showing after a 1 s delay gives the request time to arrive; the show
		// still passes through shouldDisplayInterstitial.
		Chartboost.cacheInterstitial("guitars_start");	
		new Handler().postDelayed(new Runnable() {
    	    public void run() {
    	    	Chartboost.showInterstitial("guitars_start");
    	    }
    	}, 1000);
		
	    //facebook
	    FB_interstitialAd = new InterstitialAd(this,  mContext.getResources().getString(R.string.IDINTERSTITIAL_FB));
	    // Set the adListener
	    FB_interstitialAd.setAdListener(this);
	    // Request an ad
	    FB_interstitialAd.loadAd();
		// Create an ad.
		
	    
        layout = findViewById(R.id.admobbanner);                       	
        mAdView = new AdView(this);			
		mAdView.setAdUnitId(mContext.getResources().getString(R.string.IDBANNER));
		// SMART_BANNER sizes the banner to the screen width; it is placed in the admobbanner
		// container at full width.
		mAdView.setAdSize(AdSize.SMART_BANNER);
		 		
 		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
 		        LinearLayout.LayoutParams.FILL_PARENT, 
 		        LinearLayout.LayoutParams.WRAP_CONTENT
 		);              		
		 layout.addView(mAdView,params);
		 mAdView.loadAd(new AdRequest.Builder().build());	    
		 	 
		exitAdView = new AdView(this);		 	
		exitAdView.setAdUnitId(mContext.getResources().getString(R.string.BANNER_EXIT));	     
		exitAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);	
		 // Loaded at launch so the exit dialog can show a ready ad without waiting.
		 exitAdView.loadAd(new AdRequest.Builder().build());
	}
	
	@Override
	protected void onResume() {
			// Notify the SDK that the user is returning back to the activity
			super.onResume();
			Chartboost.onResume(this);
			
			// The counter is seeded with "0" on first use. The value read is written back plus
			// one, and when the value read exceeds 1 it resets and shows the resume ad. Trace from
			// "0": resumes read 0 and 1 show nothing, and the one reading 2 shows the ad, so the
			// ad appears on every third resume.
			if (read("adcount_res").equals("")) {
				write("0", "adcount_res");
			}
			int adcount_res = Integer.valueOf(read("adcount_res"));
			write((adcount_res + 1) +"", "adcount_res");
				
			if (adcount_res > 1) {
				write("0", "adcount_res");
				Chartboost.showInterstitial("guitars_resume");
			}		
	}
	
	/**
	 * Overwrites the whole file in private mode. Errors are printed and swallowed, so the file
	 * keeps its previous content on failure.
	 */
	public void write(String content, String fileName) { 
		   try { 
		    FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE); 
		    fos.write(content.getBytes()); 
		    fos.close(); 
		   } catch (FileNotFoundException e) { 
		    e.printStackTrace(); 
		   } catch (IOException e) { 
		    e.printStackTrace(); 
		   } 
		} 
		
		/**
		 * Returns "" when the file is absent, which is what the callers test to seed their
		 * counters. Otherwise it returns the file's bytes as a string, read into a buffer sized by
		 * available().
		 */
		public String read(String fileName){ 
		   String content = ""; 
		   try { 
		    FileInputStream fis = openFileInput(fileName); 
		    byte[] input = new byte[fis.available()]; 
		    while (fis.read(input) != -1){} 
		    fis.close(); 
		    content += new String(input); 
		   } catch (FileNotFoundException e) { 
		    e.printStackTrace(); 
		   } catch (IOException e) { 
		    e.printStackTrace(); 
		   }    
		   return content; 
		  } 	
		
		/**
		 * Used by the sponsor button and by the Chartboost resume fallback. A ready AdMob ad is
		 * shown unless one is already up; otherwise a new AdMob request starts and a ready
		 * Facebook ad is shown instead.
		 */
		public void CallInterstitial() {
    		Log.e("Interstitial", (Interstitial == null) + "" );
    			if(Interstitial.isLoaded()) {  
    				write("1", "FullScreenAdonCreate");				
    			    if (AdMob_showing == false) {
    			    	AdMob_showing = true;
    					Interstitial.show();
    			    }

    			}   	
    			else {
    				Interstitial.loadAd(new AdRequest.Builder().build());
    				if (FB_interstitialAd.isAdLoaded()) {
    					FB_interstitialAd.show();
    				}
    			}
		}	
		/**
		 * Each start increments "intx"; onAdClosed resets it. From no file, it is seeded with "0"
		 * and then written as "1".
		 */
		protected void onStart() {
		    super.onStart();
			FlurryAgent.onStartSession(this, mContext.getResources().getString(R.string.Analytics));	
			if (read("intx").equals("")) {
				write("0", "intx");
			}
			int launch_count = Integer.valueOf(read("intx"));					
			launch_count++;
			write(launch_count +"", "intx");
			
		}
		@Override
		protected void onStop() {
		    super.onStop();
		    FlurryAgent.onEndSession(this);
		}
	
		
	//----------------------------------------------------------	
	public void start(View v) {
		Intent i = new Intent(getApplicationContext(),LaunchViolin.class);
		startActivity(i);
	}
		
	public void about(View v) {
		new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.about_text)
			.setPositiveButton("OK", null).show();
	}
			
	public void moreapps(View v) {
		// Opens the store search for the publisher; NEW_TASK is needed because the intent starts
		// from the application context.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"ExampleDev\""));
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(browserIntent);
	}            
		
	public void shareApp(View v)
	{
		String subject = " android app";
		// The shared link ends with the package name of ViolinView's class.
		String text ="https://play.google.com/store/apps/details?id="+ ViolinView.class.getPackage().getName(); 
		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.setType("text/plain"); 
			
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text); 
		Intent i = Intent.createChooser(intent, "Share"); // gives user options to share the text
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //an intent without a calling activity, you need to flag it with FLAG_ACTIVITY_NEW_TASK, otherwise you'd get an exception				
		mContext.startActivity(i); 
     }	
		
	public void sponsorme(View v) {
		// The button shows an interstitial through the same path as the resume fallback and
		// records the click in Flurry.
		CallInterstitial();
		FlurryAgent.onEvent("Click On Ad Button");
		Log.i("flurry", "Click On Ad Button");
	}		
		
/////////// Custom Exit Dialog //////////////////	  
	  
	public void custom_exit(View v) {
		   // The banner is hidden while the exit dialog is up. The cancel button, back and an
		   // outside tap show it again.
		   mAdView.setVisibility(View.GONE);		   
	
		   final View view =View.inflate( this, R.layout.custom_exit_dialog, null);
		   linear = view.findViewById(R.id.top_lin);		   
			
		   View button_ok = view.findViewById(R.id.button1);
			button_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Confirming exit finishes the activity.
					finish();
				}
			});
			
			View button_more_apps = view.findViewById(R.id.button2);
			button_more_apps.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					moreapps(null);
				}
			});
			View button_cancel = view.findViewById(R.id.button3);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// Cancel mirrors the dialog's cancel listener: it closes the dialog, frees
					// exitAdView from its container and brings the banner back.
					f_dialog_Exit = false;
					alert.dismiss();
					linear.removeAllViews();
					mAdView.setVisibility(View.VISIBLE);
				}
			});
	///////////////////////////////////	
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.FILL_PARENT, 
			        LinearLayout.LayoutParams.WRAP_CONTENT
			);  
			params.setMargins(0, 0, 0, 20);					        		
			try {  
			    // exitAdView is a single static view, so it must be detached from the previous
			    // dialog's container before being added again. Otherwise addView throws because
			    // the view already has a parent.
			    linear.removeAllViews();      
			    linear.addView(exitAdView, params);	
			    
			}  
			catch (Exception e)  
			{  
			    e.printStackTrace();  
			}     
		   AlertDialog.Builder builder=new AlertDialog.Builder(this);
		    builder.setMessage("")
		       .setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Back and outside taps land here because the dialog is cancelable.
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					linear.removeAllViews();
					mAdView.setVisibility(View.VISIBLE);
				}			
		       })
		       .setCancelable(true)
		       .setView(view);
		       alert = builder.create();
		       alert.setTitle("EXIT APP?");
		       
				 alert.show();
				 	
			    // Attributes are changed after show so the dialog window spans the screen and sits
			    // at the bottom.
			    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			    lp.copyFrom(alert.getWindow().getAttributes());
			    lp.width = WindowManager.LayoutParams.FILL_PARENT;
			    lp.height = WindowManager.LayoutParams.FILL_PARENT;
			    
			    alert.getWindow().setAttributes(lp);				
			    alert.getWindow().setGravity(Gravity.BOTTOM);			   	
		   
	}

	@Override
	public void onError(Ad ad, AdError error) {
		
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// The listener interface is shared, so only the activity's own Facebook interstitial is
		// handled. It dismisses the loader and shows only while the launch flag is still "0".
		if (ad == FB_interstitialAd) {
			if (loader_dialog!=null) {
				loader_dialog.dismiss();
    		}
			Log.e("fb", "faceebook_interstitial -> Loaded");
			FlurryAgent.logEvent("faceebook_interstitial -> Loaded");
			if (read("FullScreenAdonCreate").equals("0")) {
				write("1", "FullScreenAdonCreate");
				Log.e("fb", "faceebook_interstitial -> Show");
				FB_interstitialAd.show();
			}
		}
		
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		// Reloads after each dismissal so CallInterstitial can find a ready Facebook ad.
		FB_interstitialAd.loadAd();
		
	}

	@Override
	public void onAdClicked(Ad ad) {
		
	}
	
	/**
	 * True when an active network exists and is connected or connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
		        (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		    return cm.getActiveNetworkInfo() != null && 
		       cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	
}
