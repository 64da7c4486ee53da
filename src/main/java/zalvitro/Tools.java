/*
 * Static helpers for polar-to-Cartesian offsets and for null-terminated strings in a ByteBuffer.
 */
package zalvitro;

import java.nio.ByteBuffer;

public class Tools {
	
	/**
	 * dir is in radians, as Math.cos and Math.sin expect.
	 */
	public static double lengthdir_x(float len, float dir)
	{
	  return Math.cos(dir) * len;
	}
	
	public static double lengthdir_y(float len, float dir)
	{
	  return Math.sin(dir) * len;
	}
	
	/**
	 * Consumes the terminator too: a 5-byte name advances the buffer by 6 bytes, while an
	 * unterminated one advances it by exactly 40.
	 */
	public static String getNTstringFromBuffer(ByteBuffer pBuf){
		byte[] bArr = new byte[40];
		// Without a terminator within 40 bytes, all 40 are used
		int stringLen = 40;
		for(int i = 0; i < 40; i++){
			bArr[i] = pBuf.get();
			if((char)bArr[i] == '\0'){
				stringLen = i;
				break;
			}
		}
		byte[] dest = new byte[stringLen];
		for(int i = 0; i < stringLen; i++){
			dest[i] = bArr[i];
		}
		return new String(dest);
	}
	
	/**
	 * Encodes with the platform default charset and appends one zero byte.
	 */
	public static void writeNTstringToBuffer(ByteBuffer pBuf, String string){
		byte[] bArr = string.getBytes();
		for(byte b : bArr){
			pBuf.put(b);
		}
		pBuf.put((byte)0);
	}
	
}
