/*
 * Plays video in three modes: an on-demand program split into parts, a live channel, or a live
 * channel shifted back to a chosen hour. Each play runs two HTTP steps in the background. First
 * the previous session is torn down from m_TearDownURL. Then m_URL is requested, and its XML reply
 * yields a new base URL that m_RequestHttpHandler starts with Method=Play_Start. After the video
 * is prepared, a timer ticks the clock and slider. On demand, a part list fetched from the server
 * lets onCompletion chain the parts. In time shift, the slider spans one hour in seconds, and
 * confirming a position rebuilds m_URL with a StartTime and reloads.
 */
package viewgood.spp35stb;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.PartRecord;
import viewgood.DataStructure.StreamRecord;

/**
 * Registered as the prepared and completion listener of the video view, and as the key listener of
 * both the video view and the slider, so one onKey serves both views.
 */
public class Player extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnKeyListener
{
    /**
     * onCreate always reads the URL and live flag. It reads the shift-time flag, date-time and
     * stream path only when live, and the program id, part index and start position only on
     * demand.
     */
    public static final String BUNDLE_KEY_PLAYER_URL    = "PLAYER_URL";
    public static final String BUNDLE_KEY_PLAYER_LIVE   = "PLAYER_LIVE";
    public static final String BUNDLE_KEY_PLAYER_SHIFTTIME = "PLAYER_SHIFTTIME";
    /**
     * The date-time is read as digits: characters 0 to 8 are the date in yyyyMMdd form, compared
     * with today's date, and characters 8 to 12 are hour and minute.
     */
    public static final String BUNDLE_KEY_PLAYER_DATETIME= "PLAYER_DATETIME";
    public static final String BUNDLE_KEY_PLAYER_STREAMURL = "PLAYER_STREAMURL";
    /**
     * Used both ways: read in onCreate as the start position, and returned to the caller by
     * ClosePlayer as a millisecond count in string form.
     */
    public static final String BUNDLE_KEY_CURRENT_POS   = "BUNDLE_KEY_CURRENT_POS";
    
    /**
     * Inserted into the part-list URL by requestPartADI.
     */
    String m_ProgramID;
    String m_ServerAddress;
    
    /**
     * Pause indicator, shown while the center key has paused playback.
     */
    ImageView m_StatusView;
    /**
     * Loading indicator, hidden one second after onPrepared and shown again when a time-shift
     * position is confirmed.
     */
    ProgressBar m_LoadingProgress;
    TextView    m_LoadingTextView;
    
    private Toast toast = null;
    private VideoView m_VideoView = null;
    /**
     * Address of the next loaded-URL request. onCreate, PlayPart and a confirmed time-shift
     * position set it, and onStart reloads it only when it is non-empty.
     */
    private String m_URL = null;
    /**
     * Set by onPause. onResume and the start handler both put it back to -1, so a saved position
     * is applied at most once.
     */
    private int m_PositionWhenPaused = -1;
    

    /**
     * Opened by left or right on the video, only on demand or in time shift. The back key hides it
     * before it would close the player.
     */
    RelativeLayout m_LayoutControlerBar;
    private RelativeLayout m_LayoutVideo;
    
    /**
     * On demand its range is the duration in ms, so progress can be passed straight to seekTo. In
     * time shift it runs from 0 to 3600 seconds within the hour shown on the clock.
     */
    SeekBar m_sbSlider;
    TextView m_tvCurrentTime;
    TextView m_tvTotalTime;
    /**
     * True while the slider has focus. The timer ticks then leave the slider and clock untouched,
     * so a position being chosen is not overwritten.
     */
    boolean m_bProgressDraging = false;
    
    /**
     * The volume is read once in onCreate, then tracked locally and clamped to the range 0 to
     * m_nMaxVolume on each up or down key.
     */
    AudioManager m_audioManager = null;
    int m_nMaxVolume = 0;
    int m_nCurrentVolume = 0;
    
    boolean m_bIsLive = false;
    /**
     * Only read when m_bIsLive is true.
     */
    boolean m_bIsShiftTime = false;
    
    /**
     * Substrings of this value are taken only on time-shift paths, so the default is never parsed.
     */
    String m_TimeShiftDateTime = "0";
    /**
     * Stream path appended to the server address when a time-shift URL is built.
     */
    String m_StreamURL;
    /**
     * Hour shown on the clock. m_nEndTime is the following hour, and m_nSecond is the number of
     * seconds into that hour, from 0 to 3599.
     */
    int m_nStartTime = 0;
    int m_nEndTime = 0;
    int m_nSecond = 0;
    
    /**
     * Base URL parsed from the loaded-URL reply; Play_Start and Play_Teardown are appended to it.
     * It is null until a reply parses.
     */
    private String  m_TearDownURL = null;
    /**
     * Start position in ms for the next onPrepared on demand; a negative value means no seek.
     */
    String  m_ProgramInitPos = "0";
    
