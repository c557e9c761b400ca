/*
 * Derives key bytes from a password. It starts from the stored key read by EncryptedStorage and
 * overwrites bytes at indices 0 to 15 with the first UTF-8 byte of each password character.
 */
package com.evnetix.lhstacks.engine;

import android.content.Context;
import android.util.FloatMath;

import java.nio.charset.Charset;

import javax.crypto.spec.SecretKeySpec;

class KeyDeriver {

	public KeyDeriver() {
		
	}
	
	public byte[] deriveKey( Context context, String password ) {
		
		byte[] keyData = EncryptedStorage.readKey( context );

		for ( int c = 0; c < password.length(); c++ ) {

			// Each password character overwrites the key byte chosen by its position in the conversion array.

			int position = DataHelper.conversionArray.indexOf( password.charAt( c ) );

			if ( position == -1 )
				position = 2;

			// Position 45 maps to floor(7.5) = 7; later characters that land on the same index
			// overwrite earlier ones.
			int keyIndex = ( int ) FloatMath.floor( position / 90.0f * 15.0f );

			if ( keyIndex > 15 )
				keyIndex = 15;
			if ( keyIndex < 0 )
				keyIndex = 0;

			keyData[keyIndex] = password.substring( c, c + 1 ).getBytes( Charset.forName( "UTF-8" ) )[0];
		}
		
		return new SecretKeySpec( keyData, "AES/ECB/PKCS5Padding" ).getEncoded();
	}
}
