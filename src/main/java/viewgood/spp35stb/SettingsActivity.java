/*
 * Edits the server address, default stream label and video-mode label that the application object
 * holds. onCreate reads the three values from STBApp, shows the address and checks the radio
 * button whose label matches each stored value. OK writes the chosen values back to STBApp and to
 * the default SharedPreferences under the three key constants, then closes the screen. Cancel
 * closes the screen without saving.
 */
package viewgood.spp35stb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SettingsActivity extends Activity {
	/**
	 * Preference keys under which OK stores the three settings.
	 */
	public final static String SERVER_ADDRESS_BUNDLE_KEY = "SERVER_ADDRESS_BUNDLE_KEY";
	public final static String DEFAULT_STREAM_BUNDLE_KEY = "DEFAULT_STREAM_BUNDLE_KEY";
	public final static String VIDEO_MODE_BUNDLE_KEY = "VIDEO_MODE_BUNDLE_KEY";
	
	public static VGNTV_STBActivity mainActivity;
	
	String m_ServerAddress;
	String m_DefaultStream;
	String m_DefaultVideoMode;
	
	EditText m_ServerAddressEdit;
	RadioGroup m_RadioVideo;
	RadioGroup m_RadioVideoMode;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        
		STBApp appState = (STBApp) getApplicationContext();
		m_ServerAddress = appState.getServerAddress();
		m_DefaultStream = appState.getDefaultStream();
		m_DefaultVideoMode = appState.getDefaultVideoMode();
		
		Log.d("sssd", m_DefaultStream);
		
		m_RadioVideo = (RadioGroup) findViewById(R.id.radioGroup1); 
	    // The stored label picks which button to check; a value that matches no label leaves the
	    // group as the layout defines it.
	    if ("标清".equals(m_DefaultStream)) 
	    {
	    	RadioButton rd = (RadioButton) findViewById(R.id.radio0);
	    	rd.setChecked(true);
	    }
	    else if ("高清".equals(m_DefaultStream)) 
	    {
	    	RadioButton rd = (RadioButton) findViewById(R.id.radio1);
	    	rd.setChecked(true);
	    }	         
	    else if ("超清".equals(m_DefaultStream)) 
	    {
	    	RadioButton rd = (RadioButton) findViewById(R.id.radio2);
	    	rd.setChecked(true);
	    }	
       
	    m_RadioVideoMode = (RadioGroup) findViewById(R.id.radioGroup2); 
	    if ("比例".equals(m_DefaultVideoMode)) 
	    {
	    	RadioButton rd = (RadioButton) findViewById(R.id.radio10);
	    	rd.setChecked(true);
	    }
	    else if ("拉伸".equals(m_DefaultVideoMode)) 
	    {
	    	RadioButton rd = (RadioButton) findViewById(R.id.radio11);
	    	rd.setChecked(true);
	    }	    

		m_ServerAddressEdit = (EditText) findViewById(R.id.editTextAddress);
		m_ServerAddressEdit.setText(m_ServerAddress);
		Button btnOK = (Button) findViewById(R.id.buttonOK);
		// Focus swaps the button background between the selected and normal drawables; Cancel uses
		// the same pair.
		btnOK.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
					v.setBackgroundResource(R.drawable.btndetailplaysel);
				else
					v.setBackgroundResource(R.drawable.btndetailplay);
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				// The address is taken as typed and replaces the one in STBApp at once.
				m_ServerAddress = m_ServerAddressEdit.getText().toString();
				
				STBApp appState = (STBApp) getApplicationContext();
				appState.setServerAddress(m_ServerAddress);
				    				    
				// If no stream button is checked, m_DefaultStream keeps the value loaded in
				// onCreate, so the old setting is saved again; the video mode below works the same
				// way.
				if ( R.id.radio0 == m_RadioVideo.getCheckedRadioButtonId() ) 
				{
					Log.d("222", "0");
					m_DefaultStream = "标清";
				}
				else if ( R.id.radio1 == m_RadioVideo.getCheckedRadioButtonId() ) 
				{
					Log.d("222", "1");					
					m_DefaultStream = "高清";
				}	    				
				else if ( R.id.radio2 == m_RadioVideo.getCheckedRadioButtonId() ) 
				{
					Log.d("222", "2");					
					m_DefaultStream = "超清";
				}				
				appState.setDefaultStream(m_DefaultStream);
				
				
				if ( R.id.radio10 == m_RadioVideoMode.getCheckedRadioButtonId() ) 
				{
					m_DefaultVideoMode = "比例";
				}
				else if ( R.id.radio11 == m_RadioVideoMode.getCheckedRadioButtonId() ) 
				{
					m_DefaultVideoMode = "拉伸";
				}				
				appState.setDefaultVideoMode(m_DefaultVideoMode);
				
				
				// commit writes the three values synchronously before finish closes the screen.
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appState);
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString(SERVER_ADDRESS_BUNDLE_KEY, m_ServerAddress);
				edit.putString(DEFAULT_STREAM_BUNDLE_KEY, m_DefaultStream);
				edit.putString(VIDEO_MODE_BUNDLE_KEY, m_DefaultVideoMode);
				edit.commit();
				
				finish();
			}
		});
		
		Button btnCancel = (Button) findViewById(R.id.buttonCancel);
		btnCancel.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
					v.setBackgroundResource(R.drawable.btndetailplaysel);
				else
					v.setBackgroundResource(R.drawable.btndetailplay);
			}
		});
		// Cancel leaves STBApp and the preferences unchanged.
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				finish();
			}
		});		
	}
}
