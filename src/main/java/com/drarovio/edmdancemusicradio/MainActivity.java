/*
 * Main screen of a streaming radio player. It loads a station list from an XML file into three
 * tabbed lists and plays the picked station through the AAC decoder's MultiPlayer. Around playback
 * it shows ads, a notification and an elapsed-time counter. A click in any list stores the station
 * in selectedRadioName and selectedRadioLink and calls start, which calls stop first, then creates
 * a new player and starts the timer. The player reports back through multiPlayerCallback, which
 * posts its UI changes to the thread that created the activity. stop releases the player and
 * resets texts, buttons and timer; the stop buttons, onDestroy and EndCallListener all reach it,
 * and EndCallListener also restarts the station after an answered call.
 */
package com.drarovio.edmdancemusicradio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MainActivity extends TabActivity {
	private Button btnPlay, btnStop;
	private Button btnPlayBig, btnStopBig;
	/**
	 * Kept after displayNotification so deleteNotification can tell whether a notification was
	 * ever posted.
	 */
	NotificationCompat.Builder noti;
	/**
	 * A fixed id, so each new notification replaces the previous one and cancel removes the same
	 * one.
	 */
	int notifyID = 1221;
	NotificationManager notificationManager;
    private Handler uiHandler;
    private TextView txtMetaTitle, txtMetaTitle1;
    private TextView txtStation, txtStation1;
    private MultiPlayer multiPlayer;
    private EndCallListener callListener;
    /**
     * Written by multiPlayerCallback. playerStarted turns true when the player reports a start and
     * false when it stops, and it decides whether playerException shows the unavailable toast.
     */
    boolean isPrepared;
    boolean isPreparingStarted;
    boolean isRadioPlaying;
    boolean playerStarted;
    ProgressDialog progressDialog;
    /**
     * Set from the first station of the first tab in onCreate; start falls back to these when no
     * station has been clicked yet.
     */
    public String defaultRadioLink;
    public String defaultRadioName;
    MyAdapter madapter;
	public static final String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";
	private static final String TAG = "DemoActivity";
	private AdView adView1, adView2;
	private InterstitialAd interstitial1, interstitial2, interstitial3, interstitial4;
	private TextView timerValue;
	/**
	 * Timer state used by updateTimerThread: startTime is taken in startTimer, and the other
	 * values are recomputed on every run.
	 */
	private long startTime = 0L ;
	private Handler customHandler = new Handler();
	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L ;
	/**
	 * Counts station picks across all three lists and drives which interstitial, if any, is shown.
	 */
	public int clickcountA = 0;
	ProgressDialog mProgress;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null; 
	ProgressDialog mProgressDialog;
	/**
	 * Assigned in onCreate after the list listeners are set. It is used by those listeners, the
	 * back key, onSaveInstanceState and the slide listener.
	 */
	public SlidingUpPanelLayout mLayout;

	//---  AD  ---//
	public void displayAd(){
		// Both banners are looked up in the inflated layout, so this must run after
		// setContentView. The interstitials are created and loaded once here and are not reloaded
		// after being shown. OutOfMemoryError needs its own catch because it is an Error, not an
		// Exception.
		try{
			if(adView1 != null){adView1.destroy();}
			adView1 = new AdView(this);
			adView1.setAdSize(AdSize.SMART_BANNER);
			adView1 = (AdView)this.findViewById(R.id.adView1);
			adView1.setBackgroundColor(Color.parseColor("#0056bd"));
			AdRequest adRequest1 = new AdRequest.Builder().build();
			adView1.loadAd(adRequest1);
			
			if(adView2 != null){adView2.destroy();}
			adView2 = new AdView(this);
			adView2.setAdSize(AdSize.SMART_BANNER);
			adView2 = (AdView)this.findViewById(R.id.adView2);
			adView2.setBackgroundColor(Color.parseColor("#0056bd"));
			AdRequest adRequest2 = new AdRequest.Builder().build();
			adView2.loadAd(adRequest2);
			
			interstitial1 = new InterstitialAd(this);
			interstitial1.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_1");
			AdRequest adRequest3 = new AdRequest.Builder().build();
			interstitial1.loadAd(adRequest3);
			
			interstitial2 = new InterstitialAd(this);
			interstitial2.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_2");
			AdRequest adRequest4 = new AdRequest.Builder().build();
			interstitial2.loadAd(adRequest4);
			
			interstitial3 = new InterstitialAd(this);
			interstitial3.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_3");
			AdRequest adRequest5 = new AdRequest.Builder().build();
			interstitial3.loadAd(adRequest5);
			
			interstitial4 = new InterstitialAd(this);
			interstitial4.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_4");
			AdRequest adRequest6 = new AdRequest.Builder().build();
			interstitial4.loadAd(adRequest6);
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
	}
	/**
	 * Each show is skipped when its ad has not finished loading, and nothing retries it. The pick
	 * that reached that threshold then gets no ad, and the next threshold uses a different ad
	 * object.
	 */
	public void displayInterstitial1() {
		if (interstitial1.isLoaded()){interstitial1.show();}
	}
	public void displayInterstitial2() {
		if (interstitial2.isLoaded()){interstitial2.show();}
	}
	public void displayInterstitial3() {
		if (interstitial3.isLoaded()){interstitial3.show();}
	}
	public void displayInterstitial4() {
		if (interstitial4.isLoaded()){interstitial4.show();}
	}
	
	//---  Exit Dialog  ---//
	protected void exitDialog(){
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
	 
	                this);
	 
	        // Not cancelable, so the dialog can only be left through a button. Yes removes the
	        // playback notification before killing the process; otherwise the notification would
	        // stay posted after the process is gone.
	        alertDialogBuilder.setMessage("Are you sure you want to exit?")
	                .setCancelable(false)
	                .setPositiveButton("Yes",
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,int id) {
	                                deleteNotification();
	                        int pid = android.os.Process.myPid();
	                        android.os.Process.killProcess(pid);
	                            }
	                        })
	                .setNegativeButton("No", null).show();
	 
	    }
	    
	//---  More Apps  ---//
	public void moreApps(){
		// Opens a store search through ACTION_VIEW, leaving it to whichever installed app handles
		// that scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse ("market://search?q=pub:Example Apps"));
		startActivity (intent);
	}
	
	//---  Share  ---//
	public void shareIt() {
	     // Builds a plain-text message made of a leading newline, one line of text, a blank line
	     // and the store link. It is wrapped in a chooser so the user picks the receiving app each
	     // time.
	     Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	     sharingIntent.setType("text/plain");
	     String shareSubject = "EDM Dance Music by Example Apps";
	     String shareBody = "\n";
	     shareBody = shareBody + "Click the link for EDM Dance Music";
	     shareBody = shareBody + "\n\n";
	     shareBody = shareBody + "https://play.google.com/store/apps/details?id=com.example.edmdancemusicradio" + " \n\n";
	     sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
	     sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	     startActivity(Intent.createChooser(sharingIntent, "Share with"));
	}
	
	//---  Privacy Policy  ---//
	public void privacyPolicy(){
		// Opens the policy screen as a separate activity on top of this one.
		Intent intent = new Intent(getBaseContext(), PolicyActivity.class);
		startActivity(intent);
	}
	
	////---  On Create  ---//
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView; the framework refuses them once
	    // content is set. The overlay lets setActionBarTranslation slide the action bar over the
	    // content.
	    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		this.setContentView(R.layout.activity_main);
		// displayAd, initControls and everything below look views up in activity_main, so they
		// must follow setContentView.
		displayAd();
        try{    
	         // Registered for call-state changes and unregistered with LISTEN_NONE in onDestroy.
	         // Any failure here is only logged, and playback then runs without call handling.
	         callListener = new EndCallListener();
	         TelephonyManager mTM = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	         mTM.listen(callListener,PhoneStateListener.LISTEN_CALL_STATE);
         }
        catch(Exception e){
	          Log.e("callMonitor", "Exception: "+e.toString());
	    }
        // Only the drag view starts a panel drag, so touches elsewhere in the panel reach its
        // buttons and seekbar.
        final View draggy = findViewById(R.id.dragViewPart);
		SlidingUpPanelLayout layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		layout.setDragView(draggy);
		// Hardware volume keys then adjust the music stream, the same stream the seekbar from
		// initControls drives.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		initControls();

		//---  Action Bar  ---//
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0056bd")));
		// The platform's own action bar title view has no public id, so it is found by resource
		// name in the android package.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
		        "android");
		TextView titleView = (TextView) findViewById(titleId);
		titleView.setTextSize(26);
		Typeface fontactionbar =Typeface.createFromAsset(this.getAssets(), "fonts/Mont.otf");
		titleView.setTextColor(getResources().getColor(R.color.actiontext));
		titleView.setTypeface(fontactionbar); 
		
		//---  Tabs  ---//
		final TabHost tabHoster = getTabHost();
		tabHoster.setup();
		TabSpec tabSpec1 = tabHoster.newTabSpec("Tab 1");
		tabSpec1.setIndicator("HOUSE ELECTRO");
		tabSpec1.setContent(R.id.listView1);
		TabSpec tabSpec2 = tabHoster.newTabSpec("Tab 2");
	    tabSpec2.setIndicator("TRANCE TECHNO");
	    tabSpec2.setContent(R.id.listView2);
		TabSpec tabSpec3 = tabHoster.newTabSpec("Tab 3");
		tabSpec3.setIndicator("OTHER STYLES");
		tabSpec3.setContent(R.id.listView3);
		tabHoster.addTab(tabSpec1);
		tabHoster.addTab(tabSpec2);
		tabHoster.addTab(tabSpec3); 
		// Each tab is fixed at 40 dp converted to pixels: at density 2.0 that is 80 px, and at 1.5
		// it is 60 px.
		for (int i = 0; i < tabHoster.getTabWidget().getTabCount(); i++) {
		    final int height = 40; // tab height in dp
		    tabHoster.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (height * getResources().getDisplayMetrics().density);
		}
		tabHoster.getTabWidget().setDividerDrawable(null);
		// Every tab starts in the unselected colour. The first tab, selected by default, is then
		// repainted in the selected colour.
		for (int i = 0; i < tabHoster.getTabWidget().getChildCount(); i++) {
			tabHoster.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#003a80"));
		    TextView tv = (TextView) tabHoster.getTabWidget().getChildAt(i).findViewById(android.R.id.title); 
		    tv.setTextSize(14);
		    Typeface type2 =Typeface.createFromAsset(this.getAssets(), "fonts/Mont.otf");
			tv.setTextColor(Color.parseColor("#1fffff"));
		    tv.setTypeface(type2);
		}
		tabHoster.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#0056bd"));
		tabHoster.getTabWidget().setStripEnabled(false);	
		tabHoster.setOnTabChangedListener(new OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
		        // All tabs are repainted unselected and only the current one selected, so the
		        // highlight follows the tab whatever the previous selection was.
		        for (int i = 0; i < tabHoster.getTabWidget().getChildCount(); i++) {
		            tabHoster.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#003a80"));
		 
		        }
		        tabHoster.getTabWidget().getChildAt(tabHoster.getCurrentTab()).setBackgroundColor(Color.parseColor("#0056bd"));
			}

		});
		
		final ListView listView2 = (ListView) findViewById(R.id.listView2);
		final ListView listView3 = (ListView) findViewById(R.id.listView3);
		final ListView listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setBackgroundResource(R.drawable.woodshort);
		listView2.setBackgroundResource(R.drawable.woodshort);
		listView3.setBackgroundResource(R.drawable.woodshort);
		// Shows an exit dialog when offline but does not halt onCreate, so the station lists below
		// are still built.
		checkConnection();
		
		try {
	        XmlPullParserHandler parser = new XmlPullParserHandler();
        	// The copy in internal storage is the one read from then on; the asset is used only
        	// when that file is missing.
        	File filetouse = new File(getFilesDir(), "stations_edm.xml");
        	// On first start the bundled copy of the station list is put into internal storage.
        	if (!filetouse.exists()) {
        		InputStream in = getAssets().open("stations_edm.xml");
        		FileOutputStream out = new FileOutputStream(filetouse);
        		byte[] buffer = new byte[4096];
        		// Copies in 4096-byte chunks; the loop ends when read returns -1 at the end of the
        		// stream.
        		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        		in.close();
        		out.close();
        	}
        	// Each tab's parser gets its own FileInputStream on the same file, because a stream is
        	// consumed by parsing. Stations fills the first tab, Stations2 the second and
        	// Stations3 the third.
        	FileInputStream fis = new FileInputStream(filetouse);
	        ArrayList<Station> Stations = (ArrayList<Station>) parser.parse(fis);
	        MyAdapter madapter = new MyAdapter(this,Stations);
	        listView1.setAdapter(madapter);
	        listView1.setSelector(R.drawable.selector);
			// The first row starts checked, matching the default station that start falls back to.
			listView1.setItemChecked(0,true);
			XmlPullParserHandler2 parser2 = new XmlPullParserHandler2();
        	FileInputStream fis2 = new FileInputStream(filetouse);
	        ArrayList<Station> Stations2 = (ArrayList<Station>) parser2.parse(fis2);
	        MyAdapter madapter2 = new MyAdapter(this,Stations2);
	        listView2.setAdapter(madapter2);
	        listView2.setSelector(R.drawable.selector);
			XmlPullParserHandler3 parser3 = new XmlPullParserHandler3();
        	FileInputStream fis3 = new FileInputStream(filetouse);
	        ArrayList<Station> Stations3 = (ArrayList<Station>) parser3.parse(fis3);
	        MyAdapter madapter3 = new MyAdapter(this,Stations3);
	        listView3.setAdapter(madapter3);
	        listView3.setSelector(R.drawable.selector);
	        // The first list must hold at least one station. get(0) on an empty list throws
	        // IndexOutOfBoundsException, which the IOException catch below does not handle.
	        defaultRadioName = Stations.get(0).getName();
			defaultRadioLink = Stations.get(0).getLink();
		} 
		catch (IOException e) {
		// On a read failure, any lists not yet filled keep no adapter, and defaultRadioName and
		// defaultRadioLink stay null.
		e.printStackTrace();
		} 
		
		listView1.setOnItemClickListener(new OnItemClickListener() {
			// Name and link are read from the clicked row's label and value views, so the
			// adapter's row layout must hold both. mLayout is assigned further down in onCreate,
			// which has returned before any click arrives.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String stationName = ((TextView) view.findViewById(R.id.label)).getText().toString();
				String stationLink = ((TextView) view.findViewById(R.id.value)).getText().toString();
				selectedRadioLink = stationLink;
				selectedRadioName = stationName;
				start();
				mLayout.expandPanel();
				// clickcountA is shared by all three lists, so interstitials appear on the 4th,
				// 8th, 12th and 16th pick counted across tabs. From the 17th pick on, none of
				// these checks match.
				clickcountA++;
				if (clickcountA == 4){
			    	displayInterstitial1();
	             }
			    if (clickcountA == 8){
			    	displayInterstitial2();
			    } 
			    if (clickcountA == 12){
			    	displayInterstitial3();
			    } 
			    if (clickcountA == 16){
				    displayInterstitial4();
			    } 		
			}
		});
		listView2.setOnItemClickListener(new OnItemClickListener() {
			// Same steps as the first list, using the same counter.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String stationName = ((TextView) view.findViewById(R.id.label)).getText().toString();
				String stationLink = ((TextView) view.findViewById(R.id.value)).getText().toString();
				selectedRadioLink = stationLink;
				selectedRadioName = stationName;
				start();
				mLayout.expandPanel();
				clickcountA++;
				if (clickcountA == 4){
			    	displayInterstitial1();
	             }
			    if (clickcountA == 8){
			    	displayInterstitial2();
			    } 
			    if (clickcountA == 12){
			    	displayInterstitial3();
			    } 
			    if (clickcountA == 16){
				    displayInterstitial4();
			    } 	
			}
		});
		listView3.setOnItemClickListener(new OnItemClickListener() {

			// Same steps as the first list, using the same counter.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String stationName = ((TextView) view.findViewById(R.id.label)).getText().toString();
				String stationLink = ((TextView) view.findViewById(R.id.value)).getText().toString();
				selectedRadioLink = stationLink;
				selectedRadioName = stationName;
				start();
				mLayout.expandPanel();
				clickcountA++;
				if (clickcountA == 4){
			    	displayInterstitial1();
	             }
			    if (clickcountA == 8){
			    	displayInterstitial2();
			    } 
			    if (clickcountA == 12){
			    	displayInterstitial3();
			    } 
			    if (clickcountA == 16){
				    displayInterstitial4();
			    } 	
			
		}
	});
		// Two sets of title and station views are kept in step by start, stop and playerMetadata.
		// onPanelExpanded hides the first set and onPanelCollapsed shows it again.
		this.txtMetaTitle = (TextView) this.findViewById(R.id.view_main_text_meta_title);
		Typeface type1 = Typeface.createFromAsset(this.getAssets(), "fonts/Mont.otf");
		Typeface type3 = Typeface.createFromAsset(this.getAssets(), "fonts/MontLight.otf");
		txtMetaTitle.setTextColor(Color.parseColor("#1fffff"));
		txtMetaTitle.setTypeface(type1);
		txtMetaTitle.setSelected(true);
		
		this.txtStation = (TextView) this.findViewById(R.id.view_main_station);
		txtStation.setTextColor(Color.parseColor("#1fffff"));
		txtStation.setTypeface(type3);
		this.txtMetaTitle1 = (TextView) this.findViewById(R.id.view_main_text_meta_title1);
		txtMetaTitle1.setTextColor(Color.parseColor("#1fffff"));
		txtMetaTitle1.setTypeface(type1);
		txtMetaTitle1.setSelected(true);
		this.txtStation1 = (TextView) this.findViewById(R.id.view_main_station1);
		txtStation1.setTextColor(Color.parseColor("#1fffff"));
		txtStation1.setTypeface(type1);
		
		timerValue = (TextView)findViewById(R.id.timerValue);
		 timerValue.setTextColor(Color.parseColor("#1fffff"));
		 timerValue.setTypeface(type1);
		
		
		// The small and big button pairs do the same work. start and stop swap their visibility,
		// so each pair shows only the action that applies.
		this.btnPlay = (Button) this.findViewById(R.id.view_main_button_play);
		this.btnStop = (Button) this.findViewById(R.id.view_main_button_stop);
		
        btnPlay.setOnClickListener(new OnClickListener() {

            public void onClick(View view)
            {
            	start();
            }
          });
		btnStop.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view)
			{
				// After stopping, every row in all three lists is unchecked, so no station appears
				// selected.
				stop();
			    int k; for(k=0; k<listView1.getCount(); k++)
			        listView1.setItemChecked(k, false);
			       for (k=0; k<listView2.getCount(); k++)
			            listView2.setItemChecked(k, false);
			       for (k=0; k<listView3.getCount(); k++)
			            listView3.setItemChecked(k, false);
			}
		});
		this.btnPlayBig = (Button) this.findViewById(R.id.view_main_button_playbig);
		this.btnStopBig = (Button) this.findViewById(R.id.view_main_button_stopbig);
        btnPlayBig.setOnClickListener(new OnClickListener() {

	          public void onClick(View view)
	          {	
	        	start();
	          }
        });
		btnStopBig.setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				// Same as the small stop button: stop playback, then clear the checked row in
				// every list.
				stop();
			    int i1; for(i1=0; i1<listView1.getCount(); i1++)
			        listView1.setItemChecked(i1, false);
			       for (i1=0; i1<listView2.getCount(); i1++)
			            listView2.setItemChecked(i1, false);
			       for (i1=0; i1<listView3.getCount(); i1++)
			            listView3.setItemChecked(i1, false);
			}
		});
		this.uiHandler = new Handler();

        try
        {
            // The factory can be set only once per JVM. A recreated activity in the same process
            // reaches this again, and the Error thrown then is caught as Throwable. Returning null
            // for other protocols leaves them to the default handlers, so only icy URLs use the
            // decoder's handler.
            URL.setURLStreamHandlerFactory( new URLStreamHandlerFactory() {
                public URLStreamHandler createURLStreamHandler( String protocol )
                {
                    Log.d( LOG, "Asking for stream handler for protocol: '" + protocol + "'" );
                    return "icy".equals( protocol ) ? new com.spoledge.aacdecoder.IcyURLStreamHandler() : null;
                }
            });
        }
        catch ( Throwable t )
        {
            Log.w( LOG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t );
        }

		// configure the SlidingUpPanel
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		mLayout.setPanelSlideListener(new PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				Log.i(TAG, "onPanelSlide, offset " + slideOffset);
				// The panel's parallax offset is passed on, so the action bar moves with the
				// panel; setActionBarTranslation decides when it is hidden outright.
				setActionBarTranslation(mLayout.getCurrentParalaxOffset());
			}

			@Override
			public void onPanelExpanded(View panel) {
				Log.i(TAG, "onPanelExpanded");
				// The expanded player shows its own title and station views, so the collapsed
				// copies are hidden while it is expanded.
				txtMetaTitle.setVisibility(View.INVISIBLE);
				txtStation.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
				txtMetaTitle.setVisibility(View.VISIBLE);
				txtStation.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPanelAnchored(View panel) {
				Log.i(TAG, "onPanelAnchored");
			}

			@Override
			public void onPanelHidden(View panel) {
				Log.i(TAG, "onPanelHidden");
			} 
		});

		// Reads the flag written in onSaveInstanceState. If the panel was expanded, the action bar
		// is moved up by its full height, which hides it.
		boolean hideActionBar = savedInstanceState != null
				&& savedInstanceState.getBoolean(SAVED_STATE_ACTION_BAR_HIDDEN, false);

		if (hideActionBar) {
			setActionBarTranslation(-getActionBarHeight());
		}
	}
	private void startTimer() {
		 // uptimeMillis does not advance during deep sleep, so time spent with the device asleep
		 // is not counted.
		 startTime = SystemClock.uptimeMillis();
		 customHandler.postDelayed(updateTimerThread, 0);
    }
	private void stopTimer() {
		// Removing the callback ends the update loop, and the label returns to the string resource
		// value.
		timeSwapBuff = 0;
	    customHandler.removeCallbacks(updateTimerThread);
	    timerValue.setText(R.string.timerVal);
	}
	private Runnable updateTimerThread = new Runnable() {
		public void run() {
			// Elapsed time since startTimer plus timeSwapBuff, which this class only ever sets to
			// zero. Example: 125000 ms gives secs 125, mins 2, secs 5, shown as 2:05. Minutes
			// never roll into hours, so 75 minutes shows 75:00.
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
	   	    updatedTime = timeSwapBuff + timeInMilliseconds;
	   	    int secs = (int) (updatedTime / 1000);
	   	    int mins = secs / 60;
	   	    secs = secs % 60;
	   	    timerValue.setText(""+mins+":"+String.format("%02d", secs));
	   	    // Reposting with no delay runs the update again on each pass of the handler's queue
	   	    // until stopTimer removes it.
	   	    customHandler.postDelayed(this, 0);
	   	}
	 };
	  private void initControls()
	    { 
	        try
	        {
	            volumeSeekbar = (SeekBar)findViewById(R.id.seekbar1);
	            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	            // The bar range equals the stream's own volume steps, so each bar position maps to
	            // one volume index. The listener is attached after setProgress, so setting the
	            // starting position does not write the volume back.
	            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	            volumeSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
	            {
	                     public void onStopTrackingTouch(SeekBar seekBar) {
	                     }
	                     public void onStartTrackingTouch(SeekBar seekBar) {
	                     }
	         
	                     @Override
	                     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	                         // Flags of 0 change the volume without showing the system volume
	                         // panel.
	                         audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	                     }
	            });
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	    }    
	
	@Override
	protected void onPause() {
	    super.onPause();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A destroyed activity (e.g. on rotation) releases its player, timer and call listener.
		stop();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
	} 
	public void checkConnection() {
	    // The dialog's only button kills the process. Because it is cancelable, it can also be
	    // dismissed, and the app then carries on offline.
	    if (NetworkUtil.getConnectivityStatusString(getBaseContext()) == "no connection") {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        
	        builder.setIcon(R.drawable.ic_launcher);
	        builder.setTitle("NO CONNECTION!!!");
	        builder.setMessage("Please Restart with Wifi or Mobile Data Enabled");
	        builder.setCancelable(true);
	        builder.setPositiveButton("EXIT",
	        new DialogInterface.OnClickListener() {
	        
	           public void onClick(DialogInterface dialog, int which) {
	                int pid = android.os.Process.myPid();
	                android.os.Process.killProcess(pid);
	           }
	       });
	       builder.show();

	       }
	    }
	/**
	 * Set by a list click and read by start. They stay set after stop, so Play resumes the last
	 * picked station.
	 */
	String selectedRadioName;
	String selectedRadioLink;
	private void start() {
		if(NetworkUtil.getConnectivityStatusString(getBaseContext()) == "no connection"){
			// In this branch only a toast is shown; stop is not called, so any current playback
			// keeps running.
			Toast.makeText(getApplicationContext(), "NO CONNECTION", Toast.LENGTH_SHORT).show();
		}
		else{
			// Stopping first releases any running player and timer, so a new pick replaces the
			// current stream instead of playing over it.
			this.stop(); 
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage("Loading...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
            // Cancel only closes the dialog. The player keeps connecting, and playerStarted or
            // playerException arrives later.
            DialogInterface.OnClickListener cancelListener = 
            new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, 
                         int which) {
                      progressDialog.dismiss();
                   }
             };
             progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
            "Cancel", cancelListener);
            progressDialog.show();
           
            this.txtMetaTitle.setText("");
            this.txtMetaTitle1.setText("");
			this.multiPlayer= new MultiPlayer(multiPlayerCallback, 2700, 900);  
			 
			// fall back to the first station when none was picked yet
			if(selectedRadioLink == null || selectedRadioName == null) {
               
                selectedRadioName = this.defaultRadioName;          
                selectedRadioLink = this.defaultRadioLink;
            }   
            // The outcome is reported through multiPlayerCallback; the buttons below switch to
            // stop before audio has started.
            multiPlayer.playAsync(selectedRadioLink); 
            this.txtStation.setText(selectedRadioName);
        	this.txtStation1.setText(selectedRadioName);
        	this.btnPlay.setVisibility(View.GONE);
        	this.btnStop.setVisibility(View.VISIBLE);
        	this.btnPlayBig.setVisibility(View.GONE);
        	this.btnStopBig.setVisibility(View.VISIBLE);
        	// The timer starts at the request, not when audio begins, so connection time is
        	// included in the count.
        	startTimer();
		}
	}
	
	private void stop() {
    	// With no player, only stopTimer runs, and the texts and buttons are left as they are.
    	if (this.multiPlayer != null) {
            multiPlayer.stop();
            multiPlayer = null;
           
            this.txtMetaTitle.setText("SONG TITLE");
            this.txtMetaTitle1.setText("SONG TITLE");
            this.txtStation.setText("RADIO STATION");
            this.txtStation1.setText("RADIO STATION");
            this.btnPlay.setVisibility(View.VISIBLE);
            this.btnStop.setVisibility(View.GONE);
            this.btnPlayBig.setVisibility(View.VISIBLE);
            this.btnStopBig.setVisibility(View.GONE);
    	}
		stopTimer();
	}
    private static final String LOG = "AACPlayerActivity";
    public final PlayerCallback multiPlayerCallback = new PlayerCallback() {
    	
        
        // Created when the activity instance is built, so posted runnables run on that thread's
        // looper, where views may be touched.
        private final Handler handler = new Handler();
        

     
        
        public void playerStarted() {
        	
            this.handler.post( new Runnable() {
                    public void run() {
                    	// Closes the loading dialog and shows the notification.
                    	// displayNotification reads the title text as it stands at this moment.
                    	btnPlay.setEnabled( true );
                    	btnPlay.setVisibility(View.INVISIBLE);
                    	btnStop.setVisibility(View.VISIBLE);
                    	btnStop.setEnabled( true );
                    	progressDialog.dismiss();
                        playerStarted = true;
                        displayNotification();
                    }
                });
        }

       
        public void playerPCMFeedBuffer( boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs ) {
            // Runs without posting, so these flags are written from the caller's thread. Example:
            // with isPlaying true, 400 ms buffered sets isRadioPlaying false and 600 ms sets it
            // true; with isPlaying false it is false whatever the buffer.
            if (isPlaying) {
                isPrepared = true;
                isPreparingStarted = false;

                if (audioBufferSizeMs < 500) {
                    isRadioPlaying = false;
                } else {
                    isRadioPlaying = true;
                }

            } else {
                isRadioPlaying = false;
            }
        }
       

        public void playerStopped( int perf ) {
            this.handler.post( new Runnable() {
                    public void run() {
                         // Posted like the other UI updates, so playerException, which reads this
                         // flag on the same thread, sees changes in order.
                         playerStarted = false;
                    }
                });
        }

        
        public void playerException( final Throwable t ) {
            this.handler.post( new Runnable() {
                    public void run() {
                    	// An error before the first start means the station never played, so the
                    	// user is told and play is offered again. An error after the start only
                    	// closes the dialog.
                    	progressDialog.dismiss();
                        if (!playerStarted) {
                            Toast.makeText(MainActivity.this, "Station Unavailable", Toast.LENGTH_SHORT).show();
                            btnPlay.setEnabled( true );
                            btnStop.setEnabled(false);
                            btnPlay.setVisibility(View.VISIBLE);
                            btnStop.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        }
        
        
        public void playerMetadata( final String key, final String value ) { 
            // All three keys write the same two views, so whichever arrives last is shown; other
            // keys are ignored.
            if ("StreamTitle".equals(key) ||"icy-name".equals(key) || "icy-description".equals(key))
            {
                this.handler.post( new Runnable() {
                    public void run() {
                        txtMetaTitle.setText(value);
                        txtMetaTitle1.setText(value);
                       
                    }
                });
            }
        }

        
        public void playerAudioTrackCreated( AudioTrack atrack ) {}
    };
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves whether the panel was expanded; onCreate reads it back to hide the action bar.
		outState.putBoolean(SAVED_STATE_ACTION_BAR_HIDDEN, mLayout.isPanelExpanded());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.demo, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true; any other id is passed to the superclass.
		switch(item.getItemId()){
			case R.id.action_exit_app:
					exitDialog();
				break;
			case R.id.action_policy_app:
				privacyPolicy();
				break;
			case R.id.action_share_app:
				shareIt();
				break;
			case R.id.action_more_app:
		        moreApps();
			    break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}
	private int getActionBarHeight() {
		// Stays 0 when the theme does not resolve actionBarSize. Otherwise the dimension is
		// converted to pixels for this display, e.g. 56 dp at density 3.0 gives 168 px.
		int height = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			height = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
					.getDisplayMetrics());
		}
		return height;
	}

	public void setActionBarTranslation(float y) {
		 int actionBarHeight = getActionBarHeight();

		    // Hide the action bar once fully slid out, otherwise shift it by y
		    ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content).getParent();
		    // The action bar is found as a sibling of the content frame under the same parent, and
		    // every such sibling is moved, not only the bar.
		    int children = rootView.getChildCount();
		    for (int i = 0; i < children; i++) {
		        final View child = rootView.getChildAt(i);
		        if (child.getId() != android.R.id.content) {
		            // Ignore the actual content view
		            if (y <= -actionBarHeight) {
		                // Example: with a 168 px bar, y = -84 shifts it halfway up and leaves it
		                // visible, while y = -168 sets it GONE. If the height resolved to 0, any y
		                // of 0 or below hides it.
		                child.setVisibility(View.GONE);
		            } else {
		                child.setVisibility(View.VISIBLE);
		                // setTranslationY exists from Honeycomb on; older versions go through the
		                // nineoldandroids AnimatorProxy wrapper.
		                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		                    child.setTranslationY(y);
		                } else {
		                    AnimatorProxy.wrap(child).setTranslationY(y);
		                }
		            }
		        }
		    }
	}
	@Override
	public void onBackPressed() {
	    // An expanded or anchored panel is collapsed first; only a collapsed panel lets back open
	    // the exit dialog.
	    if (mLayout != null && mLayout.isPanelExpanded() || mLayout.isPanelAnchored()) {
	        mLayout.collapsePanel();
	    } else {
	        exitDialog();
	    }
	}
   @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
 protected void displayNotification() {
        
	        Intent myIntent = new Intent(this, MainActivity.class);
	        // CLEAR_TOP with SINGLE_TOP brings back the running MainActivity instead of stacking a
	        // new one. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same
	        // request.
	        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	    Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent pIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

	    
	noti = new NotificationCompat.Builder(this)
	        .setSmallIcon(R.drawable.icon);
	     
	// The content text is the song title shown at this moment; later metadata does not update the
	// notification.
	noti.setContentTitle("EDM Dance Music")
	        .setContentText(txtMetaTitle.getText().toString()).setContentIntent(pIntent).build();
           
	notificationManager = 
	  (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	// Auto-cancel removes the notification when the user taps it.
	noti.setAutoCancel(true);
	notificationManager.notify(notifyID , noti.build());
 }
    protected void deleteNotification (){
        // noti and notificationManager are both set only in displayNotification, so this check
        // also keeps cancel from running before any station has started.
        if (noti != null){
        notificationManager.cancel(notifyID);
        }
 }
 /**
  * Ringing or going off-hook stops playback. Only an answered call sets active, and when it ends the
  * station that was playing starts again. The listener stays registered, so every later call stops
  * the radio too.
  */
 private class EndCallListener extends PhoneStateListener {
        /**
         * active marks an answered call and wasPlaying marks that the radio was playing before the
         * call; both are cleared on idle.
         */
        private boolean active = false;
        private boolean wasPlaying = false;
        @Override
         public void onCallStateChanged(int state, String incomingNumber) {
             if(TelephonyManager.CALL_STATE_RINGING == state){
                 Log.i("EndCallListener", "RINGING");
                 // The |= keeps wasPlaying true when an earlier event of the same call has already
                 // stopped the radio, e.g. ringing followed by off-hook.
                 wasPlaying |= multiPlayer != null;
                 stop();
             }
             if(TelephonyManager.CALL_STATE_OFFHOOK == state){
                 active = true;
                 Log.i("EndCallListener", "OFFHOOK");
                 wasPlaying |= multiPlayer != null;
                  stop();
             }
             // Example: while playing, a call rings and is answered, then hung up. Ringing sets
             // wasPlaying, off-hook sets active, and idle clears active and calls start on the
             // last picked station. A missed call never sets active, so idle only clears
             // wasPlaying and the radio stays stopped.
             if(state == TelephonyManager.CALL_STATE_IDLE){
                 Log.i("EndCallListener", "IDLE");
                 if (active){
                active = false;
                 if (wasPlaying){
                    start();
                }
            }
                wasPlaying = false;
         }
    }
 }
}
