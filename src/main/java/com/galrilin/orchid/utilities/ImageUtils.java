/*
 * Turns raw image bytes into an Android Drawable, or into a smaller, lower-quality JPEG. Both
 * decode with BitmapFactory, and the JPEG path returns null when the bytes cannot be decoded.
 */
package com.galrilin.orchid.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ImageUtils
{
    /**
     * A null array fails on raw.length, which is caught, logged and turned into a null result.
     */
    public static Drawable decodeDrawable(byte[] raw)
    {
        try
        {
            final Bitmap bm = BitmapFactory.decodeByteArray(raw, 0, raw.length);
            return new BitmapDrawable(bm);
        }
        catch (Exception e)
        {
            AppLog.error("ImageUtil", e.getMessage());
            return null;
        }
    }

    public static byte[] compressToJpeg(byte[] imageBytes)
    {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks the decoder for a subsampled bitmap with fewer pixels than the source, cutting
            // memory use and output size.
            options.inSampleSize = 3;
            final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            if (bitmap == null) return null;

            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 40 on the 0 to 100 scale favours small output over detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
            final byte[] result = stream.toByteArray();

            stream.flush();
            stream.close();
            return result;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
