/*
 * Drives the app's main screen under Robolectric as a user would: it starts the activity from the
 * launch intent, types into fields, clicks buttons and then reads back texts, visibilities, toasts
 * and the clipboard. After each click the helper waits for the activity's worker thread t, if one
 * exists, and then drains the main looper, so results posted from that thread are on screen before
 * the asserts run. The tests cover the start state, input checks, mode switching that fills the
 * modulus and key fields from key_set, encryption checked against a small known key pair, a
 * decrypt round trip and copying to the clipboard.
 */
package am.dev.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/** Starts the app as the launcher does: the manifest's launch intent names the activity. */
	private MainActivity launch() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launch intent names an activity that is not
		// a MainActivity; setup() then takes it through create, start, resume and visible.
		Class<?> activity = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity.asSubclass(MainActivity.class), intent).setup().get();
	}

	/** Starts the app and makes a key pair as a user does: a bit length, then bt_go. */
	private MainActivity launchWithKeys() throws Exception
	{
		MainActivity a = launch();
		type(a, R.id.et_prime_bit, "64");
		click(a, R.id.bt_go);
		return a;
	}

	private void click(MainActivity a, int id) throws InterruptedException
	{
		a.findViewById(id).performClick();
		// t stays set after earlier work, so join may return at once; t is null when a click
		// started no worker, for example after a failed input check.
		if(a.t != null)
			a.t.join();
		// Runs the work the worker posted back to the main thread, such as showing the result or a
		// toast; without this the asserts would read the old screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(MainActivity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	private String text(MainActivity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int visibility(MainActivity a, int id)
	{
		return a.findViewById(id).getVisibility();
	}

	/** Prints what the screen shows, for the README's start command. */
	private void print(View v)
	{
		if(v.getVisibility() != View.VISIBLE)
			return;
		if(v instanceof TextView)
		{
			TextView tv = (TextView) v;
			// Empty fields fall back to their hint, so the printout still names what each input
			// asks for.
			CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if(shown != null)
				System.out.println(v.getClass().getSimpleName() + ": " + shown);
		}
		else if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}

	@Test
	public void startsInGenerateMode() throws Exception
	{
		MainActivity a = launch();
		print(a.getWindow().getDecorView());

		assertEquals(R.id.rb_generate, a.rg_mode.getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, visibility(a, R.id.et_prime_bit));
		assertEquals("Schlüssel generieren", text(a, R.id.bt_go));
		assertEquals(View.GONE, visibility(a, R.id.et_text));
		assertEquals(View.VISIBLE, visibility(a, R.id.bt_clip_private));
	}

	@Test
	public void generateShowsNewKeys() throws Exception
	{
		MainActivity a = launch();
		click(a, R.id.bt_go);
		assertEquals("Gebe eine Bitlänge ein", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_prime_bit, "1");
		click(a, R.id.bt_go);
		assertEquals("Die Bitlänge muss mindestens 4 betragen", ShadowToast.getTextOfLatestToast());
		// Both checks show that rejected input started no worker and made no key.
		assertNull(a.t);
		assertNull(a.key_set.private_key.N);

		type(a, R.id.et_prime_bit, "64");
		click(a, R.id.bt_go);
		String modul = a.key_set.getRSAModulHex();
		// The public key is always shown as 10001, the hex form of 65537.
		assertEquals("RSA-Modul:\n" + modul + "\nPublic Key:\n10001\nPrivate Key:\n" + a.key_set.getPrivateKeyHex(), text(a, R.id.tv_result));
		// A product of an a-bit and a b-bit number has at least a + b - 1 bits, so this bound
		// fails if the generated factors are smaller than these sizes.
		assertTrue(new BigInteger(modul, 16).bitLength() >= 64 + 67 - 1);
	}

	@Test
	public void switchModeSetsScreenAndKeys() throws Exception
	{
		// A fresh activity has no keys, so switching modes fills the modulus and key fields with
		// empty text, and decrypting fails the hex check before any worker starts.
		MainActivity empty = launch();
		click(empty, R.id.rb_encrypt);
		assertEquals("", text(empty, R.id.et_rsa_modul));
		click(empty, R.id.rb_decrypt);
		assertEquals("", text(empty, R.id.et_key));
		type(empty, R.id.et_text, "1F");
		click(empty, R.id.bt_go);
		assertEquals("RSA-Modul und Schlüssel müssen Hexadezimalzahlen sein", ShadowToast.getTextOfLatestToast());
		assertNull(empty.t);

		MainActivity a = launchWithKeys();

		click(a, R.id.rb_encrypt);
		assertEquals("Text, der verschlüsselt werden soll", text(a, R.id.tv_text));
		assertEquals("Schlüssel zum Verschlüsseln", text(a, R.id.tv_key));
		assertEquals("Zu verschlüsselnder Text", ((EditText) a.findViewById(R.id.et_text)).getHint().toString());
		assertEquals("Public Key", ((EditText) a.findViewById(R.id.et_key)).getHint().toString());
		assertEquals("Verschlüsseln", text(a, R.id.bt_go));
		// Entering encrypt mode copies the current modulus and public key from key_set into the
		// input fields.
		assertEquals(a.key_set.getRSAModulHex(), text(a, R.id.et_rsa_modul));
		assertEquals("10001", text(a, R.id.et_key));
		assertEquals(View.VISIBLE, visibility(a, R.id.et_text));
		assertEquals(View.GONE, visibility(a, R.id.et_prime_bit));
		assertEquals("Ausgabe kopieren", text(a, R.id.bt_clip_text_modul));
		assertEquals(View.GONE, visibility(a, R.id.bt_clip_public));

		click(a, R.id.rb_decrypt);
		assertEquals("Text, der entschlüsselt werden soll", text(a, R.id.tv_text));
		assertEquals("Schlüssel zum Entschlüsseln", text(a, R.id.tv_key));
		assertEquals("Private Key", ((EditText) a.findViewById(R.id.et_key)).getHint().toString());
		assertEquals("Entschlüsseln", text(a, R.id.bt_go));
		assertEquals(a.key_set.getPrivateKeyHex(), text(a, R.id.et_key));

		click(a, R.id.rb_generate);
		assertEquals("Schlüssel generieren", text(a, R.id.bt_go));
		assertEquals(View.VISIBLE, visibility(a, R.id.tv_security_level));
		assertEquals(View.GONE, visibility(a, R.id.et_rsa_modul));
		assertEquals("RSA-Modul", text(a, R.id.bt_clip_text_modul));
		assertEquals(View.VISIBLE, visibility(a, R.id.bt_clip_public));
	}

	@Test
	public void encryptUsesTypedModulAndKey() throws Exception
	{
		MainActivity a = launchWithKeys();
		click(a, R.id.rb_encrypt);
		click(a, R.id.bt_go);
		assertEquals("Bitte Text eingeben", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_text, "Hä");
		// The modulus is checked as hex before any work starts, so the toast appears although the
		// text is valid.
		type(a, R.id.et_rsa_modul, "xyz");
		click(a, R.id.bt_go);
		assertEquals("RSA-Modul und Schlüssel müssen Hexadezimalzahlen sein", ShadowToast.getTextOfLatestToast());

		// N = 61 * 53 = 3233 = CA1, e = 17 = 11, d = 2753
		type(a, R.id.et_rsa_modul, "ca1");
		type(a, R.id.et_key, "11");
		type(a, R.id.et_text, "Hä");
		click(a, R.id.bt_go);
		String[] parts = text(a, R.id.tv_result).split(",");
		byte[] bytes = "Hä".getBytes(StandardCharsets.UTF_8);
		// One block per UTF-8 byte: "Hä" gives three, since 'H' takes one byte and 'ä' takes two.
		assertEquals(bytes.length, parts.length);
		for(int i = 0; i < parts.length; i++)
		{
			assertEquals(parts[i].toUpperCase(), parts[i]);
			// Raising each block to d = 2753 mod 3233 undoes e = 17; & 0xFF turns the signed byte
			// into 0 to 255, so 0xC3 (-61 as a byte) compares as 195.
			assertEquals(bytes[i] & 0xFF, new BigInteger(parts[i], 16).modPow(BigInteger.valueOf(2753), BigInteger.valueOf(3233)).intValue());
		}
		// Encrypting stores the typed modulus in key_set, so the private key now uses N = 3233.
		assertEquals(BigInteger.valueOf(3233), a.key_set.private_key.N);
	}

	@Test
	public void decryptGivesBackTheText() throws Exception
	{
		MainActivity a = launchWithKeys();
		click(a, R.id.rb_encrypt);
		type(a, R.id.et_text, "Grüße, Ärger!");
		click(a, R.id.bt_go);
		String cipher = text(a, R.id.tv_result);

		click(a, R.id.rb_decrypt);
		// The comma-separated hex output of encryption is fed back in unchanged.
		type(a, R.id.et_text, cipher);
		click(a, R.id.bt_go);
		assertEquals("Grüße, Ärger!", text(a, R.id.tv_result));

		type(a, R.id.et_text, "Hallo Welt");
		click(a, R.id.bt_go);
		// "Hallo Welt" is not comma-separated hex, so decryption fails with a toast, the progress
		// dialog is closed and the previous result stays.
		assertEquals("Ungültiger verschlüsselter Text", ShadowToast.getTextOfLatestToast());
		assertFalse(a.pd.isShowing());
		assertEquals("Grüße, Ärger!", text(a, R.id.tv_result));
	}

	@Test
	public void copyPutsKeysAndOutputOnClipboard() throws Exception
	{
		MainActivity a = launchWithKeys();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);

		// In generate mode this button copies the modulus; in encrypt mode, labelled "Ausgabe
		// kopieren", it copies the output instead.
		click(a, R.id.bt_clip_text_modul);
		assertEquals(a.key_set.getRSAModulHex(), cm.getText().toString());
		assertEquals("Kopiert", ShadowToast.getTextOfLatestToast());
		click(a, R.id.bt_clip_public);
		assertEquals("10001", cm.getText().toString());
		click(a, R.id.bt_clip_private);
		assertEquals(a.key_set.getPrivateKeyHex(), cm.getText().toString());

		click(a, R.id.rb_encrypt);
		type(a, R.id.et_text, "x");
		click(a, R.id.bt_go);
		click(a, R.id.bt_clip_text_modul);
		assertEquals(text(a, R.id.tv_result), cm.getText().toString());
	}
}