    /**
     * Filled from a background thread by requestPartADI and read on the UI thread by onCompletion
     * and PlayPart.
     */
    ArrayList<PartRecord>   m_PartRecordList = new ArrayList<PartRecord>();
    /**
     * Index of the part being played, taken from the intent.
     */
    int     m_nCurrentPartIndex = 0;
    /**
     * PlayPart picks the stream with this name, or else the first stream, and then stores the name
     * it picked here.
     */
    String  m_ProgramInitStream = "高清";
    /**
     * Passed to the video view in onCreate.
     */
    String  m_strVideoMode = "比例";
    /**
     * Ticks the slider and clock once a second; onPrepared replaces it and onDestroy cancels it.
     */
    private Timer m_Timer = null;

    /**
     * Reads the server address and defaults from the application, reads the play extras, then
     * binds views, listeners and volume. It starts no playback: onStart, which follows, issues the
     * teardown and loaded-URL requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        
        STBApp app = (STBApp)getApplicationContext();
        m_ServerAddress = app.getServerAddress();
        m_ProgramInitStream = app.getDefaultStream();
        m_strVideoMode      = app.getDefaultVideoMode();
        
        // getExtras must not be null, because the caller is expected to pass at least the URL and
        // the live flag.
        m_URL = getIntent().getExtras().getString(BUNDLE_KEY_PLAYER_URL);
        m_bIsLive = getIntent().getExtras().getBoolean(BUNDLE_KEY_PLAYER_LIVE);
        
        if(m_bIsLive)
        {
        	m_bIsShiftTime = getIntent().getExtras().getBoolean(BUNDLE_KEY_PLAYER_SHIFTTIME);
        	if(m_bIsShiftTime)
        	{
        		m_TimeShiftDateTime = getIntent().getExtras().getString(BUNDLE_KEY_PLAYER_DATETIME);
        		Log.i("时移时间==", m_TimeShiftDateTime);
        		m_StreamURL = getIntent().getExtras().getString(BUNDLE_KEY_PLAYER_STREAMURL);
        		
        		// For example, characters 8 to 12 of "1430" give m_nStartTime 14, m_nEndTime 15
        		// and m_nSecond 30*60 = 1800. Shorter or non-numeric text throws here.
        		String strHour = m_TimeShiftDateTime.substring(8, 10);
        		m_nSecond = Integer.parseInt(m_TimeShiftDateTime.substring(10, 12)) * 60;
        		
        		m_nStartTime = Integer.parseInt(strHour);
        		// For hour 23 the end hour is 24.
        		m_nEndTime = m_nStartTime + 1;
        	}
        }
        else
        {
        	// The position is a string of milliseconds and is parsed only in onPrepared.
        	m_ProgramInitPos = getIntent().getExtras().getString(BUNDLE_KEY_CURRENT_POS);
        	if(m_ProgramInitPos == null)
        		m_ProgramInitPos = "0";

        	m_ProgramID = getIntent().getExtras().getString(VodDetailActivity.BUNDLE_KEY_PROGRAM_ID);
            // The request runs in the background, so m_PartRecordList stays empty until it has
            // finished.
            requestPartADI();
            
            // The index is read after the part request has been queued, and it is used only once
            // the list has arrived.
            m_nCurrentPartIndex = getIntent().getExtras().getInt(VodDetailActivity.BUNDLE_KEY_PROGRAM_PART_INDEX);
        }
        
        m_tvCurrentTime = (TextView)findViewById(R.id.textViewPlayerCurrentTime);
        m_tvTotalTime = (TextView)findViewById(R.id.textViewPlayerTotalTime);
        
        m_StatusView = (ImageView)findViewById(R.id.imageViewPlayStatus);
        m_StatusView.setVisibility(View.INVISIBLE);
        m_LoadingProgress = (ProgressBar)findViewById(R.id.progressBarLoading);
        m_LoadingTextView = (TextView)findViewById(R.id.textViewLoading);
        
        m_LayoutControlerBar = (RelativeLayout)findViewById(R.id.ControlerBar);
        
        m_sbSlider = (SeekBar)findViewById(R.id.seekBarSlider);
        // Pointing every focus direction back at the slider keeps focus on it, so key presses keep
        // reaching onKey and the slider.
        m_sbSlider.setNextFocusUpId(R.id.seekBarSlider);
        m_sbSlider.setNextFocusDownId(R.id.seekBarSlider);
        m_sbSlider.setNextFocusLeftId(R.id.seekBarSlider);
        m_sbSlider.setNextFocusRightId(R.id.seekBarSlider);
        
        m_sbSlider.setOnKeyListener(this);
        // Focus, not touch, marks a drag, so the timer pauses its updates for as long as the
        // control bar's slider holds focus.
        m_sbSlider.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					m_bProgressDraging = true;
				else
					m_bProgressDraging = false;
			}});
        
        // fromUser is ignored, so changes made by the timer or by onKey also rewrite the clock
        // here.
        m_sbSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(m_bIsLive == false)
				{
					// On demand the progress is in ms. For example, 3725000 gives 1 hour, 2
					// minutes and 5 seconds, shown as "01:02:05".
					int nTime          = progress;
		            int second    = (nTime / 1000) % 60;
		            int minute   = (nTime / 1000 / 60) % 60;
		            int hour         = nTime / 1000 / 60 / 60;
		            
		            // Values below 10 get a leading zero, and larger values print unpadded.
		            String strHour = hour > 9 ? String.format("%d", hour) : String.format("0%d", hour);
		            String strMin = minute > 9 ? String.format("%d", minute) : String.format("0%d", minute);
		            String strSec = second > 9 ? String.format("%d", second) : String.format("0%d", second);
		            
		            String strTime     = String.format("%s:%s:%s", strHour, strMin, strSec);
		            
		            m_tvCurrentTime.setText(strTime);
				}
				else
				{
					if(m_bIsShiftTime)
					{
						// The hour is read back from the clock text, not from m_nStartTime, so
						// hour steps made in onKey, which only change the text, carry over.
						int nStartTime = Integer.parseInt(m_tvCurrentTime.getText().toString().split(":")[0]);
	                    int nEndTime = nStartTime + 1;
	                    
	                    Calendar c = Calendar.getInstance();
	                    
	                    int nYear = c.get(Calendar.YEAR);
	                    int nMonth = c.get(Calendar.MONTH) + 1;
	                    int nDay = c.get(Calendar.DATE);
	                    int nMinute = c.get(Calendar.MINUTE);
	                    int nHour = c.get(Calendar.HOUR_OF_DAY);
	                    
	                    String strMonth = nMonth < 10 ? String.format("0%d", nMonth) : String.format("%d", nMonth);
	                    String strDay = nDay < 10 ? String.format("0%d", nDay) : String.format("%d", nDay);
	                    
	                    // Today's date in yyyyMMdd form, matching the date part of
	                    // m_TimeShiftDateTime.
	                    String strFormatDate = String.format("%d%s%s", nYear, strMonth, strDay);
	                    
	                    // 当天当前小时内不能拖到当前时间之后
	                    if(strFormatDate.equals(m_TimeShiftDateTime.substring(0, 8)) && (nStartTime == nHour))
	                    {
	                    	// Progress here is seconds into the hour. At minute 25 the limit is
	                    	// 25*60-10 = 1490. The setProgress call re-enters this listener with
	                    	// the lower value.
	                    	int nCurrentProgress = nMinute * 60 - 10;
	                    	
	                    	if(progress > nCurrentProgress)
	                    		m_sbSlider.setProgress(nCurrentProgress);
	                    }
	                    
		                
		                // For example, progress 1805 gives minute 30 and second 5, so the clock
		                // shows hour:30:05.
		                int second    = progress % 60;
		                int minute   = progress / 60;
		                
		                String strStartTime = nStartTime > 9 ? String.format("%d", nStartTime) : String.format("0%d", nStartTime);
		                String strMin = minute > 9 ? String.format("%d", minute) : String.format("0%d", minute);
		                String strSec = second > 9 ? String.format("%d", second) : String.format("0%d", second);
		                
		                String strTime = String.format("%s:%s:%s", strStartTime, strMin, strSec);
		                m_tvCurrentTime.setText(strTime);
		                
		                // The total label shows the following hour, for example "15:00:00" after
		                // hour 14.
		                strTime = String.format("%s:00:00", nEndTime > 9 ? String.format("%d", nEndTime) : String.format("0%d", nEndTime));
		                m_tvTotalTime.setText(strTime);
					}
				}
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}});
        
        m_LayoutVideo = (RelativeLayout)findViewById(R.id.videoViewLayout);
        
        // Focus starts on the video, so the D-pad keys first reach onKey through this view.
        m_VideoView = (VideoView)findViewById(R.id.videoView1);
        m_VideoView.requestFocus();
        m_VideoView.setOnCompletionListener(this);
        m_VideoView.setOnPreparedListener(this);
        m_VideoView.setOnKeyListener(this);
        m_VideoView.setVideoMode(m_strVideoMode);
        
        // STREAM_MUSIC is the stream that the up and down keys change.
        m_audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        m_nMaxVolume = m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        m_nCurrentVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    /**
     * Fetches the part-list XML for m_ProgramID and has ParseXML fill m_PartRecordList with the
     * parts and their streams, which onCompletion and PlayPart read.
     */
    public void requestPartADI()
    {
        // The runnable runs in the background, before the requests queued after it. IO and parse
        // failures are only printed and leave the list empty.
        AsyncTask.execute(new Runnable(){
            public void run()
            {
                try 
                {
                    String urlPath = String.format("http://%s/viewgood/adi/adi/STB/Package/STB_Package_%s.xml", m_ServerAddress, m_ProgramID);
                    URL url = new URL(urlPath);
                    
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();//获得连接 

                    conn.setRequestMethod("GET");//设置请求方法为"GET" 
                    conn.setConnectTimeout(10000);//设置连接超时为10秒 
                    conn.connect();
                    // Only a 200 reply is parsed; any other status leaves the list as it was.
                    if (conn.getResponseCode() == 200)
                    {
                        InputStream inputStream = conn.getInputStream();
                        //解析xml
                        m_PartRecordList.clear();
                        ParseXML parseXML = new ParseXML();
                        parseXML.ParsePartADIXML(inputStream, m_PartRecordList);
                    }
                    conn.disconnect();
                } 
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (SAXException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            }});

    }
    
    /**
     * Runs in the background, in order with the loaded-URL requests. It appends
     * Method=Play_Teardown to the base URL from the last loaded-URL reply. Opening the input stream
     * makes the request complete. Errors are only printed.
     */
    public void requestTearDown()
    {
        AsyncTask.execute(new Runnable(){
            public void run()
            {
                try {
                    String strURL = String.format("%s,Method=Play_Teardown", m_TearDownURL);
                    Log.d("send teardown msg", strURL);
            
                    URL url = new URL(strURL);
            
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();//获得连接 

                    conn.setRequestMethod("GET");//设置请求方法为"GET" 
                    conn.setConnectTimeout(10000);//设置连接超时为10秒 
                    conn.connect();
            
                    Log.d("tip", "tear down return");
            
                    conn.getInputStream();
                    conn.disconnect();
            
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }});
    }
    
    /**
     * Called once the video view has prepared a new URI. On demand it seeks, shows the duration
     * and restarts the tick timer. In time shift it resets the clock to m_nStartTime and m_nSecond
     * and restarts a timer that advances m_nSecond. A plain live stream gets no timer.
     */
    public void onPrepared(MediaPlayer mp)
    {
    	if(m_bIsLive == false)
    	{
    		if(m_VideoView != null)
            {
    			// A negative position means no seek. The position is used once: a next part or a
    			// reload starts from the beginning, or from where onPause left it.
    			if(Integer.parseInt(m_ProgramInitPos) >= 0)
        			m_VideoView.seekTo(Integer.parseInt(m_ProgramInitPos));
    			m_ProgramInitPos = "0";
            }
    		
    		// The duration is in ms. For example, 5400000 shows "01:30:00".
    		int nTime     = m_VideoView.getDuration();
            int second    = (nTime / 1000) % 60;
            int minute    = (nTime / 1000 / 60) % 60;
            int hour      = nTime / 1000 / 60 / 60;
            String strHour = hour > 9 ? String.format("%d", hour) : String.format("0%d", hour);
            String strMin = minute > 9 ? String.format("%d", minute) : String.format("0%d", minute);
            String strSec = second > 9 ? String.format("%d", second) : String.format("0%d", second);
            String strTime     = String.format("%s:%s:%s", strHour, strMin, strSec);
            
            m_tvTotalTime.setText(strTime);
            
            // With the maximum in ms, slider progress equals the playback position.
            m_sbSlider.setMax(m_VideoView.getDuration());
            
            // The earlier timer is cancelled, so ticks do not multiply after each part or reload.
            if(m_Timer != null)
            	m_Timer.cancel();
            m_Timer = new Timer();
            
            // Timer tasks run on the timer's own thread and only post messages. This handler,
            // created on the thread that runs onPrepared, does the view updates.
            Handler handler = new Handler()
            {
                @Override
                public void handleMessage (Message msg)
                {
                    switch (msg.what)
                    {
                    // Message 1 is the one-second tick that copies the position to the clock and
                    // slider.
                    case 1:
                    	if(m_bProgressDraging == false)
                    	{
                    		int nTime     = m_VideoView.getCurrentPosition();
		                    int second    = (nTime / 1000) % 60;
		                    int minute   = (nTime / 1000 / 60) % 60;
		                    int hour      = nTime / 1000 / 60 / 60;
		                    
		                    String strHour = hour > 9 ? String.format("%d", hour) : String.format("0%d", hour);
		                    String strMin = minute > 9 ? String.format("%d", minute) : String.format("0%d", minute);
		                    String strSec = second > 9 ? String.format("%d", second) : String.format("0%d", second);
		                    
		                    String strTime     = String.format("%s:%s:%s", strHour, strMin, strSec);
		                    
		                    m_tvCurrentTime.setText(strTime);
		                    
		                    m_sbSlider.setProgress(m_VideoView.getCurrentPosition());
                    	}
                        break;
                        
                    // Message 2 is sent once and hides the loading indicator.
                    case 2:
                    	m_LoadingProgress.setVisibility(View.INVISIBLE);
        				m_LoadingTextView.setVisibility(View.INVISIBLE);
                    	break;
                    default:
                        break;
                    }
                    super.handleMessage(msg);            
                }
            };  
            
            // The first tick comes one second after prepare, and one follows every second after
            // that.
            m_Timer.schedule(new java.util.TimerTask(){
                @Override
                public void run(){
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    }
                }, 1000, 1000);
            
            // Runs once, one second after prepare.
            m_Timer.schedule(new java.util.TimerTask(){
                @Override
                public void run(){
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    }
                }, 1000);
    	}
    	else
    	{
    		if(m_bIsShiftTime)
    		{
    			// These labels are not zero-padded, so hour 9 shows "9:00:00" until the first tick
    			// pads it.
    			String strStartTime = String.format("%d:00:00", m_nStartTime);
    			String strEndTime   = String.format("%d:00:00", m_nEndTime);
    			
    			m_tvCurrentTime.setText(strStartTime);
    			m_tvTotalTime.setText(strEndTime);
    			
    			// In time shift the slider counts seconds within one hour.
    			m_sbSlider.setMax(60 * 60);
    			// m_nSecond comes from onCreate or from the last confirmed seek in onKey.
    			m_sbSlider.setProgress(m_nSecond);
            
	            if(m_Timer != null)
	            	m_Timer.cancel();
	            m_Timer = new Timer();
	            
	            Handler handler = new Handler()
	            {
	                @Override
	                public void handleMessage (Message msg)
	                {
	                    switch (msg.what)
	                    {
	                    case 1:
	                    	// The counter advances only while the video plays, so a pause stops
	                    	// the clock.
	                    	if(m_VideoView.isPlaying())
	                    		m_nSecond++;
	                    	
	                    	// Rolls over into the next hour. For example, second 3599 at hour 23
	                    	// becomes 3600, which resets to 0 with hour 24, and that wraps to
	                    	// hours 0 to 1.
	                    	if(m_nSecond >= 60 * 60)
	                    	{
	                    		m_nSecond = 0;
	                    		
	                    		m_nStartTime++;
		                    	m_nEndTime++;
		                    	
		                    	if(m_nStartTime == 24)
		                    	{
		                    		m_nStartTime = 0;
		                    		m_nEndTime   = 1;
		                    	}
	                    	}
	                    	
	                    	// While the slider has focus, m_nSecond still advances, but the views
	                    	// are not updated.
	                    	if(m_bProgressDraging == false)
	                    	{
		                    	int second    = m_nSecond % 60;
			                    int minute   = m_nSecond / 60;
			                    
			                    String strStartTime = m_nStartTime > 9 ? String.format("%d", m_nStartTime) : String.format("0%d", m_nStartTime);
			                    String strMin = minute > 9 ? String.format("%d", minute) : String.format("0%d", minute);
			                    String strSec = second > 9 ? String.format("%d", second) : String.format("0%d", second);
			                    
			                    String strTime = String.format("%s:%s:%s", strStartTime, strMin, strSec);
			                    m_tvCurrentTime.setText(strTime);
			                    
			                    strTime = String.format("%s:00:00", m_nEndTime > 9 ? String.format("%d", m_nEndTime) : String.format("0%d", m_nEndTime));
			                    m_tvTotalTime.setText(strTime);
			                    
			                    m_sbSlider.setProgress(m_nSecond);
	                    	}
	                        break;
	                        
	                    case 2:
	                    	m_LoadingProgress.setVisibility(View.INVISIBLE);
	        				m_LoadingTextView.setVisibility(View.INVISIBLE);
	        				break;
	                    default:
	                        break;
	                    }
	                    super.handleMessage(msg);            
	                }
	            };  
	            
	            m_Timer.schedule(new java.util.TimerTask(){
	                @Override
	                public void run(){
	                    Message msg = new Message();
	                    msg.what = 1;
	                    handler.sendMessage(msg);
	                    }
	                }, 1000, 1000);
	            
	            m_Timer.schedule(new java.util.TimerTask(){
	                @Override
	                public void run(){
	                    Message msg = new Message();
	                    msg.what = 2;
	                    handler.sendMessage(msg);
	                    }
	                }, 1000);
    		}
    	}
    }
    
    /**
     * stopPlayback releases the stream, so the reload that onStart issues is what resumes
     * playback.
     */
    @Override
    protected void onPause()
    {
        if(m_VideoView != null)
        {
        	// Saved position in ms. -1 means nothing to restore. The reload on the next onStart
        	// starts there once prepared.
        	m_PositionWhenPaused = m_VideoView.getCurrentPosition();
        	// A zero position leaves m_ProgramInitPos as it was.
        	if(m_PositionWhenPaused > 0)
        		m_ProgramInitPos = String.format("%d", m_PositionWhenPaused);
        	m_VideoView.stopPlayback();
        }
        
        super.onPause();
    }
    
    /**
     * Cancelling the timer stops ticks from posting view updates after the activity is gone.
     */
    @Override
    protected void onDestroy()
    {
        if(m_Timer != null)
        	m_Timer.cancel();
        super.onDestroy();
    }
    
    /**
     * Seeks the stopped view to the position saved by onPause, then clears it. The reloaded stream
     * gets its start position from m_ProgramInitPos in onPrepared.
     */
    @Override
    protected void onResume()
    {
        if(m_VideoView != null && m_PositionWhenPaused >= 0)
        {
            m_VideoView.seekTo(m_PositionWhenPaused);
            m_PositionWhenPaused = -1;
        }
        
        super.onResume();
    }
    
    /**
     * Runs at first start and after every return from the stopped state. Both requests are queued
     * in order, so the teardown reads m_TearDownURL before requestLoadedURL clears it.
     */
    @Override
    protected void onStart()
    {
        if(m_URL != null && !"".equals(m_URL))
        {
            requestTearDown();
            
            requestLoadedURL();
        }
        super.onStart();
    }
        
    /**
     * Live streams are ignored. On demand it plays the next part if there is one, and otherwise
     * closes with type 1. For example, with 3 parts and index 2 the player closes. With an empty
     * part list, nothing happens and the player stays open.
     */
    public void onCompletion(MediaPlayer mp)
    {
    	if(m_bIsLive == false)
    	{
    		int nCount = m_PartRecordList.size();
        	if(nCount > 0)
        	{
        		if(m_nCurrentPartIndex < nCount - 1)
        		{
        			requestTearDown();
        			// The index is advanced before PlayPart reads it.
        			m_nCurrentPartIndex ++;
        			PlayPart();
	            }
	        	else
	        	{
	        		ClosePlayer(1);
	        	}
        	} 
    	}
    }
    
    /**
     * Requests m_URL and parses the reply into m_TearDownURL, then posts message 3 to
     * m_RequestHttpHandler, which starts playback on the main thread.
     */
    public void requestLoadedURL()
    {
        AsyncTask.execute(new Runnable(){
            public void run()
            {
                // Reset first, so a failed request does not replay the stream torn down before it.
                m_TearDownURL = null;
                try 
                {
                    Log.d("org url", m_URL);
                    URL url = new URL(m_URL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();//获得连接 

                    conn.setRequestMethod("GET");//设置请求方法为"GET" 
                    conn.setConnectTimeout(10000);//设置连接超时为10秒 
                    conn.connect();
                    
                    // The status code is not checked. An error status makes getInputStream throw
                    // an IOException, which leaves m_TearDownURL null.
                    InputStream inputStream = conn.getInputStream();
                    
                    ParseXML parseXML = new ParseXML();
                    m_TearDownURL = parseXML.ParseLoadedURLXML(inputStream);
                    Log.d("Loaded url", m_TearDownURL);
                    conn.disconnect();
                } 
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (SAXException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
                
                // Posted after a failure too. With m_TearDownURL null, the handler then only
                // clears the saved pause position.
                Message msg = new Message();
                msg.what = 3;
                m_RequestHttpHandler.sendMessage(msg);
            }});
    }
    
    /**
     * Builds m_URL from the chosen stream of the current part, then tears down and reloads. An
     * index past the end of the list, a part with no streams or an empty stream path does nothing.
     */
    private void PlayPart()
    {
        if(m_nCurrentPartIndex < m_PartRecordList.size())
        {
        	PartRecord part = m_PartRecordList.get(m_nCurrentPartIndex);
        	if(part.m_StreamArray.size() > 0)
        	{
        		int nIndex = 0;
        		// The loop does not stop at a match, so the last stream with the wanted name wins;
        		// with no match, index 0 is used.
        		for(int i = 0; i < part.m_StreamArray.size(); i ++)
        		{
        			if( part.m_StreamArray.get(i).m_Name.equals(m_ProgramInitStream))
        				nIndex = i;
        		}
        		
        		StreamRecord stream = part.m_StreamArray.get(nIndex);
        		if(!stream.m_URL.equals(""))
        		{
        			// Keeping the name means the following parts choose the same stream, even when
        			// the fallback was index 0.
        			m_ProgramInitStream = stream.m_Name;
        			
        			// The stream path is appended directly after the host, followed by the guest
        			// login fields.
        			m_URL = String.format("http://%s%s,UserName=guest,Password=,redirect=false", m_ServerAddress, stream.m_URL);
        			
        			requestTearDown();
        			requestLoadedURL();
        		}
            }
        }
    }
    
    /**
     * Created as the activity is constructed, so it runs on the main thread. It receives message 3
     * from requestLoadedURL.
     */
    public Handler m_RequestHttpHandler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
            case 1:
                break;
            case 3:
                if((m_TearDownURL != null) && !"".equals(m_TearDownURL))
                {
                    // For example, a base value "X" becomes "X,Method=Play_Start".
                    String str = String.format("%s,Method=Play_Start", m_TearDownURL);
                    Log.d("Mix URL", str);
                    
                    m_VideoView.setVideoURI(Uri.parse(str));
                    // Start is called before preparing finishes; the seek and the timers follow in
                    // onPrepared.
                    m_VideoView.start();
                }
                // Cleared so that onResume cannot seek a new stream to a position saved for the
                // old one.
                m_PositionWhenPaused = -1;
                break;
            default:
                break;
            }
            super.handleMessage(msg);            
        }
    };    
    
    /**
     * The first back press hides an open control bar. Otherwise the player closes and reports its
     * current position.
     */
    public void onBackPressed()
    {
    	if(m_LayoutControlerBar.getVisibility() == View.VISIBLE)
    		m_LayoutControlerBar.setVisibility(View.INVISIBLE);
    	else
    		ClosePlayer(0);
    }
    
    /**
     * nType 1 comes from the end of the last part and reports 0 so the caller starts over. Any
     * other value reports the current position in ms. Both queue a teardown, set RESULT_OK and
     * finish.
     */
    public void ClosePlayer(int nType)
    {
    	// Queued behind any pending loaded-URL request, so it tears down the newest session.
    	requestTearDown();
    	
    	int nTime = 0;
    	if(m_VideoView != null)
    		nTime = m_VideoView.getCurrentPosition();
    	
    	if(nType == 1)
    		nTime = 0;
    
        Bundle bundle = new Bundle();    
        String strTime = String.format("%d", nTime);
        bundle.putString(Player.BUNDLE_KEY_CURRENT_POS, strTime);
        
        Intent mIntent = new Intent();  
        mIntent.putExtras(bundle);
        
        setResult(Activity.RESULT_OK, mIntent);
        
        finish();
    }
    
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Acts on key-down only. It returns true just for the center presses it handles, so all other
	 * keys, including left and right on the slider, also get the view's own handling afterwards.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			 if(v == m_VideoView)
			 {
				 // The center key toggles pause and shows the pause indicator while paused.
				 if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
	             {
	                 if(m_VideoView.isPlaying())
	                 {
	                	 m_StatusView.setVisibility(View.VISIBLE);
	                	 m_StatusView.bringToFront();
	                	 
	                	 m_VideoView.pause();
	                 }
	                 else
	                 {
	                	 m_StatusView.setVisibility(View.INVISIBLE);
	                	 	
	                     m_VideoView.start();
	                 }
	                 return true;
	             }
				 
				// Clamped to the maximum. For example, with a maximum of 15, pressing up at 15
				// stays at 15. FLAG_SHOW_UI shows the system volume panel.
				if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
				{
					m_nCurrentVolume ++;
					
					if(m_nCurrentVolume > m_nMaxVolume)
						m_nCurrentVolume = m_nMaxVolume;
					
					m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nCurrentVolume, AudioManager.FLAG_SHOW_UI);
				}
				
				if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				{
					m_nCurrentVolume --;
					
					if(m_nCurrentVolume < 0)
						m_nCurrentVolume = 0;
					
					m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nCurrentVolume, AudioManager.FLAG_SHOW_UI);
				}
				
