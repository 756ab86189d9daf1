package za.co.talderex.priviro;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} kept by {@link GlideRequests} as its default options. Its methods return
 * this subclass.
 */
@SuppressWarnings({"unused", "deprecation"})
public final class GlideOptions extends RequestOptions implements Cloneable {

    // Copies only the options that were set on options; GlideRequests.setRequestOptions uses this
    // to turn a plain RequestOptions into a GlideOptions.
    @Override
    @NonNull
    @CheckResult
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideOptions) super.apply(options);
    }
}
