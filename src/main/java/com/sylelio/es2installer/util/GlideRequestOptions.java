package com.sylelio.es2installer.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

/**
 * Overrides narrow the inherited chaining methods to return GlideRequestOptions, so calls chain
 * without casts. Each cast holds only while the inherited method returns this instance or a copy
 * of the same runtime class.
 */
public final class GlideRequestOptions extends b.a.a.t.f_2 implements Cloneable {
    @Override
    public GlideRequestOptions H() {
        // Returns this rather than the super result, which keeps the narrowed type.
        super.H();
        return this;
    }

    @Override
    public GlideRequestOptions I() {
        return (GlideRequestOptions) super.I();
    }

    @Override
    public GlideRequestOptions J() {
        return (GlideRequestOptions) super.J();
    }

    @Override
    public GlideRequestOptions K() {
        return (GlideRequestOptions) super.K();
    }

    @Override
    public GlideRequestOptions a() {
        return (GlideRequestOptions) super.a();
    }

    @Override
    public GlideRequestOptions a(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions a(int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @Override
    public GlideRequestOptions a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @Override
    public GlideRequestOptions a(b.a.a.j priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @Override
    public GlideRequestOptions a(b.a.a.t.a_2<?> other) {
        return (GlideRequestOptions) super.a(other);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.load.g_2 option) {
        return (GlideRequestOptions) super.a(option);
    }

    @Override
    public <Y> GlideRequestOptions a(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @Override
    public GlideRequestOptions a(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.load.n.j strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.load.p.c.j strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @Override
    public GlideRequestOptions a(Class<?> clazz) {
        return (GlideRequestOptions) super.a(clazz);
    }

    @Override
    public GlideRequestOptions a(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public GlideRequestOptions b(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    @Override
    public GlideRequestOptions clone() {
        // The cast holds as long as the inherited clone keeps the runtime class.
        return (GlideRequestOptions) super.clone();
    }
}
