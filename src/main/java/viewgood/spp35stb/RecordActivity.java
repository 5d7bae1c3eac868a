/*
 * Shows the playback history stored in the "record" table of the private playedrecords.db
 * database, and lets the user reopen or delete entries. onCreate reads every row into
 * m_ProgramRecordList, highest _id first, and then calls RefreshRecord. RefreshRecord rebuilds one
 * row of views per list entry and sets the count label and the clear-all button's visibility. The
 * list and the table are kept in step: a per-row delete removes the record from the table, then
 * from the list, then rebuilds the rows; clear-all empties both. Row buttons carry their list
 * index as a tag, so the views must be rebuilt after any change to the list.
 */
package viewgood.spp35stb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viewgood.DataStructure.ProgramRecord;

public class RecordActivity extends Activity{
	
	Button m_DeleteAllBtn;
	
	/**
	 * Holds the records in display order; a row button's tag is an index into this list and is
	 * valid only until the list next changes and RefreshRecord runs.
	 */
	public  ArrayList<ProgramRecord> m_ProgramRecordList=new ArrayList<ProgramRecord>();
	
	LinearLayout m_LayoutRecord;
	
	TextView  m_RecordResult;
	
	String m_ServerAddress;
	
	ProgressBar  m_ProgressBarLoading;
	@Override
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		setContentView(R.layout.record);
		
		// Taken from the STBApp application object, which holds this value for the whole process.
		m_ServerAddress=((STBApp)this.getApplicationContext()).getServerAddress();
		
		m_ProgressBarLoading=(ProgressBar)findViewById(R.id.progressBarLoading);
		
		m_LayoutRecord=(LinearLayout)findViewById(R.id.LinearLayoutRecord);
		
		m_RecordResult=(TextView)findViewById(R.id.textViewRecordResult);
		
		m_DeleteAllBtn=(Button)findViewById(R.id.btnDeleteAll);
		
		// Kept hidden until RefreshRecord finds at least one record, so an empty history never
		// offers clear-all.
		m_DeleteAllBtn.setVisibility(View.INVISIBLE);
		
