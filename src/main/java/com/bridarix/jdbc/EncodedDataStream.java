package com.bridarix.jdbc;

import com.bridarix.impl.util.DataStream;

/**
 * The buffer that values encode themselves into for the wire.
 */
public class EncodedDataStream extends DataStream
{
    public void encodeByte(byte value)
    {
        write(value);
    }
}
