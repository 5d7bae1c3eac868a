/*
 * Sizes the player's video: in stretch mode it takes the whole space the parent offers, otherwise
 * it leaves sizing to the platform VideoView, which keeps the aspect ratio.
 */
package viewgood.spp35stb;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player's video view. "比例" keeps the video's aspect ratio inside the view's bounds; "拉伸"
 * stretches the picture to fill the parent.
 */
public class VideoView extends android.widget.VideoView {

	private boolean m_bStretch = false;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoMode(String mode) {
		// Only the exact text "拉伸" turns stretching on, and calling equals on the literal means a
		// null mode simply keeps the aspect ratio.
		m_bStretch = "拉伸".equals(mode);
		// Without a new layout pass, the mode would only take effect the next time something else
		// remeasures the view.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize(0, spec) returns the spec's size for AT_MOST and EXACTLY, so the view
		// fills the offered box; under UNSPECIFIED it returns 0.
		if (m_bStretch)
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
