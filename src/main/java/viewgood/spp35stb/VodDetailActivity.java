/*
 * Shows the details of a video-on-demand program passed in the launching Intent, loads its list of
 * parts and streams from the server, and lets the user play a part, resume a saved position or add
 * the program to favorites. onCreate fills the views, starts the thumbnail download and calls
 * requestPartADI, whose background thread fills m_PartRecordList and then posts message 1 to
 * m_RequestHttpHandler. The handler shows the play button, adds one button per part when there are
 * several, and offers a resume dialog when a saved position exists. PlayPart and RecordPlayPart
 * pick a stream and start Player for a result, which onActivityResult stores in the "record" table
 * of playedrecords.db. AddFavorite keeps a "favorite" table in the same database.
 */
package viewgood.spp35stb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.ImageDownloader;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.PartRecord;
import viewgood.DataStructure.StreamRecord;

public class VodDetailActivity extends Activity {
	/**
	 * Keys for the extras read in onCreate and in the resume dialog; PART_INDEX and PROGRAM_ID are
	 * also put into the bundle sent to Player.
	 */
	public static final String BUNDLE_KEY_PROGRAM_ID = "PROGRAM_ID";
	public static final String BUNDLE_KEY_PROGRAM_NAME = "PROGRAM_NAME";
	public static final String BUNDLE_KEY_PROGRAM_ACTOR = "PROGRAM_ACTOR";
	public static final String BUNDLE_KEY_PROGRAM_DIRECTOR = "PROGRAM_DIRECTOR";
	public static final String BUNDLE_KEY_PROGRAM_SCORE = "PROGRAM_SCORE";
	public static final String BUNDLE_KEY_PROGRAM_DURATION = "PROGRAM_DURATION";
	public static final String BUNDLE_KEY_PROGRAM_SYNOPSIS = "PROGRAM_SYNOPSIS";
	public static final String BUNDLE_KEY_PROGRAM_THUMB = "PROGRAM_THUMB";
	public static final String BUNDLE_KEY_PROGRAM_INITPOS="PROGRAM_INITPOS";
	public static final String BUNDLE_KEY_PROGRAM_INITPART="PROGRAM_INITPART";
	public static final String BUNDLE_KEY_PROGRAM_INITSTREAM="PROGRAM_INITSTREAM";	
	public static final String BUNDLE_KEY_PROGRAM_PART_INDEX="PROGRAM_PART_INDEX";
	public static final String BUNDLE_KEY_PUBLISHERDATE="PROGRAM_PUBLISHERDATE";

	/**
	 * Request code used for every Player launch; onActivityResult acts only on results that carry
	 * it.
	 */
	private static final int REQUEST_CODE = 0;
	
	/**
	 * Program metadata copied from the extras; the same strings are shown in the views and written
	 * unchanged into both database tables.
	 */
	String m_ProgramID;
	String m_ProgramName;			
	String m_ProgramActor;     
	String m_ProgramDirector;  
	String m_ProgramScore;     
	String m_ProgramDuration;  
	String m_ProgramSynopsis;  
	String m_ProgramThumbnailImageURL; 
	/**
	 * Saved playback position in milliseconds, as a string; onCreate overwrites it from the
	 * extras, and the value "0" means no resume dialog is offered.
	 */
	String m_ProgramInitPos="0";	
	/**
	 * Name of the stream last started or chosen for resuming; it is stored as currentstream when a
	 * played record is added.
	 */
	String m_ProgramInitStream;
	/**
	 * Zero-based index into m_PartRecordList of the part to play; part buttons and the resume
	 * dialog set it, and it stays 0 when there is only one part.
	 */
	int m_nCurrentPartIndex=0;
	/**
	 * Stream name from the application, used to preselect one button in the stream picker.
	 */
	String m_DefaultStream;
	String m_ProgramPublisherDate;
	
	ImageView m_imageViewThumb;
	Button m_FavoriteBtn;
	Button m_PlayBtn;
	RelativeLayout m_LayoutStreamView;
	LinearLayout m_LayoutStreamBtn;	
	String m_ServerAddress;
	
