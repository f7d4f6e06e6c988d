/*
 * Produces a bitmap that is larger than the source by margin on every side and paints only the
 * inner area, with the source clipped to a rounded rectangle. For example, a 100x60 logo with
 * margin 5 and radius 10 gives a 110x70 result, and the logo covers (5,5) to (105,65) with corners
 * of radius 10.
 */
package android_support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Draws a logo with rounded corners inside a transparent margin.
 */
public class LogoTransformation implements ResourceTransformation<Bitmap> {

    private final BitmapPool pool;
    private final int radius;
    private final int margin;

    public LogoTransformation(Context context, int radius, int margin) {
        pool = Glide.get(context).getBitmapPool();
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // A pooled bitmap of the padded size is reused, and a new one is created only when the
        // pool has none.
        Bitmap bitmap = pool.get(width + 2 * margin, height + 2 * margin, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width + 2 * margin, height + 2 * margin, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(bitmap);
        // The translation moves the shader too, so the whole logo lies inside the margin.
        canvas.translate(margin, margin);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return BitmapResource.obtain(bitmap, pool);
    }

    @Override
    public String getId() {
        // The id is built only from radius and margin, so instances with equal values report the
        // same id.
        return "LogoTransformation(" + radius + "," + margin + ")";
    }
}
