/*
 * A single Android screen that generates RSA key sets, encrypts and decrypts text with them, and
 * copies values to the clipboard. A radio group picks the mode, which relabels and shows or hides
 * the inputs, and the go button dispatches to generate, encrypt or decrypt. Each of those checks
 * its input, starts a worker thread, and the worker posts its outcome to the handler. The handler
 * dismisses the progress dialog and shows the result. The key_set field is shared by the UI thread
 * and the workers.
 */
package am.dev.crypt;

import am.dev.crypt.rsa.RSAClient;
import am.dev.crypt.rsa.data.RSAKeySet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity
{
	TextView tv_key;
	TextView tv_text;
	TextView tv_result;
	TextView tv_clip;
	TextView tv_security_level;
	
	EditText et_rsa_modul;
	EditText et_key;
	EditText et_prime_bit;
	EditText et_text;
	
	Button bt_go;
	Button bt_clip_private;
	Button bt_clip_public;
	Button bt_clip_text_modul;
	
	RadioGroup rg_mode;
	
	/**
	 * Holds only the most recently started worker; starting a new one overwrites the reference
	 * without waiting for the old one.
	 */
	Thread t;
	/**
	 * Built in onCreate on the UI thread, so handleMessage runs there; workers post to it instead
	 * of touching views themselves.
	 */
	Handler h;
	ProgressDialog pd;
	
	/**
	 * Message what codes that tell handleMessage which worker sent the message and what type its
	 * obj has.
	 */
	final int HANDLER_GENERATE = 1;
	final int HANDLER_ENCRYPT = 2;
	final int HANDLER_DECRYPT = 3;
	
	/**
	 * Starts as a default-constructed set; generate replaces it, while encrypt and decrypt
	 * overwrite its fields from the text boxes.
	 */
	RSAKeySet key_set;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        this.key_set = new RSAKeySet();
        
        this.tv_text = findViewById(R.id.tv_text);
        this.tv_clip = findViewById(R.id.tv_clip);
        this.tv_key = findViewById(R.id.tv_key);
        this.tv_result = findViewById(R.id.tv_result);
        this.tv_security_level = findViewById(R.id.tv_security_level);
        
        this.bt_go = findViewById(R.id.bt_go);
        this.bt_clip_text_modul = findViewById(R.id.bt_clip_text_modul);
        this.bt_clip_private = findViewById(R.id.bt_clip_private);
        this.bt_clip_public = findViewById(R.id.bt_clip_public);
        
        this.et_key = findViewById(R.id.et_key);
        this.et_rsa_modul = findViewById(R.id.et_rsa_modul);
        this.et_text = findViewById(R.id.et_text);
        this.et_prime_bit = findViewById(R.id.et_prime_bit);
        
        this.pd = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until handleMessage dismisses it when the
        // worker's message arrives.
        this.pd.setCancelable(false);
        
        this.rg_mode = findViewById(R.id.rg_mode);
        rg_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Runs before the labels change; it sets the copy buttons from the checked mode
				// and makes the first copy button visible.
				updateClipboardButtons(true);
				
				switch(checkedId)
				{
					case R.id.rb_encrypt:
						tv_text.setText("Text, der verschlüsselt werden soll");
						tv_key.setText("Schlüssel zum Verschlüsseln");
						et_text.setHint("Zu verschlüsselnder Text");
						et_key.setHint("Public Key");
						bt_go.setText("Verschlüsseln");
						// Prefills modulus and key from key_set, so a freshly generated set can be
						// used without copying it by hand.
						et_rsa_modul.setText(key_set.getRSAModulHex());
						et_key.setText(key_set.getPublicKeyHex());
						
						tv_text.setVisibility(View.VISIBLE);
						tv_key.setVisibility(View.VISIBLE);
						et_key.setVisibility(View.VISIBLE);
						et_text.setVisibility(View.VISIBLE);
						et_rsa_modul.setVisibility(View.VISIBLE);
						et_prime_bit.setVisibility(View.GONE);
						tv_security_level.setVisibility(View.GONE);
						
						break;
					case R.id.rb_decrypt:
						tv_text.setText("Text, der entschlüsselt werden soll");
						tv_key.setText("Schlüssel zum Entschlüsseln");
						et_text.setHint("Zu entschlüsselnder Text");
						et_key.setHint("Private Key");
						bt_go.setText("Entschlüsseln");
						et_rsa_modul.setText(key_set.getRSAModulHex());
						et_key.setText(key_set.getPrivateKeyHex());
						
						tv_text.setVisibility(View.VISIBLE);
						tv_key.setVisibility(View.VISIBLE);
						et_key.setVisibility(View.VISIBLE);
						et_text.setVisibility(View.VISIBLE);
						et_rsa_modul.setVisibility(View.VISIBLE);
						et_prime_bit.setVisibility(View.GONE);
						tv_security_level.setVisibility(View.GONE);
						
						break;
					case R.id.rb_generate:
						bt_go.setText("Schlüssel generieren");
						tv_text.setVisibility(View.GONE);
						tv_key.setVisibility(View.GONE);
						et_key.setVisibility(View.GONE);
						et_text.setVisibility(View.GONE);
						et_rsa_modul.setVisibility(View.GONE);
						et_prime_bit.setVisibility(View.VISIBLE);
						tv_security_level.setVisibility(View.VISIBLE);
						
						break;
				}				
			}
		});
        
        this.h = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Dismissed before the switch, so the dialog closes for every message, including a
				// failed decrypt.
				pd.dismiss();
				
				switch(msg.what)
				{
					case HANDLER_GENERATE:
						// A generated set replaces key_set only here on the UI thread, never
						// inside the worker.
						key_set = (RSAKeySet) msg.obj;
						tv_result.setText("RSA-Modul:\n"+key_set.getRSAModulHex()+"\nPublic Key:\n"+key_set.getPublicKeyHex()+"\nPrivate Key:\n"+key_set.getPrivateKeyHex());
						break;
					case HANDLER_ENCRYPT:
						tv_result.setText((String)msg.obj);
						break;
					case HANDLER_DECRYPT:
						// The decrypt worker puts the caught NumberFormatException into obj
						// instead of a String; the instanceof check tells the two cases apart.
						if(msg.obj instanceof NumberFormatException)
							Toast.makeText(getApplicationContext(), "Ungültiger verschlüsselter Text", Toast.LENGTH_LONG).show();
						else
							tv_result.setText((String)msg.obj);
						break;
				}
			}
		};
        
		bt_go.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switch(rg_mode.getCheckedRadioButtonId())
				{
					case R.id.rb_encrypt:
						encrypt();
						break;
					case R.id.rb_decrypt:
						decrypt();
						break;
					case R.id.rb_generate:
						generate();
						break;
				}
			}
		});
        
		// One listener serves all three copy buttons and tells them apart by view id.
		View.OnClickListener listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switch(v.getId())
				{
					case R.id.bt_clip_text_modul:
						// In generate mode this button copies the modulus; in the other modes it
						// copies whatever the result view shows.
						if(rg_mode.getCheckedRadioButtonId() == R.id.rb_generate)
							setClipboard(key_set.getRSAModulHex());
						else
							setClipboard(tv_result.getText().toString());
						break;
					case R.id.bt_clip_public:
						setClipboard(key_set.getPublicKeyHex());
						break;
					case R.id.bt_clip_private:
						setClipboard(key_set.getPrivateKeyHex());
						break;
				}
			}
		};
		
		bt_clip_text_modul.setOnClickListener(listener);
		bt_clip_private.setOnClickListener(listener);
		bt_clip_public.setOnClickListener(listener);
    }
    
    private void decrypt()
    {
    	final String text = et_text.getText().toString();
		
		if(text.length() == 0)
		{
			Toast.makeText(getApplicationContext(), "Bitte Text eingeben", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Each field needs at least one hex digit and nothing else: "1F" or "ff" passes, while
		// "0x1F", "-1" or an empty field fails.
		if(!et_rsa_modul.getText().toString().matches("[0-9A-Fa-f]+") || !et_key.getText().toString().matches("[0-9A-Fa-f]+"))
		{
			Toast.makeText(getApplicationContext(), "RSA-Modul und Schlüssel müssen Hexadezimalzahlen sein", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Only a changed field is written back, so when the boxes still show key_set's own hex the
		// set stays untouched.
		if(!et_rsa_modul.getText().toString().equals(key_set.getRSAModulHex()))
		{
			key_set.setRSAModul(et_rsa_modul.getText().toString());
		}
		
		if(!et_key.getText().toString().equals(key_set.getPrivateKeyHex()))
		{
			key_set.setPrivateKey(et_key.getText().toString());
		}
		
		pd.setTitle("Entschlüsseln");
		pd.setMessage("Decrypting..");
		
		t = new Thread(new Runnable()
		{
			public void run()
			{
				RSAClient c = new RSAClient(key_set);
				Message m = new Message();
				try
				{
					// decryptString splits on commas and parses each part as hex; a part such as
					// "G1" or an empty part from ",," throws NumberFormatException.
					m.obj = c.decryptString(text);
				}
				catch(NumberFormatException e)
				{
					m.obj = e;
				}
				m.what = HANDLER_DECRYPT;
				h.sendMessage(m);
			}
		});
		// The thread starts before show(); the reply is handled later on the UI thread, so dismiss
		// cannot run before show.
		t.start();
		pd.show();
    }
    
    private void encrypt()
    {
    	final String text = et_text.getText().toString();
		
		if(text.length() == 0)
		{
			Toast.makeText(getApplicationContext(), "Bitte Text eingeben", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(!et_rsa_modul.getText().toString().matches("[0-9A-Fa-f]+") || !et_key.getText().toString().matches("[0-9A-Fa-f]+"))
		{
			Toast.makeText(getApplicationContext(), "RSA-Modul und Schlüssel müssen Hexadezimalzahlen sein", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(!et_rsa_modul.getText().toString().equals(key_set.getRSAModulHex()))
		{
			key_set.setRSAModul(et_rsa_modul.getText().toString());
		}
		
		if(!et_key.getText().toString().equals(key_set.getPublicKeyHex()))
		{
			key_set.setPublicKey(et_key.getText().toString());
		}
		
		pd.setTitle("Verschlüsseln");
		pd.setMessage("Encrypting..");
		
		t = new Thread(new Runnable()
		{
			public void run()
			{
				RSAClient c = new RSAClient(key_set);
				Message m = new Message();
				// Each unsigned byte of the text is raised to e mod N and written as uppercase
				// hex, joined by commas, so a three-byte text gives three comma-separated numbers.
				m.obj = c.encryptString(text);
				m.what = HANDLER_ENCRYPT;
				h.sendMessage(m);
			}
		});
		t.start();
		pd.show();
    }
    
    private void generate()
    {
    	String level_string = et_prime_bit.getText().toString();
    	if(level_string.length() == 0)
    	{
    		Toast.makeText(getApplicationContext(), "Gebe eine Bitlänge ein", Toast.LENGTH_LONG).show();
			return;
    	}
    	
    	// Lengths below 4 are rejected: "3" stops here with a toast, while "4" goes on to key
    	// generation.
    	final int level = Integer.valueOf(level_string);
    	if(level < 4)
    	{
    		Toast.makeText(getApplicationContext(), "Die Bitlänge muss mindestens 4 betragen", Toast.LENGTH_LONG).show();
			return;
    	}

		pd.setTitle("Schlüssel erzeugen");
		pd.setMessage("Generating..");
		
		t = new Thread(new Runnable()
		{
			public void run()
			{
				Message m = new Message();
				// Key computation runs on the worker; the set goes back in obj and is stored in
				// key_set by handleMessage.
				m.obj = RSAKeySet.computeRSAKeySet(level);
				m.what = HANDLER_GENERATE;
				h.sendMessage(m);
			}
		});
		t.start();
		pd.show();
    }
    
    /**
     * In generate mode the private and public copy buttons are always shown and the flag toggles
     * only the modulus button; in the other modes the flag toggles the output button and the key
     * buttons are hidden.
     */
    public void updateClipboardButtons(boolean visible)
    {
    	if(rg_mode.getCheckedRadioButtonId() == R.id.rb_generate)
		{
    		bt_clip_text_modul.setText("RSA-Modul");
			if(visible)
			{
				bt_clip_text_modul.setVisibility(View.VISIBLE);
				bt_clip_private.setVisibility(View.VISIBLE);
				bt_clip_public.setVisibility(View.VISIBLE);
			}
			else
			{
				bt_clip_text_modul.setVisibility(View.GONE);
				bt_clip_private.setVisibility(View.VISIBLE);
				bt_clip_public.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			bt_clip_text_modul.setText("Ausgabe kopieren");
			if(visible)
			{
				bt_clip_text_modul.setVisibility(View.VISIBLE);
			}
			else
			{
				bt_clip_text_modul.setVisibility(View.GONE);
			}
			bt_clip_private.setVisibility(View.GONE);
			bt_clip_public.setVisibility(View.GONE);
		}
    }
    
    /**
     * Copies plain text through the android.text ClipboardManager and confirms with a short toast.
     */
    public void setClipboard(String s)
	{
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cm.setText(s);
		Toast.makeText(getApplicationContext(), "Kopiert", Toast.LENGTH_SHORT).show();
	}
}
