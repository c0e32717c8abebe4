/*
 * Checks ValueByte conversions between types and its one-byte wire encoding.
 */
package com.bridarix.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import org.junit.Test;

public class ValueByteTest
{
    @Test
    public void aByteAsAJdbcValue() throws Exception
    {
        // 300 is narrowed to a byte: 300 - 256 = 44.
        assertEquals(44, new ValueByte(300).getByte());
        // Boolean true becomes 1.
        assertEquals(1, new ValueByte(Boolean.TRUE).getInt());
        ValueByte value = new ValueByte("-12");
        assertEquals("-12", value.getString());
        assertEquals(new BigDecimal("-12"), value.getBigDecimal());
        assertEquals(Byte.valueOf((byte) -12), value.getObject());
        assertArrayEquals(new byte[] { -12 }, new ValueByte((byte) -12).getAsBytes());
        // BigDecimal.valueOf(1234, 2) is 12.34.
        assertEquals("12.34", Value.getString(1234, 2));

        // 128 is above the byte maximum of 127.
        assertThrows(NumberFormatException.class, () -> new ValueByte("128"));
        assertThrows(NumberFormatException.class, () -> new ValueByte("x"));
    }

    @Test
    public void encodingForTheWire() throws Exception
    {
        EncodedDataStream stream = new EncodedDataStream();
        new ValueByte((byte) 7).encodeValue(stream);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        stream.send(wire);
        // The send writes the length 1 as four big-endian bytes, 0 0 0 1, then the single byte 7.
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 7 }, wire.toByteArray());
    }
}
