/*
 * Makes https connections to one server work by pointing the process-wide javax.net.ssl.trustStore
 * properties at a key store that accepts that server. startSSLService first calls
 * findCertificates, which loads a key store through loadKeyStore and tries a TLS handshake; its
 * trust manager records the server chain only after the default check passes. The outcome is left
 * in _isCertificate, _chain and resultMessage. After a completed handshake the properties are set
 * and true is returned; otherwise any recorded chain is written to the application's key store
 * file by addCertificate and, in one case, the handshake is repeated.
 */
package com.ixsanor.gus.application.commons;

import com.ixsanor.gus.application.view.ApplicationApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Moduł obsługuje certyfikat dla połączenia SSL (https)
 */

public class SSLService {

    /**
     * Callers drop the leading dot with substring(1) and append the rest to
     * ApplicationApp.getAppPath(), so an app path of /opt/app gives /opt/app/jsslcacerts.
     */
    static String CERTFILENAME="./jsslcacerts";
    /**
     * Set to true by findCertificates after a completed handshake and never cleared, so from then
     * on addCertificate writes nothing.
     */
    private boolean _isCertificate = false;
    private String _host = "raport.stat.gov.pl";

    private int _port    = 443;
    /**
     * Used both to load the key store in loadKeyStore and to write it in addCertificate.
     */
    private char[] _pwd  = "changeit".toCharArray();
    /**
     * Replaced by loadKeyStore on every findCertificates call; addCertificate adds entries to this
     * instance and saves it.
     */
    private KeyStore  _ks = null;

    /**
     * Chain copied from SavingTrustManager; null when no chain passed the default check.
     */
    private X509Certificate[]  _chain = null;

    /**
     * Empty after a completed handshake, otherwise a Polish status text, to which startSSLService
     * appends the exception class and message.
     */
    public String resultMessage="";

    /**
     * Host and port come from the server's https address; an empty address keeps the built-in host.
     */
    public SSLService(String adres) throws MalformedURLException {
        // For an address without an explicit port getPort() is -1, so an https address falls back
        // to 443; null or empty keeps the built-in host and port.
        if (adres != null && adres.length() > 0) {
            URL url = new URL(adres);
            _host = url.getHost();
            _port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        }
    }

    /**
     * Uruchomienie modułu serwisu
     * @return gotowość połączenia SSL (https)
     */
    public Boolean startSSLService(){
        try {
            // Returns the recorded chain length or 0; an SSLException raised inside never arrives
            // here, because findCertificates returns from its finally block.
            int chainLength = findCertificates();
            if (_isCertificate){
                // teraz certyfikat jest, ale jeszcze jeden problem należy
                // sprawdzić, czy KeyStore jest ten nasz lub systemowy
                File certFile = new File(ApplicationApp.getAppPath().concat(CERTFILENAME.substring(1)));
                // The key store in the application directory is preferred, otherwise the JDK's
                // cacerts is used, the same order loadKeyStore follows; both are system
                // properties, so they affect the whole process, not only this service.
                if (certFile.exists()){
                    System.setProperty ("javax.net.ssl.trustStore", ApplicationApp.getAppPath().concat(CERTFILENAME.substring(1)));
                    System.setProperty ("javax.net.ssl.trustStorePassword", "changeit");
                } else {
                    System.setProperty ("javax.net.ssl.trustStore", System.getProperty("java.home") +
                        "/lib/security/cacerts");
                    System.setProperty ("javax.net.ssl.trustStorePassword", "changeit");
                }
                return true;
            } else if (chainLength>0){
                // A chain passed the default check but the handshake did not finish, so each
                // certificate of it is stored under its own alias before the trust store is
                // switched to the application file.
                for (int i=0;i<chainLength;i++){
                    addCertificate(i);
                }
                System.setProperty ("javax.net.ssl.trustStore",ApplicationApp.getAppPath().concat(CERTFILENAME.substring(1)));
                System.setProperty ("javax.net.ssl.trustStorePassword", "changeit");
                // Only after the "Certyfikat prywatny" status is the handshake repeated, against
                // the key store loadKeyStore reloads from the rewritten file.
                if (resultMessage.equals("Certyfikat prywatny")) {
                    findCertificates();
                    if (_isCertificate){
                        return true ;
                    }
                }
            }
        } catch (KeyManagementException ex) {
            // Exceptions from loading, storing or opening the socket are appended to resultMessage
            // and the method ends with false.
            resultMessage=resultMessage.concat("KeyManagementException: ").concat(ex.getMessage());
        } catch (FileNotFoundException ex) {
            resultMessage=resultMessage.concat("FileNotFoundException: ").concat(ex.getMessage());
        } catch (KeyStoreException ex) {
            resultMessage=resultMessage.concat("KeyStoreException: ").concat(ex.getMessage());
        } catch (IOException ex) {
            resultMessage=resultMessage.concat("IOException: ").concat(ex.getMessage());
        } catch (CertificateException ex) {
            resultMessage=resultMessage.concat("CertificateException: ").concat(ex.getMessage());
        } catch (NoSuchAlgorithmException ex) {
            resultMessage=resultMessage.concat("NoSuchAlgorithmException: ").concat(ex.getMessage());
        }
        return false ;
    }

