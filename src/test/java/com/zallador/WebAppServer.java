/*
 * Runs the web application for tests in embedded Jetty. The constructor starts the test host on a
 * free port, copies src/main/webapp into a temporary directory and rewrites the copied
 * sessions.xml to that port, then starts Jetty on a free loopback port. Tests build addresses with
 * url, get HtmlUnit clients from client and send ClientCommand requests with command. They change
 * or inspect the copied configuration with replace, read and restore, so the sources are never
 * written. close stops Jetty before it closes the host socket.
 */
package com.zallador;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;

import naturalhost.NaturalHost;

/**
 * The web application in an embedded Jetty over a copy of src/main/webapp, with the Natural host
 * stand-in on a free port that the copied sessions.xml points at.
 */
public class WebAppServer implements AutoCloseable {

    public final Path webapp;
    public final ServerSocket host;
    private final Server server;
    private final WebAppContext context;

    public WebAppServer() throws Exception {
        // Port 0 lets the operating system pick a free port; the chosen port is read later through
        // host.getLocalPort().
        host = NaturalHost.start(0);
        webapp = Files.createTempDirectory("webapp");
        Path source = Paths.get("src/main/webapp");
        try (Stream<Path> files = Files.walk(source)) {
            // The cast of the method reference to Iterable allows a for-each loop over the stream.
            // Files.walk visits a directory before its entries, so each directory exists before
            // files are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Maps each source path to the same relative path under the temporary directory.
                Path target = webapp.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // This runs after the full copy, so the copied sessions.xml ends up pointing at the host's
        // actual port.
        restore("WEB-INF/sessions.xml");

        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // Adds annotation scanning ahead of the jetty-web.xml step, so servlets declared by
        // annotations are registered.
        Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
                AnnotationConfiguration.class.getName());
        context = new WebAppContext(webapp.toString(), "/");
        // With parent loader priority, classes on the test classpath are loaded from the parent
        // loader first, so the tests and the web application share the same classes and their
        // static state.
        context.setParentLoaderPriority(true);
        // Only container jars whose names match the apache-jsp pattern are scanned.
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
        server.setHandler(context);
        server.start();
    }

    /** Stops and starts the web application over the same files, as a restart of the server does. */
    public void restart() throws Exception {
        // Stopping and starting only the context keeps the same files, port and host while the
        // application reads its configuration again.
        context.stop();
        context.start();
    }

    /** Copies a file of src/main/webapp again; sessions.xml then points at the host stand-in. */
    public void restore(String file) throws IOException {
        Files.copy(Paths.get("src/main/webapp", file), webapp.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        // Only the literal text <natural_port>4711< is redirected. If the host listens on 53000,
        // it becomes <natural_port>53000<, and a file with any other port value is left unchanged.
        replace(file, "<natural_port>4711<", "<natural_port>" + host.getLocalPort() + "<");
    }

    public void replace(String file, String text, String replacement) throws IOException {
        Path path = webapp.resolve(file);
        // String.replace substitutes every literal occurrence and does not use a regular
        // expression. Text that is absent leaves the file's content unchanged.
        String content = new String(Files.readAllBytes(path), "UTF-8");
        Files.write(path, content.replace(text, replacement).getBytes("UTF-8"));
    }

    public String read(String file) throws IOException {
        return new String(Files.readAllBytes(webapp.resolve(file)), "UTF-8");
    }

    public String url(String path) {
        // This is the port actually bound by the first connector once the server has started,
        // since it was requested as port 0.
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/" + path;
    }

    public WebClient client(boolean javaScript) {
        WebClient client = new WebClient();
        client.getOptions().setJavaScriptEnabled(javaScript);
        client.getOptions().setCssEnabled(false);
        return client;
    }

    /** Sends a ClientCommand request with the NUCommand, Session-ID and (not null) Subsession-ID headers. */
    public WebResponse command(WebClient client, int command, String sessionId, String subsessionId, String body)
            throws IOException {
        WebRequest request = new WebRequest(new URL(url("ClientCommand")), HttpMethod.POST);
        request.setAdditionalHeader("NUCommand", String.valueOf(command));
        request.setAdditionalHeader("Session-ID", sessionId);
        // Without a subsession the header is omitted entirely rather than sent empty.
        if (subsessionId != null) {
            request.setAdditionalHeader("Subsession-ID", subsessionId);
        }
        if (body != null) {
            request.setRequestBody(body);
        }
        // loadWebResponse returns the raw response, so the headers and the payload can be checked
        // without parsing a page.
        return client.loadWebResponse(request);
    }

    @Override
    public void close() throws Exception {
        server.stop();
        host.close();
    }
}