	/**
	 * Written on a background thread by requestPartADI and read on the main thread only after
	 * message 1 arrives.
	 */
	ArrayList<PartRecord> m_PartRecordList = new ArrayList<PartRecord>();
	private Toast toast = null; 
	
	/**
	 * Shared with ImageDownloader so the downloaded bitmaps can be recycled in onBackPressed.
	 */
	public ArrayList<Bitmap> m_ImageList=new ArrayList<Bitmap>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 调用父类的onCreate方法
		setContentView(R.layout.voddetail);
		
		STBApp application = (STBApp)getApplicationContext();
		m_ServerAddress = application.getServerAddress();	
		m_DefaultStream = application.getDefaultStream();
		
		m_ProgramID = this.getIntent().getExtras().getString(VodDetailActivity.BUNDLE_KEY_PROGRAM_ID);
		m_ProgramName = this.getIntent().getExtras().getString(VodDetailActivity.BUNDLE_KEY_PROGRAM_NAME);
		m_ProgramActor = this.getIntent().getExtras()	.getString(VodDetailActivity.BUNDLE_KEY_PROGRAM_ACTOR);
		m_ProgramDirector = this.getIntent().getExtras().getString(VodDetailActivity.BUNDLE_KEY_PROGRAM_DIRECTOR);
		m_ProgramScore = this.getIntent().getExtras().getString(VodDetailActivity.BUNDLE_KEY_PROGRAM_SCORE);
		m_ProgramDuration = this.getIntent().getExtras().getString(VodDetailActivity.BUNDLE_KEY_PROGRAM_DURATION);
		m_ProgramSynopsis = this.getIntent().getExtras().getString(VodDetailActivity.BUNDLE_KEY_PROGRAM_SYNOPSIS);
		m_ProgramThumbnailImageURL = this.getIntent().getExtras().getString(VodDetailActivity.BUNDLE_KEY_PROGRAM_THUMB);
		m_ProgramInitPos = this.getIntent().getExtras().getString(VodDetailActivity.BUNDLE_KEY_PROGRAM_INITPOS);
		
		TextView titleTextView = (TextView) this.findViewById(R.id.textViewDetailTitle);
		titleTextView.setText(m_ProgramName);

		TextView actorTextView = (TextView) this.findViewById(R.id.textViewDetailActor);
		actorTextView.setText(String.format("主 演：%s", m_ProgramActor));

		TextView directorTextView = (TextView) this.findViewById(R.id.textViewDetailDirector);
		directorTextView.setText(String.format("导 演：%s", m_ProgramDirector));
		
		
		RatingBar levelRatingBar = (RatingBar) this.findViewById(R.id.RatingBarLevel);
	    // The score string must parse as an integer for the rating bar; the same string is shown
	    // as text on the next view.
	    levelRatingBar.setRating(Integer.parseInt(m_ProgramScore));

		TextView scoreTextView = (TextView) this.findViewById(R.id.textViewDetailScore);
		scoreTextView.setText(String.format(m_ProgramScore));

		TextView durationTextView = (TextView) this.findViewById(R.id.textViewDetailDuration);
		durationTextView.setText(String.format("片 长：%s分钟", m_ProgramDuration));

		TextView synopsisTextview = (TextView) this.findViewById(R.id.textViewDetailSynopsis);
		// Strips paragraph tags so the synopsis reads as plain text.
		String strSynopsis = m_ProgramSynopsis.replace("<p>", "");
		strSynopsis = strSynopsis.replace("</p>", "");
		synopsisTextview.setText(strSynopsis);

		m_LayoutStreamView = (RelativeLayout) this.findViewById(R.id.StreamView);
		// The stream picker stays hidden until PlayPart finds a part with more than one stream.
		m_LayoutStreamView.setVisibility(View.INVISIBLE);
		m_LayoutStreamBtn = (LinearLayout) this.findViewById(R.id.LinearLayoutStream);

		m_imageViewThumb = (ImageView) this.findViewById(R.id.imageViewThumb);
		// Placeholder image shown until the download replaces it.
		m_imageViewThumb.setImageResource(R.drawable.detailplaceholder1);	
		
