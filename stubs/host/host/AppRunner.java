// Stand-in for the device: runs the app under Robolectric (the host of this phone app here) with the
// backend replacement (stubs/server) started once per JVM on a free port of 127.0.0.1, and points the
// app at it through the setting App reads at start (system property api.host).
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.Server;

public class AppRunner extends RobolectricTestRunner {
    private static Server server;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    static synchronized Server startServer() {
        if (server == null) {
            try {
                server = Server.start(Integer.getInteger("server.port", 0));
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
            System.setProperty("api.host", "http://127.0.0.1:" + server.port() + "/api/v1/");
        }
        return server;
    }

    public static Server server() {
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The server and the host keep one copy for all tests, outside Robolectric's sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server.")
                .doNotAcquireClass(AppRunner.class.getName())
                .build();
    }
}
