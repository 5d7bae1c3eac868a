/*
 * Home screen of the set-top box app. It reads the server address, default stream and video mode
 * from shared preferences into the application object, builds a row of eight menu buttons and five
 * indicator dots, then starts a background fetch of the top-programs XML. Each menu button swaps
 * between a selected and a plain look as it gains or loses focus, and each button except Home
 * opens its own activity when clicked. When the fetch ends, message 222 reaches
 * m_RequestHttpHandler on the main thread, which builds the poster gallery over
 * m_ProgramRecordList; from then on, gallery selection drives the subtitle text and which dot is
 * lit.
 */
package viewgood.spp35stb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.ImageAdapter;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.ProgramRecord;

/**
 * The background fetch writes m_ProgramRecordList and the main-thread handlers read it, so the
 * list object itself must never be replaced; the poster adapter keeps a reference to this same
 * instance.
 */
public class VGNTV_STBActivity extends Activity {
	
	/**
	 * These three keys are used here as shared-preference keys; a non-empty stored value replaces
	 * the matching default field below.
	 */
	public static final String SERVER_ADDRESS_BUNDLE_KEY = "SERVER_ADDRESS_BUNDLE_KEY";
	public static final String DEFAULT_STREAM_BUNDLE_KEY = "DEFAULT_STREAM_BUNDLE_KEY";
	public static final String VIDEO_MODE_BUNDLE_KEY = "VIDEO_MODE_BUNDLE_KEY";
	/**
	 * Filled by requestProgramADI and shared by reference with the poster adapter; both the
	 * gallery's click handler and its selection handler fold the gallery position onto it as the
	 * adapter does: modulo 5, or modulo the record count when there are fewer.
	 */
	public ArrayList<ProgramRecord> m_ProgramRecordList = new ArrayList<ProgramRecord>();
	/**
	 * Fallback host, used when the preference is missing or empty. Whichever value wins is
	 * trimmed, then used as the host of the XML URL and passed to the poster adapter.
	 */
	public String m_ServerAddress = "203.0.113.10";
	/**
	 * Fallback values handed to the application object when no preference is stored; they are kept
	 * as plain strings and not checked here.
	 */
	public String m_DefaultStream = "高清";
	public String m_DefaultVideoMode = "比例";
	
	/**
	 * Looked up only while message 222 is handled, before the selection listener that writes to it
	 * is attached.
	 */
	TextView m_PosterName;
	/**
	 * Receives the menu buttons in onCreate; the order of the addView calls is the order they
	 * appear in the row.
	 */
	private LinearLayout m_MainBtnLayout;
	
	private TextImageButton m_btnHome;
	private TextImageButton m_btnVod;
	private TextImageButton m_btnLive;
	private TextImageButton m_btnSearch;
	private TextImageButton m_btnRecord;
	private TextImageButton m_btnSettings;
	private TextImageButton m_btnFavorite;
	private TextImageButton m_btnAbout;
	
	/**
	 * Holds the five indicator dots created in onCreate.
	 */
	private LinearLayout m_IndicatorLayout;
	
	ImageAdapter m_PosterImageAdapter;
	/**
	 * Each time message 222 is handled, every bitmap in this list is recycled and the list is then
	 * cleared.
	 */
	List<Bitmap> m_ImageList = new ArrayList<Bitmap>();
	/**
	 * The dot views in display order; index i is lit when the folded gallery position is i.
	 */
	List<ImageView> m_IndicatorList = new ArrayList<ImageView>();
	/**
	 * The raw gallery position of the last selection, before it is folded onto the record list.
	 */
	int m_nCurrentPoster = 0;
	
	LinearLayout m_Layout;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The cast holds only if the manifest names STBApp as the application class; the three
		// settings read below are stored on it.
		STBApp vodApp = (STBApp)getApplicationContext();
//设置默认服务器地址		
		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(vodApp);
		// value is reset to "" before each read, so if the stored entry has another type, the
		// ClassCastException leaves "" and the default stands.
		String value = "";
		try {
			value = sharePref.getString(SERVER_ADDRESS_BUNDLE_KEY, "");
		} catch (ClassCastException e) {}
		// Both a null and an empty stored string keep the default address.
		if(value != null && !"".equals(value))
		{
			m_ServerAddress = value;
		}
		// Trimming covers the stored value and the default alike, so stray spaces never reach the
		// URL host.
		m_ServerAddress = m_ServerAddress.trim();
		vodApp.setServerAddress(m_ServerAddress);
		
