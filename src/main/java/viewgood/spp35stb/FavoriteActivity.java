/*
 * Lists the favorites stored in the local SQLite database playedrecords.db and lets the user play
 * one, delete one, or delete them all. onCreate wires the delete-all button, reads every row of
 * the favorite table into m_ProgramRecordList, then calls RefreshRecord. RefreshRecord rebuilds
 * the whole on-screen list from that list, so each change to the list must be followed by a call
 * to it. Each row's buttons carry their list index as a tag, and poster images are fetched through
 * ImageDownloader from the server address held by STBApp.
 */
package viewgood.spp35stb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viewgood.ClassLibrary.ImageDownloader;
import viewgood.DataStructure.ProgramRecord;

public class FavoriteActivity extends Activity 
{
	ProgressBar m_ProgressBarLoading;
	LinearLayout m_LayoutRecord;
	TextView m_RecordResult;
	String m_ServerAddress;
	Button m_DeleteAllBtn;
	
	/**
	 * Favorite rows in display order; row buttons index into it by tag, so it must match what
	 * RefreshRecord last drew.
	 */
	public ArrayList<ProgramRecord> m_ProgramRecordList = new ArrayList<ProgramRecord>();
	/**
	 * Handed to every ImageDownloader; this class itself only passes it along.
	 */
	public ArrayList<Bitmap> m_ImageList = new ArrayList<Bitmap>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		
		// The cast throws ClassCastException if the application object is not an STBApp.
		m_ServerAddress = ((STBApp)getApplicationContext()).getServerAddress();
		
		//为主界面上的控件创建本地变量
		m_ProgressBarLoading = (ProgressBar)findViewById(R.id.progressBarLoading);
		m_LayoutRecord = (LinearLayout)findViewById(R.id.LinearLayoutRecord);
		m_RecordResult = (TextView)findViewById(R.id.textViewRecordResult);
		
