/*
 * Holds one stream's details as strings; the constructor sets all six, including both status
 * flags, to empty strings.
 */
package viewgood.DataStructure;

public class StreamRecord {
	public String m_ID;
	public String m_Name;
	public String m_Type;
	public String m_URL;
	public String m_State;		//0表示可用，-1表示禁用
	public String m_IsStore;	//0表示可以录制，1表示不可以录制
	
	public StreamRecord()
	{
		m_ID = "";
		m_Name = "";
		m_Type = "";
		m_URL = "";
		m_State = "";
		m_IsStore = "";
	}
}
