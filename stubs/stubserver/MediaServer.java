/*
 * Loads the tab-separated catalogue.txt resource into class, program, channel and guide records,
 * derives the set of known part and channel stream paths from them, and serves every request from
 * one HttpServer handler bound to 127.0.0.1. The handler picks a builder by exact path or regex
 * and prefixes its XML with a UTF-8 declaration; a path with no match, an unknown package or a
 * missing image gets 404. A comma-bearing path for a known stream appends a Session to the shared
 * list, and its index becomes the session URL, so later Play_Start or Play_Teardown calls find it
 * by that index.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the media server the set-top box client talks to, which is not to be had here.
 * It answers every path the client calls (program lists, classes, packages, channels, guides,
 * loaded-URL play requests and their Play_Start/Play_Teardown calls, images) from the catalogue in
 * catalogue.txt beside it, on 127.0.0.1 and the port it is given (0 for a free one).
 */
public class MediaServer {

	/** A play session opened by a loaded-URL request for a known stream. */
	public static class Session {
		public final String stream;
		/** The base URL the loaded-URL request answered. */
		public final String base;
		/** What followed the stream path, e.g. "StartTime=0,EndTime=-1,UserName=guest,...". */
		public final String options;
		public volatile boolean started;
		public volatile boolean tornDown;

		Session(String stream, String options, String base) {
			this.stream = stream;
			this.options = options;
			this.base = base;
		}
	}

	private static final int PAGE_SIZE = 20;
	private static final Pattern LIST = Pattern.compile("/viewgood/adi/adi/STB/List/STB_List_(.+)_update_page_(\\d+)\\.xml");
	private static final Pattern PACKAGE = Pattern.compile("/viewgood/adi/adi/STB/Package/STB_Package_(.+)\\.xml");
	private static final Pattern EPG = Pattern.compile("/viewgood/adi/adi/STB/LiveEpg/EPG_(.+)\\.XML");
	private static final Pattern SESSION = Pattern.compile("/session/(\\d+),Method=(Play_Start|Play_Teardown)");

	private final HttpServer m_Server;
	private final List<String[]> m_Classes = new ArrayList<String[]>();
	/** The catalogue's program records; a test may drop some before the client asks for them. */
	public final List<String[]> m_Programs = new ArrayList<String[]>();
	private final List<String[]> m_Channels = new ArrayList<String[]>();
	private final List<String[]> m_Epg = new ArrayList<String[]>();
	/** Paths of the part and channel streams there are. */
	private final Set<String> m_Streams = new HashSet<String>();
	public final List<Session> sessions = Collections.synchronizedList(new ArrayList<Session>());