    /**
     * Item 0 on host h is stored under alias h-1; each call rewrites the whole key store file, so
     * after the loop it holds every added entry plus what was loaded.
     */
    private void addCertificate(int item) throws FileNotFoundException, KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException{
        if (!_isCertificate) { // Nie dodawaj certyfikatu, jeśli już jest w pliku CERTFILENAME
            X509Certificate cert = _chain[item];
            String alias = _host + "-" + (item + 1);
            _ks.setCertificateEntry(alias, cert);
            OutputStream out = new FileOutputStream (ApplicationApp.getAppPath().concat(CERTFILENAME.substring(1)));
            _ks.store(out, _pwd);
            out.close();
        }
    }

    /**
     * Builds a TLS context that trusts exactly what _ks trusts, connects to _host:_port and
     * handshakes; the count returned is the recorded chain length.
     */
    @SuppressWarnings("empty-statement")
    private int findCertificates() throws FileNotFoundException, KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException, KeyManagementException {
        loadKeyStore();
        SSLContext context = SSLContext.getInstance("TLS");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init( _ks);
        // The first trust manager is wrapped so the handshake both validates against _ks and
        // records the chain it accepted.
        X509TrustManager    defaultTrustManager = (X509TrustManager)tmf.getTrustManagers()[0];
        SavingTrustManager  tm = new SavingTrustManager(defaultTrustManager);
        context.init(null, new TrustManager[] {tm}, null);
        SSLSocketFactory    factory = context.getSocketFactory();
        SSLSocket           socket = (SSLSocket) factory.createSocket(_host, _port);
        // A read during the handshake gives up after 10 seconds instead of blocking.
        socket.setSoTimeout(10000);
        try {
            socket.startHandshake();
            socket.close();
            // Reached only when _ks accepted the server chain and the handshake finished.
            _isCertificate = true;
            resultMessage="";
        }catch (SSLException e) {
            // That text is the JDK's message when _ks holds no trusted anchor for the chain; it is
            // mapped to the private-certificate status.
            if (e.getMessage().contains("PKIX path building failed")) {
                resultMessage="Certyfikat prywatny";
            } else {
                resultMessage="Nie udało się połączenie dla pobrania certyfikatu serwera GUS";
            }
            throw e;
        } finally {
            // łańcuch certyfikatów serwera zapamiętany tylko, gdy przeszedł sprawdzenie
            _chain = tm.chain;
            // Because this block returns, it replaces the rethrown SSLException and any other
            // exception from the try block; callers learn the outcome only from _isCertificate,
            // resultMessage and this count.
            if (_chain==null) {
                return 0;
            } else {
                return _chain.length; 
            }
        }
    }


    /**
     * Tries the application file, then a file of that name under the JDK's lib/security, then the
     * JDK's cacerts.
     */
    private void loadKeyStore() throws FileNotFoundException, KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {
        // przygotuj plik z certyfikatami
        File file = new File(ApplicationApp.getAppPath().concat(CERTFILENAME.substring(1)));
        if (!file.isFile()) {
            File dir = new File(System.getProperty("java.home") + "/lib/security");
            file = new File(dir, CERTFILENAME);
            if (!file.isFile()) {
                file = new File(dir, "cacerts");
            }
        }
        // If the chosen file does not exist, FileNotFoundException propagates to startSSLService.
        InputStream in = new FileInputStream(file);
        try {
            _ks = KeyStore.getInstance(KeyStore.getDefaultType());
            _ks.load(in, _pwd);
        } finally {
            in.close();
        }
    }

    /**
     * Validation is left to the wrapped manager; the chain is kept only for reading afterwards.
     */
    private static class SavingTrustManager implements X509TrustManager {

        private final X509TrustManager tm;
        private X509Certificate[] chain;

        SavingTrustManager(X509TrustManager tm) {
            this.tm = tm;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return tm.getAcceptedIssuers();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The service acts only as a TLS client, so client chains are never checked.
            throw new UnsupportedOperationException();
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The delegate runs first; if it throws, the assignment is skipped and chain keeps its
            // previous value.
            tm.checkServerTrusted(chain, authType);
            this.chain = chain;
        }
    }
}
