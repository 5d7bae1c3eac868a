/*
 * A Gallery whose fling handler returns false without calling the base handler, so a fling gesture
 * does not start a fling scroll; all other behaviour is inherited.
 */
package viewgood.spp35stb;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SmoothGallery extends Gallery 
{
	public SmoothGallery(Context context) {
        super(context);
    }
	
	private  boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }
	
	@Override
    public boolean onFling(MotionEvent e1,MotionEvent e2, float velocityX,float velocityY) {        
        return false;
    }
}
