package com.weltania.net;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * SSL socket factory that trusts the certificates of the given trust store.
 */
public class HttpsSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Certificates are checked against the given trust store by the parent class; this class adds
	 * no behaviour of its own.
	 */
	public HttpsSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
}
