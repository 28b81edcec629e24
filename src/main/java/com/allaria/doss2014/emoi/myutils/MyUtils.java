/*
 * Byte-level text helpers. One turns bytes into spaced uppercase hex text. The others turn
 * two-byte UTF-16 code units into three-byte UTF-8 sequences, either from raw bytes in either byte
 * order or from text of uXXXX escapes that are first packed into big-endian pairs.
 */
package com.allaria.doss2014.emoi.myutils;

import java.io.UnsupportedEncodingException;

public class MyUtils {
	
	/**
	 * Each byte becomes two uppercase hex characters and a space, three output bytes per input, so
	 * 0xA5 gives 'A', '5', ' '. The shift is masked, so negative bytes still give their high
	 * nibble. An empty array returns null.
	 */
	public byte[] hexTodec(byte[] source){
		
		
		byte[] newbytes = null;
		
		if(source.length == 0) return newbytes;
		
		newbytes = new byte[source.length*3];
		
		for(int i = 0 ; i < source.length ; i++){
			byte im = source[i];
			im = (byte) ((im>>4) & 0xf);
			if(im>9)
				im += 'A'- 10;
			else
				im += '0';
			newbytes[i*3] = im;
			im = (byte) (source[i]&0x0f);
			if(im>9)
				im += 'A'- 10;
			else
				im += '0';
			newbytes[i*3+1] = im;
			newbytes[i*3+2] = ' ';
		}
		return newbytes;
	}
	
	/**
	 * Formats only the first length bytes; length must not exceed source.length, and 0 yields
	 * null.
	 */
	public byte[] hexTodecWithLength(byte[] source,int length){
		
		
		byte[] mysource = new byte[length];
		for(int i = 0; i < length;i++)
			mysource[i] = source[i];
		return hexTodec(mysource);
		
	}
	
	/**
	 * Treats each pair as a big-endian code unit and writes the three-byte UTF-8 form 1110xxxx
	 * 10xxxxxx 10xxxxxx for it, so 0x4E 0x2D becomes 0xE4 0xB8 0xAD. A trailing odd byte is
	 * dropped.
	 */
	public byte[] unicode_To_utf_8(byte[] unicodbuffer,int ilength){
		
		
		byte[] chinese = new byte[ilength/2*3];
		int count = 0;
		for(int i = 0; i + 1 < ilength; i +=2){
			chinese[count] = (byte)(((unicodbuffer[i] >>> 4) & 15) | 224);
	    	chinese[count+1] = (byte)(128+ (((unicodbuffer[i+1] >>> 6) & 3) | ((unicodbuffer[i] << 2) &60)));
	    	chinese[count+2] = (byte)(128 + (unicodbuffer[i+1] & 63));			
			count += 3;
		}
	
		return chinese;
	}

	
	/**
	 * Same conversion, with each pair read little-endian, low byte first.
	 */
	public byte[] unicode_To_utf_8_A(byte[] unicodbuffer,int ilength){
		
		
		byte[] chinese = new byte[ilength/2*3];
		int count = 0;
		for(int i = 0; i + 1 < ilength; i +=2){
			
			chinese[count] = (byte)(((unicodbuffer[i+1] >>> 4) & 15) | 224);
	    	chinese[count+1] = (byte)(128+ (((unicodbuffer[i] >>> 6) & 3) | ((unicodbuffer[i+1] << 2) &60)));
	    	chinese[count+2] = (byte)(128 + (unicodbuffer[i] & 63));			
			count += 3;
		}
	
		return chinese;
	}
	
	
	/**
	 * Reads five-byte groups of 'u' and four hex digits, packs each group into two bytes and
	 * decodes the result through unicode_To_utf_8, so "u4e2d" packs to 0x4E 0x2D. Digits at or
	 * above 'a' are read as lowercase hex letters and the rest as decimal. An empty array returns
	 * null.
	 */
	public String unicode_To_utf_8_1(byte[] source){
		
		
		String mystring = null;
		int count = 0;
		
		byte[] mysource = new byte[source.length];
		
		for(int i = 0; i < source.length; i+=5){
			
			if((source[i] == 'u')&&(i+4 < source.length))
			{
				if(source[i+1] >= 'a') 
					mysource[count] = (byte) ((source[i+1] - 'a' +10) << 4);
				else
					mysource[count] = (byte) ((source[i+1] - '0') << 4);
				if(source[i+2] >= 'a')
					mysource[count] |=	(byte)((source[i+2] - 'a' +10) & 0x0f);
				else
					mysource[count] |=	(byte)((source[i+2] - '0') & 0x0f);
				if(source[i+3] >= 'a')
					mysource[count+1] = (byte) ((source[i+3] - 'a' +10) << 4);
				else
					mysource[count+1] = (byte) ((source[i+3] - '0') << 4);
				if(source[i+4] >= 'a')
					mysource[count+1] |=	(byte)((source[i+4] - 'a' +10) & 0x0f);
				else
					mysource[count+1] |=	(byte)((source[i+4] - '0') & 0x0f);
				
				
			}
			// The output slot advances even for a group that does not start with 'u', which leaves
			// two zero bytes there.
			count += 2;
			
		}
		
		if(count == 0) return mystring;
			
		byte[] mychinese = unicode_To_utf_8(mysource, count);
		
		try {
			mystring = new String(mychinese,0,mychinese.length,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        return mystring;
		
	}
	
}
