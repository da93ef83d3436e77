/*
 * Generates an RSA key pair and keeps it as a private half (d, N) and a public half (e, N) that
 * share one modulus. computeRSAKeySet draws two probable primes, forms N and phi, inverts the
 * fixed exponent 65537 modulo phi, and stores N in both halves through setRSAModul. Values move in
 * and out as radix-16 strings.
 */
package am.dev.crypt.rsa.data;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RSAKeySet {

	public RSAPrivateKey private_key; 
	public RSAPublicKey public_key;
	
	/**
	 * The fields of both halves start null, which the hex getters report as empty strings.
	 */
	public RSAKeySet() {
		private_key = new RSAPrivateKey();
		public_key = new RSAPublicKey();
	}
	
	
	public static RSAKeySet computeRSAKeySet(int bitlength) {
		RSAKeySet rsaks = new RSAKeySet();
		
		BigInteger p, q, N, phi_n, e, d;
		SecureRandom random = new SecureRandom();
		
		// 1 - create two prime numbers: p and q
		p = BigInteger.probablePrime(bitlength, random);
		// q gets three more bits than p; for example, 512 gives 515.
		int qBitlength = bitlength + 3;
		q = BigInteger.probablePrime(qBitlength, random);

		// each retry uses one more bit for q
		while (p.equals(q)) {
			qBitlength++;
	         q = BigInteger.probablePrime(qBitlength, random);
		}
		
		// 2 - compute: N = p*q    phi(n) = (p-1)*(q-1)
		N = p.multiply(q);
		phi_n = p.subtract(BigInteger.ONE);
		phi_n = phi_n.multiply(q.subtract(BigInteger.ONE));
		
		e = new BigInteger( "65537" );
		
		// Throws ArithmeticException if 65537 and phi share a factor, and no new primes are tried.
		d = e.modInverse( phi_n );
		
		rsaks.setRSAModul(N);
		
		rsaks.public_key.e = e;
		rsaks.private_key.d = d;
		
		return rsaks;
	}
	

	/**
	 * Uppercase hex, readable by the radix-16 setters; empty while the value is not set.
	 */
	public String getRSAModulHex() {
		return this.private_key.N == null ? "" : this.private_key.N.toString(16).toUpperCase();
	}
	
	public String getPublicKeyHex() {
		return this.public_key.e == null ? "" : this.public_key.e.toString(16).toUpperCase();
	}
	
	public String getPrivateKeyHex() {
		return this.private_key.d == null ? "" : this.private_key.d.toString(16).toUpperCase();
	}
	
	
	public void setRSAModul( BigInteger N ) {
		private_key.N = N;
		public_key.N = N;
	}
	
	public void setRSAModul( String N ) {
		this.setRSAModul(new BigInteger(N, 16));
	}
	
	public void setPrivateKey( String d ) {
		private_key.d = new BigInteger(d, 16);
	}
	
	public void setPublicKey( String e ) {
		public_key.e = new BigInteger(e, 16);
	}
}
