/*
 * Holds a channel's strings, null until set, and a stream list created empty for each instance.
 */
package viewgood.DataStructure;

import java.util.ArrayList;

public class ChannelRecord {
	public String m_ID;
	public String m_Name;
	public String m_Brief;
	public String m_PosterImageURL;
	public ArrayList<StreamRecord> m_StreamArray = new ArrayList<StreamRecord>();
}
