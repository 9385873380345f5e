/*
 * Converts a JSON value holding seconds since the Unix epoch into a Date for Jackson.
 */
package ru.garsalin.parkpatriot.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

public class JsonDateDeserializer extends JsonDeserializer<Date>  {

	@Override
	public Date deserialize(JsonParser jsonparser, DeserializationContext deserializationcontext)
            throws IOException {
		
		Date d;
		try {
			String date = jsonparser.getText();
			// Date expects milliseconds, so seconds are multiplied by 1000: "1500" gives 1,500,000
			// ms.
			d = new Date(Long.parseLong(date) * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as non-numeric text, yields null instead of an exception.
			d = null;
		}
		return d;
	}
	
}
