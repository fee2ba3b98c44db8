package com.teltavan.tronlightbikegame.game;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontOverride {

    // Replaces a static Typeface field (e.g. a system default) with the bundled font via reflection.
    public static void setTypefaceField(Context context, String fieldName)
    {
        try
        {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/legacyfontzaa.ttf");
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // The null target works because the field is static. Any exception leaves the field
            // unchanged, because set is the last step.
            field.set(null, typeface);
        }
        catch (Exception e)
        {
            // keep the system typeface if the override fails
        }
    }

}
