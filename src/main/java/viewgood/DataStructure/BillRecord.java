/*
 * Holds seven public string fields and has no constructor, so each starts null.
 */
package viewgood.DataStructure;

public class BillRecord
{
	public String m_FileID;
	public String m_ProgramID;
	public String m_Date;
	public String m_Week;
	public String m_Name;
	public String m_StarTime;
	public String m_EndTime;
	
}
