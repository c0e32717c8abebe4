/*
 * Holds one signed byte as a driver value, reports type code 4 with scale zero, writes it through
 * the data stream's byte encoding, and widens it for the other numeric accessors.
 */
package com.bridarix.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

public class ValueByte extends Value
{
    private byte value;

    public ValueByte(byte value)
    {
        this.value = value;
    }

    /**
     * Numbers are narrowed with byteValue, so 300 becomes 44; booleans map to 1 or 0; any other
     * object is parsed from its text, which throws NumberFormatException outside -128..127 and
     * NullPointerException on null.
     */
    public ValueByte(Object value)
    {
        if (value instanceof Number)
        {
            this.value = ((Number) value).byteValue();
        }
        else if (value instanceof Boolean)
        {
            this.value = (byte) (Boolean.TRUE.equals(value) ? 1 : 0);
        }
        else
        {
            this.value = Byte.parseByte(value.toString());
        }
    }

    @Override
    int getType()
    {
        return 4;
    }

    @Override
    int getScale()
    {
        return 0;
    }

    @Override
    void encodeValue(final EncodedDataStream dataStream) throws SQLException
    {
        dataStream.encodeByte(value);
    }

    @Override
    String getString()
    {
        return getString(value, 0);
    }

    @Override
    byte getByte()
    {
        return value;
    }

    @Override
    short getShort()
    {
        return getByte();
    }

    @Override
    int getInt()
    {
        return getByte();
    }

    @Override
    long getLong()
    {
        return getByte();
    }

    @Override
    double getDouble()
    {
        return getByte();
    }

    @Override
    float getFloat()
    {
        return getByte();
    }

    @Override
    BigDecimal getBigDecimal() throws SQLException
    {
        return BigDecimal.valueOf(value, 0);
    }

    @Override
    Object getObject()
    {
        // Autoboxing yields a Byte, not an Integer.
        return getByte();
    }

    @Override
    public byte[] getAsBytes()
    {
        // Byte conversion is delegated to Conversions, keeping this class's byte layout consistent
        // with it.
        return Conversions.toBytes(getByte());
    }

}
