/*
 * Shows a video-on-demand browser that downloads a class-list XML, makes one button per class, and
 * for the selected class downloads one page of program records and shows them as a grid of
 * thumbnails with titles. Network fetches run on background threads through AsyncTask.execute and
 * report back through m_RequestHttpHandler with message 111 (class list ready) or 222 (program
 * page ready), so the views are built on the main thread. The class index and page number are
 * shared state: button clicks and the hidden top and bottom focus cells change them and then call
 * requestProgramADI. Clicking a title starts VodDetailActivity with that program's fields.
 */
package viewgood.spp35stb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.ImageDownloader;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.ClassRecord;
import viewgood.DataStructure.ProgramRecord;

public class VodActivity extends Activity {

	/**
	 * Host part of every request URL and thumbnail URL, read from STBApp in onCreate before any
	 * request is built.
	 */
	String		m_ServerAddress;

	TextView	m_TVVodResult;
	ProgressBar	m_ProgressBarLoading;
	
	/**
	 * Filled by the class-list parse; button tags and m_CurrentVodClassIndex are indexes into it.
	 */
	public ArrayList<ClassRecord>	m_VodClassRecordList = new ArrayList<ClassRecord>();
	/**
	 * Records of the page on screen, replaced as a whole in case 222; a title's tag k is its index
	 * here.
	 */
	public ArrayList<ProgramRecord>	m_ProgramRecordList = new ArrayList<ProgramRecord>();
	/**
	 * Bitmaps shared with every ImageDownloader; recycled and cleared at the start of each
	 * requestProgramADI.
	 */
	public ArrayList<Bitmap>		m_ImageList = new ArrayList<Bitmap>();
	public ArrayList<Button>		m_VodClassBtnList = new ArrayList<Button>();
	/**
	 * One ImageView per grid cell in cell order, so a title's cell index also indexes this list.
	 */
	public ArrayList<ImageView>		m_ImageViewList = new ArrayList<ImageView>();	
	
	int		m_CurrentVodClassIndex = 0;
	/**
	 * Pages are 1-based; paging stops at 1 going up and at m_PageCount going down.
	 */
	int		m_CurrentPageNumber = 1;
	/**
	 * With 5 columns and pages of 20, a full page fills 4 rows.
	 */
	int		kNumberOfColumns = 5;
	int     kNumberPageSize = 20;
    int		m_PageCount = 0;
    /**
     * Total programs in the class as returned by the parser, not just this page; drives
     * m_PageCount.
     */
    int		m_SearchedCount;
    int		m_CurrentRow = 1;
	
	/**
	 * Starts the class-list fetch last; the rest of the screen is built when message 111 arrives.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vod);
		
		STBApp appState = (STBApp) getApplicationContext();
		m_ServerAddress = appState.getServerAddress();
		
		m_TVVodResult = (TextView) findViewById(R.id.textViewVodResult);
		
		m_ProgressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading); 
		
		requestVodClassADI();
	}	
	
	/**
	 * Parses the class-list XML into m_VodClassRecordList, then posts message 111 whether or not
	 * the fetch or parse succeeded.
	 */
	public void requestVodClassADI(){
		   
		// In the background; message 111 is handled on the main thread.
		AsyncTask.execute(new Runnable(){   
		    public void run() {   
		    	
				try {
					String adiPath;
					adiPath = String.format("http://%s/viewgood/adi/adi/STB/Class/STB_Class_1.xml", m_ServerAddress);
					  
			        URL url_adi = new URL(adiPath);
			        // Open an HTTP connection to the URL:
			        HttpURLConnection conn_adi = (HttpURLConnection) url_adi.openConnection();
			        conn_adi.setRequestMethod("GET");
			        // Only the connect phase is bounded, to 5 seconds; no read timeout is set
			        // here.
			        conn_adi.setConnectTimeout(5000);
			        conn_adi.connect();
			        int response = conn_adi.getResponseCode();
			        // Only a 200 reply is parsed; any other code leaves the class list unchanged.
			        if (response == HttpURLConnection.HTTP_OK) {
			        	InputStream inputStream = conn_adi.getInputStream();
			                        
			        	// Parse ADI XML
			        	m_ProgramRecordList.clear();
			        	
			        	ParseXML parserAdiXML = new ParseXML();
						parserAdiXML.ParseVodClassADIXML(inputStream, m_VodClassRecordList);			        	
			        }
			        conn_adi.disconnect();
			        
				} catch (IOException e) {

					e.printStackTrace();
					
				} catch (SAXException e) {
					
					e.printStackTrace();
					
				} catch (ParserConfigurationException e) {

					e.printStackTrace();
				}
		    	
				// Send Message
				Message msg = new Message();
				msg.what = 111;
				m_RequestHttpHandler.sendMessage(msg);		    	
		    }   
		});    
	}
	
