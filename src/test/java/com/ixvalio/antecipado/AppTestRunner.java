package com.ixvalio.antecipado;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric as the app's host: like Android, it creates the manifest's content providers
 * (ANDataBase, which opens the database, and Facebook's init provider) before the Application.
 * Retrofit hands its answers to the main thread only when the VM is named Dalvik, as on a phone;
 * on this JVM it would call the app back on OkHttp's threads, so its platform is chosen as a
 * phone's.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, bootstrappedMethod.getDeclaringClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
