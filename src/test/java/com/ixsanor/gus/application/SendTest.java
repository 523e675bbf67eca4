/*
 * Runs the server source in a separate JVM on a free port, waits for its start-up line, points
 * config.xml's adres at it, then starts the program. Each test sends through the menu and compares
 * the server's folder of received .xml files with the saved report or with the listing taken
 * before the send. Trust of the server comes from jsslcacerts, which trustServer fills from the
 * server's key and the other tests delete. config.xml is written back and the server stopped after
 * the class.
 */
package com.ixsanor.gus.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plik > Wyślij sprawozdanie against the stand-in report server (stubs/ReportServer.java), which
 * config.xml's adres names.
 */
public class SendTest extends AppTestSupport
{
    private static final File CONFIG = new File("config.xml");
    private static final File CERTS  = new File("jsslcacerts");
    /**
     * config.xml as read before the change, written back in cleanUp.
     */
    private static String     config;
    private static Process    server;
    private static File       received;

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception
    {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so the server can
        // bind it.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        received = folder.newFolder("serwer");
        // The basedir property, when set, locates the stubs folder; otherwise ../.. from the
        // working directory.
        String stub = new File(System.getProperty("basedir", "../.."), "stubs/ReportServer.java").getPath();
        // The java launcher runs the single source file directly; standard error is merged so one
        // stream carries all output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", stub, Integer.toString(port), received.getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // The server prints this line only after server.start(), so the port is listening when the
        // loop ends; null means the process ended first.
        while ((line = out.readLine()) != null && !line.startsWith("ReportServer: https"))
        {
        }
        assertTrue("the report server runs", line != null);

        config = Files.readString(CONFIG.toPath());
        // Replaces the first adres value with the https address on the chosen port, leaving the
        // rest of the file as read.
        Files.writeString(CONFIG.toPath(), config.replaceFirst("adres=\"[^\"]*\"", "adres=\"https://localhost:" + port + "/\""));
        // No store from an earlier run may decide whether a test trusts the server.
        CERTS.delete();
        new File("currentState.xml").delete();
        startProgram();
    }

    @AfterClass
    public static void cleanUp() throws Exception
    {
        Files.writeString(CONFIG.toPath(), config);
        CERTS.delete();
        // Removed only when empty, as File.delete leaves a directory with entries.
        new File("outputdata").delete();
        // The server has no exit of its own, so its process is killed.
        server.destroy();
    }

    private static String[] reports()
    {
        // Only .xml, so the server's key file in the same folder is not counted.
        return received.list((dir, name) -> name.endsWith(".xml"));
    }

    /** What the README has a user do: the stand-in's certificate imported into jsslcacerts. */
    private static void trustServer() throws Exception
    {
        // A fresh store, so the import does not meet an alias already present.
        CERTS.delete();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        String cert = new File(folder.getRoot(), "serwer.cer").getPath();
        // Exports the certificate from the key the server made in its folder on first start; 0 is
        // keytool's success status.
        assertEquals(0, new ProcessBuilder(keytool, "-exportcert", "-alias", "serwer", "-file", cert, "-storepass", "changeit",
                "-keystore", new File(received, "server.p12").getPath()).inheritIO().start().waitFor());
        // -noprompt skips keytool's trust question, so nothing waits on input.
        assertEquals(0, new ProcessBuilder(keytool, "-importcert", "-noprompt", "-alias", "localhost", "-file", cert,
                "-storepass", "changeit", "-keystore", CERTS.getPath()).inheritIO().start().waitFor());
    }

    @Test
    public void sendStoresTheSavedReportOnTheServer() throws Exception
    {
        trustServer();
        // Fills the two required fields the sample leaves empty, so the check passes.
        type("nazwaJednostki", 0, "Zakład Próbny");
        type("nazwisko", 0, "Nowak Anna");
        // The server stores the body under the file name from the request header, so this name is
        // looked up in its folder at the end.
        File file = new File(folder.newFolder(), "PR-1_123456789.xml");
        choose("Wyślij sprawozdanie");
        assertEquals("Sprawozdanie jest poprawne", answer("OK"));
        chooseFile(file);
        assertEquals("Sprawozdanie zostało wysłane i przyjęte przez serwer.", answer("OK"));
        // Equal bytes show the server kept exactly the saved file.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(received, file.getName()).toPath()));
    }

    @Test
    public void sendToAServerNotInTheStoreTrustsNothingAndSendsNothing() throws Exception
    {
        // Without the store the server's self-signed certificate has nothing to chain to.
        CERTS.delete();
        type("nazwaJednostki", 0, "Zakład Próbny");
        type("nazwisko", 0, "Nowak Anna");
        String[] before = reports();
        choose("Wyślij sprawozdanie");
        assertEquals("Sprawozdanie jest poprawne", answer("OK"));
        chooseFile(new File(folder.newFolder(), "PR-1_123456789.xml"));
        assertEquals("Nie udało się nawiązać bezpiecznego połączenia z serwerem: Certyfikat prywatny", answer("OK"));
        // The failed connection must not leave a store behind.
        assertFalse(CERTS.exists());
        assertArrayEquals(before, reports());
    }

    @Test
    public void sendIsRefusedWhileTheReportHasErrors() throws Exception
    {
        // Emptying a required field makes the check fail before any file dialog.
        type("nazwaJednostki", 0, "");
        String[] before = reports();
        choose("Wyślij sprawozdanie");
        assertEquals("Sprawozdanie zawiera błędy i nie może być wysłane", answer("OK"));
        // no file dialog follows, nothing reaches the server
        assertFalse(onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing())));
        assertArrayEquals(before, reports());
    }
}
