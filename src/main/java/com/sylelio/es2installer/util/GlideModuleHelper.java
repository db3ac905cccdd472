package com.sylelio.es2installer.util;

/**
 * Glide module of the application.
 */
public class GlideModuleHelper extends b.a.a.r.a_2 {
}