	public MediaServer(int port) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				MediaServer.class.getResourceAsStream("catalogue.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\t", -1);
				if (f[0].equals("class"))
					m_Classes.add(f);
				else if (f[0].equals("program"))
					m_Programs.add(f);
				else if (f[0].equals("channel"))
					m_Channels.add(f);
				else if (f[0].equals("epg"))
					m_Epg.add(f);
			}
		}
		for (String[] p : m_Programs)
			for (int part = 1; part <= Integer.parseInt(p[10]); part++)
				for (int i = 0; i < p[11].split(",").length; i++)
					m_Streams.add(vodStream(p[1], part, i));
		for (String[] c : m_Channels)
			for (int i = 0; i < c[3].split(",").length; i++)
				m_Streams.add(liveStream(c[1], i));

		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_Server.createContext("/", this::handle);
		m_Server.start();
	}

	/** Host and port, as the client's server-address setting takes it. */
	public String address() {
		return "127.0.0.1:" + m_Server.getAddress().getPort();
	}

	public void stop() {
		m_Server.stop(0);
	}

	private static String vodStream(String programId, int part, int stream) {
		return String.format("/vod/%s_%d_%d.mp4", programId, part, stream);
	}

	private static String liveStream(String channelId, int stream) {
		return String.format("/live/%s_%d.m3u8", channelId, stream);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher m;
		String xml = null;
		byte[] body = null;
		if (path.equals("/viewgood/adi/adi/STB/Top/STB_Top_update_class_1_all.xml")) {
			List<String[]> top = programsWhere(p -> p[3].equals("1"));
			xml = programList(top, 1, top.size());
		} else if (path.equals("/viewgood/adi/adi/STB/Class/STB_Class_1.xml")) {
			StringBuilder sb = new StringBuilder("<ADI><Child>");
			for (String[] c : m_Classes)
				sb.append("<Class>").append(data("Class_ID", c[1])).append(data("Class_Name", c[2]))
						.append(data("Class_Order", c[1])).append("</Class>");
			xml = sb.append("</Child></ADI>").toString();
		} else if ((m = LIST.matcher(path)).matches()) {
			String classId = m.group(1);
			xml = programList(programsWhere(p -> p[2].equals(classId)), Integer.parseInt(m.group(2)), PAGE_SIZE);
		} else if (path.equals("/viewgood/pad/portal/Get_search_STB.ashx")) {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String key = q.getOrDefault("searchkey", "");
			xml = programList(programsWhere(p -> p[4].contains(key)), Integer.parseInt(q.get("page")),
					Integer.parseInt(q.get("pagesize")));
		} else if ((m = PACKAGE.matcher(path)).matches()) {
			xml = packageXml(m.group(1));
		} else if (path.equals("/viewgood/adi/adi/STB/LiveChannel/List_Channels_-2.xml")) {
			xml = channelList();
		} else if ((m = EPG.matcher(path)).matches()) {
			xml = guide(m.group(1));
		} else if ((m = SESSION.matcher(path)).matches()) {
			Session s = sessions.get(Integer.parseInt(m.group(1)));
			if (m.group(2).equals("Play_Start"))
				s.started = true;
			else
				s.tornDown = true;
			xml = "<Response><Result>true</Result></Response>";
		} else if (path.startsWith("/images/")) {
			try (InputStream in = MediaServer.class.getResourceAsStream(path.substring("/images/".length()))) {
				body = in == null ? null : in.readAllBytes();
			}
		} else if (path.contains(",")) {
			xml = play(path.substring(0, path.indexOf(',')), path.substring(path.indexOf(',') + 1));
		}
		if (xml != null)
			body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	/** A loaded-URL request: a known stream opens a session and answers its base URL. */
	private String play(String stream, String options) {
		if (!m_Streams.contains(stream))
			return "<Response><Result>false</Result></Response>";
		Session session;
		synchronized (sessions) {
			session = new Session(stream, options, String.format("http://%s/session/%d", address(), sessions.size()));
			sessions.add(session);
		}
		return "<Response><Result>true</Result><StreamURL>" + session.base + "</StreamURL></Response>";
	}

	private List<String[]> programsWhere(Predicate<String[]> test) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] p : m_Programs)
			if (test.test(p))
				found.add(p);
		return found;
	}

	/** One page of programs; Total_Count is the number of all of them. */
	private String programList(List<String[]> programs, int page, int pageSize) {
		StringBuilder sb = new StringBuilder("<ADI><Title>").append(data("Total_Count", String.valueOf(programs.size())))
				.append("</Title><AssetList>");
		for (int i = (page - 1) * pageSize; i < Math.min(programs.size(), page * pageSize); i++) {
			String[] p = programs.get(i);
			sb.append("<Asset>").append(data("Package_ID", p[1])).append(data("Title", p[4]))
					.append(data("Actors", p[5])).append(data("Director", p[6])).append(data("PlayTime", p[7]))
					.append(data("Score", p[8])).append(data("Poster_URL", "/images/" + p[9]))
					.append(data("Thumb_URL", "/images/" + p[9])).append(data("Summary_Long", p[12]))
					.append("</Asset>");
		}
		return sb.append("</AssetList></ADI>").toString();
	}

	/** One Episode element a stream of a part; the client groups them by Episode_ID. */
	private String packageXml(String programId) {
		for (String[] p : m_Programs) {
			if (!p[1].equals(programId))
				continue;
			StringBuilder sb = new StringBuilder("<ADI><EpisodeList>");
			String[] streams = p[11].split(",");
			for (int part = 1; part <= Integer.parseInt(p[10]); part++)
				for (int i = 0; i < streams.length; i++)
					sb.append("<Episode>").append(data("Episode_ID", programId + "_" + part))
							.append(data("Episode_Name", "第" + part + "集")).append(data("Stream_Name", streams[i]))
							.append(data("Stream_Type", "mp4"))
							.append(data("Stream_HTTP_URL", vodStream(programId, part, i))).append("</Episode>");
			return sb.append("</EpisodeList></ADI>").toString();
		}
		return null;
	}

	private String channelList() {
		StringBuilder sb = new StringBuilder("<ADI><ChannelList>");
		for (String[] c : m_Channels) {
			sb.append("<Channel>").append(data("Channel_ID", c[1])).append(data("Channel_Name", c[2])).append("<StreamList>");
			String[] streams = c[3].isEmpty() ? new String[0] : c[3].split(",");
			for (int i = 0; i < streams.length; i++) {
				String[] s = streams[i].split(":");
				sb.append("<Stream>").append(data("Stream_ID", c[1] + "_" + i)).append(data("Stream_Name", s[0]))
						.append(data("Stream_Type", "hls")).append(data("Stream_HLS_URL", liveStream(c[1], i)))
						.append(data("IsStore", s[1])).append("</Stream>");
			}
			sb.append("</StreamList></Channel>");
		}
		return sb.append("</ChannelList></ADI>").toString();
	}

	/** The channel's rows on each of the seven days that end today, oldest day first. */
	private String guide(String channelId) {
		StringBuilder sb = new StringBuilder("<ADI><EPGs>");
		for (LocalDate day = LocalDate.now().minusDays(6); !day.isAfter(LocalDate.now()); day = day.plusDays(1))
			for (String[] e : m_Epg)
				if (e[1].equals(channelId))
					sb.append(String.format("<Prog Prog_Date=\"%s\" Start_Time=\"%s\" End_Time=\"%s\" DayOfWeek=\"%d\">%s</Prog>",
							day, e[2], e[3], day.getDayOfWeek().getValue() % 7, e[4]));
		return sb.append("</EPGs></ADI>").toString();
	}

	private static String data(String name, String value) {
		return String.format("<App_Data Name=\"%s\" Value=\"%s\"/>", name,
				value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"));
	}

	private static Map<String, String> query(String query) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String pair : query.split("&"))
			q.put(pair.substring(0, pair.indexOf('=')),
					URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return q;
	}
}