		ImageDownloader imgDownloader=new ImageDownloader();
		imgDownloader.setImageView(m_imageViewThumb);
		imgDownloader.setImageList(m_ImageList);
		// The thumbnail extra is a server-relative path, so it is prefixed with the scheme and the
		// server address.
		imgDownloader.execute(String.format("http://%s%s",m_ServerAddress,m_ProgramThumbnailImageURL));		
		
		m_FavoriteBtn = (Button) this.findViewById(R.id.btnfavorite);
		// Swaps backgrounds on focus so the remote-control selection is visible.
		m_FavoriteBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundResource(R.drawable.btndetailplaysel);
				} else {
					v.setBackgroundResource(R.drawable.btndetailplay);
				}
			}
		});
		m_FavoriteBtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// AddFavorite returns 0 when the program was added, 1 when it was already a
				// favorite and 2 when the 50-row limit is reached; each branch shows its own
				// message.
				if (0 == AddFavorite()) {
					String strTip = String.format("节目: %s 收藏成功！", m_ProgramName);
					new AlertDialog.Builder(VodDetailActivity.this)
				      .setTitle("提示")
				      .setMessage(strTip)
				      .setIcon(R.drawable.btnaboutsel)
				      .setPositiveButton("确定",
				        new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog,
				           int which) {
				          dialog.dismiss();
				         }
				        }).create().show();
				}
				else if (1 == AddFavorite()) {
					String strTip = String.format("节目: %s 已经在收藏中了！", m_ProgramName);
					new AlertDialog.Builder(VodDetailActivity.this)
				      .setTitle("提示")
				      .setMessage(strTip)
				      .setIcon(R.drawable.btnaboutsel)
				      .setPositiveButton("确定",
				        new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog,
				           int which) {
				          dialog.dismiss();
				         }
				        }).create().show();
				}	
				else if (2 == AddFavorite()) {
					new AlertDialog.Builder(VodDetailActivity.this)
				      .setTitle("提示")
				      .setMessage("收藏中节目已经达到上限50条了，请到收藏中删除部分节目再试！")
				      .setIcon(R.drawable.btnaboutsel)
				      .setPositiveButton("确定",
				        new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog,
				           int which) {
				          dialog.dismiss();
				         }
				        }).create().show();
				}
			}
		});
		
		m_PlayBtn = (Button) this.findViewById(R.id.btnPlay);
		m_PlayBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundResource(R.drawable.btndetailplaysel);
				} else {
					v.setBackgroundResource(R.drawable.btndetailplay);
				}
			}
		});
		m_PlayBtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				PlayPart();
			}
		});
		
		// Called last, so every view the handler touches has already been assigned.
		requestPartADI();
	}
	
	@SuppressLint("HandlerLeak") 
	public  Handler m_RequestHttpHandler = new Handler() { 

	    @Override 
	    public void handleMessage(Message msg) { 
	        switch (msg.what) { 
	        case 1: 
	        	// Message 1 arrives even when the request failed, so the size can be 0, and then
	        	// neither the play button nor the part buttons appear.
	        	int nSize = m_PartRecordList.size();   	
	        	if (nSize > 0) {
	        		m_PlayBtn.setVisibility(View.VISIBLE);       
	    			m_PlayBtn.requestFocus(); 
	    			// 678 is the id given to every part button below, so pressing down from the
	    			// play button moves focus into the row of parts.
	    			m_PlayBtn.setNextFocusDownId(678);
	        	}	        	
	        	// A single part needs no picker; the play button then plays index 0.
	        	if (nSize > 1) {    	    
	        		LinearLayout linearbtn = (LinearLayout)findViewById(R.id.LinearLayoutPartBtn);    
	        		for (int i = 0; i < nSize; i++) {	        			
	        			Button button = new Button(VodDetailActivity.this);        		
	        			button.setPadding(0, 0, 0, 0);   
	        			button.setHeight(45);   
	        			button.setWidth(158);
	        			button.setBackgroundResource(R.drawable.btndetailplay);
	        			button.setTextColor(0xffffffff);
        				button.setText(String.format("第 %d 集",i+1));        			
	        			button.setTextSize(24);    
	        			// The tag holds the zero-based part index read back in the click listener,
	        			// while the label shows i+1.
	        			button.setTag(i);    
	        			// All part buttons share the id the play button's down-focus link points
	        			// to.
	        			button.setId(678);    
	        			linearbtn.addView(button);	        			
	        			Log.d("123123","qqqqqq");        			
	        			button.setOnFocusChangeListener(new OnFocusChangeListener() {
	        				public void onFocusChange(View v, boolean hasFocus) {
	        					if (hasFocus) {
	        						Button btn = (Button) v;
	        						btn.setBackgroundResource(R.drawable.btndetailplaysel);
	        						btn.setTextColor(0xffffff00);

	        					} else {
	        						Button btn = (Button) v;
	        						btn.setBackgroundResource(R.drawable.btndetailplay);		
	        						btn.setTextColor(0xffffffff);
	        					}
	        				}
	        			});	        			
	        			button.setOnClickListener(new Button.OnClickListener(){
	        				public void onClick(View v) {        				
			                	int nClickIndex = (Integer)v.getTag(); 	                		              
			                	// Sets the selection before PlayPart reads it.
			                	m_nCurrentPartIndex=nClickIndex;
			                    PlayPart();
	        				}
	        			});			
	        		} 	        
	        	}
	        	// Any saved position other than "0" offers to resume from it.
	        	if (!m_ProgramInitPos.equals("0")) {
	        		// Milliseconds to whole seconds; for example "125000" gives 125 s, which is 2
	        		// minutes 5 seconds, while under 60 s only the seconds are shown.
	        		int nInitPos = Integer.parseInt(m_ProgramInitPos) / 1000;
	        		int nMinutes = nInitPos / 60;
	        		int nSecond = nInitPos % 60;
	        		// The saved part index comes from the extras and is shown one-based in the
	        		// message.
	        		int nPartIndex = Integer.parseInt(VodDetailActivity.this.getIntent().getExtras().getString(BUNDLE_KEY_PROGRAM_INITPART));
	        		String strInitStream = VodDetailActivity.this.getIntent().getExtras().getString(BUNDLE_KEY_PROGRAM_INITSTREAM);
	        		String strTip;
	        		if (nMinutes > 0) {
	        			strTip = String.format("节目：%s第%d集 %s 上次播放位置：%d分钟%d秒，是否继续播放？", m_ProgramName, nPartIndex + 1, strInitStream, 
		        				nMinutes, nSecond);
	        		}
	        		else {
	        			strTip = String.format("节目：%s第%d集 %s 上次播放位置：%d秒，是否继续播放？", m_ProgramName, nPartIndex + 1, strInitStream, 
		        				nSecond);
	        		}
	        		
	        		AlertDialog.Builder alertDlg = new AlertDialog.Builder(VodDetailActivity.this);  
	        		alertDlg.setMessage(strTip);
	        		alertDlg.setTitle("提示");//设置对话框标题        		
	        		alertDlg.setPositiveButton("确认", new DialogInterface.OnClickListener()
	        		{
	        			public void onClick(DialogInterface dialog, int whichButton) {
	        				dialog.dismiss();
	        				// Confirming copies the saved part and stream into the fields before
	        				// RecordPlayPart reads them.
	        				m_nCurrentPartIndex=Integer.parseInt(VodDetailActivity.this.getIntent().getExtras().getString(BUNDLE_KEY_PROGRAM_INITPART));
	        				m_ProgramInitStream=VodDetailActivity.this.getIntent().getExtras().getString(BUNDLE_KEY_PROGRAM_INITSTREAM);
	        				RecordPlayPart();
	        			}
	        		});
	        		alertDlg.setNegativeButton("取消",new DialogInterface.OnClickListener()
	        		{
	        			public void onClick(DialogInterface dialog, int which)
	        			{
	        				dialog.dismiss();
	        			}
	        		});
	        		alertDlg.create().show();	        		
	        	}	        	
	        	break; 
	        } 
	        super.handleMessage(msg); 
	    } 
	};	
	
	/**
	 * Downloads STB_Package_<program id>.xml from the server and parses it with ParseXML into
	 * m_PartRecordList.
	 */
	public void requestPartADI() {
		// The request runs in the background, and the result message is sent to this handler on
		// the main thread after parsing. So message 1 is handled only once the list is filled.
		AsyncTask.execute(new Runnable() { 
	        public void run() { 
				try  {   
					final String strPackageURL=String.format("http://%s/viewgood/adi/adi/STB/Package/STB_Package_%s.xml",
		    			m_ServerAddress,m_ProgramID);
					Log.d("123123",strPackageURL);
					URL url = new URL(strPackageURL);   
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
					conn.setRequestMethod("GET");   
					conn.setConnectTimeout(10000);   
					conn.connect();   
					// 取到输入流   
					if (conn.getResponseCode() ==200) {   
						InputStream input = conn.getInputStream();//获得输入流   
						// Cleared right before parsing, so a repeated call replaces the parts
						// instead of appending to them.
						m_PartRecordList.clear();
						ParseXML parseXML = new ParseXML();
						parseXML.ParsePartADIXML(input, m_PartRecordList);	
					}   
					conn.disconnect();
				} catch (IOException e) {   
					e.printStackTrace();   
				}       
				catch (SAXException e) {   
					e.printStackTrace();   
				}	        
				catch (ParserConfigurationException e) {   
					e.printStackTrace();   
				}   
				// Reached after a success and after any of the caught exceptions, so each call
				// posts exactly one message 1.
				Message msg = new Message(); 
	            msg.what = 1;   
	            m_RequestHttpHandler.sendMessage(msg); 	        
	        } 
	    }); 
	}
	
	/**
	 * Plays the current part. With one stream it starts Player at once from position 0; with
	 * several it fills and shows the stream picker and waits for a click.
	 */
	private void PlayPart() {			
		PartRecord partRecord = m_PartRecordList.get(m_nCurrentPartIndex);
        if (partRecord.m_StreamArray.size() > 0) {
            if (partRecord.m_StreamArray.size() > 1) {
            	// Removes buttons from an earlier call so the picker never shows duplicates.
            	m_LayoutStreamBtn.removeAllViews();
            	if (m_LayoutStreamView.getVisibility() == View.INVISIBLE)
            		m_LayoutStreamView.setVisibility(View.VISIBLE);
                
                // The last stream whose name equals the default stream wins, and index 0 is used
                // when none matches; for example, streams "SD" and "HD" with the default "HD" give
                // 1.
                int nDefaultIndex = 0;
                for (int i = 0; i < partRecord.m_StreamArray.size(); i++) {
                     StreamRecord streamRecord = partRecord.m_StreamArray.get(i);
                     if (m_DefaultStream.equals(streamRecord.m_Name)) {
                         nDefaultIndex = i;
                     }
                }

                for (int j = 0; j < partRecord.m_StreamArray.size(); j++) {
                     StreamRecord streamRecord = partRecord.m_StreamArray.get(j);
                     Button streamButton = new Button(this);
                     streamButton.setPadding(0, 0, 0, 0);
                     streamButton.setHeight(45);
                     streamButton.setWidth(158);                 
                     if (j == nDefaultIndex) {
                    	 streamButton.setBackgroundResource(R.drawable.btndetailplaysel);
                    	 streamButton.setTextColor(0xffffff00);
                     }
                     else {
                    	 streamButton.setBackgroundResource(R.drawable.btndetailplay);
                    	 streamButton.setTextColor(0xffffffff);
                     }
                     streamButton.setText(String.format("%s", streamRecord.m_Name));
                     streamButton.setTextSize(24);
                     streamButton.setTag(j);
                     // Ids equal the stream index j, so the focus links below can refer to sibling
                     // buttons by position.
                     streamButton.setId(j);
                     m_LayoutStreamBtn.addView(streamButton);
                     // Only the default stream's button takes initial focus and the highlighted
                     // look. It is focused once attached, where the window's touch mode applies.
                     if (j == nDefaultIndex) {
                    	 streamButton.requestFocus();
                     }
                     // Left and right point to the button itself, so focus stays within the
                     // column.
                     streamButton.setNextFocusLeftId(j);
                     streamButton.setNextFocusRightId(j);
                     // Up and down wrap around; with 3 buttons, down from 2 goes to 0 and up from
                     // 0 goes to 2.
                     if (j < partRecord.m_StreamArray.size() - 1) {
                    	 streamButton.setNextFocusDownId(j + 1);
                     }
                     else {
                    	 streamButton.setNextFocusDownId(0);
                     }
                     if (j > 0) {
                    	 streamButton.setNextFocusUpId(j - 1);
                     }
                     else {
                    	 streamButton.setNextFocusUpId(partRecord.m_StreamArray.size() - 1);
                     }
                     streamButton.setOnFocusChangeListener(new OnFocusChangeListener() {
                          public void onFocusChange(View v, boolean hasFocus) {
                              if (hasFocus) {
                                  Button btn = (Button) v;
                                  btn.setBackgroundResource(R.drawable.btndetailplaysel);
                                  btn.setTextColor(0xffffff00);
                              } else {
                                  Button btn = (Button) v;
                                  btn.setBackgroundResource(R.drawable.btndetailplay);
                                  btn.setTextColor(0xffffffff);
                              }
                          }
                     });

                     streamButton.setOnClickListener(new Button.OnClickListener() {
                         public void onClick(View v) {                 
                        	 // The tag gives the stream index, and the part is looked up again
                        	 // from the current index when the click happens.
                        	 int nStreamIndex=(Integer)v.getTag();
                        	 PartRecord partRecord=m_PartRecordList.get(m_nCurrentPartIndex);                    	 
                             StreamRecord streamRecord = partRecord.m_StreamArray.get(nStreamIndex);
                             m_ProgramInitStream=streamRecord.m_Name;
                             // A stream with an empty URL does nothing on click, and the picker
                             // stays open.
                             if (!streamRecord.m_URL.equals("")) {
                            	 if (m_LayoutStreamView.getVisibility() == View.VISIBLE) {
                            		 m_LayoutStreamView.setVisibility(View.INVISIBLE); 
                            	 }
                            	 // The stream URL is server-relative; user name, password and
                            	 // redirect parameters are appended after a comma.
                            	 String playURL=String.format("http://%s%s,UserName=guest,Password=,redirect=false", 
                            			 m_ServerAddress, streamRecord.m_URL); 

                            	 Bundle bundle = new Bundle();
                            	 bundle.putString(Player.BUNDLE_KEY_PLAYER_URL,playURL);
                            	 bundle.putBoolean(Player.BUNDLE_KEY_PLAYER_LIVE,false);           
                            	 // The part index and program id are passed along to Player with
                            	 // the URL.
                            	 bundle.putInt(VodDetailActivity.BUNDLE_KEY_PROGRAM_PART_INDEX, m_nCurrentPartIndex);
                            	 bundle.putString(VodDetailActivity.BUNDLE_KEY_PROGRAM_ID,m_ProgramID);
                            	 Intent intent = new Intent(VodDetailActivity.this, Player.class);
                            	 intent.putExtras(bundle);
                            	 startActivityForResult(intent, REQUEST_CODE);
                             }
                         }
                     });
                }
            } else {
                // With exactly one stream no picker is shown.
                StreamRecord streamRecord = partRecord.m_StreamArray.get(0);

                if (!streamRecord.m_URL.equals("")) {
            	    m_ProgramInitStream=streamRecord.m_Name;
                	String playURL=String.format("http://%s%s,UserName=guest,Password=,redirect=false",
                			m_ServerAddress, streamRecord.m_URL); 

                	Bundle bundle = new Bundle();
                	bundle.putString(Player.BUNDLE_KEY_PLAYER_URL,playURL);
                	bundle.putBoolean(Player.BUNDLE_KEY_PLAYER_LIVE,false);
                	// A fresh play always starts from the beginning.
                	bundle.putString(Player.BUNDLE_KEY_CURRENT_POS, "0"); 
                	bundle.putInt(VodDetailActivity.BUNDLE_KEY_PROGRAM_PART_INDEX, m_nCurrentPartIndex);
                	bundle.putString(VodDetailActivity.BUNDLE_KEY_PROGRAM_ID,m_ProgramID);
                	Intent intent = new Intent(VodDetailActivity.this, Player.class);
                	intent.putExtras(bundle);
                	startActivityForResult(intent, REQUEST_CODE);

                }
            }
        }
	}	
	
	/**
	 * Resumes the saved part after the dialog is confirmed. The bounds check skips playback when
	 * the saved index is not in the current list. The last stream whose name matches the saved one
	 * is used, falling back to index 0, and the saved position is passed to Player.
	 */
	private void RecordPlayPart(){
		if (m_nCurrentPartIndex < m_PartRecordList.size()) {
	        PartRecord partRecord = m_PartRecordList.get(m_nCurrentPartIndex);

	        if (partRecord.m_StreamArray.size() > 0) {
	            int nInitIndex=0;
	            for (int i = 0; i < partRecord.m_StreamArray.size(); i++) {
	                if (partRecord.m_StreamArray.get(i).m_Name.equals(m_ProgramInitStream)) {
	                    nInitIndex = i;
	                }
	            }
	            StreamRecord streamRecord = partRecord.m_StreamArray.get(nInitIndex);
            	if (!streamRecord.m_URL.equals("")) {
                	m_ProgramInitStream = streamRecord.m_Name;    	
                	String playURL=String.format("http://%s%s,UserName=guest,Password=,redirect=false", 
                			m_ServerAddress, streamRecord.m_URL);     
    	        	Bundle bundle = new Bundle();
                	bundle.putString(Player.BUNDLE_KEY_PLAYER_URL,playURL);
                	bundle.putBoolean(Player.BUNDLE_KEY_PLAYER_LIVE,false);
                	// The saved millisecond position tells Player where to start.
                	bundle.putString(Player.BUNDLE_KEY_CURRENT_POS, m_ProgramInitPos);  
                	bundle.putString(VodDetailActivity.BUNDLE_KEY_PROGRAM_ID,m_ProgramID);                	
                	bundle.putInt(VodDetailActivity.BUNDLE_KEY_PROGRAM_PART_INDEX, m_nCurrentPartIndex);
                	Intent intent = new Intent(VodDetailActivity.this, Player.class);
                	intent.putExtras(bundle);
                	startActivityForResult(intent, REQUEST_CODE);
            	}
	        }
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for REQUEST_CODE is recorded; the position string comes from the
		// extras Player returns.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					String strCurrentPos= data.getExtras().getString(Player.BUNDLE_KEY_CURRENT_POS);
					addPlayedRecord(strCurrentPos);
				}
				break;
		}
	}	
	
    /**
     * Appends one row to the "record" table each time it is called, with the program metadata, the
     * time it was added, the returned position, the current part index and the stream name.
     */
    void addPlayedRecord(String strCurrentPos) {
        //在数据库中建表； 
        SQLiteDatabase sd   =   this.openOrCreateDatabase("playedrecords.db",
                Context.MODE_PRIVATE, null);
        try {
            // Probes the table: the query throws when the table does not exist, and the catch then
            // creates it.
            Cursor c = sd.rawQuery("SELECT * FROM record", null); 
            if (c != null) {
            	c.close();
            } 
        } catch  (Exception e){
            sd.execSQL("CREATE TABLE record "
                     + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, programid VARCHAR,programname VARCHAR,programactor VARCHAR,"
                     +"programdirector VARCHAR,programscore VARCHAR,programduration VARCHAR,"
                     + "programsynopsis VARCHAR,programthumb VARCHAR,addtime VARCHAR,"
                     + "currentpos VARCHAR,currentpart VARCHAR,currentstream VARCHAR)");                                               
            
        }     
        Calendar calendar = Calendar.getInstance();
        int nYear=calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1.
        int nMonth=calendar.get(Calendar.MONTH)+1;
        int nDate=calendar.get(Calendar.DATE);
        int nMinute=calendar.get(Calendar.MINUTE);
        int nHour=calendar.get(Calendar.HOUR_OF_DAY);
        int nSecond=calendar.get(Calendar.SECOND);
        int nDay=calendar.get(Calendar.DAY_OF_WEEK);
        String strDay;
        ArrayList<String> arrayName = new ArrayList<String>();
       		arrayName.add("星期日"); 
       		arrayName.add("星期一"); 
       		arrayName.add("星期二"); 
       		arrayName.add("星期三"); 
       		arrayName.add("星期四"); 
       		arrayName.add("星期五"); 
       		arrayName.add("星期六"); 
       	// DAY_OF_WEEK runs from 1 for Sunday to 7, so nDay-1 indexes this list, which starts at
       	// Sunday.
       	strDay=arrayName.get(nDay-1);
       	
       	// Hour, minute and second are not zero-padded.
       	String strAddTime = String.format("%d年%d月%d日 %s %d:%d:%d", nYear,nMonth, nDate, strDay,nHour,nMinute,nSecond);	   
       	String strCurrentPart=String.format("%d",m_nCurrentPartIndex);

       	// NULL lets AUTOINCREMENT assign _id; the 12 placeholders follow the column order of the
       	// CREATE statement.
       	sd.execSQL("INSERT INTO record VALUES "
       			+ "(NULL,?,?,?,?,?,?,?,?,?,?,?,?)", 
       			new Object[]{m_ProgramID,m_ProgramName,m_ProgramActor,m_ProgramDirector,m_ProgramScore,
       			m_ProgramDuration,m_ProgramSynopsis,m_ProgramThumbnailImageURL,strAddTime,strCurrentPos,strCurrentPart,m_ProgramInitStream}); 
       	
       	sd.close();
	}             
    
    /**
     * Adds the current program to "favorite" and returns 0 when added, 1 when its program id is
     * already there and 2 when the table already holds 50 or more rows.
     */
    int AddFavorite() {
        //在数据库中建表； 
        SQLiteDatabase sd   =   this.openOrCreateDatabase("playedrecords.db",
                Context.MODE_PRIVATE, null);
        
        try {
            // Same existence probe as in addPlayedRecord: a missing table throws, and the catch
            // creates it.
            Cursor c = sd.rawQuery("SELECT * FROM favorite", null); 
            if (c != null) {
            	c.close();
            }
        } catch  (Exception e){
            sd.execSQL("CREATE TABLE favorite "
                     + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, programid VARCHAR,programname VARCHAR,programactor VARCHAR,"
                     +"programdirector VARCHAR,programscore VARCHAR,programduration VARCHAR,"
                     + "programsynopsis VARCHAR,programthumb VARCHAR)");                                               
            
        }
        
        boolean recordExist = false;
        if (sd != null) {
            try {
                Cursor c = sd.rawQuery("SELECT * FROM favorite where programid =?", new String[] { 
                		m_ProgramID 
                        });
                
                if (c != null) {
                    recordExist = c.getCount() > 0;
                    c.close();
                }
            } catch (Exception e) {
                
            }           
            // The database is closed here only on the duplicate path, which returns 1 just below.
            if(recordExist)
            	sd.close();
        }      
        if (recordExist)
        	return 1;
        
        long numDB=0;
        try {
        	// If the count query fails, numDB stays 0 and the insert goes ahead.
        	Cursor c=sd.rawQuery("select count(*)from favorite",null); 
        	c.moveToFirst();        	
        	numDB=c.getLong(0);
        	c.close();
        }   
        catch(Exception e){} 
        // The limit is 50 rows, so a program is refused once the count reaches 50.
        if (numDB >= 50) {
        	sd.close();
        	return 2;
        }
        
       	// Eight values fill the columns after _id, in the order of the CREATE statement.
       	sd.execSQL("INSERT INTO favorite VALUES "
       			+ "(NULL,?,?,?,?,?,?,?,?)", 
       			new Object[]{m_ProgramID,m_ProgramName,m_ProgramActor,
       			m_ProgramDirector,m_ProgramScore,m_ProgramDuration,m_ProgramSynopsis,m_ProgramThumbnailImageURL});        	
       	sd.close();         	

       	return 0;
	}
	/**
	 * Back closes the stream picker first; only when it is already hidden does Back leave the
	 * screen.
	 */
	public void onBackPressed() {
		if (m_LayoutStreamView.getVisibility() == View.VISIBLE) {
    	    m_LayoutStreamView.setVisibility(View.INVISIBLE); 
    	}
		else {
			// Recycles the bitmaps the thumbnail download stored in the shared list, then empties
			// it before finishing.
			for (int i=0; i<m_ImageList.size(); i++) {
				if (m_ImageList.get(i)!=null) {
					m_ImageList.get(i).recycle();  
				
				}
			}
			m_ImageList.clear();     
			this.finish();		  
		}
	}
}