	/**
	 * Drops the previous page's bitmaps and views, shows the loading text, then fetches page
	 * m_CurrentPageNumber of class m_CurrentVodClassIndex. Both are read when the background
	 * runnable builds the URL, so callers set them first.
	 */
	public void requestProgramADI(){
			
		for(int i = 0; i < m_ImageList.size(); i++){
			if(m_ImageList.get(i) != null){
				// Frees each bitmap before the views that showed it are removed from the table
				// below.
				m_ImageList.get(i).recycle();
			}
		}
		m_ImageList.clear();
		
		m_ImageViewList.clear();
		
		TableLayout tl = (TableLayout) findViewById(R.id.TableLayoutProgram);
 		tl.removeAllViews();
 		tl.setStretchAllColumns(true);
 		
 		m_TVVodResult.setText("正在获取相关内容，请稍候...");
 		m_ProgressBarLoading.setVisibility(View.VISIBLE);
		   
		AsyncTask.execute(new Runnable(){   
			    
		    public void run() {   
		    	
				// The page is fetched in the background and goes to case 222 as a list of its own,
				// which is put in place on the main thread, so the screen never reads a list that a
				// request is still filling.
				Message msg = new Message();
				msg.what = 222;
				try {
					String adiPath;
					// Example: a class with ID 12 on page 3 gives
					// .../STB/List/STB_List_12_update_page_3.xml on the configured host.
					adiPath = String.format("http://%s/viewgood/adi/adi/STB/List/STB_List_%s_update_page_%d.xml",
												m_ServerAddress, m_VodClassRecordList.get(m_CurrentVodClassIndex).m_ID, m_CurrentPageNumber);
					Log.d("ddf", adiPath);
					  
			        URL url_adi = new URL(adiPath);
			        // Open an HTTP connection to the URL:
			        HttpURLConnection conn_adi = (HttpURLConnection) url_adi.openConnection();
			        conn_adi.setRequestMethod("GET");
			        // The page fetch allows 10 seconds to connect, twice the class-list timeout.
			        conn_adi.setConnectTimeout(10000);
			        conn_adi.connect();
			        int response = conn_adi.getResponseCode();
			        // On a non-OK reply or an exception, the message carries no list, and
			        // m_ProgramRecordList and m_SearchedCount keep their previous values.
			        if (response == HttpURLConnection.HTTP_OK) {
			        	InputStream inputStream = conn_adi.getInputStream();
			                        
			        	// Parse ADI XML
			        	ArrayList<ProgramRecord> programList = new ArrayList<ProgramRecord>();
			        	
			        	ParseXML parserAdiXML = new ParseXML();
						// arg1 carries the parser's return value, which case 222 stores as the
						// total program count.
						msg.arg1 = parserAdiXML.ParseProgramADIXML(inputStream, programList);
						msg.obj = programList;
			        }
			        conn_adi.disconnect();
			        
				} catch (IOException e) {

					e.printStackTrace();
					
				} catch (SAXException e) {
					
					e.printStackTrace();
					
				} catch (ParserConfigurationException e) {

					e.printStackTrace();
				}
				
				// Send Message
				m_RequestHttpHandler.sendMessage(msg);		    	
		    }   
		});    		
	}	
	