				// A plain live stream opens no control bar, because it has nothing to seek.
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				{
					if(m_bIsLive == false || m_bIsShiftTime == true)
					{
						m_LayoutControlerBar.setVisibility(View.VISIBLE);
						m_LayoutControlerBar.bringToFront();
						
						// Focus moving to the slider sets m_bProgressDraging, which stops the
						// timer from moving the slider under the user.
						m_sbSlider.requestFocus();
					}
				}
			 }
			 else if(v == m_sbSlider)
			 {
				 if(m_bIsLive == false)
				 {
					 // On demand, center seeks to the slider position in ms and hides the bar.
					 if(keyCode ==  KeyEvent.KEYCODE_DPAD_CENTER)
					 {
						m_LayoutControlerBar.setVisibility(View.INVISIBLE);
						m_VideoView.seekTo(m_sbSlider.getProgress());
						m_StatusView.setVisibility(View.INVISIBLE);
						
						return true;
					 }
				 }
				 else
				 {
					 if(m_bIsShiftTime)
					 {
						 if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
						 {
							 // In time shift, left at 0 or right at 3600 steps the clock hour. Any
							 // other position keeps its progress.
							 int nCurrentProgress = m_sbSlider.getProgress();
							 	
							 int nStartTime = Integer.parseInt(m_tvCurrentTime.getText().toString().split(":")[0]);
							 int nEndTime = nStartTime + 1;
							 // 3600 is the end of an hour. Left at progress 0 moves to the end of
							 // the previous hour, and at hour 0 the hour stays 0 to 1.
							 int nSecond = 3600;
							 
							 if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							 {
								 if(nCurrentProgress == 0)
			                     {
			                         nStartTime --;
			                         nEndTime --;
			                         
			                         if(nStartTime < 0)
			                         {
			                             nStartTime = 0;
			                             nEndTime = 1;
			                         }
			                     }
								 else
								 {
									 nSecond = nCurrentProgress;
								 }
			                     
			                 }
							 else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			                 {
								 // Right at 3600 moves to the start of the next hour. The hour is
								 // capped at 23 to 24, so right at hour 22 or 23 gives 23 to 24.
								 if(nCurrentProgress == 60 * 60)
								 {
										nSecond = 0;
				                    	nStartTime ++;
					                    nEndTime ++;
					                    
				                    	if(nEndTime > 23)
				                    	{
				                    		nEndTime   = 24;
				                    		nStartTime = 23;
				                    	}
								 }
								 else
								 {
									 nSecond = nCurrentProgress;
								 }
			                 }
			                 
							 int second    = nSecond % 60;
				                int minute   = nSecond / 60;
				                
				                String strStartTime = nStartTime > 9 ? String.format("%d", nStartTime) : String.format("0%d", nStartTime);
				                String strMin = minute > 9 ? String.format("%d", minute) : String.format("0%d", minute);
				                String strSec = second > 9 ? String.format("%d", second) : String.format("0%d", second);
				                
				                String strTime = String.format("%s:%s:%s", strStartTime, strMin, strSec);
				                m_tvCurrentTime.setText(strTime);
				                
				                strTime = String.format("%s:00:00", nEndTime > 9 ? String.format("%d", nEndTime) : String.format("0%d", nEndTime));
				                m_tvTotalTime.setText(strTime);
				                
				                // setProgress fires onProgressChanged, which redraws the clock
				                // from the hour in the text just set.
				                m_sbSlider.setProgress(nSecond);
							 }
						 else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						 {
							 // Center confirms the chosen time-shift position. It picks a
							 // StartTime and reloads the stream from it.
							 m_LoadingProgress.setVisibility(View.VISIBLE);
							 m_LoadingTextView.setVisibility(View.VISIBLE);
							 
							 m_LayoutControlerBar.setVisibility(View.INVISIBLE);
							 m_StatusView.setVisibility(View.INVISIBLE);
							 
							 // "-1" marks that no start has been chosen yet, and "0" asks for the
							 // live point.
							 String strTimeZone = "-1";
							 
							 int nCurrentProgress = m_sbSlider.getProgress();
        					 int nStartTime = Integer.parseInt(m_tvCurrentTime.getText().toString().split(":")[0]);
        				        
        				     Calendar c = Calendar.getInstance();
        				        
        				     int nYear = c.get(Calendar.YEAR);
        				     int nMonth = c.get(Calendar.MONTH) + 1;
        				     int nDay = c.get(Calendar.DATE);
        				     int nMinute = c.get(Calendar.MINUTE);
        				     int nHour = c.get(Calendar.HOUR_OF_DAY);
        				        
        				     String strMonth = nMonth < 10 ? String.format("0%d", nMonth) : String.format("%d", nMonth);
        				     String strDay = nDay < 10 ? String.format("0%d", nDay) : String.format("%d", nDay);
        				        
        				     String strFormatDate = String.format("%d%s%s", nYear, strMonth, strDay);
             				        
        				     // 接近当前时间时从直播点开始播放
        				     if(strFormatDate.equals(m_TimeShiftDateTime.substring(0, 8)) && (nStartTime == nHour))
        				     {
        				    	// For example, at minute 25 of the same date and hour, any
        				    	// progress above 25*60-20 = 1480 counts as now.
        				    	if(nCurrentProgress > nMinute * 60 - 20)
        				        	strTimeZone = "0";
        				     }
        				        
        				     if(strTimeZone.equals("-1"))
         				     {
        				    	 // The start is yyyyMMdd followed by HHmmss. For example, hour 14
        				    	 // with progress 1805 appends "143005" to the date.
        				    	 String strZone = m_TimeShiftDateTime.substring(0, 8);
        				         int nCurrent = m_sbSlider.getProgress();
        				         int nHour1 = Integer.parseInt(m_tvCurrentTime.getText().toString().split(":")[0]);
        				            
        				         int second    = nCurrent % 60;
        				         int min       = nCurrent / 60;
        				            
        				         String strMin = min > 9 ? String.format("%d", min) : String.format("0%d", min);
        				         String strSec = second > 9 ? String.format("%d", second) : String.format("0%d", second);
        				         String strFormatHour = nHour1 > 9 ? String.format("%d", nHour1) : String.format("0%d", nHour1);
        				            
        				         strZone = String.format("%s%s%s%s", strZone, strFormatHour, strMin, strSec);
        				         
        				         strTimeZone = strZone;
        				            
        				         // The tick state moves to the chosen point, so the clock
        				         // continues from it after the stream is prepared. At the live
        				         // point these values are left unchanged.
        				         m_nSecond = nCurrent;
        				            
        				         m_nStartTime = nHour1;
        				         m_nEndTime = m_nStartTime + 1;
              				 }
              				        
              				 // EndTime=-1 leaves the end open, and StartTime is either the built
              				 // time or "0".
              				 String strURL = String.format("http://%s%s,StartTime=%s,EndTime=-1,UserName=guest,Password=,redirect=false,1.m3u8", m_ServerAddress, m_StreamURL, strTimeZone);
              				Log.d("asdaff", strURL);
              				 
              				m_URL = strURL;
              				
              				requestTearDown();
               
        			        requestLoadedURL();
        			        
							 return true;
						 }
					 }
				 }
			 }
		}
		return false;
	}
}
