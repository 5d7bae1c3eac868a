/*
 * Shows a live-TV screen: it downloads the channel list in the background, builds one focusable
 * button per channel, then downloads the selected channel's program guide and builds day buttons
 * and one row per program. The background fetches hand their results to the main thread through
 * m_RequestHttpHandler, with message 111 for channels and 222 for the guide, so every view is
 * built on the main thread. The selection state is kept in m_CurrentChannelIndex,
 * m_CurrentWeekIndex, m_bTimeShift and m_TimeShiftDateTime, which click listeners set before
 * PlayChannel reads them. PlayChannel either starts Player at once for a single stream or fills a
 * panel of stream buttons whose click starts it, passing a playlist URL and a start time in a
 * Bundle.
 */
package viewgood.spp35stb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.BillRecord;
import viewgood.DataStructure.ChannelRecord;
import viewgood.DataStructure.StreamRecord;

// 直播界面
public class LiveActivity extends Activity {
	/**
	 * Channels parsed from the channel list XML. They are cleared and refilled on the background
	 * thread in requestChannelADI, and indexed by m_CurrentChannelIndex and by the channel
	 * buttons' tags.
	 */
	public ArrayList<ChannelRecord> m_ChannelRecordList=new ArrayList<ChannelRecord>();
	/**
	 * Programs of the current channel, replaced as a whole when message 222 is handled. Days are
	 * taken from it by skipping only repeats of the previous entry's date, so dates A, A, B, B, A
	 * give three days: A, B, A.
	 */
	public ArrayList<BillRecord> m_BillRecordList=new ArrayList<BillRecord>();
	/**
	 * One date per guide day, kept parallel to m_WeekArray; m_CurrentWeekIndex indexes both lists.
	 */
	public ArrayList<String> m_DayArray=new ArrayList<String>();
	/**
	 * Weekday numbers as strings, parsed into an index into weekDays where 0 is Sunday; a value
	 * outside 0..6 or a non-number throws while the day buttons are built.
	 */
	public ArrayList<String> m_WeekArray = new ArrayList<String>();
	/**
	 * Channel buttons in list order; each tag holds the button's index, which is used to restyle
	 * every button that is not selected.
	 */
	public ArrayList<Button> m_ChannelBtnList=new ArrayList<Button>();
	public ArrayList<Button> m_WeekBtnList=new ArrayList<Button>();
	/**
	 * These three lists are parallel, with one entry per program row that AddBill shows for the
	 * current day. A play button finds its row through the row count stored after '@' in its tag.
	 */
	public ArrayList<TextView> m_DateTextList=new ArrayList<TextView>();
	public ArrayList<TextView> m_TimeTextList=new ArrayList<TextView>();
	public ArrayList<TextView> m_BillTextList=new ArrayList<TextView>();
	
	/**
	 * Whether the current channel's first stream is stored. When false, AddBill hides every
	 * program play button. Player also receives it as the time-shift flag.
	 */
	Boolean m_bTimeShift=true;
	
	/**
	 * Index into m_ChannelRecordList. It is set to 0 when the channel list arrives and to a
	 * button's tag when a channel button is clicked.
	 */
	int m_CurrentChannelIndex=0;
	/**
	 * Index into m_DayArray and m_WeekArray. It is set to the last day each time a guide arrives,
	 * and to the tag of a clicked day button.
	 */
	int m_CurrentWeekIndex=0;
	
	String m_ServerAddress;
	/**
	 * Name of the stream that starts selected in the multi-stream panel, matched against each
	 * stream's m_Name.
	 */
	String m_DefaultStream;
	
	TextView m_TextViewChannelName;
	TextView m_TextViewCurrentDay;
	LinearLayout m_LayoutBill;
	/**
	 * Holds the stream buttons. PlayChannel empties it before refilling it.
	 */
	LinearLayout m_LayoutStreamBtn;
	
	/**
	 * Stream choice panel. It is visible only while a channel with several streams is waiting for
	 * a stream click.
	 */
	RelativeLayout m_LayoutStreamView;
	
	/**
	 * Start time sent to the server and to Player. "0" means play from now; otherwise it is the
	 * date parts and start time of a program followed by "00", set by a program's play button.
	 */
	String m_TimeShiftDateTime="0";
	
