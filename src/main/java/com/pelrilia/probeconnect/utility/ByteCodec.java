/*
 * Static helpers that read and write numbers, strings and raw bytes at an offset in a byte array.
 * Calls that take a PositionListener report offset plus the field length, so a caller can chain
 * fields by passing the reported position to the next call. Reads come in big- and little-endian
 * forms, but writeShort, writeInt and writeDouble store little-endian, while encodeShort yields
 * big-endian bytes. Most reads that find too few bytes return 0 or a zero-filled array without
 * reporting a position.
 */
package com.pelrilia.probeconnect.utility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ByteCodec
{

	/**
	 * 从byte [] buffer中的第offset开始，读取4个字节的 int
	 */
	public static int readBigEndianInt(byte[] buffer, int offset, PositionListener p)
	{
		// Each byte is sign-extended when shifted, so the mask keeps only the bits it contributes:
		// bytes 12 34 56 78 give 0x12345678, and a last byte of 0xF0 adds 0xF0, not 0xFFFFFFF0.
		int[] mask = new int[]
		{ 0x000000FF, 0x0000FFFF, 0x00FFFFFF, 0xFFFFFFFF };
		int ret = 0;
		byte[] bAddress = new byte[4];

		// With fewer than four bytes left the result is 0 and no position is reported, which looks
		// the same as a stored zero.
		if ((buffer.length - offset) < 4)
			return 0;

		for (int i = 0; i < 4; i++)
			bAddress[i] = buffer[i + offset];

		for (int j = 0; j < 4; j++)
			ret = ret + ( ( (bAddress[j] << (8 * (3 - j))) & mask[3 - j]));

		if (p != null)
			p.updatePosition(offset + 4);
		return ret;
	}

	public static int readLittleEndianInt(byte[] buffer, int offset, PositionListener p)
	{
		int[] mask = new int[]
		{ 0x000000FF, 0x0000FFFF, 0x00FFFFFF, 0xFFFFFFFF };
		int ret = 0;
		byte[] bAddress = new byte[4];

		if ((buffer.length - offset) < 4)
			return 0;

		for (int i = 0; i < 4; i++)
			bAddress[i] = buffer[i + offset];

		// Byte j lands at bits 8j, so bytes 78 56 34 12 decode to 0x12345678.
		for (int j = 0; j < 4; j++)
			ret = ret + ( ( (bAddress[j] << (8 * j)) &mask[j]));

		if (p != null)
			p.updatePosition(offset + 4);

		return ret;
	}

	public static short readShort(byte[] buffer)
	{
		int[] mask = new int[]
		{ 0x000000FF, 0x0000FFFF };
		short ret = 0;
		byte[] bAddress = new byte[2];
		// Always reads the first two bytes as big-endian: 0x01 0x02 gives 258.
		int offset = 0;
		if ((buffer.length - offset) < 2)
			return 0;

		for (int i = 0; i < 2; i++)
			bAddress[i] = buffer[i + offset];

		for (int j = 0; j < 2; j++)
			ret = (short)(ret + ( ( (bAddress[j] << (8 * (1 - j))) &mask[1 - j])));

		return ret;
	}
	
	public static short readBigEndianShort(byte[] buffer, int offset, PositionListener p)
	{
		int[] mask = new int[]
				{ 0x000000FF, 0x0000FFFF };
		short ret = 0;
		byte[] bAddress = new byte[2];
		
		if ((buffer.length - offset) < 2)
			return 0;
		
		for (int i = 0; i < 2; i++)
			bAddress[i] = buffer[i + offset];
		
		for (int j = 0; j < 2; j++)
			ret = (short)(ret + ( ( (bAddress[j] << (8 * (1 - j))) &mask[1 - j])));
		
		if(p != null)
		    p.updatePosition(offset+2);
		return ret;
	}

	public static short readLittleEndianShort(byte[] buffer, int offset, PositionListener p)
	{
		int[] mask = new int[]
		{ 0x000000FF, 0x0000FFFF };
		short ret = 0;
		byte[] bAddress = new byte[2];

		if ((buffer.length - offset) < 2)
			return 0;

		for (int i = 0; i < 2; i++)
			bAddress[i] = buffer[i + offset];

		for (int j = 0; j < 2; j++)
			ret = (short)(ret + ( ( (bAddress[j] << (8 * j)) &mask[j])));

		// Here p must be non-null, since the position is reported without a check.
		p.updatePosition(offset + 2);
		return ret;
	}

	public static void writeDouble(byte[] buffer, double dbl, int offset, PositionListener p)
	{
		long value = Double.doubleToLongBits(dbl);
		byte[] valueByte = new byte[8];
		for (int i = 0; i < 8; i++)
		{

			// Byte i holds bits 8i to 8i+7 of the IEEE 754 bit pattern, lowest byte first, in the
			// order readDouble reassembles.
			valueByte[i] = (byte)(value >> (8 * i));
		}
		System.arraycopy(valueByte, 0, buffer, offset, 8);
		p.updatePosition(offset + 8);
	}

	public static double readDouble(byte[] buffer, int offset, PositionListener p)
	{
		if (buffer.length - offset < 8)
		{
			return 0;
		}
		long value = 0;
		for (int i = 0; i < 8; i++)
		{

			// The long cast and the 0xff mask stop sign extension from setting higher bits before
			// the shift.
			value = value | ( ( ( (long)buffer[offset + i]) & 0xff) << (8 * i));
		}
		p.updatePosition(offset + 8);
		return Double.longBitsToDouble(value);
	}

	public static byte[] encodeShort(short blockLen)
	{

		byte[] sLen = new byte[2];
		for (int m = 0; m < 2; m++)
			sLen[m] = (byte)(blockLen >> (1 - m) * 8);
		return sLen;
	}

	public static String readString(byte[] buffer, int offset, int nSize, String encoding, PositionListener p)
	{

		byte[] valueByte = new byte[nSize];
		System.arraycopy(buffer, offset, valueByte, 0, nSize);

		String retString = null;
		try
		{
			retString = new String(valueByte, encoding);
		}
		catch (UnsupportedEncodingException e)
		{
		}
		p.updatePosition(offset + nSize);

		assert (retString != null);
		// trim() drops leading and trailing chars at or below U+0020, so NUL padding in a
		// fixed-width field is removed.
		retString = retString.trim();
		return retString;
	}

	public static byte readByte(byte[] buffer, int offset, PositionListener p)
	{
		byte retByte = buffer[offset];
		if(p != null)
		    p.updatePosition(offset + 1);
		return retByte;
	}

	public static byte[] readBytes(byte[] buffer, int offset, int len, PositionListener p)
	{
		byte[] retBytes = new byte[len];

		// If the buffer is too short, the result is len zero bytes and the position is left
		// unreported.
		if ((buffer.length - offset) < len)
			return retBytes;

		System.arraycopy(buffer, offset, retBytes, 0, len);
		p.updatePosition(offset + len);
		return retBytes;
	}

	public static void writeString(byte[] buffer, String str, int offset, int nSize, String encoding, PositionListener p)
	{
		try
		{
			// A null str writes nothing, but the position still moves past the whole nSize field;
			// unwritten bytes keep their old contents. A longer str is cut to nSize bytes.
			if (str != null)
			{
				byte[] valueByte = str.getBytes(encoding);
				System.arraycopy(valueByte, 0, buffer, offset, Math.min(valueByte.length, nSize));
			}
			p.updatePosition(offset + nSize);
		}
		catch (UnsupportedEncodingException e)
		{
		}
	}

	public static void writeShort(byte[] buffer, short short_val, int offset, PositionListener p)
	{

		byte[] valueByte = new byte[2];
		// Little-endian: 0x1234 is stored as 0x34, then 0x12.
		for (int i = 0; i < 2; i++)
			valueByte[i] = (byte)(short_val >> (i * 8));
		System.arraycopy(valueByte, 0, buffer, offset, 2);
		p.updatePosition(offset + 2);
	}

	public static void writeInt(byte[] buffer, int int_val, int offset, PositionListener p)
	{

		byte[] valueByte = new byte[4];
		for (int i = 0; i < 4; i++)
			valueByte[i] = (byte)(int_val >> (i * 8));
		System.arraycopy(valueByte, 0, buffer, offset, 4);
		p.updatePosition(offset + 4);
	}

	public static void writeBytes(byte[] buffer, byte[] bBuff, int offset, PositionListener p)
	{

		// Copies all of bBuff, so the buffer needs bBuff.length bytes of room past offset or
		// arraycopy throws.
		System.arraycopy(bBuff, 0, buffer, offset, bBuff.length);
		p.updatePosition(offset + bBuff.length);
	}

	public static byte[] toByteArray(ArrayList<Byte> bList)
	{

		byte[] pBuff = new byte[bList.size()];
		for (int i = 0; i < bList.size(); i++)
		{

			pBuff[i] = bList.get(i).byteValue();
		}
		return pBuff;
	}

	public static ArrayList<Byte> toByteList(byte[] pBuff)
	{
		ArrayList<Byte> bList = new ArrayList<Byte>();
		for (byte b : pBuff)
			bList.add(b);

		return bList;
	}

}
