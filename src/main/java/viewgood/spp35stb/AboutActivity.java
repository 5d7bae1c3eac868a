/*
 * Shows the about layout and stores the server address read from the application context, which
 * must be an STBApp.
 */
package viewgood.spp35stb;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity 
{
	String m_ServerAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		m_ServerAddress = ((STBApp)getApplicationContext()).getServerAddress();
		
	}
	
	
	
}
