/*
 * Builds TLS socket factories for the MQTT client from files shipped with the app. Two paths read
 * PEM files from assets through the SpongyCastle provider. One trusts a single CA; the other also
 * loads a client certificate and private key so the server can authenticate the client. A third
 * path loads a BKS trust store from a raw resource. Each call builds a new SSLContext; only the
 * singleton itself is kept.
 */
package cn.com.evsano.mqtt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.PEMDecryptorProvider;
import org.spongycastle.openssl.PEMEncryptedKeyPair;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.spongycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;

public class MqttSslFactory {

    /**
     * Used to open assets; createBksSocketFactory takes its own context instead.
     */
    private Context context;

    /**
     * Lazily creates one shared instance; the first caller's context is the one kept.
     */
    public static MqttSslFactory getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (MqttSslFactory.class) {
                if (sInstance == null) {
                    sInstance = new MqttSslFactory(context);
                }
            }
        }
        return sInstance;
    }

    private static MqttSslFactory sInstance;

    /**
     * Public, so callers may also build separate instances outside the singleton.
     */
    public MqttSslFactory(Context context) {
        this.context = context;
    }

    /**
     * 通过ca来创建
     */
    public SSLSocketFactory createSocketFactory(String caAssetName) throws KeyStoreException, IOException,
            CertificateException, NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException {
        // Exceptions from building the context are caught and logged here rather than thrown to
        // the caller.
        SSLContext sslContext = null;
        try {
            sslContext = createSslContext(caAssetName);
        } catch (Exception e) {
            Log.e("SSLSocketFactory", "CA error", e);
        }
        return sslContext.getSocketFactory();
    }

    public SSLContext createSslContext (String caAssetName) throws Exception {

        // load CA certificate
        Security.addProvider(new BouncyCastleProvider());
        // addProvider just above returns -1 and changes nothing when a provider of that name is
        // already installed, so repeated calls do not stack providers. "SC" is the name that
        // provider registers under.
        JcaX509CertificateConverter certificateConverter =
                new JcaX509CertificateConverter().setProvider("SC");
        PEMParser caCertificateReader =
                new PEMParser(new InputStreamReader(context.getResources().getAssets().open(caAssetName)));
        // The asset must hold a PEM certificate as its first object; anything else fails this cast
        // with ClassCastException.
        X509CertificateHolder caCertificateHolder = (X509CertificateHolder) caCertificateReader.readObject();
        caCertificateReader.close();

        X509Certificate caCertificate = certificateConverter.getCertificate(caCertificateHolder);

        // CA certificate is used to authenticate server
        KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty in-memory key store to fill by hand.
        caKeyStore.load(null, null);
        caKeyStore.setCertificateEntry("ca-certificate", caCertificate);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust is limited to certificates that chain to this one CA.
        trustManagerFactory.init(caKeyStore);

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory
                .getDefaultAlgorithm());
        keyManagerFactory.init(caKeyStore, null);

        // Pinned to TLS 1.2; the null SecureRandom lets the platform pick its default source.
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
        return sslContext;

    }

    /**
     * 通过bks 文件进行单向认证
     */
    public SSLSocketFactory createBksSocketFactory(Context context, int key, String password) throws CertificateException,
            NoSuchAlgorithmException, IOException, KeyStoreException, KeyManagementException {
        // key is a raw resource id, and password must open the BKS store. password must not be
        // null, since toCharArray is called on it.
        InputStream trustStore = context.getResources().openRawResource(key);
        KeyStore keyTrust = KeyStore.getInstance("BKS");
        keyTrust.load(trustStore, password.toCharArray());
        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        trustFactory.init(keyTrust);
        // Only trust managers are given, so no client certificate is offered and authentication is
        // one-way.
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        sslcontext.init(null, trustFactory.getTrustManagers(), new SecureRandom());
        return sslcontext.getSocketFactory();
    }

    /**
     * 通过ca和客户端证书创建，用于双向认证
     */
    public SSLSocketFactory createSocketFactory(String caAssetName, String clientCrtAssetName, String
            clientKeyAssetName, String password) throws KeyStoreException, IOException, CertificateException,
            NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException {
        // Same catch-and-log wrapping as the one-argument overload.
        SSLContext sslContext = null;
        try {
            sslContext = createSslContext(caAssetName, clientCrtAssetName, clientKeyAssetName, password);
        } catch (Exception e) {
            Log.e("SSLSocketFactory", "CA error", e);
        }
        return sslContext.getSocketFactory();
    }

    /**
     * Two-way setup. password decrypts the client key when it is encrypted and also protects the key
     * entry, so the same password must reach the KeyManagerFactory.
     */
    public SSLContext createSslContext (String caAssetName, String clientCrtAssetName, String
            clientKeyAssetName, String password) throws Exception {

        // load CA certificate
        Security.addProvider(new BouncyCastleProvider());
        JcaX509CertificateConverter certificateConverter =
                new JcaX509CertificateConverter().setProvider("SC");
        PEMParser caCertificateReader =
                new PEMParser(new InputStreamReader(context.getResources().getAssets().open(caAssetName)));
        X509CertificateHolder caCertificateHolder =
                (X509CertificateHolder) caCertificateReader.readObject();
        caCertificateReader.close();

        X509Certificate caCertificate = certificateConverter.getCertificate(caCertificateHolder);

        // load client certificate
        PEMParser clientCertificateReader =
                new PEMParser(new InputStreamReader(context.getResources().getAssets().open(clientCrtAssetName)));
        X509CertificateHolder certificateHolder =
                (X509CertificateHolder) clientCertificateReader.readObject();
        clientCertificateReader.close();
        X509Certificate clientCertificate = certificateConverter.getCertificate(certificateHolder);

        // load client private key
        PEMParser clientKeyReader =
                new PEMParser(new InputStreamReader(context.getResources().getAssets().open(clientKeyAssetName)));
        // The key file may hold an encrypted or a plain PEM key pair; the branch below handles
        // both.
        Object object = clientKeyReader.readObject();
        clientKeyReader.close();

        // password must not be null here, as toCharArray is called on it.
        PEMDecryptorProvider decryptorProvider =
                new JcePEMDecryptorProviderBuilder().build(password.toCharArray());
        JcaPEMKeyConverter keyConverter =
                new JcaPEMKeyConverter().setProvider("SC");
        KeyPair key;
        if (object instanceof PEMEncryptedKeyPair) {
            key = keyConverter.getKeyPair(((PEMEncryptedKeyPair)object)
                    .decryptKeyPair(decryptorProvider));
        } else {
            // Any other PEM object, such as a bare private key, fails this cast with
            // ClassCastException.
            key = keyConverter.getKeyPair((PEMKeyPair)object);
        }

        // CA certificate is used to authenticate server
        KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        caKeyStore.load(null, null);
        caKeyStore.setCertificateEntry("ca-certificate", caCertificate);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(caKeyStore);

        // client key and certificates are sent to server so it can authenticate the client
        KeyStore clientKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        clientKeyStore.load(null, null);
        // Aliases are local to this in-memory store; the key entry carries the client certificate
        // as a one-element chain.
        clientKeyStore.setCertificateEntry("certificate", clientCertificate);
        clientKeyStore.setKeyEntry("private-key", key.getPrivate(), password.toCharArray(),
                new Certificate[]{clientCertificate});

        KeyManagerFactory clientKeyManagerFactory =
                KeyManagerFactory.getInstance(KeyManagerFactory
                        .getDefaultAlgorithm());
        clientKeyManagerFactory.init(clientKeyStore, password.toCharArray());

        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        // Key managers present the client certificate; trust managers check the server against the
        // CA.
        sslContext.init(clientKeyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

        return sslContext;
    }

}
