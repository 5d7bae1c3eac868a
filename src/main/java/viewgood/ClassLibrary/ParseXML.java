/*
 * Turns the server's XML replies into record objects: a play URL, VOD classes, live channels with
 * their streams, EPG bill entries, program assets with a total count, and episodes grouped with
 * their streams. Every method parses the whole stream into a DOM tree, finds a fixed container
 * element by tag name, takes only the first match and walks its direct children. Most fields come
 * from App_Data elements: the Name attribute selects the field and the Value attribute holds its
 * text. Results are appended to the caller's list, which is never cleared, and parser or I/O
 * errors propagate to the caller.
 */
package viewgood.ClassLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import viewgood.DataStructure.BillRecord;
import viewgood.DataStructure.ChannelRecord;
import viewgood.DataStructure.ClassRecord;
import viewgood.DataStructure.PartRecord;
import viewgood.DataStructure.ProgramRecord;
import viewgood.DataStructure.StreamRecord;

public class ParseXML {

	/**
	 * Returns the text of the first StreamURL element when the first Result element's text is
	 * "true". Every other outcome yields the string "false", so callers must compare against that
	 * string rather than test for null.
	 */
	public String ParseLoadedURLXML(InputStream is) throws SAXException,
			IOException, ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		Document doc = dBuilder.parse(is);

		NodeList listResult = doc.getElementsByTagName("Result");
		if (listResult == null || listResult.getLength() == 0)
			return "false";

		Node nResult = listResult.item(0);
		if (nResult == null)
			return "false";

		// The comparison is exact, so surrounding spaces or "True" count as failure.
		if (!nResult.getFirstChild().getNodeValue().equals("true"))
			return "false";

		NodeList listStreamURL = doc.getElementsByTagName("StreamURL");
		if (listStreamURL == null || listStreamURL.getLength() == 0)
			return "false";

