/*
 * Starts the replacement server by reflection with this port and its data file, then polls the
 * port until something accepts a connection.
 */
package com.ixvalio.antecipado;

import java.io.IOException;
import java.net.Socket;

/**
 * Starts the replacement of the app's remote services (stubs/server) once per JVM, outside
 * Robolectric's sandbox, on the port the settings in res/values/settings.xml name.
 */
public final class ReplacementServers {

    public static final int PORT = 8089;

    private ReplacementServers() { }

    public static synchronized void start() {
        // Returns at once if the port already answers, so repeated calls start nothing new.
        if (listening()) return;
        try {
            Class<?> server = Class.forName("stubserver.ReplacementServer", true, ClassLoader.getSystemClassLoader());
            server.getMethod("main", String[].class).invoke(null,
                    (Object) new String[]{String.valueOf(PORT), "stubs/server/data.json"});
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
        // Waits at most 100 polls of 50 ms, five seconds, and returns without error even if the
        // port never opens.
        for (int i = 0; i < 100 && !listening(); i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    private static boolean listening() {
        // A connection that opens means the port is listening; it is closed at once.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
