package com.bridarix.jdbc;

/**
 * Conversions between values and their byte forms.
 */
public class Conversions
{
    public static byte[] toBytes(byte value)
    {
        return new byte[] { value };
    }
}