		return listStreamURL.item(0).getFirstChild().getNodeValue();
	}

	public void ParseVodClassADIXML(InputStream is,
			ArrayList<ClassRecord> classList) throws SAXException,
			IOException, ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		Document doc = dBuilder.parse(is);

		// Only the first Child element is read, and its direct children are the classes.
		NodeList listChild = doc.getElementsByTagName("Child");
		if (listChild == null || listChild.getLength() == 0)
			return;

		NodeList listClass = listChild.item(0).getChildNodes();
		if (listClass == null || listClass.getLength() == 0)
			return;

		for (int i = 0; i < listClass.getLength(); i++) {
			// White space between the classes is a text node, which has no children.
			NodeList listClassInfo = listClass.item(i).getChildNodes();
			if (listClassInfo == null || listClassInfo.getLength() == 0)
				continue;

			ClassRecord classRecord = new ClassRecord();
			for (int j = 0; j < listClassInfo.getLength(); j++) {
				// Within a class, non-element nodes such as white space are skipped before the
				// cast to Element.
				if (listClassInfo.item(j).getNodeType() != Node.ELEMENT_NODE)
					continue;
				Element eClassInfo = (Element) listClassInfo.item(j);
				if ("Class_ID".equals(eClassInfo.getAttribute("Name"))) {
					classRecord.m_ID = eClassInfo.getAttribute("Value");
				} else if ("Class_Name".equals(eClassInfo
						.getAttribute("Name"))) {
					classRecord.m_Name = eClassInfo.getAttribute("Value");
				} else if ("Class_Order".equals(eClassInfo
						.getAttribute("Name"))) {
					// The Class_Order value is stored in m_ChildLevel.
					classRecord.m_ChildLevel = eClassInfo
							.getAttribute("Value");
				}
			}

			// A class node with element children is added even if none of its Name attributes
			// matched, which leaves its fields unset.
			classList.add(classRecord);
		}
	}

	public void ParseLiveClassADIXML()
	{
		
	}

	/**
	 * Reads channels under the first ChannelList element. Each Channel child becomes one
	 * ChannelRecord. Its App_Data children fill the channel fields, and each Stream inside its
	 * StreamList becomes a StreamRecord appended to the channel's m_StreamArray in document order.
	 */
	public void ParseChannelADIXML(InputStream is,
			ArrayList<ChannelRecord> channelList) throws SAXException, 
			IOException, ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		Document doc = dBuilder.parse(is);

		NodeList listChannelList = doc.getElementsByTagName("ChannelList");
		if (listChannelList == null || listChannelList.getLength() == 0) {
			return;
		}

		Node nChannelList = listChannelList.item(0);
		NodeList listChannel = nChannelList.getChildNodes();
		if (listChannel == null || listChannel.getLength() == 0) {
			return;
		}

		for (int k1 = 0; k1 < listChannel.getLength(); k1++) {
			Node nChannel = listChannel.item(k1);
			String strNodeName = nChannel.getNodeName();
			// Matching on the node name skips white-space text nodes, whose name is "#text", as
			// well as any other element.
			if (!strNodeName.equals("Channel")) {
				continue;
			}

			NodeList listChannelNode = nChannel.getChildNodes();
			if (listChannelNode == null || listChannelNode.getLength() == 0) {
				continue;
			}

			ChannelRecord channelRecord = new ChannelRecord();

			for (int k2 = 0; k2 < listChannelNode.getLength(); k2++) {
				Node nChannelInfo = listChannelNode.item(k2);
				strNodeName = nChannelInfo.getNodeName();
				if (strNodeName.equals("App_Data")) {
					// An App_Data whose Name matches none of the keys is ignored. A repeated key
					// overwrites the earlier value.
					Element eleChannelinfo = (Element) listChannelNode.item(k2);
					if ("Channel_ID".equals(eleChannelinfo.getAttribute("Name"))) {
						channelRecord.m_ID = eleChannelinfo.getAttribute("Value");
					} else if ("Channel_Name".equals(eleChannelinfo
							.getAttribute("Name"))) {
						channelRecord.m_Name = eleChannelinfo
								.getAttribute("Value");
					} else if ("Summary_Long".equals(eleChannelinfo
							.getAttribute("Name"))) {
						channelRecord.m_Brief = eleChannelinfo
								.getAttribute("Value");
					} else if ("Poster_URL".equals(eleChannelinfo
							.getAttribute("Name"))) {
						channelRecord.m_PosterImageURL = eleChannelinfo
								.getAttribute("Value");
					}
				} else if (strNodeName.equals("StreamList")) {
					// Streams from every StreamList inside a channel collect in the same array.
					NodeList listChannelStreamList = nChannelInfo.getChildNodes();
					if (listChannelStreamList == null
							|| listChannelStreamList.getLength() == 0)
						continue;

					for (int k3 = 0; k3 < listChannelStreamList.getLength(); k3++) {
						Node nStream = listChannelStreamList.item(k3);
						if (!nStream.getNodeName().equals("Stream"))
							continue;

						NodeList listStreamInfo = nStream.getChildNodes();
						if (listStreamInfo == null
								|| listStreamInfo.getLength() == 0)
							continue;

						StreamRecord streamRecord = new StreamRecord();
						for (int k4 = 0; k4 < listStreamInfo.getLength(); k4++) {
							if (listStreamInfo.item(k4).getNodeName()
									.equals("App_Data")) {
								Element eleStreamInfo = (Element) listStreamInfo
										.item(k4);
								if ("Stream_ID".equals(eleStreamInfo
										.getAttribute("Name"))) {
									streamRecord.m_ID = eleStreamInfo
											.getAttribute("Value");
								} else if ("Stream_Name".equals(eleStreamInfo
										.getAttribute("Name"))) {
									streamRecord.m_Name = eleStreamInfo
											.getAttribute("Value");
								} else if ("Stream_Type".equals(eleStreamInfo
										.getAttribute("Name"))) {
									streamRecord.m_Type = eleStreamInfo
											.getAttribute("Value");
								} else if ("Stream_HLS_URL"
										.equals(eleStreamInfo
												.getAttribute("Name"))) {
									// The stream URL is taken only from the Stream_HLS_URL entry.
									streamRecord.m_URL = eleStreamInfo
											.getAttribute("Value");
								} else if ("IsStore".equals(eleStreamInfo
										.getAttribute("Name"))) {
									streamRecord.m_IsStore = eleStreamInfo
											.getAttribute("Value");
								}

							}
						}

						channelRecord.m_StreamArray.add(streamRecord);
					}
				}
			}

			// A channel with children is added even when it carries no App_Data, so its fields may
			// stay unset.
			channelList.add(channelRecord);
		}// Channel
	}

	/**
	 * Collects one BillRecord per Prog child of the first EPGs element. Without an EPGs element
	 * the list is left unchanged.
	 */
	public void ParseBillADIXML(InputStream is, ArrayList<BillRecord> billArray)
			throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		Document doc = dBuilder.parse(is);

		NodeList listEPGList = doc.getElementsByTagName("EPGs");
		if (listEPGList != null && listEPGList.getLength() != 0) {
			Node nodeEPGList = listEPGList.item(0);

			NodeList listEPG = nodeEPGList.getChildNodes();
			if (listEPG == null || listEPG.getLength() == 0) {
				return;
			}

			for (int epgIndex = 0; epgIndex < listEPG.getLength(); epgIndex++) {
				Node nProInfo = listEPG.item(epgIndex);
				if (nProInfo.getNodeName().equals("Prog")) {
					BillRecord tBillRecord = new BillRecord();
					Element proData = (Element) listEPG.item(epgIndex);
					// Date, times and weekday come from attributes of Prog itself, not from
					// App_Data children.
					tBillRecord.m_Date = proData.getAttribute("Prog_Date");
					tBillRecord.m_StarTime = proData
							.getAttribute("Start_Time");
					tBillRecord.m_EndTime = proData.getAttribute("End_Time");
					tBillRecord.m_Week = proData.getAttribute("DayOfWeek");

					// The name is the whole text content of Prog, including the text of any nested
					// elements.
					tBillRecord.m_Name = nProInfo.getTextContent();
					billArray.add(tBillRecord);
				}
			}
		}
	}

	/**
	 * Returns the Total_Count value, not the number of records added, and appends one
	 * ProgramRecord per Asset under the first AssetList. The total stays 0 when Title has no
	 * Total_Count. When there is no Title at all, the method returns 0 before any asset is read.
	 */
	public int ParseProgramADIXML(InputStream is,ArrayList<ProgramRecord> list)
			throws SAXException, IOException, ParserConfigurationException {
		int total = 0;

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		Document doc = dBuilder.parse(is);

		// getElementsByTagName searches the whole document, so this is the first Title element in
		// document order.
		NodeList listTypeNodeList = doc.getElementsByTagName("Title");
		if (listTypeNodeList == null || listTypeNodeList.getLength() == 0)
			return 0;

		NodeList listTypeChild = listTypeNodeList.item(0).getChildNodes();
		if (listTypeChild == null || listTypeChild.getLength() == 0) {
			return 0;
		}

		for (int i = 0; i < listTypeChild.getLength(); i++) {
			if (listTypeChild.item(i).getNodeName().equals("App_Data")) {
				Element eTotal = (Element) listTypeChild.item(i);
				if ("Total_Count".equals(eTotal.getAttribute("Name"))) {
					// A Value that is not an integer throws NumberFormatException, which is
					// unchecked and leaves the method before any asset is added.
					total = Integer.valueOf(eTotal.getAttribute("Value"));
				}
			}
		}

		NodeList listTypeList = doc.getElementsByTagName("AssetList");
		if (listTypeList == null || listTypeList.getLength() == 0)
			return total;

		NodeList listAssetList = listTypeList.item(0).getChildNodes();
		if (listAssetList == null || listAssetList.getLength() == 0) {
			return total;
		}

		for (int i = 0; i < listAssetList.getLength(); i++) {
			if (listAssetList.item(i).getNodeName().equals("Asset")) {
				NodeList listAsset = listAssetList.item(i).getChildNodes();
				if (listAsset == null || listAsset.getLength() == 0) {
					continue;
				}
				ProgramRecord rProgram = new ProgramRecord();
				for (int j = 0; j < listAsset.getLength(); j++) {
					if (listAsset.item(j).getNodeName().equals("App_Data")) {
						Element eAsset = (Element) listAsset.item(j);
						if ("Package_ID"
								.equals(eAsset.getAttribute("Name"))) {
							rProgram.m_ID = eAsset.getAttribute("Value");
						} else if ("Title".equals(eAsset.getAttribute("Name"))) {
							rProgram.m_Name = eAsset.getAttribute("Value");
						} else if ("Actors".equals(eAsset.getAttribute("Name"))) {
							rProgram.m_Actor = eAsset.getAttribute("Value");
						} else if ("Summary_Long".equals(eAsset.getAttribute("Name"))) {
							rProgram.m_Synopsis = eAsset.getAttribute("Value");
						} else if ("Poster_URL".equals(eAsset.getAttribute("Name"))) {
							rProgram.m_PosterImageURL = eAsset
									.getAttribute("Value");
						} else if ("Thumb_URL".equals(eAsset.getAttribute("Name"))) {
							rProgram.m_ThumbnailImageURL = eAsset
									.getAttribute("Value");
						} else if ("First_Asset_ID".equals(eAsset
								.getAttribute("Name"))) {
							rProgram.m_FileID = eAsset.getAttribute("Value");
						} else if ("PublisherDate".equals(eAsset
								.getAttribute("Name"))) {
							rProgram.m_PublisherDate = eAsset.getAttribute("Value");
						}else if ("PlayTime".equals(eAsset
								.getAttribute("Name"))) {
							// PlayTime is in milliseconds and is stored as whole minutes,
							// truncated: 5400000 becomes "90" and 119999 becomes "1". An empty
							// value becomes "0", and a non-numeric one throws
							// NumberFormatException.
							String duration1 = eAsset.getAttribute("Value");
							if (duration1.equals(""))
								rProgram.m_Duration = "0";
							else{
								int nInt = Integer.parseInt(duration1);
								nInt = nInt / 60000;
								duration1 = String.valueOf(nInt);
								rProgram.m_Duration = duration1;
							}
						}else if ("Score".equals(eAsset.getAttribute("Name"))) {
							rProgram.m_Score = eAsset.getAttribute("Value");
						}else if ("Director".equals(eAsset.getAttribute("Name"))) {
							rProgram.m_Director = eAsset.getAttribute("Value");
						}
					}
				}

				list.add(rProgram);
			}
		}
		
		return total;
	}

	/**
	 * Builds one PartRecord per distinct Episode_ID under the first EpisodeList. Each Episode
	 * element carries one stream, so several Episode elements sharing an ID merge into one
	 * PartRecord that holds all their streams.
	 */
	public void ParsePartADIXML(InputStream is, ArrayList<PartRecord> list)
			throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		Document doc = dBuilder.parse(is);

		NodeList listNodeList = doc.getElementsByTagName("EpisodeList");
		if (listNodeList == null || listNodeList.getLength() == 0)
			return;
		NodeList listEpisode = listNodeList.item(0).getChildNodes();
		if (listEpisode == null || listEpisode.getLength() == 0) {
			return;
		}

		for (int i = 0; i < listEpisode.getLength(); i++) {

			if (listEpisode.item(i).getNodeName().equals("Episode")) {
				NodeList listEpisodeInfo = listEpisode.item(i).getChildNodes();
				if (listEpisodeInfo == null || listEpisodeInfo.getLength() == 0) {
					continue;
				}
				PartRecord partRecord = new PartRecord();
				// Stream fields come from the same App_Data list as the episode fields. Here the
				// URL is read from Stream_HTTP_URL, not the HLS key used for channels.
				StreamRecord streamRecord = new StreamRecord();
				for (int j = 0; j < listEpisodeInfo.getLength(); j++) {
					if (listEpisodeInfo.item(j).getNodeName().equals("App_Data")) {
						Element eEpisodeInfo = (Element) listEpisodeInfo.item(j);
						if ("Episode_ID".equals(eEpisodeInfo.getAttribute("Name"))) {
							partRecord.m_ID = eEpisodeInfo.getAttribute("Value");
						} else if ("Episode_Name".equals(eEpisodeInfo
								.getAttribute("Name"))) {
							partRecord.m_Name = eEpisodeInfo.getAttribute("Value");
						} else if ("Stream_Name".equals(eEpisodeInfo
								.getAttribute("Name"))) {
							streamRecord.m_Name = eEpisodeInfo
									.getAttribute("Value");
						} else if ("Stream_Type".equals(eEpisodeInfo
								.getAttribute("Name"))) {
							streamRecord.m_Type = eEpisodeInfo
									.getAttribute("Value");
						} else if ("Stream_HTTP_URL".equals(eEpisodeInfo
								.getAttribute("Name"))) {
							streamRecord.m_URL = eEpisodeInfo
									.getAttribute("Value");
						}
					}
				}
				
				

				boolean found = false;

				// The search covers the whole list, including records the caller put there before
				// this call, so an episode can join a part that already exists.
				int nSize = list.size();
				for (int index = 0; index < nSize; index++) {
					PartRecord tPartRecord = list.get(index);

					// Example: Episode elements with IDs 7, 8 and 7 give two parts, and part 7
					// holds two streams.
					if (tPartRecord.m_ID.equals(partRecord.m_ID)) {
						tPartRecord.m_StreamArray.add(streamRecord);
						found = true;
						break;
					}
				}

				if (!found){
					
					// Only the first occurrence of an ID becomes a record, so its name is the one
					// that stays. Later duplicates add only their stream.
					partRecord.m_StreamArray.add(streamRecord);
					list.add(partRecord);
				}


			}
		}
	}


}
