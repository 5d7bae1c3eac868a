/*
 * Runs a paged program search against the configured server and shows each page as a grid of
 * poster and title cells that a remote's arrow keys can move through. The search action in the
 * edit box resets to page 1 and calls requestSearchADI. That method clears the grid and old
 * bitmaps, fetches and parses one page off the main thread, and posts it as message 222 to
 * m_RequestHttpHandler. The handler stores the list, builds the rows and links focus between
 * titles through computed view ids. Hidden 1x1 cells above and below the grid catch up and down
 * keys at the edges and call requestSearchADI again with the previous or next page number.
 */
package viewgood.spp35stb;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.ImageDownloader;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.ProgramRecord;

public class SearchActivity extends Activity {
	ProgressBar m_ProgressBarLoading;
	EditText m_searchEdit;
	String m_SearchContent;
	Button m_btnSearch;
	TextView m_TVVodResult;
	/**
	 * Records of the page on screen; the handler replaces this list only when a fetch yields one,
	 * and the click handlers read it by position.
	 */
	public ArrayList<ProgramRecord> m_ProgramRecordList = new ArrayList<ProgramRecord>();
	/**
	 * Poster views of the current grid in position order, so index i is the poster of record i;
	 * cleared before each request.
	 */
	public ArrayList<ImageView> m_ImageViewList = new ArrayList<ImageView>();
	/**
	 * Bitmap list handed to each ImageDownloader; requestSearchADI recycles and clears it before
	 * loading a new page.
	 */
	public ArrayList<Bitmap> m_ImageList = new ArrayList<Bitmap>();
	String m_ServerAddress;
	/**
	 * 1-based page sent as the page parameter; the search action and the edge keys change it
	 * before each request.
	 */
	int m_CurrentPageNumber = 1;
	/**
	 * Total hit count that the parser returns in arg1, used for the page count and the result
	 * text.
	 */
	int m_SearchedCount;
	int kNumberOfColumns = 5;
	/**
	 * Records per page, sent as pagesize and also used to cap how many records are laid out.
	 */
	int kNumberPageSize = 20;
	/**
	 * Page count of the last result; the down key requests a next page only while
	 * m_CurrentPageNumber is below it.
	 */
	int m_PageCount = 0;
	int m_CurrentRow = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The server address is read only here, so a later change in settings reaches this screen
		// only when the screen is created again.
		STBApp appState = (STBApp) getApplicationContext();
		m_ServerAddress = appState.getServerAddress();
		setContentView(R.layout.search);

		m_TVVodResult = (TextView) findViewById(R.id.textViewVodResult);
		m_ProgressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
		m_ProgressBarLoading.setVisibility(View.INVISIBLE);

		m_searchEdit = (EditText) findViewById(R.id.editTextSearch);
		m_searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search action starts a query; returning false lets the editor's
						// default handling run as well.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							m_SearchContent = m_searchEdit.getText()
									.toString();
							m_CurrentPageNumber = 1;
							requestSearchADI();

