/*
 * Turns encoded key fragments into text through CodecUtil.decodeToBytes and the platform default
 * charset, joining two decoded fragments in argument order.
 */
package com.soldevia.security.codec;

import com.soldevia.security.util.CodecUtil;

public class KeyCodec
{
	
	private static String decode(String codedkey)
	{
		return new String(CodecUtil.decodeToBytes(codedkey));
	}
	
	// Decodes both parts and concatenates the results.
	public static String decodeAndJoin(String codedkeypart1,String codedkeypart2)
	{
		return decode(codedkeypart1)+decode(codedkeypart2);
	}
}
