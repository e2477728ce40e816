package ua.net.tordavik.indus;

import backendstub.BackendStub;

import java.io.IOException;
import java.io.UncheckedIOException;

/** The backend stand-in, started once, with the app pointed at it before the app reads its address. */
public final class Backend {

    private static BackendStub stub;

    private Backend() {
    }

    public static synchronized BackendStub get() {
        if (stub == null) {
            try {
                stub = new BackendStub().start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("indus.backend", stub.baseUrl());
        }
        return stub;
    }
}
