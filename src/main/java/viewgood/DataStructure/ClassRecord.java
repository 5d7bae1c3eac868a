/*
 * Holds three string fields that the constructor sets to empty strings.
 */
package viewgood.DataStructure;

public class ClassRecord {
	public String m_ID;
	public String m_Name;
	public String m_ChildLevel;
	public ClassRecord()
	{
		m_ID = "";
		m_Name  = "";
		m_ChildLevel = "";
	}
}
