package com.bridarix.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * The base of the driver's values: each holds one value and converts it to the types that JDBC
 * asks for.
 */
public abstract class Value
{
    abstract int getType();

    abstract int getScale();

    abstract void encodeValue(EncodedDataStream dataStream) throws SQLException;

    abstract String getString();

    abstract byte getByte();

    abstract short getShort();

    abstract int getInt();

    abstract long getLong();

    abstract double getDouble();

    abstract float getFloat();

    abstract BigDecimal getBigDecimal() throws SQLException;

    abstract Object getObject();

    public abstract byte[] getAsBytes();

    /**
     * The decimal text of an integer value at a scale: 1234 at scale 2 gives "12.34".
     */
    static String getString(long value, int scale)
    {
        return BigDecimal.valueOf(value, scale).toPlainString();
    }
}