    /**
     * Created on the activity's thread, so both message cases run on the main thread and may touch
     * views; the background runnables only send messages here.
     */
    public Handler m_RequestHttpHandler = new Handler() {
    	
        public void handleMessage(Message msg) {
        	
        	switch (msg.what) {
				case 111:
					
					LinearLayout vodClassLinearLayout = (LinearLayout) findViewById(R.id.LinearLayoutVodClass);
					
					// An empty class list leaves the bar empty and requests no programs.
					if(m_VodClassRecordList.size() > 0)
					{
						LinearLayout.LayoutParams params;
						
						int nCount = m_VodClassRecordList.size();
						for (int i = 0; i < nCount; i++) {
							
							Button btnClass = new Button(VodActivity.this);
							
							btnClass.setHeight(50);
							btnClass.setWidth(150);
							
							// The first button starts selected and focused, matching
							// m_CurrentVodClassIndex being reset to 0 after the loop.
							if(i == 0){
								btnClass.setBackgroundResource(R.drawable.classbtnsel);
								btnClass.setTextColor(Color.YELLOW);
								
								btnClass.setFocusable(true);
								btnClass.setFocusableInTouchMode(true);
								btnClass.requestFocus();
								btnClass.requestFocusFromTouch();
							}
							else{
								btnClass.setBackgroundResource(R.drawable.classbtn);
								btnClass.setTextColor(Color.WHITE);
							}
							
							btnClass.setText(m_VodClassRecordList.get(i).m_Name);
							btnClass.setTextSize(26);
							// The tag holds the class index that both listeners read back; id
							// 777+i gives each button its own view id.
							btnClass.setTag(i);
							btnClass.setId(777 + i);
							
							params = new LinearLayout.LayoutParams(150, 50);
							params.setMargins(10, 0, 10, 0); 
							
							vodClassLinearLayout.addView(btnClass, params);
							
							m_VodClassBtnList.add(btnClass);												
							
							btnClass.setOnFocusChangeListener(new View.OnFocusChangeListener() {							
								
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									
									// The focus style wins while focused; on losing focus a button
									// returns to the selected style only if it is the current
									// class.
									if(hasFocus){
										Button btnTemp = (Button) v;
										btnTemp.setTextColor(Color.WHITE);
										btnTemp.setBackgroundResource(R.drawable.classbtnfoc);
									}
									else {
										Button btnTemp =  (Button) v;
										int nTemp = (Integer) btnTemp.getTag();
										if(nTemp == m_CurrentVodClassIndex){
											btnTemp.setBackgroundResource(R.drawable.classbtnsel);
											btnTemp.setTextColor(Color.YELLOW);
										}
										else{
											btnTemp.setBackgroundResource(R.drawable.classbtn);
											btnTemp.setTextColor(Color.WHITE);
										}
									}
								}
							});											
							
							btnClass.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {

									int nTemp = (Integer) v.getTag();
									v.setBackgroundResource(R.drawable.classbtnsel);
									
									Button btnTemp = (Button) v;
									btnTemp.setTextColor(Color.YELLOW);
																		
									// Switching class restarts at page 1, and both values are set
									// before the request reads them.
									m_CurrentVodClassIndex = nTemp;
									m_CurrentPageNumber = 1;
									
									requestProgramADI();
									
									// Every other button gets the plain style, so only the clicked
									// one looks selected.
									for(int i = 0; i < m_VodClassBtnList.size(); i++)
									{
										if((Integer) m_VodClassBtnList.get(i).getTag() != nTemp){
											m_VodClassBtnList.get(i).setBackgroundResource(R.drawable.classbtn);
											m_VodClassBtnList.get(i).setTextColor(Color.WHITE);
										}
									}										
								}
							});											
						}
						
						m_CurrentVodClassIndex = 0;
								    
						// This first request fills the program grid after startup.
						requestProgramADI();
					}
					
