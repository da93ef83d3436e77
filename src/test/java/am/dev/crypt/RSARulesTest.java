/*
 * Checks RSAClient and RSAKeySet without the UI: a number survives encryption then decryption
 * under a generated key set, hex strings from the getters parse back through the setters into
 * equal values, and each setter throws NumberFormatException on an empty string.
 */
package am.dev.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;

import am.dev.crypt.rsa.RSAClient;
import am.dev.crypt.rsa.data.RSAKeySet;

import org.junit.Test;

public class RSARulesTest
{
	@Test
	public void numbersRoundTrip()
	{
		RSAClient c = new RSAClient(RSAKeySet.computeRSAKeySet(64));
		BigInteger n = new BigInteger("123456789ABCDEF", 16);
		// Decryption can give n back only when n is below the modulus; this value has 57 bits.
		assertEquals(n, c.decryptNumber(c.encryptNumber(n)));
	}

	@Test
	public void hexGettersAreReadBackBySetters()
	{
		RSAKeySet generated = RSAKeySet.computeRSAKeySet(32);
		RSAKeySet typed = new RSAKeySet();
		typed.setRSAModul(generated.getRSAModulHex());
		typed.setPublicKey(generated.getPublicKeyHex());
		typed.setPrivateKey(generated.getPrivateKeyHex());
		// The modulus read back sits in public_key.N and must match the generated private key's N.
		assertEquals(generated.private_key.N, typed.public_key.N);
		assertEquals(generated.public_key.e, typed.public_key.e);
		assertEquals(generated.private_key.d, typed.private_key.d);
	}

	@Test
	public void settersRejectEmptyInput()
	{
		RSAKeySet k = new RSAKeySet();
		assertThrows(NumberFormatException.class, () -> k.setRSAModul(""));
		assertThrows(NumberFormatException.class, () -> k.setPublicKey(""));
		assertThrows(NumberFormatException.class, () -> k.setPrivateKey(""));
	}
}
