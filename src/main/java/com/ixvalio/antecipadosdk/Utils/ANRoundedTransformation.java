/*
 * Picasso transformation that crops the largest centered square out of the source bitmap and
 * paints it as a circle on a new bitmap of that size. The corners outside the circle are left
 * undrawn.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

class ANRoundedTransformation implements Transformation {

  @Override public Bitmap transform (Bitmap source) {
    int size = Math.min (source.getWidth (), source.getHeight ());

    // Offsets of the centered square. For example, a 200x100 source gives size 100, x 50 and y 0.
    int x = (source.getWidth () - size) / 2;
    int y = (source.getHeight () - size) / 2;

    Shader shader =
            new BitmapShader (source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    // Shift the shader so the centered square of the source is drawn
    Matrix matrix = new Matrix ();
    // Translating by (-50, 0) in that example maps source columns 50 to 149 onto 0 to 99 of the
    // new bitmap.
    matrix.setTranslate (-x, -y);
    shader.setLocalMatrix (matrix);

    Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);
    paint.setShader (shader);

    Bitmap bitmap = Bitmap.createBitmap (size, size, source.getConfig ());

    Canvas canvas = new Canvas (bitmap);
    canvas.drawOval (new RectF (0f, 0f, size, size), paint);

    // Picasso expects the source to be recycled when a transformation returns a different bitmap.
    source.recycle ();
    return bitmap;
  }

  @Override public String key () {
    // Picasso uses this key to tell transformed results apart in its cache.
    return "circle";
  }
}
