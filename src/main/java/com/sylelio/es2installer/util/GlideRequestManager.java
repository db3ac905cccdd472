package com.sylelio.es2installer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import b.a.a.m;

/**
 * Request manager whose typed requests are always GlideRequestBuilder instances.
 */
public class GlideRequestManager extends m {
    public GlideRequestManager(b.a.a.e_2 glide, b.a.a.q.h_2 lifecycle, b.a.a.q.m requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> a(Class<ResourceType> resourceType) {
        // The narrowing casts in e(), f() and loadString hold when the inherited methods create
        // their builders through this method.
        return new GlideRequestBuilder<>(b_4, this, resourceType, c);
    }

    @Override
    public GlideRequestBuilder<Bitmap> e() {
        return (GlideRequestBuilder<Bitmap>) super.e();
    }

    public GlideRequestBuilder<Drawable> loadString(String model) {
        return (GlideRequestBuilder<Drawable>) super.a(model);
    }

    @Override
    public GlideRequestBuilder<Drawable> f() {
        return (GlideRequestBuilder<Drawable>) super.f();
    }

    @Override
    protected void a(b.a.a.t.f_2 toSet) {
       // Options that are not already GlideRequestOptions are copied into a new instance, so the
       // superclass only ever receives that type.
       super.a(toSet instanceof GlideRequestOptions ? (GlideRequestOptions) toSet : new GlideRequestOptions().a(toSet));
    }
}
