/*
 * Jackson serializer that writes any value as a JSON number by turning it into text and then into
 * a long, or writes JSON null when Util.isEmpty judges it empty; isEmpty applies the same test, so
 * a value that inclusion rules drop is one that would otherwise be written as null.
 */
package com.zalmevel.ebuilder.form.base.utils.std;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.io.IOException;

/**
 * 字符串类型数值转为long类型
 * 
 */
public class StringToLongSerializer extends StdSerializer<Object> {

	public static final StringToLongSerializer instance = new StringToLongSerializer();

	public StringToLongSerializer() {
		super(Object.class);
	}

	/**
	 * StdSerializer's (Class, boolean) form takes an untyped Class; the boolean only selects this
	 * overload.
	 */
	public StringToLongSerializer(Class<?> t) {
		super(t, false);
	}

	public boolean isEmpty(SerializerProvider prov, Object value) {
		return Util.isEmpty(value);
	}

	public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {

		if (Util.isEmpty(value)) {
			gen.writeNull();
		} else {
			// Each non-empty value goes through its string form first, then Util.getLongValue.
			gen.writeNumber(Util.getLongValue(StringUtils.toString(value)));
		}

	}
}
