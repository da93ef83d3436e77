package am.dev.crypt.rsa;

import am.dev.crypt.rsa.data.RSAKeySet;

import java.math.BigInteger;

public class RSAClient
{
	private RSAKeySet key_set;
	
	/**
	 * Die RSA-Funktionalität erhält ein RSAKeySet, welches die Schlüssel
	 * enthält. 
	 * @param key_set Die Schlüssel
	 */
	public RSAClient(RSAKeySet key_set)
	{
		this.key_set = key_set;	
	}
	
	/**
	 * Ein String wird zeichenweise verschlüsselt und
	 * mit einem Komma getrennt zur einem String zusammengesetzt. Jeder Teil des
	 * Strings entspricht einem Zeichen, das verschlüsselt wurde. Verschlüsselt wird
	 * zuerst umgewandelt, dann wird der Code mit Public Key e und N verschlüsselt.
	 * @param s Der String, der verschlüsselt werden soll
	 * @return verschlüsselter String
	 */
	public String encryptString(String s)
	{
		byte[] input_bytes = s.getBytes();
		BigInteger[] output_numbers = new BigInteger[input_bytes.length];
		
		for(int i = 0; i<input_bytes.length; i++)
		{
			// Byte ohne Vorzeichen, damit die Entschlüsselung per byteValue() das Original liefert
			BigInteger n = BigInteger.valueOf(input_bytes[i] & 0xFF);
			n = n.modPow(key_set.public_key.e, key_set.public_key.N);
			output_numbers[i] = n;
		}
	
		StringBuilder output = new StringBuilder();
	
		for(BigInteger n : output_numbers)
		{
			output.append(n.toString(16) + ',');
		}
	
		output.deleteCharAt(output.length() - 1);
	
		return output.toString().toUpperCase();
	}
	
	/**
	 * Der verschlüsselte String, bestehend aus Teilen, die Zeichen im Hexadezimalsystem
	 * entsrpechen, wird zeichenweise entschlüsselt.
	 * @param x verschlüsselter String
	 * @return entschlüsselter String
	 */
	public String decryptString(String x)
	{
		String[] input = x.split(",");
		byte[] output = new byte[input.length];
		
		for(int i = 0; i<input.length; i++)
		{
			BigInteger n = new BigInteger(input[i], 16);
			n = n.modPow(key_set.private_key.d, key_set.private_key.N);
			output[i] = n.byteValue();
		}
		
		return new String(output);
	}
	
	/**
	 * Eine Zahl wird mit Hilfe des Public Keys und des RSAModuls verschlüsselt.
	 * @param n zu verschlüsselnde Zahl
	 * @return verschlüsselte Zahl
	 */
	public BigInteger encryptNumber(BigInteger n)
	{
		return n.modPow(key_set.public_key.e, key_set.public_key.N);
	}
	
	/**
	 * Eine Zahl wird mit Hilfe des Private Keys und des RSAModuls entschlüsselt.
	 * @param n verschlüsselte Zahl
	 * @return entschlüsselte Zahl
	 */
	public BigInteger decryptNumber(BigInteger n)
	{
		return n.modPow(key_set.private_key.d, key_set.private_key.N);
	}
}