		m_DeleteAllBtn = (Button)findViewById(R.id.btnDeleteAll);
		// Stays hidden until RefreshRecord finds at least one favorite.
		m_DeleteAllBtn.setVisibility(View.INVISIBLE);
		// Swapping the background is the only sign of focus when moving between controls without
		// touch.
		m_DeleteAllBtn.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (hasFocus)
				{
					v.setBackgroundResource(R.drawable.btndetailplaysel);
				}
				else
				{
					v.setBackgroundResource(R.drawable.btndetailplay);
				}		
			}		
		});
		// Asks for confirmation first; only the positive button deletes anything.
		m_DeleteAllBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
				builder.setMessage("确认清空所有收藏纪录吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
								// Deletes every row in the favorite table and clears the rows on
								// screen and their list; the count text is set straight to 0.
								SQLiteDatabase myDataBase = openOrCreateDatabase("playedrecords.db",	
									SQLiteDatabase.OPEN_READWRITE, null);                
								myDataBase.delete("favorite",null, null);    
								myDataBase.close();
								m_ProgramRecordList.clear();
								m_DeleteAllBtn.setVisibility(View.INVISIBLE);
								m_LayoutRecord.removeAllViews();
								int ProgramCount = 0;
								String strResult = String.format("总共有 %d 条收藏纪录！",ProgramCount);
								m_RecordResult.setText(strResult);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
							}
						});
				builder.create().show();
				
			}
		});
		
		// Opening read-write creates the database file if it is missing, but nothing here creates
		// the favorite table, so a missing table makes rawQuery throw and the catch leaves the
		// list empty.
		SQLiteDatabase myDataBase = openOrCreateDatabase("playedrecords.db",SQLiteDatabase.OPEN_READWRITE, null);    
		if (myDataBase != null)
		{
			try
			{
				// Descending _id puts the row with the highest _id first, which is the newest one
				// when _id grows on insert.
				String SQLqryStr = "SELECT * FROM favorite order by _id desc";
				
				Cursor myCursor = myDataBase.rawQuery(SQLqryStr, null);    
				if (myCursor != null)
				{
					// Each row becomes one ProgramRecord. Fields not read here, such as m_InitPos,
					// keep their constructor defaults. A missing column gives index -1, and
					// getString then throws into the catch below.
					while (myCursor.moveToNext()) 
					{
						ProgramRecord recordItem = new ProgramRecord();
						recordItem.m_ID = myCursor.getString(myCursor.getColumnIndex("programid"));
						recordItem.m_Name = myCursor.getString(myCursor.getColumnIndex("programname"));
						recordItem.m_Actor = myCursor.getString(myCursor.getColumnIndex("programactor"));
						recordItem.m_Director = myCursor.getString(myCursor.getColumnIndex("programdirector"));
						recordItem.m_Score = myCursor.getString(myCursor.getColumnIndex("programscore"));
						recordItem.m_Duration = myCursor.getString(myCursor.getColumnIndex("programduration"));
						recordItem.m_Synopsis = myCursor.getString(myCursor.getColumnIndex("programsynopsis"));
						recordItem.m_ThumbnailImageURL = myCursor.getString(myCursor.getColumnIndex("programthumb"));
						m_ProgramRecordList.add(recordItem);
					}               
					myCursor.close();    
				}
				myDataBase.close();
			}   
			catch(Exception e)
			{
				// Rows read before a failure stay in the list and are still shown.
				myDataBase.close();
			}				
		}
		
		// Runs even when the read failed, so the screen always shows the count, even when it is 0.
		RefreshRecord();
		
	}
	
	/**
	 * Clears and redraws every row from m_ProgramRecordList, hides the progress bar, shows the
	 * count, and shows the delete-all button only for a non-empty list. Every row reuses the same
	 * fixed view ids (888, 450, 460, 470, 480, 111, 112). This works because RelativeLayout rules
	 * resolve ids among the children of their own layout, so each row's rules point at that row's
	 * views.
	 */
	void RefreshRecord()
	{
		m_LayoutRecord.removeAllViews();
		int ProgramCount = m_ProgramRecordList.size();
		m_ProgressBarLoading.setVisibility(View.INVISIBLE);
		String strResult = String.format("总共有 %d 条收藏纪录！",ProgramCount);
		m_RecordResult.setText(strResult);
		
		if (ProgramCount == 0)
			m_DeleteAllBtn.setVisibility(View.INVISIBLE);
		
		if (ProgramCount > 0)
		{
			m_DeleteAllBtn.setVisibility(View.VISIBLE);
			
			for (int i=0; i<m_ProgramRecordList.size(); i++)
			{
				// A 1-pixel separator goes before each row, so one also sits above the first row.
				View splitLine = new View(this);
				splitLine.setBackgroundResource (R.drawable.line);
				ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,1);
				splitLine.setLayoutParams(localLayoutParams);
				m_LayoutRecord.addView(splitLine);		
				
				// Each record is one RelativeLayout whose children are placed by the id rules
				// below.
				RelativeLayout recordArea = new RelativeLayout(this);
				recordArea.setGravity(RelativeLayout.CENTER_VERTICAL);
				RelativeLayout.LayoutParams recordAreaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);	
				m_LayoutRecord.addView(recordArea,recordAreaParams);	
	
				ImageView PosterImageView = new ImageView(this);
				// The placeholder is set before the downloader is given this view and started.
				PosterImageView.setImageResource(R.drawable.favoriteplaceholder1);
				
				ImageDownloader Downloader = new ImageDownloader();
				Downloader.setNewSize(72,97);
				Downloader.setImageView(PosterImageView);
				Downloader.setImageList(m_ImageList);
				// The thumbnail path is appended directly after the host, so it must carry its own
				// leading slash.
				Downloader.execute(String.format("http://%s%s",m_ServerAddress,m_ProgramRecordList.get(i).m_ThumbnailImageURL));
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(80,110);
				params1.addRule(RelativeLayout.CENTER_VERTICAL);
				recordArea.addView(PosterImageView,params1);	
				PosterImageView.setScaleType(ImageView.ScaleType.CENTER);
				// Id 888 is the anchor that the title, actor, director and length texts sit to the
				// right of.
				PosterImageView.setId(888);
				PosterImageView.setTag(i);
				// The poster takes no focus, so focus moves only between the row's buttons.
				PosterImageView.setClickable(false);
				PosterImageView.setFocusable(false);
				PosterImageView.setFocusableInTouchMode(false);
				
				TextView TitleText = new TextView(this);
				TitleText.setText(m_ProgramRecordList.get(i).m_Name);
				TitleText.setTextColor(Color.WHITE);
				TitleText.setTextSize(28);
				TitleText.setId(450);
				// A long title is cut off with an ellipsis within its 400-pixel width.
				TitleText.setEllipsize(TextUtils.TruncateAt.END);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(400,RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The title is pinned to the top of the row; the other texts stack below it by id.
				params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params2.addRule(RelativeLayout.RIGHT_OF,888);
				params2.setMargins(20, 0, 0, 0);
				recordArea.addView(TitleText,params2);				
				
				TextView ActorText = new TextView(this);
				String tmpstr1 = "主 演：";
				tmpstr1 += m_ProgramRecordList.get(i).m_Actor;
				ActorText.setText(tmpstr1);
				ActorText.setTextSize(20);
				ActorText.setId(460);
				ActorText.setLines(1);
				ActorText.setEllipsize(TextUtils.TruncateAt.END);
				RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				params3.addRule(RelativeLayout.RIGHT_OF,888);
				// Actor sits below the title (450), director below the actor (460), and length
				// below the director (470), forming one column.
				params3.addRule(RelativeLayout.BELOW, 450);
				params3.setMargins(20, 0, 0, 0);
				recordArea.addView(ActorText,params3);	
				
				
				TextView DirectorText = new TextView(this);
				String tmpstr2 = "导 演：";
				tmpstr2 += m_ProgramRecordList.get(i).m_Director;
				DirectorText.setText(tmpstr2);
				DirectorText.setTextSize(20);
				DirectorText.setId(470);
				DirectorText.setLines(1);
				DirectorText.setEllipsize(TextUtils.TruncateAt.END);
				RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				params4.addRule(RelativeLayout.RIGHT_OF,888);
				params4.addRule(RelativeLayout.BELOW, 460);
				params4.setMargins(20, 0, 0, 0);
				recordArea.addView(DirectorText,params4);	
				
				RatingBar PublicScoreRatingBar = new RatingBar(this,null,android.R.attr.ratingBarStyleIndicator);			
				PublicScoreRatingBar.setNumStars(5);
				// m_Score must hold integer text such as "8". Integer.parseInt throws on anything
				// else, including null, and nothing here catches it. The score is out of 10 and
				// the bar shows whole stars out of five, so 8 shows four.
				PublicScoreRatingBar.setMax(10);
				PublicScoreRatingBar.setIsIndicator(true);
				PublicScoreRatingBar.setStepSize(1);
				PublicScoreRatingBar.setRating(Integer.parseInt(m_ProgramRecordList.get(i).m_Score) / 2f);
				RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);	
				// Places the bar left of the play button (id 111), which is added later.
				// RelativeLayout resolves rules at layout time, so the order of addView calls does
				// not matter. The bar has no vertical rule, only a 10-pixel top margin.
				params5.addRule(RelativeLayout.LEFT_OF,111);
				params5.setMargins(0, 10, 10, 0);
				recordArea.addView(PublicScoreRatingBar,params5);
				
				TextView LengthText = new TextView(this);
				String tmpstr3 = "片 长：";
				tmpstr3 += m_ProgramRecordList.get(i).m_Duration;
				// The duration text is shown as stored with a minutes suffix and is never parsed.
				tmpstr3 += "分钟";
				LengthText.setText(tmpstr3);
				LengthText.setTextSize(20);
				LengthText.setId(480);
				RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				params7.addRule(RelativeLayout.RIGHT_OF,888);
				params7.addRule(RelativeLayout.BELOW, 470);
				params7.setMargins(20, 0, 10, 0);
				recordArea.addView(LengthText,params7);	
				
				Button DelBtn = new Button(this);
				DelBtn.setPadding(0,0,0,0);
				DelBtn.setHeight(40);
				DelBtn.setWidth(40);
				DelBtn.setBackgroundResource(R.drawable.btndel);
				// The tag holds the row index i, which the click handler reads back to find the
				// record.
				DelBtn.setTag(i);
				DelBtn.setId(112);
				RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The delete button is pinned to the right edge; the play button is placed left of
				// it through id 112.
				params9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params9.addRule(RelativeLayout.CENTER_VERTICAL);
				params9.setMargins(0, 0, 0, 0);
				recordArea.addView(DelBtn,params9);		
				DelBtn.setOnFocusChangeListener(new View.OnFocusChangeListener(){			
					public void onFocusChange(View v, boolean hasFocus) 
					{
						if (hasFocus)
						{
							v.setBackgroundResource(R.drawable.btndelsel);
						}
						else
						{
							v.setBackgroundResource(R.drawable.btndel);
						}
					}		
				});
				DelBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) 
					{
						// The index stays valid because every removal is followed by
						// RefreshRecord, which re-tags all rows from 0 upward.
						int index = (Integer) v.getTag();
						SQLiteDatabase myDataBase = openOrCreateDatabase("playedrecords.db",
								SQLiteDatabase.OPEN_READWRITE, null);    
						if (myDataBase != null)
						{
							try 
							{	
								// Deletes every favorite row whose programid matches this record's
								// ID.
								myDataBase.delete("favorite", "programid = ?",new String[]{m_ProgramRecordList.get(index).m_ID});     
								myDataBase.close();
								// The list entry is removed and the rows redrawn only after the
								// delete succeeds; on an exception, the list and screen stay as
								// they were.
								m_ProgramRecordList.remove(index);
								RefreshRecord();
							}
							catch(Exception e) 
							{
								myDataBase.close();
							}
						}
					}
				});			
				
				Button PlayBtn = new Button(this);
				PlayBtn.setPadding(0,0,0,0);
				PlayBtn.setHeight(40);
				PlayBtn.setWidth(40);
				PlayBtn.setBackgroundResource(R.drawable.billplaybtn);
				PlayBtn.setTag(i);
				PlayBtn.setId(111);
				RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);	
				params8.addRule(RelativeLayout.LEFT_OF,112);
				params8.addRule(RelativeLayout.CENTER_VERTICAL);
				params8.setMargins(10, 0, 10, 0);
				recordArea.addView(PlayBtn,params8);				
				PlayBtn.setOnFocusChangeListener(new View.OnFocusChangeListener(){
					public void onFocusChange(View v, boolean hasFocus) 
					{
						if (hasFocus)
						{
							v.setBackgroundResource(R.drawable.billplaybtnsel);
						}
						else
						{
							v.setBackgroundResource(R.drawable.billplaybtn);
						}	
					}
				});
				PlayBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) 
					{
						// Sends the record's fields to VodDetailActivity under fixed keys.
						int index = (Integer) v.getTag();
						Bundle bundle = new Bundle();
						Intent intent = new Intent(FavoriteActivity.this,VodDetailActivity.class);						
						bundle.putString("PROGRAM_ID", m_ProgramRecordList.get(index).m_ID);
						bundle.putString("PROGRAM_NAME", m_ProgramRecordList.get(index).m_Name);
						bundle.putString("PROGRAM_ACTOR", m_ProgramRecordList.get(index).m_Actor);
						bundle.putString("PROGRAM_DIRECTOR", m_ProgramRecordList.get(index).m_Director);
						bundle.putString("PROGRAM_DURATION", m_ProgramRecordList.get(index).m_Duration);
						// Publisher date is not read from the favorite table, so an empty string
						// is sent.
						bundle.putString("PROGRAM_PUBLISHERDATE", "");
						bundle.putString("PROGRAM_SYNOPSIS", m_ProgramRecordList.get(index).m_Synopsis);
						bundle.putString("PROGRAM_SCORE", m_ProgramRecordList.get(index).m_Score);
						bundle.putString("PROGRAM_THUMB", m_ProgramRecordList.get(index).m_ThumbnailImageURL);
						// m_InitPos is never read from the table, so this is always the
						// constructor's "0".
						bundle.putString("PROGRAM_INITPOS", m_ProgramRecordList.get(index).m_InitPos);
						intent.putExtras(bundle);
						startActivity(intent);						
					}
				});						
			}
		}
	}	
}
