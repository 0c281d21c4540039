/*
 * Retrofit call adapter factory that passes every lookup to a default RxJava2CallAdapterFactory,
 * so it supports the same return types.
 */
package com.quaralia.core.rxjava.adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit call adapter factory for RxJava 2 return types (Observable, Flowable, Single...).
 */
public class RxCallAdapterFactory extends CallAdapter.Factory {

    private final CallAdapter.Factory delegate = RxJava2CallAdapterFactory.create();

    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returns null for return types the delegate does not handle, so Retrofit tries its next
        // factory.
        return delegate.get(returnType, annotations, retrofit);
    }
}
