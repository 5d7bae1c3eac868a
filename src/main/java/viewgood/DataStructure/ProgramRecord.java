/*
 * Holds one program's details as strings. The constructor sets every field to an empty string
 * except the score and the three start values, so no field is null unless a caller assigns null.
 */
package viewgood.DataStructure;

public class ProgramRecord 
{
	public String m_ID;					/*节目对应ID*/
	public String m_FileID;			/*节目的全局ID*/
	public String m_Actor;				/*主演*/
	public String m_Director;			/*导演*/
	public String m_PublisherDate;/*发行时间*/
	public String m_ReleaseDateStart;/*继承时间*/
	public String m_Synopsis;			/*简介*/
	public String m_PlayURL;			/*节目播放地址*/		
	public String m_Name;					/*节目名字*/
	public String m_Duration;			/*持续时间*/
	public String m_PosterImageURL;	/*节目缩略图片*/
	public String m_ThumbnailImageURL;	/*横版海报*/
	public String m_Score;				/*评分*/
	public String m_ClassID;
	public String m_ClassName;
	
	public String m_InitPos;
	public String m_InitPart;
	public String m_InitStream;
	
	public ProgramRecord() 
	{
		m_ID = "";
		m_FileID = "";
		m_Actor = "";
		m_Director = "";
		m_PublisherDate = "";
		m_ReleaseDateStart = "";
		m_Synopsis = "";
		m_PlayURL = "";
		m_Name = "";
		m_Duration = "";
		m_PosterImageURL = "";
		m_ThumbnailImageURL = "";
		// Default score is the integer text "8", which FavoriteActivity would show as four of five
		// stars.
		m_Score = "8";
		m_ClassID = "";
		m_ClassName = "";
		// The start values default to "0" text; FavoriteActivity forwards m_InitPos as
		// PROGRAM_INITPOS.
		m_InitPos = "0";
		m_InitPart = "0";
		m_InitStream = "0";
	}
}