	/**
	 * Reads the server address and default stream from the application object, wires the Play
	 * button and starts the channel fetch; everything else is built when the handler receives its
	 * messages.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live);
		
		// The cast throws ClassCastException unless the application class is STBApp.
		STBApp appData=(STBApp)getApplicationContext();
		m_ServerAddress=appData.getServerAddress();
		m_DefaultStream=appData.getDefaultStream();
		
		m_TextViewChannelName=(TextView)findViewById(R.id.textViewChannelName);
		m_TextViewCurrentDay=(TextView)findViewById(R.id.textViewBillDate);
		m_LayoutBill=(LinearLayout)findViewById(R.id.LinearLayoutBillList);

		Button buttonChannelPlay=(Button)findViewById(R.id.buttonChannelPlay);
		// 228 equals 222+6, the id the day-button loop gives the seventh day button, so pressing
		// down from Play reaches a day only when the guide has at least seven days.
		buttonChannelPlay.setNextFocusDownId(228);
		buttonChannelPlay.setOnFocusChangeListener(new OnFocusChangeListener() {            
            public void onFocusChange(View v, boolean hasFocus) {            	
                if (hasFocus) {
                	v.setBackgroundResource(R.drawable.programplaybtnsel);
                } else {
                	v.setBackgroundResource(R.drawable.programplaybtn);
                }
            }
        });
		buttonChannelPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Resetting to "0" makes Play start at the current time even if a program's play
				// button set a start time earlier.
				m_TimeShiftDateTime="0";
    			PlayChannel();
			}
		});
		
		requestChannelADI();
		m_LayoutStreamView=(RelativeLayout)findViewById(R.id.StreamView);
		// Hidden at first; PlayChannel shows it for multi-stream channels and a stream click hides
		// it again.
		m_LayoutStreamView.setVisibility(View.INVISIBLE);
		m_LayoutStreamBtn=(LinearLayout)findViewById(R.id.LinearLayoutStream);
	}
	
	/**
	 * Downloads and parses the channel list on a background thread, then posts message 111 whether
	 * or not the download worked. After a failure the handler finds the list as the failure left
	 * it, and an empty list builds no buttons.
	 */
	public void requestChannelADI(){//请求直播频道列表ADI数据
		Runnable runnable = new Runnable(){
			public void run() {
				try{
					String strURL=String.format("http://%s/viewgood/adi/adi/STB/LiveChannel/List_Channels_-2.xml", m_ServerAddress);
					URL url = new URL(strURL);  
				    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				    urlConnection.setRequestMethod("GET"); 
				    urlConnection.setConnectTimeout(10 * 1000);
				    urlConnection.connect();  
				    // Only a 200 response is parsed; any other code leaves m_ChannelRecordList
				    // untouched.
				    if (urlConnection.getResponseCode() == 200){ 
				        InputStream inputStream = urlConnection.getInputStream();  
				        // Cleared just before parsing, so the parser fills an empty list.
				        m_ChannelRecordList.clear();
				        ParseXML parseXML=new ParseXML();
				        parseXML.ParseChannelADIXML(inputStream, m_ChannelRecordList);
				    }  
				    urlConnection.disconnect();
				}catch (IOException e){
					e.printStackTrace();  
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				
				Message msg = new Message();
				msg.what = 111;
				m_RequestHttpHandler.sendMessage(msg);
		    }
		};
		// The fetch runs in the background. Message 111 is queued only after it ends, so the list
		// is complete when handled, and it is handled on the main thread after onCreate returns,
		// so the stream views assigned below are set before any callback uses them.
		AsyncTask.execute(runnable);
	}
	
	/**
	 * Downloads the guide of the channel at m_CurrentChannelIndex, whose m_ID forms the file name
	 * EPG_<id>.XML. The channel list must be non-empty and the index valid when the runnable runs,
	 * or get() throws on the background thread.
	 */
	public void requestBillADI(){//请求当前频道的节目单ADI数据
		Runnable runnable = new Runnable(){
			public void run() {
				// The guide is parsed into a list of its own, which case 222 puts in place on the
				// main thread. It stays empty when the request fails.
				ArrayList<BillRecord> billList = new ArrayList<BillRecord>();
				try{
					String strURL=String.format("http://%s/viewgood/adi/adi/STB/LiveEpg/EPG_%s.XML", m_ServerAddress, m_ChannelRecordList.get(m_CurrentChannelIndex).m_ID);
					URL url = new URL(strURL);  
				    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				    urlConnection.setRequestMethod("GET"); 
				    urlConnection.setConnectTimeout(10 * 1000);
				    urlConnection.connect();  
				    if (urlConnection.getResponseCode() == 200){ 
				        InputStream inputStream = urlConnection.getInputStream();  
				        ParseXML parseXML=new ParseXML();
				        parseXML.ParseBillADIXML(inputStream, billList);
				    }  
				    urlConnection.disconnect();
				}catch (IOException e){
					e.printStackTrace();  
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				
				// Sent even after a failed request, so the day buttons and program rows are
				// rebuilt, empty if nothing was parsed.
				Message msg = new Message();
				msg.what = 222;
				msg.obj = billList;
				m_RequestHttpHandler.sendMessage(msg);
		    }
		};
		AsyncTask.execute(runnable);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler m_RequestHttpHandler = new Handler() {  
        public void handleMessage(Message msg) {
        	switch(msg.what){
        	case 111:
        		// Channel buttons are appended to this layout.
        		LinearLayout ChannelListLayout=(LinearLayout)findViewById(R.id.LinearLayoutChannelList);
        		// With no channels nothing is built and no guide is requested.
        		if(m_ChannelRecordList.size()>0){
	        		for (int i=0;i<m_ChannelRecordList.size();i++){
						Button button=new Button(LiveActivity.this);
		        		button.setHeight(52);
		        		button.setWidth(180);
		        		// The first button starts in the selected look and takes focus, matching
		        		// m_CurrentChannelIndex being 0 below.
		        		if(i==0){
		        			button.setBackgroundResource(R.drawable.channelbtnsel);
		        			button.setTextColor(Color.YELLOW);
		        			button.setFocusable(true);
		        			button.setFocusableInTouchMode(true);
		        			button.requestFocus();
		        			button.requestFocusFromTouch();
		        		}
		        		else{
		        			button.setBackgroundResource(R.drawable.channelbtn);
		        			button.setTextColor(Color.WHITE);
		        		}	        		
		        		button.setText(m_ChannelRecordList.get(i).m_Name);
		        		button.setTextSize(24);
		        		button.setLines(1);
		        		button.setTag(i);
		        		// Ids 333+i let the focus links find neighbours: down goes to 334+i and
		        		// wraps from the last to 333, up goes to 332+i and wraps from the first to
		        		// the last. With three channels the ids are 333..335, the last one's down
		        		// is 333 and the first one's up is 335.
		        		button.setId(333+i);
		        		
		        		LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(180, 52); //创建一个LayoutParams

		        		linearParams.setMargins(0,20,0, 0);
		        		ChannelListLayout.addView(button,linearParams);
		        		m_ChannelBtnList.add(button);
		        		
		        		// Right always moves focus to the Play button.
		        		button.setNextFocusRightId(R.id.buttonChannelPlay);
		        		if(i<m_ChannelRecordList.size()-1){
		        			button.setNextFocusDownId(334+i);
		        		}
		        		else{
		        			button.setNextFocusDownId(333);
		        		}
		        		if(i>0){
		        			button.setNextFocusUpId(332+i);
		        		}
		        		else{
		        			button.setNextFocusUpId(333+m_ChannelRecordList.size()-1);
		        		}
		        		
		        		// Focused buttons turn cyan. When focus leaves, a button whose tag equals
		        		// m_CurrentChannelIndex gets back the yellow selected look, and the others
		        		// turn white.
		        		button.setOnFocusChangeListener(new OnFocusChangeListener() {            
		                    public void onFocusChange(View v, boolean hasFocus) {            	
		                        if (hasFocus) {
		                        	Button button=(Button)v;
		                        	button.setBackgroundResource(R.drawable.channelbtnfoc);
		                			button.setTextColor(Color.rgb(30, 170, 220));
		                        } else {		                       
		                        	Button button=(Button)v;
		                        	int nIndex=(Integer) button.getTag();
		                        	if(nIndex==m_CurrentChannelIndex){
		                        		button.setBackgroundResource(R.drawable.channelbtnsel);
			                			button.setTextColor(Color.YELLOW);
		                        	}
		                        	else{
		                        		button.setBackgroundResource(R.drawable.channelbtn);
			                			button.setTextColor(Color.WHITE);
		                        	}
		                        }
		                    }
		                });
		        		// A click makes this channel current, updates the name label and
		        		// time-shift flag, requests its guide and resets the look of every other
		        		// channel button.
		        		button.setOnClickListener(new OnClickListener() {
		        			public void onClick(View v) {
			    				int nIndex=(Integer) v.getTag();
			    				
			    				v.setBackgroundResource(R.drawable.channelbtnsel);
			        			((Button)v).setTextColor(Color.YELLOW);
			        			m_CurrentChannelIndex=nIndex;
			        			
			        			String seldtext=String.format("频道名称：%s", m_ChannelRecordList.get(m_CurrentChannelIndex).m_Name);
			        			m_TextViewChannelName.setText(seldtext);			        			
			        			
			        			// Time-shift is decided by the first stream only; m_IsStore "1"
			        			// enables it. A channel without streams has none.
			        			ArrayList<StreamRecord> streams=m_ChannelRecordList.get(m_CurrentChannelIndex).m_StreamArray;
			        			StreamRecord streamrecord=streams.size()>0 ? streams.get(0) : new StreamRecord();
			        			if("1".equals(streamrecord.m_IsStore    )) //1 存储
			        				m_bTimeShift=true;
			        			else
			        				m_bTimeShift=false;
			        			
			        			requestBillADI();			        			
			        			for(int i=0;i<m_ChannelBtnList.size();i++)
			        			{
									// The Integer tag is unboxed, so the comparison is by value.
									if( (Integer) m_ChannelBtnList.get(i).getTag()!=nIndex){
										m_ChannelBtnList.get(i).setBackgroundResource(R.drawable.channelbtn);
										m_ChannelBtnList.get(i).setTextColor(Color.WHITE);
									}
			        			}
		        			}
		        		});	
		        	}
		    		
	        		// Once all buttons are built, channel 0 becomes current with the same steps a
	        		// click takes: label, time-shift flag and guide request.
	        		m_CurrentChannelIndex=0;
    				String channeltext=String.format("频道名称：%s", m_ChannelRecordList.get(m_CurrentChannelIndex).m_Name);
    				m_TextViewChannelName.setText(channeltext);			        			
    				
    				ArrayList<StreamRecord> streams=m_ChannelRecordList.get(m_CurrentChannelIndex).m_StreamArray;
    				StreamRecord streamrecord=streams.size()>0 ? streams.get(0) : new StreamRecord();
    				if("1".equals(streamrecord.m_IsStore)) //1 存储
    					m_bTimeShift=true;
    				else
    					m_bTimeShift=false;
    			    			
    				requestBillADI();
        		}
        		break;
        	case 222:
        		// The three lists are replaced together, and days and weeks are rebuilt from the
        		// bill list, so their indices stay aligned.
        		m_BillRecordList = (ArrayList<BillRecord>) msg.obj;
        		// Day lists are emptied before rebuilding, so a guide with no programs leaves no
        		// days.
        		m_DayArray.clear();
        		m_WeekArray.clear();
        		if(m_BillRecordList.size()>0)
        		{
        			String lastday="";
	        		for (int i=0;i<m_BillRecordList.size();i++)
	        		{
	        			if(lastday.equals(m_BillRecordList.get(i).m_Date))
	        				continue;
	        			m_DayArray.add(m_BillRecordList.get(i).m_Date);
	        			m_WeekArray.add(m_BillRecordList.get(i).m_Week);
	        			lastday=m_BillRecordList.get(i).m_Date;
	        		}
        		}
	    		
        		// Day buttons and their list are rebuilt from scratch for each guide.
        		LinearLayout LinearLayoutBillDate=(LinearLayout)findViewById(R.id.LinearLayoutBillDate);
        		
        		//清空控件
        		LinearLayoutBillDate.removeAllViews();
        		//清空星期按钮
        		m_WeekBtnList.clear();
        		
        		// The index matches the weekday number: 0 is Sunday through 6 is Saturday.
        		List<String> weekDays = new ArrayList<String>();
    	        weekDays.add("周日");
    	        weekDays.add("周一");
    	        weekDays.add("周二");
    	        weekDays.add("周三");
    	        weekDays.add("周四");
    	        weekDays.add("周五");
    	        weekDays.add("周六");
    	        
        		// With no days, no buttons are made and m_CurrentWeekIndex keeps its old value.
        		// AddBill then has no programs to match, so it does not read it.
        		for (int i=0;i<m_WeekArray.size();i++){
        			Button button=new Button(LiveActivity.this);
        			button.setPadding(0, 0, 0, 0);
	        		button.setHeight(52);
	        		button.setWidth(94);
        			
	        		// The last day starts selected, matching the index set below.
	        		if(i==m_WeekArray.size()-1) //默认选中当天
	        		{
	        			button.setBackgroundResource(R.drawable.livedaybtnsel);
	        			button.setTextColor(Color.YELLOW);
	        		}
	        		else
	        		{
	        			button.setBackgroundResource(R.drawable.livedaybtn);
	        			button.setTextColor(Color.WHITE);
	        		}
        			
	        		// Throws NumberFormatException for a non-numeric weekday and
	        		// IndexOutOfBoundsException outside 0..6.
	        		int day=Integer.parseInt(m_WeekArray.get(i));
	        		button.setText(weekDays.get(day));
        			button.setTextSize(24);
        			button.setTag(i);
        			// Ids 222+i link the days in a ring: right goes to 223+i and wraps from the
        			// last to 222, left goes to 221+i and wraps from the first to the last. With
        			// five days the last button's right is 222.
        			button.setId(222+i);
        			LinearLayoutBillDate.addView(button);
        			
        			m_WeekBtnList.add(button);
        			
        			if(i<m_WeekArray.size()-1){
        				button.setNextFocusRightId(223+i);
	        		}
	        		else{
	        			button.setNextFocusRightId(222);
	        		}
	        		if(i>0){
	        			button.setNextFocusLeftId(221+i);
	        		}
	        		else{
	        			button.setNextFocusLeftId(222+m_WeekArray.size()-1);
	        		}
	        		// 111 is the id every program play button receives in AddBill.
	        		button.setNextFocusDownId(111); 
	        		button.setNextFocusUpId(R.id.buttonChannelPlay);
        			
        			// Focused day buttons turn cyan. When focus leaves, the button whose tag
        			// equals m_CurrentWeekIndex returns to the yellow selected look and the others
        			// turn white.
        			button.setOnFocusChangeListener(new OnFocusChangeListener() {            
	                    public void onFocusChange(View v, boolean hasFocus) {            	
	                        if (hasFocus) {
	                        	Button button=(Button)v;
	                        	button.setBackgroundResource(R.drawable.livedaybtnfoc);
	                			button.setTextColor(Color.rgb(30, 170, 220));
	                        } else {
	                        	Button button=(Button)v;
	                        	int nIndex=(Integer) button.getTag();
	                        	if(nIndex==m_CurrentWeekIndex){
	                        		button.setBackgroundResource(R.drawable.livedaybtnsel);
		                			button.setTextColor(Color.YELLOW);
	                        	}
	                        	else{
	                        		button.setBackgroundResource(R.drawable.livedaybtn);
		                			button.setTextColor(Color.WHITE);
	                        	}
	                        }
	                    }
	                });
	        		
	        		// A click selects this day, shows its date, restyles the other day buttons and
	        		// rebuilds the program rows for it.
	        		button.setOnClickListener(new OnClickListener() {
	        			public void onClick(View v) {
		    				int nIndex=(Integer) v.getTag();
		    				
		    				v.setBackgroundResource(R.drawable.livedaybtnsel);
		        			((Button)v).setTextColor(Color.YELLOW);
		        			m_CurrentWeekIndex=nIndex;
		        			
		        			String seldtext=String.format("节目单日期：%s", m_DayArray.get(m_CurrentWeekIndex));
		        			m_TextViewCurrentDay.setText(seldtext);			        			
		        			
		        			for(int i=0;i<m_WeekBtnList.size();i++)
		        			{
								if( (Integer) m_WeekBtnList.get(i).getTag()!=nIndex){
									m_WeekBtnList.get(i).setBackgroundResource(R.drawable.livedaybtn);
									m_WeekBtnList.get(i).setTextColor(Color.WHITE);
								}
		        			}
		        			AddBill();
	        			}
        			});	        			
        			// Set on every pass to the same value, so after the loop the last day is
        			// current and its date is shown.
        			m_CurrentWeekIndex=m_WeekArray.size()-1;
    				String billdatetext=String.format("节目单日期：%s", m_DayArray.get(m_CurrentWeekIndex));
    				m_TextViewCurrentDay.setText(billdatetext);			        			
        		}
        		// Runs even with no days; AddBill then clears the rows and adds none.
        		AddBill();
        		break;
        	}
            super.handleMessage(msg);
        }   
    };
	
	/**
	 * Rebuilds the program rows for the date at m_CurrentWeekIndex. Each row has a separator, the
	 * date, the time range colored by start hour, the name and a play button, and the three text
	 * lists are filled in step with the rows. When programs exist, m_DayArray must hold that
	 * index.
	 */
	public void AddBill(){
		m_LayoutBill.removeAllViews();
		m_DateTextList.clear();
		m_TimeTextList.clear();
		m_BillTextList.clear();
		
		Calendar cal = Calendar.getInstance();//使用日历类  
        int nMinute = cal.get(Calendar.MINUTE);//分  
        int nHour = cal.get(Calendar.HOUR_OF_DAY);// 小时  
        
        int nAddCurrentBill=0; //正在播放的节目单序号
        // Minutes since midnight, compared with each program's start; 14:05 gives 845.
        int nCurrentMinutes=nHour*60+nMinute;
        
        Button button = null;
        TextView viewtext=null;
        
        // Counts only the rows shown, while i indexes the whole bill list; both go into the play
        // button's tag.
        int nCount=0;
        for (int i=0;i<m_BillRecordList.size();i++){
    		if(m_DayArray.get(m_CurrentWeekIndex).equals(m_BillRecordList.get(i).m_Date) ==false)
    			continue;

    		//分隔线
    		View view=new View(this);
    		view.setBackgroundResource(R.drawable.line);
    		ViewGroup.LayoutParams pram=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
    		view.setLayoutParams(pram);
    		m_LayoutBill.addView(view);	
    		
    		RelativeLayout relativeLayout = new RelativeLayout(this);   		
    		relativeLayout.setGravity(RelativeLayout.CENTER_VERTICAL );
    		RelativeLayout.LayoutParams relativeparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);    		
    		m_LayoutBill.addView(relativeLayout,relativeparam);   	
    		
    		int nlayoutindex=i%2;
    		
    		viewtext=new TextView(LiveActivity.this);
    		viewtext.setText(m_BillRecordList.get(i).m_Date);
    		viewtext.setTextColor(Color.WHITE);
    		viewtext.setTextSize(20);
    		// Ids 450, 451, 452 and 111 repeat in every row, but each row is its own
    		// RelativeLayout, so the position rules resolve against that row's views.
    		viewtext.setId(450);
    		
    		RelativeLayout.LayoutParams dateparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		dateparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//居左对齐   
    		dateparams.addRule(RelativeLayout.CENTER_VERTICAL);//垂直居中 
    		dateparams.setMargins(20, 0, 0, 0);
    		relativeLayout.addView(viewtext,dateparams);
    		m_DateTextList.add(viewtext);
    		
    		viewtext=new TextView(LiveActivity.this);
    		String strDate[]= m_BillRecordList.get(i).m_Date.split("\\-"); //格式日期 年-月-日
    		String strTime[]= m_BillRecordList.get(i).m_StarTime.split("\\:");  //格式时间 时:分
    		viewtext.setText(String.format("%s  ~  %s", m_BillRecordList.get(i).m_StarTime, m_BillRecordList.get(i).m_EndTime));
    		// The start time must be "H:M" with numeric parts, or parseInt throws and the rows
    		// stop building.
    		int nBillHour=Integer.parseInt(strTime[0]);
    		int nBillMinutes=nBillHour*60+Integer.parseInt(strTime[1]);
    		// Only when the seventh day (index 6) is shown is the row now playing tracked: the
    		// last row whose start is at or before the current minute. If now is 845 and rows
    		// start at 480, 720 and 900, it ends at row 1.
    		if(m_CurrentWeekIndex==6 && nCurrentMinutes>=nBillMinutes)
    		{//正在播放的节目单
    			//第n个正在播放的节目单
    			nAddCurrentBill=nCount;
    		}
    		// Start hours before 12 are green, 12 to 17 yellow, and 18 or later orange; the focus
    		// listener below restores the same colors.
    		if(nBillHour<12) //白天
    			viewtext.setTextColor(Color.rgb(140, 198, 63));
    		else if(nBillHour<18) //下午
    			viewtext.setTextColor(Color.YELLOW);
    		else //晚上
    			viewtext.setTextColor(Color.rgb(255, 127, 0));
    		viewtext.setTextSize(20);
    		viewtext.setId(451);
    		RelativeLayout.LayoutParams timeparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		timeparams.addRule(RelativeLayout.RIGHT_OF,450);
    		timeparams.addRule(RelativeLayout.CENTER_VERTICAL);//垂直居中	
    		timeparams.setMargins(20, 0, 0, 0);
    		relativeLayout.addView(viewtext,timeparams);
    		m_TimeTextList.add(viewtext);
    		
    		viewtext=new TextView(LiveActivity.this);
    		viewtext.setText(m_BillRecordList.get(i).m_Name);
    		viewtext.setTextColor(Color.WHITE);
    		viewtext.setTextSize(20);
    		viewtext.setId(452);
    		RelativeLayout.LayoutParams nameparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		nameparams.addRule(RelativeLayout.RIGHT_OF,451);
    		// 111 is this row's play button, so the name fills the space between the time and the
    		// button.
    		nameparams.addRule(RelativeLayout.LEFT_OF,111);//在XXX左侧
    		nameparams.addRule(RelativeLayout.CENTER_VERTICAL);//垂直居中
    		nameparams.setMargins(20, 0, 0, 0);
    		relativeLayout.addView(viewtext,nameparams);
    		m_BillTextList.add(viewtext);
    		
    		button = new Button(LiveActivity.this);
    		button.setPadding(0, 0, 0, 0);
    		button.setHeight(40);
    		button.setWidth(40);
    		button.setBackgroundResource(R.drawable.billplaybtn);
    		// "bill index@row index"; "7@2" means the eighth program in m_BillRecordList, shown as
    		// the third row of this day.
    		button.setTag(String.format("%d@%d",i,nCount));
    		// This shared id is what the day buttons' down focus and the name's LEFT_OF rule refer
    		// to.
    		button.setId(111);
    		
    		
    		//非时移
    		if(m_bTimeShift==false)
    		{
    				// Without time-shift every play button is hidden. With it, on day index 6,
    				// rows after the one now playing are hidden, because nAddCurrentBill is
    				// already updated for this row when the check runs. If the first program has
    				// not started yet, its row still keeps its button.
    				button.setVisibility(View.INVISIBLE);
    		}
    		else //时移
    		{
    			//尚未播放的节目单
    			//按钮不可见
    			if(m_CurrentWeekIndex==6 && nAddCurrentBill<nCount)
    				button.setVisibility(View.INVISIBLE);
    		}
    		RelativeLayout.LayoutParams buttonparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		buttonparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//居右
    			buttonparams.addRule(RelativeLayout.CENTER_VERTICAL);//垂直居中
    		buttonparams.setMargins(20, 0, 20, 0);
    		relativeLayout.addView(button,buttonparams);    		
    		
    		// On focus, the row named by the count after '@' turns cyan. On losing it, the date
    		// and name turn white again and the time is recolored from the start hour of the bill
    		// named by the index before '@'.
    		button.setOnFocusChangeListener(new OnFocusChangeListener() {            
                public void onFocusChange(View v, boolean hasFocus) {    	
                   
                	if(hasFocus){
						Button buttontemp=(Button)v;
	                    String tag=(String) v.getTag();
	                	String stagtemp[]=tag.split("@");
	                	int curindex=Integer.parseInt(stagtemp[1]);
	                	buttontemp.setBackgroundResource(R.drawable.billplaybtnsel);
	                    for(int i=0;i<m_DateTextList.size();i++)
	                    {
	                		if(i==curindex)
	                		{
	                			m_DateTextList.get(i).setTextColor(Color.rgb(30, 170, 220));
	                			m_TimeTextList.get(i).setTextColor(Color.rgb(30, 170, 220));
	                			m_BillTextList.get(i).setTextColor(Color.rgb(30, 170, 220));
	                		}
	                    }
                	}
                	else{
                		Button buttontemp=(Button)v;
	                    String tag=(String) v.getTag();
	                	String stagtemp[]=tag.split("@");
	                	int nindex=Integer.parseInt(stagtemp[0]);
	                	int curindex=Integer.parseInt(stagtemp[1]);
	                	buttontemp.setBackgroundResource(R.drawable.billplaybtn);
	                    for(int i=0;i<m_DateTextList.size();i++)
	                    {
	                		if(i==curindex)
	                		{
	                			m_DateTextList.get(i).setTextColor(Color.WHITE);
	                			int nhour=Integer.parseInt(m_BillRecordList.get(nindex).m_StarTime.split("\\:")[0]);
	                    		if(nhour<12) //白天
	                    			m_TimeTextList.get(i).setTextColor(Color.rgb(140, 198, 63));
	                    		else if(nhour<18) //下午
	                    			m_TimeTextList.get(i).setTextColor(Color.YELLOW);
	                    		else //晚上
	                    			m_TimeTextList.get(i).setTextColor(Color.rgb(255, 127, 0));
	                			m_BillTextList.get(i).setTextColor(Color.WHITE);
	                		}
	                    }
                	}
                }
            });
    		
    		// Plays this program: its date and start time become m_TimeShiftDateTime before
    		// PlayChannel runs.
    		button.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {		    				
    				String tag=(String) v.getTag();  
    	        	String stag[]=tag.split("@");
    	        	int nIndex=Integer.parseInt(stag[0]);

    	        	String curDate[]=m_BillRecordList.get(nIndex).m_Date.split("\\-"); //格式日期 年-月-日
    	        	String curStartTime[]=m_BillRecordList.get(nIndex).m_StarTime.split("\\:");  //格式时间 时:分
    	        	
    	        	// The parts are joined as they appear in the guide, so date parts Y, M, D and
    	        	// start "08:30" give Y+M+D+"083000". The result has fourteen digits only if
    	        	// the guide zero-pads them.
    	        	m_TimeShiftDateTime=String.format("%s%s%s%s%s00", 
    						curDate[0],curDate[1],curDate[2],curStartTime[0],curStartTime[1]);
    	        	
	    			PlayChannel();
        			}
    			});
    		nCount++;
        }
    }
	
