/*
 * Wraps Android's Base64 encoder for image bytes; NO_WRAP keeps line breaks out of the text.
 */
package com.galrilin.orchid.utilities;

import android.util.Base64;

public final class ImageEncoder
{
    /**
     * Returns the image bytes as Base64 text on one line, so it can travel as a form field.
     */
    public static String encode(byte[] raw)
    {
        return Base64.encodeToString(raw, Base64.NO_WRAP);
    }
}
