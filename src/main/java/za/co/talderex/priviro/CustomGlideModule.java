/*
 * Glide module that turns on debug logging and replaces the default bitmap pool with an LRU pool
 * sized from the device screen.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

public class CustomGlideModule extends AppGlideModule
{
    @Override
    public void applyOptions(Context context, GlideBuilder builder){

        builder.setLogLevel(Log.DEBUG);
        // The calculator turns a count of screens into bytes, so the pool holds about three
        // full-screen bitmaps.
        MemorySizeCalculator calc = new MemorySizeCalculator.Builder(context).setBitmapPoolScreens(3).build();
        builder.setBitmapPool(new LruBitmapPool(calc.getBitmapPoolSize()));
        // The superclass is called last, after both options have been set on the builder.
        super.applyOptions(context, builder);
    }
}
