package com.talsazo.utility.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.litepal.crud.LitePalSupport;

/**
 * Gson for LitePal beans: leaves out LitePal's own state, links back to other beans (a detail's
 * template, which would loop) and picture bytes (too big for the QR code; the sheet shows the
 * thumbnail beside it).
 */
public class MyLitepalGson {
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() == LitePalSupport.class
                    || LitePalSupport.class.isAssignableFrom(f.getDeclaredClass())
                    || f.getDeclaredClass() == byte[].class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