							// Hide Keyboard
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									m_searchEdit.getWindowToken(), 0);
						}
						return false;
					}
				});

	}

	/**
	 * Clears the grid, then fetches page m_CurrentPageNumber of m_SearchContent on a background
	 * thread. The task reads both fields when it runs, so callers must set them before calling.
	 */
	public void requestSearchADI() {

		// Bitmaps from the previous page are recycled before their views are dropped; null entries
		// are skipped.
		for (int i = 0; i < m_ImageList.size(); i++) {
			if (m_ImageList.get(i) != null)
				m_ImageList.get(i).recycle();
		}
		m_ImageList.clear();
		m_ImageViewList.clear();

		TableLayout TLGallery = (TableLayout) findViewById(R.id.TableLayoutProgram);
		TLGallery.removeAllViews();
		m_ProgressBarLoading.setVisibility(View.VISIBLE);

		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// The page is fetched in the background and goes to message 222 as a list of its
				// own, which is put in place on the main thread, so the screen never reads a list
				// that a request is still filling.
				Message message = new Message();
				message.what = 222;
				try {
					// The search text is URL-encoded as UTF-8; a request for page 2 carries
					// pagesize=20&page=2.
					String Url = String
							.format("http://%s/viewgood/pad/portal/Get_search_STB.ashx?pagesize=%d&page=%d&searchkey=%s",
									m_ServerAddress, kNumberPageSize, m_CurrentPageNumber,
									URLEncoder.encode(m_SearchContent, "utf-8"));
					URL searchURL = new URL(Url);
					HttpURLConnection http = (HttpURLConnection) searchURL
							.openConnection();
					http.setRequestMethod("GET");
					// A connect attempt gives up after 10 seconds with an IOException, which is
					// logged and still ends in the handler.
					http.setConnectTimeout(10000);
					http.connect();

					int responsestatus = http.getResponseCode();
					if (responsestatus == HttpURLConnection.HTTP_OK) {
						InputStream is = http.getInputStream();
						// A list comes only with an OK status. After a non-OK status or an
						// exception, the grid is rebuilt from the previous records.
						ArrayList<ProgramRecord> programList = new ArrayList<ProgramRecord>();
						ParseXML parse = new ParseXML();
						// The parser fills programList and returns the total hit count, which
						// travels in arg1.
						message.arg1 = parse.ParseProgramADIXML(is,
								programList);
						message.obj = programList;
					}
					http.disconnect();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				// Sent on every path, including after the catch blocks, so the main thread always
				// rebuilds the grid and hides the spinner.
				m_RequestHttpHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on the main thread, where the grid can be changed.
	 */
	@SuppressLint("HandlerLeak")
	public Handler m_RequestHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 222) {
				// A null obj means the fetch failed, so the previous records and count stay and
				// are laid out again.
				if (msg.obj != null) {
					m_ProgramRecordList = (ArrayList<ProgramRecord>) msg.obj;
					m_SearchedCount = msg.arg1;
				}
				TableLayout TLProgram = (TableLayout) findViewById(R.id.TableLayoutProgram);
				TLProgram.setStretchAllColumns(true);

				// At most one page of records is laid out, even if the parser returned more.
				int listSize = kNumberPageSize;
				if (m_ProgramRecordList.size() < listSize)
					listSize = m_ProgramRecordList.size();

				int rowCount;
				// Rows round up: 12 records over 5 columns give 2 full rows plus 1, so 3 rows.
				rowCount = listSize / kNumberOfColumns;
				if (listSize % kNumberOfColumns > 0)
					rowCount = rowCount + 1;

				int columnCount;
				// Fewer records than columns narrow the grid; 3 records give one row of 3 cells.
				if (listSize > kNumberOfColumns)
					columnCount = kNumberOfColumns;
				else
					columnCount = listSize;

				m_PageCount = 0;
				String PageString;
				if (listSize > 0) {
					Log.d("aa", "bb" + m_SearchedCount);
					// Pages round up too: 45 hits at 20 per page give 2 plus 1, so 3 pages.
					m_PageCount = m_SearchedCount / kNumberPageSize;
					if (m_SearchedCount % kNumberPageSize > 0)
						m_PageCount = m_PageCount + 1;
					PageString = String.format("总共搜索到 %d 个节目, "
							+ "当前是第 %d 页, 总共 %d 页。", m_SearchedCount,
							m_CurrentPageNumber, m_PageCount);
					m_TVVodResult.setText(PageString);
				} else {
					// With no records only this text changes; no grid or edge cells are added.
					m_TVVodResult.setText("该分类下总共 0 个节目！");
				}

				m_ProgressBarLoading.setVisibility(View.INVISIBLE);

				if (listSize > 0) {

					// Invisible focusable cell above the grid. Titles in the top row send up-focus
					// to its id 9990, and its up key loads the previous page when there is one.
					TableRow tropParent1 = new TableRow(SearchActivity.this);
					TextView textProgramUp = new TextView(
							SearchActivity.this);
					textProgramUp.setWidth(1);
					textProgramUp.setHeight(1);
					textProgramUp.setFocusable(true);
					textProgramUp.setFocusableInTouchMode(true);
					textProgramUp.setTag(9990);
					textProgramUp.setId(9990);
					textProgramUp
							.setOnKeyListener(new View.OnKeyListener() {
								@Override
								public boolean onKey(View v, int keyCode,
										KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
										int listPosition = (Integer) v
												.getTag();
										if (m_CurrentPageNumber > 1
												&& listPosition == 9990) {
											m_CurrentPageNumber = m_CurrentPageNumber - 1;
											requestSearchADI();
										}
									}
									return false;
								}
							});

					tropParent1.addView(textProgramUp);
					TLProgram.addView(tropParent1);

					for (int row = 0; row < rowCount; row++) {
						TableRow tropParent = new TableRow(
								SearchActivity.this);

						int nCurPos;
						
						for (int column = 0; column < columnCount; column++) {
							// columnCount is the full width for every row, so positions run row by
							// row; with 12 records the last row holds positions 10 and 11 and then
							// breaks.
							nCurPos = row * columnCount + column; 
							if (nCurPos >= listSize)
								break;

							RelativeLayout RLProgram = new RelativeLayout(
									SearchActivity.this);
							// ImageView
							ImageView imageView = new ImageView(
									SearchActivity.this);
							imageView.setImageResource(R.drawable.programplaceholder1);
							// Each poster shows the placeholder while its own ImageDownloader
							// fetches the record's thumbnail from the server, with 144x194 passed
							// as the new size.
							ImageDownloader imagedownloader = new ImageDownloader();
							imagedownloader.setNewSize(144, 194);
							imagedownloader.setImageView(imageView);
							imagedownloader.setImageList(m_ImageList);								
							imagedownloader
									.execute(String.format(
											"http://%s%s",
											m_ServerAddress,
											m_ProgramRecordList.get(
													nCurPos).m_ThumbnailImageURL));
							
							imageView
									.setScaleType(ImageView.ScaleType.CENTER);
							// Image ids are 888 + position and title ids are 999 + position,
							// because row * columnCount + column equals nCurPos.
							imageView.setId(row * columnCount + column
									+ 888);
							// The tag is the record position, the same index the poster has in
							// m_ImageViewList.
							imageView.setTag(nCurPos);
							imageView.setClickable(false);
							m_ImageViewList.add(imageView);
							// Posters never take focus; the title above each poster does, and the
							// title's focus listener draws the selection on the poster.
							imageView.setFocusable(false);
							imageView.setFocusableInTouchMode(false);

							// The first poster starts out marked because its title takes focus
							// further down.
							if (row == 0 && column == 0)
								imageView
										.setBackgroundResource(R.drawable.programsel);

							RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
									170, 220);
							imageParams
									.addRule(RelativeLayout.CENTER_HORIZONTAL);
							RLProgram.addView(imageView,
									imageParams);

							// TextView
							TextView textProgramName = new TextView(
									SearchActivity.this);
							textProgramName
									.setText(m_ProgramRecordList.get(
											nCurPos).m_Name);
							textProgramName.setTextColor(Color.WHITE);
							textProgramName
									.setSingleLine(true);
							textProgramName
									.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							textProgramName.setTextSize(22);
							textProgramName.setTag(nCurPos);
							textProgramName.setGravity(Gravity.BOTTOM);
							textProgramName.setId(row * columnCount
									+ column + 999);
							// Right goes to id position + 1000, which is the next title's id; the
							// last title wraps to 999, the first title. With 12 records, position
							// 11 goes right to 999 and position 0 goes left to 1010.
							if (nCurPos < listSize - 1)
								textProgramName.setNextFocusRightId(row
										* columnCount + column + 1000);
							else
								textProgramName.setNextFocusRightId(999);
							// Left goes to id position + 998, the previous title; the first title
							// wraps to the last, listSize + 998.
							if (nCurPos > 0)
								textProgramName.setNextFocusLeftId(row
										* columnCount + column + 998);
							else
								textProgramName.setNextFocusLeftId(listSize
										+ 999 - 1);

							// Top-row titles lead up to the hidden page-back cell and bottom-row
							// titles lead down to the hidden page-forward cell; other up and down
							// moves use the default focus search.
							if (row == 0)
								textProgramName.setNextFocusUpId(9990);
							if (row == rowCount - 1)
								textProgramName.setNextFocusDownId(9999);

							textProgramName.setClickable(true);
							textProgramName.setFocusable(true);
							textProgramName.setFocusableInTouchMode(true);
							// Title 0 takes focus on every rebuild, so a page change moves the
							// selection to the first cell.
							if (row == 0 && column == 0) {
								textProgramName.requestFocus();
								textProgramName.requestFocusFromTouch();
							}
							textProgramName
									.setOnFocusChangeListener(new View.OnFocusChangeListener() {
										@Override
										public void onFocusChange(View v,
												boolean hasFocus) {
											if (hasFocus) {
												// Finds the poster through the title's tag, which
												// works because m_ImageViewList is filled in
												// position order after being cleared.
												int listPosition = (Integer) v
														.getTag();
												m_ImageViewList
														.get(listPosition)
														.setBackgroundResource(
																R.drawable.programsel);
											} else {
												int listPosition = (Integer) v
														.getTag();
												m_ImageViewList
														.get(listPosition)
														.setBackgroundResource(
																0);
											}
										}
									});
							textProgramName
									.setOnClickListener(new TextView.OnClickListener() {
										public void onClick(View v) {
											// Opens the detail screen with the record's fields as
											// strings under PROGRAM_* keys, reading the record at
											// click time.
											int listPosition = (Integer) v
													.getTag();

											Bundle extras = new Bundle();
											Intent intent = new Intent(
													SearchActivity.this,
													VodDetailActivity.class);
											extras.putString(
													"PROGRAM_ID",
													m_ProgramRecordList
															.get(listPosition).m_ID);
											extras.putString(
													"PROGRAM_NAME",
													m_ProgramRecordList
															.get(listPosition).m_Name);
											extras.putString(
													"PROGRAM_ACTOR",
													m_ProgramRecordList
															.get(listPosition).m_Actor);
											extras.putString(
													"PROGRAM_DIRECTOR",
													m_ProgramRecordList
															.get(listPosition).m_Director);
											extras.putString(
													"PROGRAM_DURATION",
													m_ProgramRecordList
															.get(listPosition).m_Duration);
											extras.putString(
													"PROGRAM_PUBLISHERDATE",
													m_ProgramRecordList
															.get(listPosition).m_PublisherDate);
											extras.putString(
													"PROGRAM_SYNOPSIS",
													m_ProgramRecordList
															.get(listPosition).m_Synopsis);
											extras.putString(
													"PROGRAM_SCORE",
													m_ProgramRecordList
															.get(listPosition).m_Score);
											extras.putString(
													"PROGRAM_THUMB",
													m_ProgramRecordList
															.get(listPosition).m_ThumbnailImageURL);
                                            extras.putString(
                                                    "PROGRAM_INITPOS",
                                                    m_ProgramRecordList
                                                            .get(listPosition).m_InitPos);
											intent.putExtras(extras);
											startActivity(intent);
										}
									});

							// The title box is taller than the 170x220 poster box and its text is
							// bottom-aligned, so the title sits under the poster in the same cell.
							RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
									150, 260);
							textParams
									.addRule(RelativeLayout.CENTER_HORIZONTAL);
							RLProgram
									.addView(textProgramName,
											textParams);

							tropParent.addView(RLProgram);
						}
						TLProgram.addView(tropParent);
					}
					
					// Invisible cell below the grid with id 9999, reached by moving down from the
					// bottom row. Its down key loads the next page while m_CurrentPageNumber is
					// below m_PageCount.
					TableRow tropParent = new TableRow(
							SearchActivity.this);
					TextView textProgramDown = new TextView(
							SearchActivity.this);
					textProgramDown.setWidth(1);
					textProgramDown.setHeight(1);
					textProgramDown.setFocusable(true);
					textProgramDown.setFocusableInTouchMode(false);
					textProgramDown.setTag(9999);
					textProgramDown.setId(9999);
					textProgramDown.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
								int listPosition = (Integer) v
										.getTag();
								if (m_CurrentPageNumber < m_PageCount
										&& listPosition == 9999) {
									m_CurrentPageNumber = m_CurrentPageNumber + 1;
									requestSearchADI();
								}
							}
							return false;
						}
					});

					tropParent.addView(textProgramDown);
					TLProgram.addView(tropParent);						
				}

			}
			super.handleMessage(msg);
		}
	};

	private Toast toast = null;

}
