/*
 * Works as a JUnit rule around each test. The callable runs once per before, so the default makes
 * a new temporary folder for every test. get returns null until before has run.
 */
package nl.teltevex.topogps.misc;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/** A test's local server on a data folder (an empty one by default); the app's server setting points at it meanwhile. */
public class TestAppServer extends ExternalResource {

    private final Callable<File> dataDir;
    private LocalServer server;

    public TestAppServer() {
        this(() -> Files.createTempDirectory("server").toFile());
    }

    public TestAppServer(Callable<File> dataDir) {
        this.dataDir = dataDir;
    }

    public LocalServer get() {
        return server;
    }

    @Override
    protected void before() throws Exception {
        server = LocalServer.start(dataDir.call());
        AppServer.setBaseURL(server.getBaseURL());
    }

    @Override
    protected void after() {
        server.stop();
        // Clearing the URL keeps later tests from reaching the stopped server.
        AppServer.setBaseURL(null);
    }
}