		value = "";
		try {
			value = sharePref.getString(DEFAULT_STREAM_BUNDLE_KEY, "");
		} catch (ClassCastException e) {}
		if(value != null && !"".equals(value))
		{
			m_DefaultStream = value;
		}
		// Logs the stream value that was chosen, whether stored or the default.
		Log.d("sssd0", m_DefaultStream);
		vodApp.setDefaultStream(m_DefaultStream);
		
		value = "";
		try {
			value = sharePref.getString(VIDEO_MODE_BUNDLE_KEY, "");
		} catch (ClassCastException e) {}
		if(value != null && !"".equals(value))
		{
			m_DefaultVideoMode = value;
		}
		vodApp.setDefaultVideoMode(m_DefaultVideoMode);
		

//延时启动定时器		
		Timer timer = new Timer();
		// The handler is created on the main thread, so the timer thread's message is handled
		// there. The timer fires once, 1 ms after scheduling.
		Handler handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1:
					break;
				}
				super.handleMessage(msg);
			}
		};
		timer.schedule(new TimerTask(){
		    public void run() {
		        Message message = new Message();
		        message.what = 1;
		        handler.sendMessage(message);
		        // The one task has run, so the timer's thread ends.
		        timer.cancel();
		    }
		},1);
		
		m_MainBtnLayout = (LinearLayout) findViewById(R.id.LinearLayoutMainBtn);
		
		// Home starts with its selected image because it takes the initial focus just below; the
		// other seven start with their plain images.
		m_btnHome = new TextImageButton(VGNTV_STBActivity.this, R.drawable.btnhomesel, R.string.strBtnHome);
		m_btnVod = new TextImageButton(VGNTV_STBActivity.this, R.drawable.btnvod, R.string.strBtnVod);
		m_btnLive = new TextImageButton(VGNTV_STBActivity.this, R.drawable.btnlive, R.string.strBtnLive);
		m_btnSearch = new TextImageButton(VGNTV_STBActivity.this, R.drawable.btnsearch, R.string.strBtnSearch);
		m_btnRecord = new TextImageButton(VGNTV_STBActivity.this, R.drawable.btnrecord, R.string.strBtnRecord);
		m_btnSettings = new TextImageButton(VGNTV_STBActivity.this, R.drawable.btnsettings, R.string.strBtnSettings);
		m_btnFavorite = new TextImageButton(VGNTV_STBActivity.this, R.drawable.btnfavorite, R.string.strBtnFavorite);
		m_btnAbout = new TextImageButton(VGNTV_STBActivity.this, R.drawable.btnabout, R.string.strBtnAbout);
		
		// Padding is left 20, top 0, right 20, bottom 20 pixels, the same for all eight buttons.
		m_btnHome.setPadding(20, 0, 20, 20);
		m_btnVod.setPadding(20, 0, 20, 20);
		m_btnLive.setPadding(20, 0, 20, 20);
		m_btnSearch.setPadding(20, 0, 20, 20);
		m_btnRecord.setPadding(20, 0, 20, 20);
		m_btnSettings.setPadding(20, 0, 20, 20);
		m_btnFavorite.setPadding(20, 0, 20, 20);
		m_btnAbout.setPadding(20, 0, 20, 20);
		
		m_btnHome.setId(666);
		// Home is made focusable in touch mode as well, so requestFocusFromTouch can also give it
		// focus. That keeps the white text and selected image set here consistent with actual
		// focus.
		m_btnHome.setFocusable(true);
		m_btnHome.setFocusableInTouchMode(true);
		m_btnHome.requestFocus();
		m_btnHome.requestFocusFromTouch();
		
		m_btnHome.setTextColor(Color.WHITE);
		// The buttons appear left to right as Home, Vod, Live, Search, Record, Settings, Favorite,
		// About.
		m_MainBtnLayout.addView(m_btnHome);
		m_MainBtnLayout.addView(m_btnVod);
		m_MainBtnLayout.addView(m_btnLive);
		m_MainBtnLayout.addView(m_btnSearch);
        m_MainBtnLayout.addView(m_btnRecord);
        m_MainBtnLayout.addView(m_btnSettings);
        m_MainBtnLayout.addView(m_btnFavorite);
        m_MainBtnLayout.addView(m_btnAbout);
        
        // Each focus listener follows the same rule: the "sel" image and white text while focused,
        // otherwise the plain image and opaque mid-grey text (0xFF7F7F7F). This makes the focused
        // button the one that looks selected.
        m_btnHome.setOnFocusChangeListener(new OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if( hasFocus )
				{
					m_btnHome.setImageResource(R.drawable.btnhomesel);
					m_btnHome.setTextColor(Color.WHITE);
				}
				else
				{
					m_btnHome.setImageResource(R.drawable.btnhome);
					m_btnHome.setTextColor(0xFF7F7F7F);
				}
			}
        });
        m_btnVod.setOnFocusChangeListener(new OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if( hasFocus )
				{
					m_btnVod.setImageResource(R.drawable.btnvodsel);
					m_btnVod.setTextColor(Color.WHITE);
				}
				else
				{
					m_btnVod.setImageResource(R.drawable.btnvod);
					m_btnVod.setTextColor(0xFF7F7F7F);
				}
			}
        });
        m_btnLive.setOnFocusChangeListener(new OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if( hasFocus )
				{
					m_btnLive.setImageResource(R.drawable.btnlivesel);
					m_btnLive.setTextColor(Color.WHITE);
				}
				else
				{
					m_btnLive.setImageResource(R.drawable.btnlive);
					m_btnLive.setTextColor(0xFF7F7F7F);
				}
			}
        });
        m_btnSearch.setOnFocusChangeListener(new OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if( hasFocus )
				{
					m_btnSearch.setImageResource(R.drawable.btnsearchsel);
					m_btnSearch.setTextColor(Color.WHITE);
				}
				else
				{
					m_btnSearch.setImageResource(R.drawable.btnsearch);
					m_btnSearch.setTextColor(0xFF7F7F7F);
				}
			}
        });
        m_btnRecord.setOnFocusChangeListener(new OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if( hasFocus )
				{
					m_btnRecord.setImageResource(R.drawable.btnrecordsel);
					m_btnRecord.setTextColor(Color.WHITE);
				}
				else
				{
					m_btnRecord.setImageResource(R.drawable.btnrecord);
					m_btnRecord.setTextColor(0xFF7F7F7F);
				}
			}
        });
        m_btnSettings.setOnFocusChangeListener(new OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if( hasFocus )
				{
					m_btnSettings.setImageResource(R.drawable.btnsettingssel);
					m_btnSettings.setTextColor(Color.WHITE);
				}
				else
				{
					m_btnSettings.setImageResource(R.drawable.btnsettings);
					m_btnSettings.setTextColor(0xFF7F7F7F);
				}
			}
        });
        m_btnFavorite.setOnFocusChangeListener(new OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if( hasFocus )
				{
					m_btnFavorite.setImageResource(R.drawable.btnfavoritesel);
					m_btnFavorite.setTextColor(Color.WHITE);
				}
				else
				{
					m_btnFavorite.setImageResource(R.drawable.btnfavorite);
					m_btnFavorite.setTextColor(0xFF7F7F7F);
				}
			}
        });
        m_btnAbout.setOnFocusChangeListener(new OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if( hasFocus )
				{
					m_btnAbout.setImageResource(R.drawable.btnaboutsel);
					m_btnAbout.setTextColor(Color.WHITE);
				}
				else
				{
					m_btnAbout.setImageResource(R.drawable.btnabout);
					m_btnAbout.setTextColor(0xFF7F7F7F);
				}
			}
        });
        // Home's click only takes focus and restores the selected look; it starts no activity.
        m_btnHome.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
					m_btnHome.setFocusable(true);
					m_btnHome.setFocusableInTouchMode(true);
					m_btnHome.requestFocus();
					m_btnHome.requestFocusFromTouch();
					m_btnHome.setImageResource(R.drawable.btnhomesel);
					m_btnHome.setTextColor(Color.WHITE);
			}
        });
        // Each launching click takes focus first, so the selected look is already set when the new
        // activity starts.
        m_btnVod.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
					m_btnVod.setFocusable(true);
					m_btnVod.setFocusableInTouchMode(true);
					m_btnVod.requestFocus();
					m_btnVod.requestFocusFromTouch();
					m_btnVod.setImageResource(R.drawable.btnvodsel);
					m_btnVod.setTextColor(Color.WHITE);
					
					// The bundle is empty, so the started activity receives no extras from this
					// screen.
					Bundle bundle = new Bundle();
					
					Intent intentVod = new Intent(VGNTV_STBActivity.this,VodActivity.class);
					intentVod.putExtras(bundle);
					startActivity(intentVod);
			}
        });
        
        m_btnLive.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
					m_btnLive.setFocusable(true);
					m_btnLive.setFocusableInTouchMode(true);
					m_btnLive.requestFocus();
					m_btnLive.requestFocusFromTouch();
					m_btnLive.setImageResource(R.drawable.btnlivesel);
					m_btnLive.setTextColor(Color.WHITE);
					
					Bundle bundle = new Bundle();
					
					Intent intentLive = new Intent(VGNTV_STBActivity.this,LiveActivity.class);
					intentLive.putExtras(bundle);
					startActivity(intentLive);
			}
        });
        
        m_btnSearch.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
					m_btnSearch.setFocusable(true);
					m_btnSearch.setFocusableInTouchMode(true);
					m_btnSearch.requestFocus();
					m_btnSearch.requestFocusFromTouch();
					m_btnSearch.setImageResource(R.drawable.btnsearchsel);
					m_btnSearch.setTextColor(Color.WHITE);
					
					Bundle bundle = new Bundle();
					
					Intent intentVod = new Intent(VGNTV_STBActivity.this,SearchActivity.class);
					intentVod.putExtras(bundle);
					startActivity(intentVod);
			}
        });
        
        m_btnRecord.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
					m_btnRecord.setFocusable(true);
					m_btnRecord.setFocusableInTouchMode(true);
					m_btnRecord.requestFocus();
					m_btnRecord.requestFocusFromTouch();
					m_btnRecord.setImageResource(R.drawable.btnrecordsel);
					m_btnRecord.setTextColor(Color.WHITE);
					
					Bundle bundle = new Bundle();
					
					Intent intentRecord = new Intent(VGNTV_STBActivity.this,RecordActivity.class);
					intentRecord.putExtras(bundle);
					startActivity(intentRecord);
			}
        });
        
        m_btnSettings.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
					m_btnSettings.setFocusable(true);
					m_btnSettings.setFocusableInTouchMode(true);
					m_btnSettings.requestFocus();
					m_btnSettings.requestFocusFromTouch();
					m_btnSettings.setImageResource(R.drawable.btnsettingssel);
					m_btnSettings.setTextColor(Color.WHITE);
					
				Bundle bundle = new Bundle();
					
					Intent intentSettings = new Intent(VGNTV_STBActivity.this,SettingsActivity.class);
					intentSettings.putExtras(bundle);
					startActivity(intentSettings);
			}
        });
        
        m_btnFavorite.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
					m_btnFavorite.setFocusable(true);
					m_btnFavorite.setFocusableInTouchMode(true);
					m_btnFavorite.requestFocus();
					m_btnFavorite.requestFocusFromTouch();
					m_btnFavorite.setImageResource(R.drawable.btnfavoritesel);
					m_btnFavorite.setTextColor(Color.WHITE);
					
					Bundle bundle = new Bundle();
					
					Intent intentFavorite = new Intent(VGNTV_STBActivity.this,FavoriteActivity.class);
					intentFavorite.putExtras(bundle);
					startActivity(intentFavorite);
			}
        });
        
        m_btnAbout.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
					m_btnAbout.setFocusable(true);
					m_btnAbout.setFocusableInTouchMode(true);
					m_btnAbout.requestFocus();
					m_btnAbout.requestFocusFromTouch();
					m_btnAbout.setImageResource(R.drawable.btnaboutsel);
					m_btnAbout.setTextColor(Color.WHITE);
					
					Bundle bundle = new Bundle();
					
					Intent intentAbout = new Intent(VGNTV_STBActivity.this,AboutActivity.class);
					intentAbout.putExtras(bundle);
					startActivity(intentAbout);
			}
        });
        
        // Five dots are built, matching the fold onto at most five records used by both gallery
        // listeners. Dot 0 starts lit, for the first poster.
        m_IndicatorLayout = (LinearLayout)findViewById(R.id.LinearLayoutIndicator);
        for(int i = 0; i < 5; i++)
        {
        	ImageView image;
        	image = new ImageView(VGNTV_STBActivity.this);
        	if(i==0)
        		image.setImageResource(R.drawable.indicatorsel);
        	else
        		image.setImageResource(R.drawable.indicator);
        	// Ten pixels of left and right padding separate neighbouring dots.
        	image.setPadding(10, 0, 10, 0);
        	m_IndicatorList.add(image);
        	m_IndicatorLayout.addView(image);        	
        }  
        
        // Called last, so the dots and layouts the 222 handler uses already exist when its message
        // is processed.
        requestProgramADI();
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so message 222 from
	 * the background task is handled on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler m_RequestHttpHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 222 is sent once per requestProgramADI call, whether the fetch succeeded,
			// failed or got a non-200 code. In the failure cases the list keeps its earlier
			// contents, which are empty on the first run.
			if(msg.what == 222)
			{
				// Each bitmap is recycled before clear() drops the list's references to it.
				for(int i = 0; i < m_ImageList.size(); i++)
				{
					m_ImageList.get(i).recycle();
				}
				m_ImageList.clear();
				m_PosterName = (TextView)findViewById(R.id.textViewSubTitle);				
				// With no records, the subtitle keeps the text it already had.
				if(m_ProgramRecordList.size() > 0)
				{
					m_PosterName.setText(m_ProgramRecordList.get(0).m_Name);
					m_PosterName.setTextColor(Color.WHITE);
				}
				// Each time 222 is handled, a new gallery is created and added to posterlayout.
				SmoothGallery gallery = new SmoothGallery(VGNTV_STBActivity.this);
				LinearLayout posterLayout = (LinearLayout)findViewById(R.id.posterlayout);							
				posterLayout.addView(gallery, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// The adapter is given the same list object the background fetch filled, plus the
				// trimmed server address.
				m_PosterImageAdapter =  new ImageAdapter(VGNTV_STBActivity.this, m_ProgramRecordList, m_ServerAddress);
				gallery.setAdapter(m_PosterImageAdapter);
				// 5000 is a multiple of 5, so with five or more records the first poster folds to
				// record 0, matching the subtitle set above and dot 0. With three records it folds
				// to 5000 % 3 = 2.
				gallery.setSelection(5000);
				// Leaves 50 pixels between neighbouring posters.
				gallery.setSpacing(50);
				gallery.setOnItemClickListener(new OnItemClickListener()
		        {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
											
						// Each extra is one string field of the chosen record, stored under a
						// PROGRAM_ key.
						Bundle bundle = new Bundle();		        
				        Intent intentProduct = new Intent(VGNTV_STBActivity.this,VodDetailActivity.class);   
				        
				        // Gallery positions run far past the record count, so they fold onto the
				        // first five records, or onto all of them when fewer came; for example
				        // position 5003 opens record 3, or record 1 of two.
				        position = position % Math.min(5, m_ProgramRecordList.size());
				        // After the fold above, position is already below 5, so the extra % 5 on
				        // each get leaves it unchanged.
				        bundle.putString("PROGRAM_ID", m_ProgramRecordList.get(position % 5).m_ID);
				        bundle.putString("PROGRAM_NAME", m_ProgramRecordList.get(position % 5).m_Name);
						bundle.putString("PROGRAM_ACTOR", m_ProgramRecordList.get(position % 5).m_Actor);
						bundle.putString("PROGRAM_DIRECTOR", m_ProgramRecordList.get(position % 5).m_Director);
						bundle.putString("PROGRAM_DURATION", m_ProgramRecordList.get(position % 5).m_Duration);
						bundle.putString("PROGRAM_PUBLISHERDATE", m_ProgramRecordList.get(position % 5).m_PublisherDate);
						bundle.putString("PROGRAM_SYNOPSIS", m_ProgramRecordList.get(position % 5).m_Synopsis);
						bundle.putString("PROGRAM_SCORE", m_ProgramRecordList.get(position % 5).m_Score);
						bundle.putString("PROGRAM_THUMB", m_ProgramRecordList.get(position % 5).m_ThumbnailImageURL);
						bundle.putString("PROGRAM_INITPOS", m_ProgramRecordList.get(position % 5).m_InitPos);
						
				        intentProduct.putExtras(bundle);
				        startActivity(intentProduct);
				        
					}				
		        });
				
				gallery.setOnItemSelectedListener(new OnItemSelectedListener()
				{

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The raw position is stored before it is folded in the next line.
						m_nCurrentPoster = position;
						// Same fold as the click handler: with two records, position 5003 becomes
						// 1.
						position = position % Math.min(5, m_ProgramRecordList.size());
						// The subtitle follows the selection and shows the folded record's name.
						m_PosterName.setText(m_ProgramRecordList.get(position % 5).m_Name);
						m_PosterName.setTextColor(Color.WHITE);
						// Exactly one of the five indicator dots is highlighted: the one of the
						// folded position. The loop bound must match the five dots built in onCreate.
						for(int i = 0; i < 5; i++)
				        {
				        	ImageView image_s = m_IndicatorList.get(i);				        	
				        	if(i==(position % 5))
				        		image_s.setImageResource(R.drawable.indicatorsel);
				        	else
				        		image_s.setImageResource(R.drawable.indicator);
				        }
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}					
				});
			}			
			// Every message, including 222, is also passed on to the base Handler.
			super.handleMessage(msg);
		}
	};
	
