package com.ixvalio.antecipadosdk.Utils;

import com.ixvalio.androidcommon.helpers.DateHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Classe a ser usada para fazer qualquer conversão de data
 *
 */

public class ANDateHelper {
	private final static String FORMAT_YYYYMMDD = "yyyy-MM-dd";

	private final static String FORMAT_DDMMYYYY_HHMMSS = "dd/MM/yyyy HH:mm:ss";

	/**
	 * Formato dd/MM/yyyy
	 */
	public final static String FORMAT_DDMMYYYY = "dd/MM/yyyy";

	public final static String FORMAT_DDMMYYYY_HHMM = "dd/MM/yyyy HH:mm";
	public final static String FORMAT_YYYYMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss";

	private ANDateHelper() {}

	/**
	 * Formata um dado String, para um formato específico
	 * @throws ParseException
	 */
	public static String format( String inputDateFormat, String outputDateFormat, String dateInString ) throws ParseException {
		// Constroi a entrada
		DateFormat inputSimpleDateFormat = new SimpleDateFormat(inputDateFormat, new Locale("pt", "BR"));
		// SimpleDateFormat is lenient by default. Out-of-range fields roll over, so "32/01/2020"
		// as dd/MM/yyyy parses as 01/02/2020. Text that does not match the pattern throws
		// ParseException.
		Date inputDate = inputSimpleDateFormat.parse(dateInString);

		// Constroi a saída
		SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat(outputDateFormat, new Locale("pt", "BR"));

		return outputSimpleDateFormat.format(inputDate);
	}

	/**
	 * Converte uma data de String para Date
	 * @throws ParseException
	 */
	public static Date convertDateFromString(String inputDateFormat, String outputDateFormat, String dateInString )
			throws ParseException {
		// Formata a data para o formato de saída desejado
		String formattedDate = format(inputDateFormat, outputDateFormat, dateInString);
		// The parse in outputDateFormat is done by DateHelper on the reformatted string.
		return DateHelper.convertDateFromString(formattedDate, outputDateFormat);
	}

	/**
	 * Tenta converter inteligentemente a data passada para date livrando o processo de ter que saber o formato de input
	 */
	public static Date smartConvertFromString(String anyDateInString) throws ParseException {
		String pattern;

		// Any '-' selects year-first, and a length of exactly 10 means date only. "2020-05-01"
		// maps to yyyy-MM-dd. Every other length gets the pattern with seconds, so "01/05/2020
		// 10:00" (16 characters) throws ParseException.
		if (anyDateInString.contains("-"))
			pattern = anyDateInString.length() != 10 ? FORMAT_YYYYMMDD_HHMMSS : FORMAT_YYYYMMDD;
		else
			pattern = anyDateInString.length() != 10 ? FORMAT_DDMMYYYY_HHMMSS : FORMAT_DDMMYYYY;

		// Everything is normalised through dd/MM/yyyy HH:mm:ss, so date-only input comes out at
		// 00:00:00.
		return convertDateFromString(pattern, FORMAT_DDMMYYYY_HHMMSS, anyDateInString);
	}
}
