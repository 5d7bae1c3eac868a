/*
 * Holds two strings, set empty by the constructor, and a StreamRecord list that starts empty.
 */
package viewgood.DataStructure;

import java.util.ArrayList;

public class PartRecord 
{
	public String m_ID;
	public String m_Name;
	public ArrayList<StreamRecord> m_StreamArray = new ArrayList<StreamRecord>();

	public PartRecord()
	{
		m_ID = "";
		m_Name = "";
	}
}
