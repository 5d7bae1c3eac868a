/*
 * Feeds a Gallery with program posters as an endless carousel. The constructor builds every
 * ImageView up front, each showing a placeholder until its own ImageDownloader task fetches a
 * poster resized to 630x350 and swaps it in. getCount reports a huge count so the gallery keeps
 * scrolling, and getView maps each position back onto the fixed set of views by modulo.
 */
package viewgood.ClassLibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;

import viewgood.DataStructure.ProgramRecord;
import viewgood.spp35stb.R;

public class ImageAdapter extends BaseAdapter
{
	public ImageAdapter(Context c,ArrayList<ProgramRecord> programArray,String server)
	{
		m_Context = c;
		m_ServerAddress = server;
		// At most five programs are used. With five or more, nCount stays 5 and only the first
		// five posters load. With none, nCount is 0 and no views are made.
		if (programArray.size() < 5)
			nCount = programArray.size();
		// A list shorter than five is repeated until there are at least five views, so the
		// gallery never shows one view at two positions at once.
		int nViews = nCount;
		while (nViews > 0 && nViews < 5)
			nViews += nCount;
		
		for(int i=0;i< nViews;i++)
		{
			ImageView imgView = new ImageView(m_Context);  
			imgView.setImageResource(R.drawable.posterplaceholder1);
			ImageDownloader imgDownloader = new ImageDownloader();  
			imgDownloader.setNewSize(630, 350);
			imgDownloader.setImageView(imgView);  
			// Example: three programs give nViews 6, and the views fetch posters 0, 1, 2, 0, 1, 2.
			imgDownloader.execute(String.format("http://%s%s",m_ServerAddress,programArray.get(i % nCount).m_PosterImageURL));
			imgView.setClickable(true);
			imgView.setFocusable(true);
			imgView.setFocusableInTouchMode(true);
			imgView.setNextFocusDownId(666);
			imgView.setScaleType(ScaleType.CENTER);
			
			imgView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						v.setBackgroundColor(Color.BLUE);
					else
						v.setBackgroundColor(Color.TRANSPARENT);
				}
			});
			
			// The 630x350 bitmap sits centered and unscaled in this 640x360 view, so the blue
			// focus background shows as a border around it.
			imgView.setLayoutParams(new Gallery.LayoutParams(640,360));
			m_ImageViewList.add(imgView);
		}
	}
	
	@Override
	public int getCount() {
		// With any views present, Integer.MAX_VALUE lets the gallery scroll without end. getItem
		// and getView wrap each position onto the list, so position 12 with 6 views gives view 0.
		if (nCount == 0) return 0;
		else return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return m_ImageViewList.get(position % m_ImageViewList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return m_ImageViewList.get(position % m_ImageViewList.size());
	}
	
	//数据
	private ArrayList<ImageView> m_ImageViewList = new ArrayList<ImageView>();
    int nCount = 5;
    //载入网络图片所需要的图片路径
    private String m_ServerAddress;
    //父对象
    private Context m_Context;
}