	/**
	 * Does nothing for a channel without streams. With several streams it fills and shows the
	 * stream panel, and playback waits for a stream click. With one stream it starts Player at
	 * once. Both paths read m_TimeShiftDateTime, the multi-stream path at click time.
	 */
	private void PlayChannel(){		
		ChannelRecord channelrecord=m_ChannelRecordList.get(m_CurrentChannelIndex);
		if(channelrecord.m_StreamArray.size()>0){
			int nstreamlen=channelrecord.m_StreamArray.size();
			if(nstreamlen>1){ //多条流
										
				Log.i("时移时间==","多条流==" + m_TimeShiftDateTime);

				// Old buttons are removed, so the panel shows only the current channel's streams.
				m_LayoutStreamBtn.removeAllViews();
				if(m_LayoutStreamView.getVisibility()==View.INVISIBLE){ //码率不可见
					m_LayoutStreamView.setVisibility(View.VISIBLE); //码率可见
				}        				
				// The last stream whose name equals m_DefaultStream starts selected; with no match
				// it is stream 0.
				int defaultstreamindex=0;
				for(int i=0;i<channelrecord.m_StreamArray.size();i++){
					StreamRecord streamrecord=channelrecord.m_StreamArray.get(i);
					if(m_DefaultStream.equals( streamrecord.m_Name)){
						defaultstreamindex=i;
					}
				}			
				for(int i=0;i<channelrecord.m_StreamArray.size();i++){					
						final StreamRecord streamrecord=channelrecord.m_StreamArray.get(i);
						Button button=new Button(LiveActivity.this);
						button.setPadding(0, 0, 0, 0);
		        		button.setHeight(45);
		        		button.setWidth(158);
		        		if(i==defaultstreamindex){
		        			button.setBackgroundResource(R.drawable.btndetailplaysel);
		        			button.setTextColor(Color.YELLOW);
		        		}
		        		else{
		        			button.setBackgroundResource(R.drawable.btndetailplay);
		        			button.setTextColor(Color.WHITE);
		        		}
		        		button.setText(String.format("%s", streamrecord.m_Name));
		        		button.setTextSize(24);
		        		button.setTag(i);
		        		// Ids 0..n-1 link the stream buttons in a ring: down from the last goes to
		        		// 0 and up from 0 goes to the last. With three streams, down from id 2 is
		        		// 0.
		        		button.setId(i);	        				        			
		        		m_LayoutStreamBtn.addView(button);
		        		// The default stream takes focus once attached, where the window's touch
		        		// mode applies.
		        		if(i==defaultstreamindex){
		        			button.requestFocus();
		        		}
		        		// Left and right point back to the same button, so sideways presses keep
		        		// focus inside the panel.
		        		button.setNextFocusLeftId(i);
		        		button.setNextFocusRightId(i);
		        		if(i<channelrecord.m_StreamArray.size()-1){
		        			button.setNextFocusDownId(i+1);
		        		}
		        		else{
		        			button.setNextFocusDownId(0);
		        		}
		        		if(i>0){
		        			button.setNextFocusUpId(i-1);
		        		}
		        		else{
		        			button.setNextFocusUpId(channelrecord.m_StreamArray.size()-1);
		        		}
		        		
		        		button.setOnFocusChangeListener(new OnFocusChangeListener() {            
		                    public void onFocusChange(View v, boolean hasFocus) {            	
		                        if (hasFocus) {
		                        	Button button=(Button)v;
		                        	button.setBackgroundResource(R.drawable.btndetailplaysel);
		                			button.setTextColor(Color.YELLOW);
		                        } else {
		                        	Button button=(Button)v;
		                			button.setBackgroundResource(R.drawable.btndetailplay);
		                			button.setTextColor(Color.WHITE);
		                        }
		                    }
		                });		
		        		// Looks up the clicked stream in the current channel by the button's tag;
		        		// an empty m_URL does nothing and leaves the panel open.
		        		button.setOnClickListener(new OnClickListener() {
		        			public void onClick(View v) {				    				
				    			int nIndex=(Integer) v.getTag();	 
				    			StreamRecord streamrecord=m_ChannelRecordList.get(m_CurrentChannelIndex).m_StreamArray.get(nIndex);
				    			if(streamrecord.m_URL.equals("")==false){
				    				if(m_LayoutStreamView.getVisibility()==View.VISIBLE){ //码率可见
						        		m_LayoutStreamView.setVisibility(View.INVISIBLE); //码率不可见
						        	}
									// The stream path is appended to the server address, followed
									// by comma-separated parameters. StartTime is
									// m_TimeShiftDateTime as it is, so "0" for playback from now.
									String channelUrl = String.format("http://%s%s,StartTime=%s,EndTime=-1,UserName=guest,Password=,redirect=false,1.m3u8", m_ServerAddress, streamrecord.m_URL, m_TimeShiftDateTime);
									
									Log.i("时移时间==","多条流==" + m_TimeShiftDateTime);
									
									Bundle bundle = new Bundle();
									bundle.putString(Player.BUNDLE_KEY_PLAYER_URL, channelUrl);
									bundle.putBoolean(Player.BUNDLE_KEY_PLAYER_LIVE, true);
									bundle.putBoolean(Player.BUNDLE_KEY_PLAYER_SHIFTTIME, m_bTimeShift);
									// For "0", Player gets the current local time as year, month,
									// day, hour and minute, each zero-padded to two digits, plus
									// "00"; 9:05 on the third day of a month gives "03", "09" and
									// "05".
									if(m_TimeShiftDateTime.equals("0")){
										//非点播非时移，默认当前时间
										Calendar cal = Calendar.getInstance();//使用日历类  
								        int year = cal.get(Calendar.YEAR);//得到年  
								        int month = cal.get(Calendar.MONTH)+1;//得到月，因为从0开始的，所以要加1  
								        int day = cal.get(Calendar.DAY_OF_MONTH);//得到天  
								        int minute = cal.get(Calendar.MINUTE);//分  
								        int hour = cal.get(Calendar.HOUR_OF_DAY);// 小时  
								        
								        String strmonth="";
								        if(month<10) strmonth=String.format("0%d", month); else strmonth=String.format("%d", month);
								        String strday="";
								        if(day<10) strday=String.format("0%d", day); else strday=String.format("%d", day);
								        String strhour="";
								        if(hour<10) strhour=String.format("0%d", hour); else strhour=String.format("%d", hour);
								        String strminute="";
								        if(minute<10) strminute=String.format("0%d", minute); else strminute=String.format("%d", minute);
								        String strcurTime=String.format("%d%s%s%s%s00", 
								         		year,strmonth,strday,strhour,strminute);
										
								        bundle.putString(Player.BUNDLE_KEY_PLAYER_DATETIME, strcurTime);
									}
									else //点播时移
									{	
										bundle.putString(Player.BUNDLE_KEY_PLAYER_DATETIME, m_TimeShiftDateTime);
										Log.i("时移时间==","多条流传参==" + m_TimeShiftDateTime);
									}
									// Player receives the bare stream path as well as the full
									// URL.
									bundle.putString(Player.BUNDLE_KEY_PLAYER_STREAMURL, streamrecord.m_URL);
									Intent intent = new Intent(LiveActivity.this,Player.class);
									intent.putExtras(bundle);
									startActivity(intent);
				    			}
		        			}
		        		});	        			       					
					}
				}
				else{ //单条流
					
					Log.i("时移时间==","只有一条流");
					
					StreamRecord streamrecord;
					//没有多条流默认高清
					int defaultstreamindex=0;
					for(int i=0;i<channelrecord.m_StreamArray.size();i++){
						streamrecord=channelrecord.m_StreamArray.get(i);
						if(streamrecord.m_Name.equals("高清")){
							defaultstreamindex=i;
						}
					}			
					streamrecord=channelrecord.m_StreamArray.get(defaultstreamindex);
					
					// An empty stream URL starts nothing.
					if(streamrecord.m_URL.equals("")==false){
						String channelUrl = String.format("http://%s%s,StartTime=%s,EndTime=-1,UserName=guest,Password=,redirect=false,1.m3u8", m_ServerAddress, streamrecord.m_URL, m_TimeShiftDateTime);
						
						Log.i("时移时间==","只有一条流==" + m_TimeShiftDateTime);
						
						Bundle bundle = new Bundle();
						bundle.putString(Player.BUNDLE_KEY_PLAYER_URL, channelUrl);
						bundle.putBoolean(Player.BUNDLE_KEY_PLAYER_LIVE, true);
						bundle.putBoolean(Player.BUNDLE_KEY_PLAYER_SHIFTTIME, m_bTimeShift);
						// Same rule as the multi-stream path: "0" is replaced by the current time,
						// formatted the same way, and any other value is passed on as it is.
						if(m_TimeShiftDateTime.equals("0")){
							//非点播非时移，默认当前时间
							Calendar cal = Calendar.getInstance();//使用日历类  
					        int year = cal.get(Calendar.YEAR);//得到年  
					        int month = cal.get(Calendar.MONTH)+1;//得到月，因为从0开始的，所以要加1  
					        int day = cal.get(Calendar.DAY_OF_MONTH);//得到天  
					        int hour = cal.get(Calendar.HOUR_OF_DAY);// 小时  
					        int minute = cal.get(Calendar.MINUTE);//分  
					        
					        String strmonth="";
					        if(month<10) strmonth=String.format("0%d", month); else strmonth=String.format("%d", month);
					        String strday="";
					        if(day<10) strday=String.format("0%d", day); else strday=String.format("%d", day);
					        String strhour="";
					        if(hour<10) strhour=String.format("0%d", hour); else strhour=String.format("%d", hour);
					        String strminute="";
					        if(minute<10) strminute=String.format("0%d", minute); else strminute=String.format("%d", minute);
							
					        String datetime=String.format("%d%s%s%s%s00", 
					         		year,strmonth,strday,strhour,strminute);
					        
					        bundle.putString(Player.BUNDLE_KEY_PLAYER_DATETIME,datetime);
					        Log.i("时移时间==","只有一条流重新计算传参==" + datetime);
						}
						else //点播时移
						{									        
							bundle.putString(Player.BUNDLE_KEY_PLAYER_DATETIME, m_TimeShiftDateTime);
							Log.i("时移时间==","只有一条流传参==" + m_TimeShiftDateTime);
						}
						bundle.putString(Player.BUNDLE_KEY_PLAYER_STREAMURL, streamrecord.m_URL);
						Intent intent = new Intent(LiveActivity.this,Player.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
		}
	}
}
