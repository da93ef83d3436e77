/*
 * Holds the public exponent e and the modulus N.
 */
package am.dev.crypt.rsa.data;

import java.math.BigInteger;

public class RSAPublicKey {
	public BigInteger e, N;
}
