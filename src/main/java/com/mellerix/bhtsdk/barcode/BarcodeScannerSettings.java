package com.mellerix.bhtsdk.barcode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Objects;

/**
 * Barcode scanner settings.
 */
public class BarcodeScannerSettings
{
    /** Decode settings. */
    public Decode decode = new Decode();

    /**
     * Decode settings.
     */
    public static class Decode
    {
        /** the character set that decodes the barcode data.(default:the platform default) */
        public Charset charset = Charset.defaultCharset();

        /** Detailed settings of each symbology. */
        public Symbologies symbologies = new Symbologies();
    }

    /**
     * Checks the settings, the decode group, the charset and every symbology for null; the first
     * null throws a NullPointerException that names it.
     *
     * @return the settings
     */
    static BarcodeScannerSettings requireNonNull(BarcodeScannerSettings settings)
    {
        Objects.requireNonNull(settings, "settings must not be null.");
        Objects.requireNonNull(settings.decode, "settings.decode must not be null.");
        Objects.requireNonNull(settings.decode.charset, "settings.decode.charset must not be null.");
        Symbologies.requireNonNull(settings.decode.symbologies);
        return settings;
    }

    /**
     * Checks the values against the scanner type, and refuses settings in which every symbology
     * that the scanner reads is disabled.
     *
     * @return this
     * @throws IllegalArgumentException a value is out of range, or nothing can be read
     */
    BarcodeScannerSettings checkValidity(BarcodeScannerInfo.BarcodeScannerType barcodeScannerType)
    {
        decode.symbologies.checkValidity(barcodeScannerType);

        if (decode.symbologies.isDisabled(barcodeScannerType))
        {
            throw new IllegalArgumentException("At least one symbology must be enabled.");
        }
        return this;
    }

    /**
     * Writes every setting into the map under its dotted path, e.g. "decode.charset" as the
     * charset's name and "decode.symbologies.qrCode.model1.versionMin". Values are String, Integer
     * or Boolean, and enums are written by getId(), so the map crosses a Parcel.
     */
    void convertToMap(Map<String, Object> map)
    {
        map.put("decode.charset", decode.charset.name());
        putFields(map, "decode.symbologies", decode.symbologies);
    }

    /**
     * Writes the public fields of the object, and of the groups it holds, under prefix.
     */
    private static void putFields(Map<String, Object> map, String prefix, Object object)
    {
        try
        {
            for (Field field : object.getClass().getFields())
            {
                if (Modifier.isStatic(field.getModifiers()))
                {
                    continue;
                }
                String key = prefix + "." + field.getName();
                Object value = field.get(object);

                if (value instanceof Enum)
                {
                    map.put(key, value.getClass().getMethod("getId").invoke(value));
                }
                else if (value instanceof Boolean || value instanceof Integer || value instanceof String)
                {
                    map.put(key, value);
                }
                else
                {
                    putFields(map, key, value);
                }
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
