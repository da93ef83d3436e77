/*
 * Holds the private exponent d and the modulus N.
 */
package am.dev.crypt.rsa.data;

import java.math.BigInteger;

public class RSAPrivateKey {
	public BigInteger d, N;
}
