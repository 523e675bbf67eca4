/*
 * Stand-in for the report server, which cannot be reached from here: a small HTTPS server on
 * localhost that takes a report file POSTed by "Plik > Wyślij sprawozdanie" and stores it.
 *
 *   java stubs/ReportServer.java PORT DIR
 *
 * Reports are stored in DIR under the file name of the request's Content-Disposition header. On
 * its first start the server makes a self-signed key for localhost with keytool and keeps it in
 * DIR/server.p12; the program trusts it through its private-certificate store (jsslcacerts in the
 * data folder), into which the user imports it with keytool (see README).
 * config.xml: adres="https://localhost:PORT/".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReportServer
{
    public static void main(String[] args) throws Exception
    {
        int port = Integer.parseInt(args[0]);
        File dir = new File(args[1]);
        dir.mkdirs();
        char[] pwd = "changeit".toCharArray();

        File keyFile = new File(dir, "server.p12");
        if (!keyFile.exists())
        {
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "serwer", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keyFile.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                    .inheritIO().start();
            if (p.waitFor() != 0)
            {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile))
        {
            ks.load(in, pwd);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pwd);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", exchange -> store(exchange, dir));
        server.start();
        System.out.println("ReportServer: https://localhost:" + port + "/ stores reports in " + dir.getAbsolutePath());
    }

    private static void store(HttpExchange exchange, File dir) throws java.io.IOException
    {
        int code;
        String answer;
        if (!exchange.getRequestMethod().equals("POST"))
        {
            code = 405;
            answer = "Oczekiwano POST z plikiem sprawozdania";
        }
        else
        {
            // only the last part of the name, so that nothing is written outside dir
            String name = "raport-" + System.currentTimeMillis() + ".xml";
            String disposition = exchange.getRequestHeaders().getFirst("Content-Disposition");
            int i = disposition == null ? -1 : disposition.indexOf("filename=\"");
            if (i >= 0)
            {
                String given = disposition.substring(i + 10, disposition.indexOf('"', i + 10));
                Path last = Paths.get(given).getFileName();
                if (last != null)
                {
                    name = last.toString();
                }
            }
            Path target = dir.toPath().resolve(name);
            try (InputStream in = exchange.getRequestBody())
            {
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("ReportServer: stored " + target + " (" + Files.size(target) + " B)");
            code = 200;
            answer = "Przyjęto sprawozdanie " + name;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