		// Swaps between the selected and normal backgrounds so that remote or keyboard focus is
		// visible on the button.
		m_DeleteAllBtn.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					v.setBackgroundResource(R.drawable.btndetailplaysel);
				}
				else
				{
					v.setBackgroundResource(R.drawable.btndetailplay);
				}
			}});
		
		m_DeleteAllBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Clear-all runs only after the user confirms in this dialog; the negative button
				// just dismisses it.
				AlertDialog.Builder builder = new AlertDialog.Builder(RecordActivity.this); 
				builder.setMessage("确认清空所有播放纪录吗？"); 
				builder.setTitle("提示"); 
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{ 
						dialog.dismiss();
						// Empties the whole record table and removes the row views and their
						// list. The count label is set to 0 here directly rather than by calling
						// RefreshRecord.
						SQLiteDatabase sqLiteDatabase=openOrCreateDatabase("playedrecords.db", MODE_PRIVATE, null);
						sqLiteDatabase.delete("record", null, null);
						sqLiteDatabase.close();
						m_ProgramRecordList.clear();
						m_DeleteAllBtn.setVisibility(View.INVISIBLE);
						m_LayoutRecord.removeAllViews();
						String strResultStream=String.format("总共有 %d 条播放纪录！", 0);
						m_RecordResult.setText(strResultStream);
						return; 
					} 
				}); 
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
						@Override 
						public void onClick(DialogInterface dialog, int which) 
						{ 
							dialog.dismiss(); 
						} 
				}); 
				builder.create().show();
			}});
		
		// Loads the history before RefreshRecord runs; the views RefreshRecord fills were looked
		// up above, so this order must hold.
		SQLiteDatabase sqLiteDatabase=openOrCreateDatabase("playedrecords.db", MODE_PRIVATE, null);
		if(sqLiteDatabase!=null)
		{
			try{
				// Sorting by _id descending puts the highest _id first; for example, rows with _id
				// 3, 7 and 5 load as 7, 5, 3.
				Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM record order by _id desc", null);
				if(cursor!=null)
				{
					while(cursor.moveToNext())
					{
						ProgramRecord programItem=new ProgramRecord();
						// Each field is read by column name, so the table's column order does not
						// matter. All values come back as strings, including the position and part
						// that RefreshRecord later parses as integers.
						programItem.m_ID=cursor.getString(cursor.getColumnIndex("programid"));
						programItem.m_Name=cursor.getString(cursor.getColumnIndex("programname"));
						programItem.m_Actor=cursor.getString(cursor.getColumnIndex("programactor"));
						programItem.m_Director=cursor.getString(cursor.getColumnIndex("programdirector"));
						programItem.m_Score=cursor.getString(cursor.getColumnIndex("programscore"));
						programItem.m_Duration=cursor.getString(cursor.getColumnIndex("programduration"));
						programItem.m_Synopsis=cursor.getString(cursor.getColumnIndex("programsynopsis"));
						programItem.m_ThumbnailImageURL=cursor.getString(cursor.getColumnIndex("programthumb"));
						programItem.m_PublisherDate=cursor.getString(cursor.getColumnIndex("addtime"));
						programItem.m_InitPos=cursor.getString(cursor.getColumnIndex("currentpos"));
						programItem.m_InitPart=cursor.getString(cursor.getColumnIndex("currentpart"));
						programItem.m_InitStream=cursor.getString(cursor.getColumnIndex("currentstream"));
						
						m_ProgramRecordList.add(programItem);
					}
					cursor.close();
				}
				sqLiteDatabase.close();
			}
			catch(Exception e){
				// On a failed read the database is still closed; any rows added to the list before
				// the failure are kept and shown.
				sqLiteDatabase.close();
			}
		}
		
		RefreshRecord();
	}
	
	/**
	 * Rebuilds the whole record area from m_ProgramRecordList; callers change the list first and
	 * then call this. Removing the old views first keeps rows from doubling.
	 */
	void RefreshRecord()
	{
		m_LayoutRecord.removeAllViews();
		
		int nRecordCount=m_ProgramRecordList.size();
		
		// The loading indicator is hidden once the list is ready, even when the list is empty.
		m_ProgressBarLoading.setVisibility(View.INVISIBLE);
		
		String strResultVod=String.format("总共有 %d 条播放纪录！", nRecordCount);
		m_RecordResult.setText(strResultVod);
		
		if(nRecordCount==0)
		{
			m_DeleteAllBtn.setVisibility(View.INVISIBLE);
		}
		
		if(nRecordCount>0)
		{
			m_DeleteAllBtn.setVisibility(View.VISIBLE);
			
			for(int i=0;i<m_ProgramRecordList.size();i++)
			{
				// Adds a one-pixel, full-width separator above each row.
				View translineView=new View(this);
				translineView.setBackgroundResource(R.drawable.line);
				translineView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
				m_LayoutRecord.addView(translineView);
				
				//Program
				RelativeLayout RelativeLayoutProgram=new RelativeLayout(this);
				RelativeLayoutProgram.setGravity(RelativeLayout.CENTER_VERTICAL);
				RelativeLayout.LayoutParams programLayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				m_LayoutRecord.addView(RelativeLayoutProgram,programLayoutParams);
				
				TextView TextProgramName=new TextView(this);
				// The stored part index is shown one higher, so a stored "0" appears as episode 1;
				// m_InitPart must hold an integer string.
				TextProgramName.setText(String.format("%s(第%d集 %s)", 
						m_ProgramRecordList.get(i).m_Name,
						Integer.parseInt(m_ProgramRecordList.get(i).m_InitPart)+1,
						m_ProgramRecordList.get(i).m_InitStream));
				TextProgramName.setTextColor(Color.WHITE);
				TextProgramName.setTextSize(24);
				// Ids 450, 451 and 452 only need to be unique inside this row's RelativeLayout,
				// where the RIGHT_OF rules look them up; every row reuses them.
				TextProgramName.setId(450);
				TextProgramName.setEllipsize(TextUtils.TruncateAt.END);
				RelativeLayout.LayoutParams programParams=new RelativeLayout.LayoutParams(350, ViewGroup.LayoutParams.WRAP_CONTENT);
				programParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				programParams.addRule(RelativeLayout.CENTER_VERTICAL);
				programParams.setMargins(20, 0, 0, 0);
				RelativeLayoutProgram.addView(TextProgramName,programParams);
				
				TextView TextProgramDate=new TextView(this);
				TextProgramDate.setText(m_ProgramRecordList.get(i).m_PublisherDate);
				TextProgramDate.setTextColor(Color.WHITE);
				TextProgramDate.setTextSize(24);
				TextProgramDate.setId(451);
				RelativeLayout.LayoutParams dateParams=new RelativeLayout.LayoutParams(350, ViewGroup.LayoutParams.WRAP_CONTENT);
				dateParams.addRule(RelativeLayout.RIGHT_OF,450);
				dateParams.addRule(RelativeLayout.CENTER_VERTICAL);
				dateParams.setMargins(20, 0, 0, 0);
				RelativeLayoutProgram.addView(TextProgramDate,dateParams);
				
				TextView TextLastTime=new TextView(this);
				
				// m_InitPos is in milliseconds. "125000" gives 125 seconds, so nPosMin is 2 and
				// nPosSec is 5, and the minutes form is used; "45000" gives 45 seconds and the
				// seconds-only form.
				int nPosTime=Integer.parseInt(m_ProgramRecordList.get(i).m_InitPos)/1000;
				int nPosMin=nPosTime/60;
				int nPosSec=nPosTime%60;
				
				String strTextLastTime="";
				if(nPosMin>0)
				{
					strTextLastTime=String.format("上次播放位置：%d分钟%d秒", nPosMin,nPosSec);
				}
				else
				{
					strTextLastTime=String.format("上次播放位置：%d秒", nPosSec);
				}
				TextLastTime.setText(strTextLastTime);
				TextLastTime.setTextColor(Color.WHITE);
				TextLastTime.setTextSize(24);
				TextLastTime.setId(452);
				RelativeLayout.LayoutParams lastParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lastParams.addRule(RelativeLayout.RIGHT_OF,451);
				lastParams.addRule(RelativeLayout.CENTER_VERTICAL);
				lastParams.setMargins(20, 0, 0, 0);
				RelativeLayoutProgram.addView(TextLastTime,lastParams);
				
				Button BtnVodDetail=new Button(this);
				BtnVodDetail.setPadding(0, 0, 0, 0);
				BtnVodDetail.setHeight(40);
				BtnVodDetail.setWidth(40);
				BtnVodDetail.setBackgroundResource(R.drawable.billplaybtn);
				// The tag carries the row's list index so the shared click logic knows which
				// record to use.
				BtnVodDetail.setTag(i);
				BtnVodDetail.setId(111);
				RelativeLayout.LayoutParams detailParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// Points at the delete button's id 112, which is added below; RelativeLayout
				// resolves rules by id at layout time, so adding that button later still places
				// this one to its left.
				detailParams.addRule(RelativeLayout.LEFT_OF,112);				
				detailParams.addRule(RelativeLayout.CENTER_VERTICAL);
				detailParams.setMargins(0, 0, 0, 0);
				RelativeLayoutProgram.addView(BtnVodDetail,detailParams);
				BtnVodDetail.setOnFocusChangeListener(new OnFocusChangeListener(){
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus)
						{
							v.setBackgroundResource(R.drawable.billplaybtnsel);
						}
						else
						{
							v.setBackgroundResource(R.drawable.billplaybtn);
						}
					}});
				BtnVodDetail.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						
						int nIndex=(Integer)v.getTag();
						Bundle bundle=new Bundle();
						Intent playActivity=new Intent(RecordActivity.this,VodDetailActivity.class);
						// Passes the stored record's fields, including the resume position, part
						// and stream, to VodDetailActivity; the publisher date is sent as an empty
						// string rather than the stored addtime.
						bundle.putString("PROGRAM_ID",m_ProgramRecordList.get(nIndex).m_ID);
						bundle.putString("PROGRAM_NAME",m_ProgramRecordList.get(nIndex).m_Name);
						bundle.putString("PROGRAM_ACTOR",m_ProgramRecordList.get(nIndex).m_Actor);
						bundle.putString("PROGRAM_DIRECTOR", m_ProgramRecordList.get(nIndex).m_Director);
						bundle.putString("PROGRAM_DURATION", m_ProgramRecordList.get(nIndex).m_Duration);
						bundle.putString("PROGRAM_PUBLISHERDATE", "");
						bundle.putString("PROGRAM_SYNOPSIS", m_ProgramRecordList.get(nIndex).m_Synopsis);
						bundle.putString("PROGRAM_SCORE", m_ProgramRecordList.get(nIndex).m_Score);
						bundle.putString("PROGRAM_THUMB", m_ProgramRecordList.get(nIndex).m_ThumbnailImageURL);
						bundle.putString("PROGRAM_INITPOS", m_ProgramRecordList.get(nIndex).m_InitPos);
						bundle.putString("PROGRAM_INITPART", m_ProgramRecordList.get(nIndex).m_InitPart);
						bundle.putString("PROGRAM_INITSTREAM", m_ProgramRecordList.get(nIndex).m_InitStream);
						playActivity.putExtras(bundle); 
						RecordActivity.this.startActivity(playActivity);
					}});
				
				Button BtnVodDelete=new Button(this);
				BtnVodDelete.setPadding(0, 0, 0, 0);
				BtnVodDelete.setHeight(42);
				BtnVodDelete.setWidth(42);
				BtnVodDelete.setBackgroundResource(R.drawable.btndel);
				BtnVodDelete.setTag(i);
				BtnVodDelete.setId(112);
				RelativeLayout.LayoutParams deleteParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				
				deleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
				deleteParams.setMargins(0, 0, 0, 0);
				RelativeLayoutProgram.addView(BtnVodDelete,deleteParams);
				BtnVodDelete.setOnFocusChangeListener(new OnFocusChangeListener(){
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus)
						{
							v.setBackgroundResource(R.drawable.btndelsel);
						}
						else
						{
							v.setBackgroundResource(R.drawable.btndel);
						}
					}});
				BtnVodDelete.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						int nIndex=(Integer)v.getTag();
						
						SQLiteDatabase sqLiteDatabase=openOrCreateDatabase("playedrecords.db", MODE_PRIVATE, null);
						
						if(sqLiteDatabase!=null)
						{
							try{
								// Deletes every table row with this programid, not only the one
								// shown. The list entry is then removed by index and the rows are
								// rebuilt, so the remaining tags match the new indices.
								sqLiteDatabase.delete("record", "programid = ?", new String[]{m_ProgramRecordList.get(nIndex).m_ID});
								sqLiteDatabase.close();
								m_ProgramRecordList.remove(nIndex);
								RefreshRecord();
							}
							catch(Exception e){
								// If the delete throws, the list and the views stay as they were.
								sqLiteDatabase.close();
							}
						}
					}});
				
				}
		}
	}
}
