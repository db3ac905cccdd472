package com.sylelio.es2installer.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import b.a.a.l;
import b.a.a.m;

/**
 * Narrows the inherited builder methods to return GlideRequestBuilder so calls chain without
 * casts. Each cast requires the inherited method to return this builder or a copy of the same
 * runtime class.
 */
public class GlideRequestBuilder<TranscodeType> extends l<TranscodeType> implements Cloneable {
    /**
     * Package-private; builders are created by GlideRequestManager.
     */
    GlideRequestBuilder(b.a.a.e_2 glide, m requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> I() {
        return (GlideRequestBuilder<TranscodeType>) super.I();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> J() {
        return (GlideRequestBuilder<TranscodeType>) super.J();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> K() {
        return (GlideRequestBuilder<TranscodeType>) super.K();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(float v) {
        return (GlideRequestBuilder<TranscodeType>) super.a(v);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(b.a.a.j priority) {
        return (GlideRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(b.a.a.t.a_2<?> other) {
        return (GlideRequestBuilder<TranscodeType>) super.a(other);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(b.a.a.t.e_2<TranscodeType> requestListener) {
        // Returns this instead of the super result, so the chain continues on this builder with
        // the narrowed type.
        super.a(requestListener);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.load.g_2 option) {
        return (GlideRequestBuilder<TranscodeType>) super.a(option);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.load.n.j strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.load.p.c.j strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(Class<?> clazz) {
        return (GlideRequestBuilder<TranscodeType>) super.a(clazz);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(Object model) {
        // Same as the listener setter: the chain continues on this builder.
        super.a(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(String model) {
        // String models follow the same rule as object models and return this builder.
        super.a(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.a(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> b(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.b(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The cast holds as long as the inherited clone keeps the runtime class.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