					break;
					
				case 222:
					
					// A message without a list keeps the old records and count, and the grid below
					// is redrawn from them.
					if(msg.obj != null){
						m_ProgramRecordList = (ArrayList<ProgramRecord>) msg.obj;
						m_SearchedCount = msg.arg1;
					}
					TableLayout tl = (TableLayout) findViewById(R.id.TableLayoutProgram);
			 		tl.setStretchAllColumns(true);
 					
					// Cells are capped at one page: nCount = min(20, records); nRow rounds up and
					// nCol = min(5, nCount). With 13 records, nRow is 3 and nCol 5, and the last
					// row holds 3 cells.
					int nCount = kNumberPageSize;
					if((m_ProgramRecordList.size() < nCount)){
						nCount = m_ProgramRecordList.size();
					}
					
			 		int nRow = nCount / kNumberOfColumns;
			 		int nCol = kNumberOfColumns;
			 		if((nCount % kNumberOfColumns) > 0){
			 			nRow++;
			 		}
			 		
			 		if(nCount > kNumberOfColumns){
			 			nCol = kNumberOfColumns;
			 		}
			 		else {
			 			nCol = nCount;
					}
			 		
			 		// 分页码算法
			 		m_PageCount = 0;
			 		
			 		if(nCount > 0){
						Log.d("aa", "bb"+m_SearchedCount);			 			
			 			// Page count is the ceiling of total / 20: 45 programs give 2 full pages
			 			// plus 1, so 3. It stays 0 for an empty page, which also blocks paging
			 			// down.
			 			m_PageCount = m_SearchedCount / kNumberPageSize;
			 			if((m_SearchedCount % kNumberPageSize) > 0){
			 				m_PageCount ++;
			 			}
			 			
			 			String strTemp = String.format("< %s >分类下总共 %d 个节目, 当前是第 %d 页, 总共 %d 页", 
			 							m_VodClassRecordList.get(m_CurrentVodClassIndex).m_Name,
			 							m_SearchedCount, m_CurrentPageNumber, m_PageCount);
			 						 			
			 			m_TVVodResult.setText(strTemp);
			 		}
			 		else {
			 			String strTemp = String.format("< %s >分类下总共 0 个节目", 
			 							m_VodClassRecordList.get(m_CurrentVodClassIndex).m_Name);
			 			
			 			m_TVVodResult.setText(strTemp);
					}
			 		m_ProgressBarLoading.setVisibility(View.INVISIBLE);
			 		
