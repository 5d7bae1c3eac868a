/*
 * Holds the server address, default stream and default video mode as process-wide state reached
 * through the application context; RecordActivity reads the server address from it. Each value
 * stays null until its setter runs.
 */
package viewgood.spp35stb;

import android.app.Application;

public class STBApp extends Application {
	
	private String m_ServerAddress;
	private String m_DefaultStream;
	private String m_DefaultVideoMode;
	
    public String getServerAddress() {
    	
		return m_ServerAddress;
	}
	public void setServerAddress(String ServerAddress) {
		this.m_ServerAddress = ServerAddress;
	}
	
	public String getDefaultStream() {
    	
		return m_DefaultStream;
	}
	public void setDefaultStream(String DefaultStream) {
		this.m_DefaultStream = DefaultStream;
	}
	
	public String getDefaultVideoMode() {
    	
		return m_DefaultVideoMode;
	}
	public void setDefaultVideoMode(String VideoMode) {
		this.m_DefaultVideoMode = VideoMode;
	}
}