//ADI
	public void requestProgramADI()
	{
		// The fetch runs in the background, in order with the other requests, and message 222 then
		// goes to m_RequestHttpHandler on the main thread, so it is handled only after the fetch.
		AsyncTask.execute(new Runnable(){
            @Override
            public void run()
            {
         	   // All of the work inside the try runs on the background worker, not on the UI
         	   // thread.
         	   try
         	   {
         		   HttpURLConnection conn = null;
         		   String strCmd;
         		   // The server address fills the %s host part of a fixed path, so it must be a
         		   // bare host and carry no scheme.
         		   strCmd = String.format("http://%s/viewgood/adi/adi/STB/Top/STB_Top_update_class_1_all.xml", m_ServerAddress);        		  
               	   URL url= new URL(strCmd);
               	   conn = (HttpURLConnection)url.openConnection();
               	   conn.setRequestMethod("GET");
               	   // The 10000 ms limit applies only to opening the connection.
               	   conn.setConnectTimeout(10000);//连接超时时间
               	   conn.connect();
               
               	   //如果获取成功
	               int responseCode = conn.getResponseCode();  
	               // The body is parsed only for HTTP 200; for any other code the list is not
	               // cleared and keeps its previous records.
	               if(responseCode == 200)
	               {
	            	   //获取服务器响应   
		               InputStream inStream = conn.getInputStream(); 
		               // The list is cleared just before parsing, and ParseProgramADIXML fills it
		               // in place. If parsing throws partway through, the list may be left partly
		               // filled.
		               m_ProgramRecordList.clear();
		               //解析
		               ParseXML parseXML = new ParseXML();
		               parseXML.ParseProgramADIXML(inStream, m_ProgramRecordList);
	               }
	               // disconnect runs only when no exception was thrown before this line.
	               conn.disconnect();		    
         	   } 
         	   catch (IOException e) 
         	   {
         		   // All three exception types are only printed, and control falls through to send
         		   // message 222 anyway.
         		   e.printStackTrace();
         	   } catch (SAXException e1) {
				e1.printStackTrace();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			}
         	   // A new Message with what = 222 is sent; the handler checks only this value.
         	   Message message = new Message();
                message.what = 222;
                m_RequestHttpHandler.sendMessage(message);		           	   
            }
		});
	  }
	
	@Override
	public void onBackPressed() {
		// Back opens a confirmation dialog instead of leaving at once. The positive button
		// dismisses it and finishes this activity, while the negative button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出程序吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					finish();
				}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) 
				{					
					dialog.dismiss();
				}
		});
		builder.create().show();
	}
	
}