			 		if(nCount > 0)
			 		{
			 			// A 1x1 focusable cell above the grid, id 9990. The first row's
			 			// nextFocusUp points to it, and Up on it loads the previous page while the
			 			// page number is above 1.
			 			TableRow tr = new TableRow(VodActivity.this);
			 			
			 			TextView tv = new TextView(VodActivity.this);
			 			tv.setWidth(1);
			 			tv.setHeight(1);
			 			tv.setFocusable(true);
			 			tv.setFocusableInTouchMode(true);
			 			tv.setTag(9990);
			 			tv.setId(9990);
			 			tv.setOnKeyListener(new OnKeyListener() {
							
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) {

								if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
									int nTemp = (Integer) v.getTag();
									if(m_CurrentPageNumber > 1){
										if(nTemp == 9990)
										{
											m_CurrentPageNumber--;
											requestProgramADI();
										}
									}
								}
								
								// Returning false leaves the key event unconsumed, so normal focus
								// handling still runs.
								return false;
							}
						});
			 			
			 			tr.addView(tv);
			 			
			 			tl.addView(tr);
										
				 		for (int i = 0; i < nRow; i++)
				 		{
				 			TableRow tr1 = new TableRow(VodActivity.this);
				 			
				 			for(int j = 0; j < nCol; j++)
				 			{
				 				// Cell index k = i*5 + j walks the records in order; the break
				 				// ends a short last row once k reaches nCount.
				 				if(i * kNumberOfColumns + j >= nCount){
				 					break;
				 				}
				 				
				 				RelativeLayout sTemp = new RelativeLayout(VodActivity.this);

				 				// Image View
				 				ImageView ivTemp = new ImageView(VodActivity.this);
				 				ivTemp.setImageResource(R.drawable.programplaceholder1);
				 				  
				 				// Each cell gets its own ImageDownloader with this view, a 144x194
				 				// size and the shared m_ImageList; the URL is the host followed by
				 				// the record's thumbnail path.
				 				ImageDownloader imageDownloader = new ImageDownloader();
				 				imageDownloader.setNewSize(144, 194);
							    imageDownloader.setImageView(ivTemp);
							    imageDownloader.setImageList(m_ImageList);
							    imageDownloader.execute(String.format("http://%s%s", m_ServerAddress, m_ProgramRecordList.get(i * kNumberOfColumns + j).m_ThumbnailImageURL));
							    // image不缩放
							    ivTemp.setScaleType(ImageView.ScaleType.CENTER);
							    ivTemp.setId(888 + i * kNumberOfColumns + j);
							    // Images never take focus; focus sits on the title, whose listener
							    // changes this view's background.
							    ivTemp.setTag(i * kNumberOfColumns + j);				    
							    ivTemp.setClickable(false);
							    
							    m_ImageViewList.add(ivTemp);
							    
							    ivTemp.setFocusable(false);
							    ivTemp.setFocusableInTouchMode(false);
							    
							    // The first cell starts highlighted because its title takes focus
							    // below.
							    if((i==0)&&(j==0)){
							    	ivTemp.setBackgroundResource(R.drawable.programsel);
							    }
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(170, 220);
								params.addRule(RelativeLayout.CENTER_HORIZONTAL);				       		 				
				 				sTemp.addView(ivTemp, params);
				 				
				 				// Text View
				 				TextView tvTemp = new TextView(VodActivity.this);

				 				tvTemp.setText(m_ProgramRecordList.get(i * kNumberOfColumns + j).m_Name);
				 				tvTemp.setTextColor(Color.WHITE);			 				
				 				tvTemp.setSingleLine(true);
				 				tvTemp.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				 				tvTemp.setTextSize(22);
				 				tvTemp.setTag(i * kNumberOfColumns + j);
				 				tvTemp.setGravity(Gravity.BOTTOM);
				 				tvTemp.setId(999 + i * kNumberOfColumns + j);
				 				// Right and left step between title ids 999+k and wrap at the
				 				// ends: with 13 cells, cell 12 goes right to 999 (cell 0) and cell
				 				// 0 goes left to 1011 (cell 12).
				 				if ((i * kNumberOfColumns + j) < (nCount - 1)) {
									tvTemp.setNextFocusRightId(1000 + i* kNumberOfColumns + j);
								} else {
									tvTemp.setNextFocusRightId(999);
								}
								if ((i * kNumberOfColumns + j) > 0) {
									tvTemp.setNextFocusLeftId(998 + i
											* kNumberOfColumns + j);
								} else {
									tvTemp.setNextFocusLeftId(999
											+ nCount - 1);
								}
								// Top-row titles go up to the hidden 9990 cell and bottom-row
								// titles go down to the hidden 9999 cell; these two cells do the
								// paging.
								if (i == 0) {
									tvTemp.setNextFocusUpId(9990);
								}
								if (i == (nRow - 1)) {

									tvTemp.setNextFocusDownId(9999);
								}

								tvTemp.setClickable(true);
								tvTemp.setFocusable(true);
								tvTemp.setFocusableInTouchMode(true);

								if ((i == 0) && (j == 0)) {
									tvTemp.requestFocus();
									tvTemp.requestFocusFromTouch();
								} 
								
								tvTemp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
									
									@Override
									public void onFocusChange(View v, boolean hasFocus) {
										// The tag k indexes m_ImageViewList because that list was
										// cleared in requestProgramADI and then filled in cell
										// order.
										if(hasFocus){
											int nID = (Integer) v.getTag();
											m_ImageViewList.get(nID).setBackgroundResource(R.drawable.programsel);
										}
										else {
											int nID = (Integer) v.getTag();
											m_ImageViewList.get(nID).setBackgroundResource(0);
										}
									}
								});	
								
								tvTemp.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The tag is the record's index in the current page; its
										// fields go to VodDetailActivity under fixed string keys.
										int nTemp = (Integer) v.getTag();
						
										Bundle myBundle = new Bundle();
										Intent myIntent = new Intent(VodActivity.this, VodDetailActivity.class);
										myBundle.putString("PROGRAM_ID", m_ProgramRecordList.get(nTemp).m_ID);
										myBundle.putString("PROGRAM_NAME",m_ProgramRecordList.get(nTemp).m_Name);
										myBundle.putString("PROGRAM_ACTOR",m_ProgramRecordList.get(nTemp).m_Actor);
										myBundle.putString("PROGRAM_DIRECTOR",m_ProgramRecordList.get(nTemp).m_Director);
										myBundle.putString("PROGRAM_DURATION",m_ProgramRecordList.get(nTemp).m_Duration);
										myBundle.putString("PROGRAM_PUBLISHERDATE", m_ProgramRecordList.get(nTemp).m_PublisherDate);
										myBundle.putString("PROGRAM_SYNOPSIS", m_ProgramRecordList.get(nTemp).m_Synopsis);
										myBundle.putString("PROGRAM_SCORE", m_ProgramRecordList.get(nTemp).m_Score);
										myBundle.putString("PROGRAM_THUMB", m_ProgramRecordList.get(nTemp).m_ThumbnailImageURL);
										myBundle.putString("PROGRAM_INITPOS", m_ProgramRecordList.get(nTemp).m_InitPos);

										myIntent.putExtras(myBundle);
										startActivity(myIntent);
									}
								});
								
								RelativeLayout.LayoutParams vparams = new RelativeLayout.LayoutParams(150, 244);
								vparams.addRule(RelativeLayout.CENTER_HORIZONTAL);		
								sTemp.addView(tvTemp, vparams);
				 				
								tr1.addView(sTemp);
				 			}
				 			tl.addView(tr1);
				 		}
			 		
				 		// A matching 1x1 focus cell below the grid.
				 		TableRow tr2 = new TableRow(VodActivity.this);
			 			
			 			TextView tv1 = new TextView(VodActivity.this);
			 			tv1.setWidth(1);
			 			tv1.setHeight(1);
			 			tv1.setFocusable(true);
			 			tv1.setFocusableInTouchMode(false);
			 			tv1.setTag(9999);
			 			tv1.setId(9999);
			 			// The last row's nextFocusDown points to id 9999. Down on it moves to the
			 			// next page, only while the page number is below m_PageCount.
			 			tv1.setOnKeyListener(new OnKeyListener() {
							
							@Override
							public boolean onKey(View v, int keyCode,
									KeyEvent event) {
								if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
									int nTemp = (Integer) v.getTag();
									if(m_CurrentPageNumber < m_PageCount){
										if(nTemp == 9999)
										{
											// The page number changes before requestProgramADI
											// reads it in the background, so the next page is the
											// one fetched.
											m_CurrentPageNumber++;
											requestProgramADI();
										}
									}
								}
								
								return false;
							}
						});
			 			tr2.addView(tv1);
			 			
			 			tl.addView(tr2);
			 		}
			 		
					break;
					
				default:
					break;
            }

            super.handleMessage(msg);
        }
    };
}
