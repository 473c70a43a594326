package com.ixvalio.antecipadosdk.Services.Adapters;

import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Converts Java.util.Date to ISO 8601 string compliant with JavaScript.
 * And converts back from string to Java.util.Date when deserializing.
 */
public final class ISODateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	/**
	 * Z reads and writes offsets such as -0300 with no colon. Seconds are the finest unit, so
	 * milliseconds are lost on a round trip.
	 */
	private static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ssZ";
	/**
	 * One DateFormat per adapter instance. DateFormat is not synchronized, so one adapter must not
	 * be used from concurrent threads.
	 */
	private final DateFormat iso8601Format = DateHelper.getDateFormat(ISO8601);

	public ISODateAdapter () {
	}

	@Override
	public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
		// The toString() method of the date object returns in a different
		// format which JavaScript does not understand.
		// Here we take advantage of a ISO compliant date string generator.
		String dateString = iso8601Format.format(src);

		// Return the date in ISO format
		return new JsonPrimitive(dateString);
	}

	@Override
	public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		try {
			// Numbers and booleans pass this check but then fail in parsing.
			if (!(json instanceof JsonPrimitive)) {
				throw new JsonParseException("The date should be a string value");
			}

			Date date = deserializeToDate(json);

			// Only these exact classes are accepted. Any other target type ends in null through
			// the catch below.
			if (typeOfT == Date.class) {
				return date;
			} else if (typeOfT == Timestamp.class) {
				return new Timestamp(date.getTime());
			} else if (typeOfT == java.sql.Date.class) {
				return new java.sql.Date(date.getTime());
			} else {
				throw new IllegalArgumentException(getClass() + " cannot deserialize to " + typeOfT);
			}
		} catch (Exception e) {
			// Every failure, including bad text and unsupported types, is logged and returned as
			// null. The field stays empty instead of failing the whole parse.
			ANLog.createLog(ANLog.LogType.ERROR, ISODateAdapter.class.getSimpleName(), "Deserialize exception", e);
			return null;
		}
	}

	private Date deserializeToDate(final JsonElement json) {
		try {
			return iso8601Format.parse(json.getAsString());
		} catch (ParseException e) {
			// This wraps the ParseException so the catch in deserialize handles it like the other
			// errors.
			throw new JsonSyntaxException(json.getAsString(), e);
		}
	}

}
