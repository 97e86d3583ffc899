/*
 * Maps PostgreSQL type names to enum constants and coerces a Java value into the Java class that
 * matches each type. toObject returns the value unchanged when it already has the target class.
 * Otherwise it parses the value's string form with a parser for that type. Any failure, including
 * a null type, is logged and rethrown as a DaoException that carries only the original message.
 */
package com.elbezo.enums;

import com.elbezo.exceptions.DaoException;
import com.elbezo.logs.CoviLog;
import com.elbezo.util.CoviFecha;
import com.elbezo.util.ElbeZoUtils;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * strToTiposDatosPostGres matches these constant names exactly, case included, so a type name must
 * match one of them letter for letter.
 */
public enum TiposDatosPostGres
{
    INT4,
    INT2,
    INT8,
    FLOAT4,
    FLOAT8,
    NUMERIC,
    BPCHAR,
    VARCHAR,
    DATE,
    TIME,
    TIMETZ,
    TIMESTAMP,
    TIMESTAMPTZ,
    BYTEA,
    BOOL,
    REFCURSOR,
    UUID,
    XML;

    /**
     * Retorna el enumerado equivalente a la variable pasada desde postgres
     * @param tipoDato
     * @return
     */
    public static TiposDatosPostGres strToTiposDatosPostGres(String tipoDato)
    {
        // Enum.valueOf throws IllegalArgumentException for an unknown name such as "int4" in lower
        // case or "text", and NullPointerException for null.
        return TiposDatosPostGres.valueOf(tipoDato);
    }

    /**
     * Este metodo convierte un objeto a su tipo de dato en postgres
     * @param pTipo Tipo de dato
     * @param pData Objeto
     * @return Objeto ya convertido
     * @throws DaoException 
     */
    public static Object toObject(TiposDatosPostGres pTipo,Object pData) throws DaoException
    {
        try
        {
            // A null pTipo makes the switch throw NullPointerException inside the try, so it also
            // ends as a DaoException.
            switch(pTipo)
            {
                case INT4:
                case INT2:
                {
                    if (pData instanceof Integer)
                    {
                        return pData; 
                    }
                    // Any non-Integer value, such as a Short or Long, goes through its string form
                    // and ElbeZoUtils.trunDecimal before parseInt. A null pData is concatenated as
                    // the text "null".
                    return Integer.parseInt(ElbeZoUtils.trunDecimal(pData+""));
                }
                case INT8:
                {
                    if (pData instanceof Float || pData instanceof Double)
                    {
                        // longValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
                        return ((Number) pData).longValue();
                    }
                    else
                    {
                        if (pData instanceof Long)
                        {
                            return pData;
                        }
                        else
                        {
                            return Long.parseLong(ElbeZoUtils.trunDecimal(pData+""));   
                        }
                    }
                }
                case FLOAT4:
                {
                    if (pData instanceof Float)
                    {
                        return pData;
                    }
                    // A Double input is narrowed through its text, so digits beyond float
                    // precision are lost.
                    return Float.parseFloat(pData+"");
                }
                case FLOAT8:
                {
                    if (pData instanceof Double)
                    {
                        return pData;
                    }
                    return Double.parseDouble(pData+"");
                }
                case NUMERIC:
                {
                    if (pData instanceof BigDecimal)
                    {
                        return pData;
                    }
                    // Going through the string form keeps the decimal text: a Double 0.1 prints as
                    // "0.1" and yields exactly BigDecimal 0.1.
                    return new BigDecimal(pData+"");
                }
                case BPCHAR:
                case VARCHAR:
                {
                    if (pData instanceof String)
                    {
                        return pData;
                    }
                    // A null pData becomes the four-letter text "null", not a null result.
                    return pData+"";
                }
                case DATE:
                {
                    if (pData instanceof Date)
                    {
                        return pData;
                    }
                    return new CoviFecha(pData+"").getFechaDate();
                }
                case TIME:
                case TIMETZ:
                case TIMESTAMP:
                case TIMESTAMPTZ:
                {
                    // Only a Timestamp passes through unchanged. A java.sql.Time or Date is
                    // rebuilt from its string form for all four time types.
                    if (pData instanceof Timestamp)
                    {
                        return pData;
                    }
                    return CoviFecha.stringToTimeStamp(pData+"");
                }
                case BOOL:
                {
                    if (pData instanceof Boolean)
                    {
                        return pData;
                    }
                    // parseBoolean gives true only for "true" in any case. "1", "si" and null all
                    // give false.
                    return Boolean.parseBoolean(pData+"");
                }
                case UUID:
                {
                    if (pData instanceof java.util.UUID)
                    {
                        return pData;
                    }
                    return java.util.UUID.fromString(pData+"");
                }
                case BYTEA:
                {
                    // BYTEA data is returned as given, with no type check.
                    return pData;
                }
            }
            // REFCURSOR and XML have no case, so they return null whatever pData holds.
            return null;   
        }
        catch (Exception err)
        {
            CoviLog.escribirLogError(TiposDatosPostGres.class,"toObject",err);
            // Only the message is kept. The original exception is logged above but is not attached
            // as the cause.
            throw new DaoException(err.getMessage());
        }
    }
}
