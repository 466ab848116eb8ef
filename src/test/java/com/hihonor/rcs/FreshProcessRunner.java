package com.hihonor.rcs;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a process of its own: a new Robolectric sandbox (class loader), so the app's
 * statics start as in a new process, as they do when a phone starts the app.
 */
public class FreshProcessRunner extends RobolectricTestRunner {
    private static final AtomicInteger PROCESSES = new AtomicInteger();

    public FreshProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process" + PROCESSES.incrementAndGet() + ".Fresh")
                .build();
    }
}
