/*
 * Downloads one image over HTTP on a background thread and hands the bitmap to an ImageView, and
 * optionally to a shared list, on the UI thread. Callers set the size, view and list before
 * execute, because doInBackground and onPostExecute read those fields. With a size set, the image
 * is decoded at a power-of-two sample rate near the target and then stretched to it exactly by
 * zoomImage. With no size, it is decoded as is.
 */
package viewgood.ClassLibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ImageDownloader extends AsyncTask<String, Integer, Bitmap> {
	public void setNewSize(int w,int h)
	{
		m_w = w;
		m_h = h;
	}
	
	public void setImageView(ImageView iv) {
		imageView = iv;
	}

	public void setImageList(ArrayList<Bitmap> imagelist) {
		imageList = imagelist;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (imageView != null && result != null) {
			imageView.setImageBitmap(result);

			if (imageList != null)
				imageList.add(result);

		}
	}

	@Override
	public Bitmap doInBackground(String... params) {
		try {
			// Encodes what a URL cannot hold as it is, and keeps its separators and escapes.
			String url = URLEncoder.encode(params[0], "utf-8")
					.replaceAll("\\+", "%20").replaceAll("%3A", ":")
					.replaceAll("%2F", "/").replaceAll("%3F", "?")
					.replaceAll("%3D", "=").replaceAll("%26", "&")
					.replaceAll("%25", "%");
			URL imgUrl = new URL(url);
			HttpURLConnection con = (HttpURLConnection) imgUrl.openConnection();
			con.setDoInput(true);
			con.connect();

			InputStream is = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[100];
			int len = 0;

			while ((len = is.read(buff, 0, buff.length)) > 0) {
				out.write(buff, 0, len);
			}

			byte[] data = out.toByteArray();

			// Both width and height must be nonzero for the resize path. Setting only one falls
			// through to the plain decode.
			if (m_w != 0 && m_h != 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inJustDecodeBounds = true; // 为true的时候不会真正加载图片，而是得到图片的宽高信息。
				// 获取这个图片的宽和高，注意此处的bitmap为null
				// 由于options.inJustDecodeBounds设为了true，该方法并不用实际加载这张图片，而只是得到一些基本的尺寸信息就会立即返回
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);

				// A bounds-only decode reports -1 sizes when the bytes are not a decodable image,
				// so null is returned.
				if ((options.mCancel) || (options.outWidth == -1)
						|| (options.outHeight == -1)) {
					return null;
				}

				int origW = options.outWidth; // 获取图片的宽
				int origH = options.outHeight; // 获取图片的高

				int scale = 1;
				// 根据制定的新长宽计算Bitmap放大或缩小的尺寸
				while (origW / 2 >= m_w && origH / 2 >= m_h) {
					scale *= 2;
					origW /= 2;
					origH /= 2;
				}

				options.inSampleSize = scale; // 设置为刚才计算的压缩比例
				// 当inJustDecodeBounds设为false的时候会加载图片
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);

				is.close();
				out.close();
				con.disconnect();

				// Stretches the sampled bitmap to exactly m_w by m_h, whatever its aspect ratio.
				// The 640x360 example becomes 630x350.
				return zoomImage(bitmap, (double) m_w, (double) m_h);
			} else {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);

				is.close();
				out.close();
				con.disconnect();

				return bitmap;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			return null;
		}

		return null;
	}

	/**
	 * Scales width and height by separate factors, so the result has the requested size in both
	 * directions and the aspect ratio may change. Filtering is on for a smoother result.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	private ImageView imageView;
	private ArrayList<Bitmap> imageList;

	private int m_w = 0;
	private int m_h = 0;
}
