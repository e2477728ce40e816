package ua.net.tordavik.indus;

import backendstub.BackendStub;

import java.io.IOException;
import java.io.UncheckedIOException;

/** The backend stand-in, started once, with the app pointed at it before the app reads its address. */
public final class Backend {

    private static BackendStub stub;

    private Backend() {
    }

    /**
     * Synchronized, so concurrent first calls start one stub only.
     */
    public static synchronized BackendStub get() {
        if (stub == null) {
            // Retrofit knows Android by the VM's name; as on a device, its callbacks then come on
            // the main looper.
            String vm = System.getProperty("java.vm.name");
            // Class.forName initializes Platform while the name reads Dalvik. finally puts the
            // real name back even if loading fails.
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform");
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            } finally {
                System.setProperty("java.vm.name", vm);
            }
            try {
                stub = new BackendStub().start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Set only once the stub is listening, so its address is known before the app reads
            // the property.
            System.setProperty("indus.backend", stub.baseUrl());
        }
        return stub;
    }

    /** Takes the steps while the stand-in holds its answers, then lets them come (a second). */
    public static void whileTheServerWaits(Runnable steps) {
        // The steps run while holding the stub's lock, and answers are held back for that time.
        synchronized (get()) {
            steps.run();
        }
        long end = System.currentTimeMillis() + 1000;
        // Then a second of real and looper time for the held answers to arrive and be handled.
        AppHost.idleUntil(() -> System.currentTimeMillis() > end);
    }
}
