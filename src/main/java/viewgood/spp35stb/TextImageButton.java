/*
 * Stacks an image above a centered text label in a vertical LinearLayout that is clickable and
 * focusable as one unit. The setters forward to the two child views.
 */
package viewgood.spp35stb;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextImageButton extends LinearLayout {
	
	private ImageView m_ButtonImage;
	private TextView m_ButtonText;
	
	public TextImageButton(Context context, int imageId, int textId)
	{
		super(context);
		
		// Both children must exist before setImageResource and setText run, because those setters
		// write to them.
		m_ButtonImage = new ImageView(context);
		m_ButtonText = new TextView(context);
		
		setImageResource(imageId);
		m_ButtonImage.setPadding(0, 0, 0, 0);
		
		setText(textId);
		// The label defaults to opaque grey (ARGB 0xff7f7f7f); setTextColor changes it.
		setTextColor(0xff7f7f7f);
		m_ButtonText.setGravity(Gravity.CENTER);
		m_ButtonText.setTextSize(20);
		m_ButtonText.setPadding(0, 0, 0, 0);
		
	    setClickable(true);
	    setFocusable(true);
	    
		this.setOrientation(LinearLayout.VERTICAL);
		this.addView(m_ButtonImage);
		this.addView(m_ButtonText);
	}
	
	public void setImageResource(int resId) 
	{
		m_ButtonImage.setImageResource(resId);
	}
	
	public void setText(int resId) 
	{
		m_ButtonText.setText(resId);
	}
	
	public void setText(CharSequence text) 
	{
		m_ButtonText.setText(text);
	}
	
	public void setTextColor(int color) 
	{
		m_ButtonText.setTextColor(color);
	}	
}
