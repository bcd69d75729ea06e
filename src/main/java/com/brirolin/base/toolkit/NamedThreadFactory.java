/*
 * Wraps the JDK default thread factory and renames each thread to the given name plus "-thread-"
 * and a counter, e.g. "io-thread-1", "io-thread-2". getThreadName is synchronized, so concurrent
 * creations get distinct numbers.
 */
package com.brirolin.base.toolkit;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    public ThreadFactory mFactory;
    public String mName;
    public int mRef = 0;

    public NamedThreadFactory(String name) {
        mName = name;
        mFactory = Executors.defaultThreadFactory();
    }

    @Override
    public Thread newThread(@NonNull Runnable target) {
        final Thread t = mFactory.newThread(target);
        if (t != null) {
            t.setName(getThreadName());
        }
        return t;
    }

    @NonNull
    public final synchronized String getThreadName() {
        mRef++;
        return mName + "-thread-" + mRef;
    }

}
