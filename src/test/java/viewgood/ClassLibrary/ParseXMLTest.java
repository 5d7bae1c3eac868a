/*
 * Checks ParseXML's parsers against small UTF-8 documents built in memory. Each test wraps the XML
 * in a stream, hands it to one parser together with a list the test owns, and then inspects the
 * records added to that list. The loaded-URL parser is the exception: it returns a string instead.
 * Between them the tests cover whitespace between elements, missing or empty values, grouping by
 * ID and empty child lists.
 */
package viewgood.ClassLibrary;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

import viewgood.DataStructure.ChannelRecord;
import viewgood.DataStructure.ClassRecord;
import viewgood.DataStructure.PartRecord;
import viewgood.DataStructure.ProgramRecord;

public class ParseXMLTest {

	/**
	 * The bytes are UTF-8, and XML with no declaration is read as UTF-8, so the Chinese names
	 * compare equal after parsing.
	 */
	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void loadedUrlNeedsATrueResultAndAStreamUrl() throws Exception {
		ParseXML parse = new ParseXML();
		// The stream URL comes back only when Result is "true" and a StreamURL is present. A false
		// result, or a missing element of either kind, yields the literal "false".
		assertEquals("http://h/s/1", parse.ParseLoadedURLXML(xml("<R><Result>true</Result><StreamURL>http://h/s/1</StreamURL></R>")));
		assertEquals("false", parse.ParseLoadedURLXML(xml("<R><Result>false</Result><StreamURL>http://h/s/1</StreamURL></R>")));
		assertEquals("false", parse.ParseLoadedURLXML(xml("<R><Result>true</Result></R>")));
		assertEquals("false", parse.ParseLoadedURLXML(xml("<R><StreamURL>http://h/s/1</StreamURL></R>")));
	}

	@Test
	public void classesIndentedWithWhiteSpace() throws Exception {
		ArrayList<ClassRecord> classes = new ArrayList<ClassRecord>();
		// Newlines and indentation between elements must not turn into records: two Class elements
		// give exactly two records, in document order.
		new ParseXML().ParseVodClassADIXML(xml("<ADI><Child>\n <Class>\n  <App_Data Name=\"Class_ID\" Value=\"1\"/>\n"
				+ "  <App_Data Name=\"Class_Name\" Value=\"电影\"/>\n </Class>\n <Class><App_Data Name=\"Class_ID\" Value=\"2\"/>"
				+ "<App_Data Name=\"Class_Name\" Value=\"电视剧\"/></Class>\n</Child></ADI>"), classes);
		assertEquals(2, classes.size());
		assertEquals("电影", classes.get(0).m_Name);
		assertEquals("2", classes.get(1).m_ID);
	}

	@Test
	public void playTimeInMillisecondsShowsAsMinutesAndEmptyAsZero() throws Exception {
		ArrayList<ProgramRecord> list = new ArrayList<ProgramRecord>();
		// The return value is Total_Count (42), not the number of Asset elements (2). PlayTime is
		// in milliseconds and is truncated to whole minutes: 5459999 ms is 90.99998 minutes and
		// shows as "90". An empty PlayTime gives "0".
		int total = new ParseXML().ParseProgramADIXML(xml("<ADI><Title><App_Data Name=\"Total_Count\" Value=\"42\"/></Title><AssetList>"
				+ "<Asset><App_Data Name=\"Package_ID\" Value=\"7\"/><App_Data Name=\"PlayTime\" Value=\"5459999\"/></Asset>"
				+ "<Asset><App_Data Name=\"PlayTime\" Value=\"\"/></Asset></AssetList></ADI>"), list);
		assertEquals(42, total);
		assertEquals(2, list.size());
		assertEquals("7", list.get(0).m_ID);
		assertEquals("90", list.get(0).m_Duration);
		assertEquals("0", list.get(1).m_Duration);
	}

	@Test
	public void streamsOfOneEpisodeFormOnePart() throws Exception {
		ArrayList<PartRecord> parts = new ArrayList<PartRecord>();
		String episode = "<Episode><App_Data Name=\"Episode_ID\" Value=\"%s\"/><App_Data Name=\"Stream_Name\" Value=\"%s\"/>"
				+ "<App_Data Name=\"Stream_HTTP_URL\" Value=\"/v/%s\"/></Episode>";
		// Episodes are grouped by Episode_ID in order of first appearance. The sequence e1, e2, e1
		// gives two parts, and the third episode adds its stream (高清, /v/3) as the second stream
		// of part e1 instead of starting a third part.
		new ParseXML().ParsePartADIXML(xml("<ADI><EpisodeList>" + String.format(episode, "e1", "标清", "1")
				+ String.format(episode, "e2", "高清", "2") + String.format(episode, "e1", "高清", "3") + "</EpisodeList></ADI>"), parts);
		assertEquals(2, parts.size());
		assertEquals("e1", parts.get(0).m_ID);
		assertEquals(2, parts.get(0).m_StreamArray.size());
		assertEquals("高清", parts.get(0).m_StreamArray.get(1).m_Name);
		assertEquals("/v/3", parts.get(0).m_StreamArray.get(1).m_URL);
		assertEquals(1, parts.get(1).m_StreamArray.size());
	}

	@Test
	public void channelsCarryTheirStreamsAndIsStore() throws Exception {
		ArrayList<ChannelRecord> channels = new ArrayList<ChannelRecord>();
		// Stream_HLS_URL fills m_URL and IsStore is copied as text. A stream without a URL still
		// counts, and a self-closing StreamList leaves channel 10 with an empty stream list rather
		// than no list.
		new ParseXML().ParseChannelADIXML(xml("<ADI><ChannelList>\n<Channel>\n<App_Data Name=\"Channel_ID\" Value=\"9\"/>"
				+ "<App_Data Name=\"Channel_Name\" Value=\"新闻\"/><StreamList>\n<Stream><App_Data Name=\"Stream_Name\" Value=\"高清\"/>"
				+ "<App_Data Name=\"Stream_HLS_URL\" Value=\"/l/9\"/><App_Data Name=\"IsStore\" Value=\"1\"/></Stream>\n"
				+ "<Stream><App_Data Name=\"Stream_Name\" Value=\"标清\"/><App_Data Name=\"IsStore\" Value=\"0\"/></Stream>"
				+ "</StreamList></Channel>\n<Channel><App_Data Name=\"Channel_ID\" Value=\"10\"/><StreamList/></Channel>"
				+ "</ChannelList></ADI>"), channels);
		assertEquals(2, channels.size());
		assertEquals("新闻", channels.get(0).m_Name);
		assertEquals(2, channels.get(0).m_StreamArray.size());
		assertEquals("/l/9", channels.get(0).m_StreamArray.get(0).m_URL);
		assertEquals("1", channels.get(0).m_StreamArray.get(0).m_IsStore);
		assertEquals("0", channels.get(0).m_StreamArray.get(1).m_IsStore);
		assertEquals(0, channels.get(1).m_StreamArray.size());
	}
}
