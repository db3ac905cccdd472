/*
 * Makes Glide hand out GlideRequestBuilder and GlideRequestOptions instead of the base types.
 * GlideHelper.with casts Glide.with's result to this class. The as() override constructs the typed
 * builder, and the as-methods and loadString narrow their results to it. setRequestOptions makes
 * sure the stored default options are always a GlideRequestOptions.
 */
package com.sylelio.es2installer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
        // The narrowing casts in asBitmap(), asDrawable() and loadString hold when the inherited
        // methods create their builders through this method.
        return new GlideRequestBuilder<>(glide, this, resourceType, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    /**
     * Not an override: it calls RequestManager.load(String), which produces a Drawable builder,
     * and returns it with the narrower type.
     */
    public GlideRequestBuilder<Drawable> loadString(String model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
       // A plain RequestOptions is copied into a new GlideRequestOptions through apply(); an
       // instance that is already a GlideRequestOptions is passed on unchanged.
       super.setRequestOptions(toSet instanceof GlideRequestOptions ? (GlideRequestOptions) toSet : new GlideRequestOptions().apply(toSet));
    }
}
