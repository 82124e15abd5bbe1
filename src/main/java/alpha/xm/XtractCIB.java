/*
 * Pulls battery readings from a given host and writes them into a ReportViewModel as keyed
 * answers. xtractAdvancedBatteryInfo downloads one encrypted XML file through
 * downloadAndDecryptXML and copies eight string readings from it. xtractDischargeData polls the
 * REST client for discharge records, groups them by discharge, scores each discharge by length and
 * age, and stores voltages for the best one, for the latest self test, and runtime and life
 * figures from the newest discharge. Both paths decrypt with decryptResponse. The shared
 * extractionCanceled flag, set through setCanceled, makes either method return false at its next
 * check.
 */
package alpha.xm;

import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.transponder.AdvancedBatteryInfo;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.util.Base64;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xxtea.XXTEA;

@EBean
public class XtractCIB {
	@Bean XTractorBroadcastManager broadcastManager;
	@Bean AlphaLogger logger;

	/**
	 * REST client used by xtractDischargeData; setRootUri must point it at the host before
	 * getDischarge is called.
	 */
	@RestService ICIBXtractor cibXtractor;
	@RootContext Context context;

	/**
	 * Read between steps of both extraction methods. It is never reset here, so once set every
	 * later call returns false until setCanceled(false).
	 */
	boolean extractionCanceled = false;

	/**
	 * These four command codes are compared with the command of record 0 of each discharge to tell
	 * discharges from self tests.
	 */
	final static String APP_DISCHARGE_START_REC = "0x5001";
	final static String APP_DISCHARGE_ACTIVE_REC = "0x5002";
	final static String APP_SELF_TEST_START_REC= "0x5003";
	final static String APP_SELF_TEST_ACTIVE_REC= "0x5004";

	/**
	 * Returns true only when at least one of the eight labels was found and stored. A failed
	 * download or decrypt returns false.
	 */
	public boolean xtractAdvancedBatteryInfo(String host, ReportViewModel reportViewModel) {
		// First, pull down the CIB_SAG-1.xml file and store its values in the report
		String sagData = downloadAndDecryptXML("CIB_SAG-1.xml", host);
		if (sagData != null) {
			// Labels must appear in this order among the analog elements. The index advances only
			// on a match, so a label that comes before its predecessor is never matched.
			final String[] sagValuesToGet = {"STR A MEAN", "A MAX DELTA",
					"STR B MEAN", "B MAX DELTA",
					"STR C MEAN", "C MAX DELTA",
					"STR D MEAN", "D MAX DELTA"};
			// Parallel to sagValuesToGet: the answer key at each position receives the value of
			// the label at the same position.
			final String[] sagValuesToGetCommonIDs = {"XM3StringAMeanVoltage", "XM3StringAMaximumDelta",
					"XM3StringBMeanVoltage", "XM3StringBMaximumDelta",
					"XM3StringCMeanVoltage", "XM3StringCMaximumDelta",
					"XM3StringDMeanVoltage", "XM3StringDMaximumDelta"};
			int sagValuesToGetIndex = 0;
			boolean anyValueSet = false;

			// Now that we have the raw xml, we have to gut the correct values out of there
			XML sagXML = new XML(sagData);
			NodeList sagLogs = sagXML.getElementsByTagName("analog");
			for(int logNum = 0; logNum < sagLogs.getLength(); logNum++) {
				if (extractionCanceled) {
					return false;
				}

				Element sagLog = (Element)sagLogs.item(logNum);
				String label = XML.getTextValue(sagLog, "label").trim();
				if (sagValuesToGetIndex < sagValuesToGet.length && label.equals(sagValuesToGet[sagValuesToGetIndex])) {
					String value = XML.getTextValue(sagLog, "value").trim();
					String sagValueCommonID = sagValuesToGetCommonIDs[sagValuesToGetIndex];

					if (sagValueCommonID.equals("XM3StringAMaximumDelta") ||
							sagValueCommonID.equals("XM3StringBMaximumDelta") ||
							sagValueCommonID.equals("XM3StringCMaximumDelta") ||
							sagValueCommonID.equals("XM3StringDMaximumDelta")) {
						// These are the string delta values. These should be returned as integers, so truncate them.
						try {
							// Casting to int drops the fraction toward zero: "12.7" becomes "12"
							// and "-0.4" becomes "0".
							value = String.valueOf((int)Utilities.parseDouble(value));
						} catch (Exception e) {
							logger.e("WARNING: Could not parse the sag value for " + label + " with value " + value +
								". " + e.getMessage(), e);
							// An unparsable delta is still stored, as an empty string, and still
							// counts as a found value.
							value = "";
						}
					}

					reportViewModel.setAnswer(sagValueCommonID, value, true);

					sagValuesToGetIndex += 1;
					anyValueSet = true;
				}
			}

			return anyValueSet;
		}

		return false;
	}

	public void setRootUri(String host) {
		cibXtractor.setRootUrl(host);
	}

	public void setCanceled(boolean isCanceled) {
		this.extractionCanceled = isCanceled;
	}

	/**
	 * Returns true if any of the outage, self-test or remaining-runtime answers was set. Returns
	 * false on cancel, parse failure or an unreadable date.
	 */
	public boolean xtractDischargeData(String host, ReportViewModel reportViewModel) {
		// Keep requesting discharge logs until already downloaded records have come back five times.

		// Keyed on record index
		SparseArray<DischargeLog> downloadedLogs = new SparseArray<DischargeLog>();
		int numUniqueLogFiles = 0;
		int numberOfRepeats = 0;
		// Each pass asks for discharge page 0 again. New record indexes are kept, and the loop
		// only ends through cancel or the fifth response that holds a repeat or no records.
		while (!extractionCanceled) {
			// Always use basic authentication
			cibXtractor.setHttpBasicAuth("YOUR_USERNAME", "YOUR_PASSWORD");
			String dischargeXML = cibXtractor.getDischarge(0);
			String additionalLogs = decryptResponse(dischargeXML);

			Serializer serializer = new Persister();
			AdvancedBatteryInfo dischargeInfo = null;
			try {
				// A response that fails to parse, including a null decrypt result, is caught here,
				// leaving dischargeInfo null.
				dischargeInfo = serializer.read(AdvancedBatteryInfo.class, additionalLogs);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (dischargeInfo == null) {
				logger.e("dischargeInfo is null.");
				return false;
			}

			if (additionalLogs == null) {
				logger.e("additionalLogs is null.");
				return false;
			}

			// An answer without records counts as a repeat too
			boolean matchFound = dischargeInfo.getDischarges().isEmpty();
			// A response can both add new records and count as a repeat: new indexes are stored
			// even when another record in it was already seen.
			for (alpha.xm.android.transponder.DischargeLog dischargeLog : dischargeInfo.getDischarges()) {
				if (extractionCanceled) {
					return false;
				}

				if (downloadedLogs.indexOfKey(dischargeLog.getIndex()) >= 0) {
					// We've seen this one before
					matchFound = true;
				} else {
					DischargeLog downloadedLog = new DischargeLog(dischargeLog.getCommand(),
							dischargeLog.getDateTime(), dischargeLog.getPayload());
					downloadedLogs.put(dischargeLog.getIndex(), downloadedLog);
				}
			}

			// Repeated records, or none, count towards stopping the download
			if (matchFound) {
				// The repeat count is never reset, so five repeating responses end the loop even
				// if new responses came in between them.
				numberOfRepeats += 1;
				if (numberOfRepeats == 5) {
					// We're pulling down some repeat records, stop searching for them.
					break;
				}
				continue;
			}

			numUniqueLogFiles += 1;
		}

		// Outer key is the discharge count, inner key the record count within that discharge. A
		// later record with the same pair replaces the earlier one.
		HashMap<Integer, HashMap<Integer, DischargeLog>> dischargeMaps = new HashMap<>();

		for(int logNum = 0; logNum < downloadedLogs.size(); logNum++) {
			if (extractionCanceled) {
				return false;
			}

			DischargeLog log = downloadedLogs.valueAt(logNum);
			int dischargeID = log.getDischargeCount();
			HashMap<Integer, DischargeLog> mapForThisDischarge = dischargeMaps.get(dischargeID);
			if (mapForThisDischarge == null) {
				mapForThisDischarge = new HashMap<>();
				dischargeMaps.put(dischargeID, mapForThisDischarge);
			}
			mapForThisDischarge.put(log.getRecordCount(), log);
		}

		if (extractionCanceled) {
			return false;
		}

		String longestDischargeDate = "1700-01-01|00:00:00";
		Integer longestDischargeID = -1;
		Integer longestDischargeLength = -1;
		int minutesBetweenDischargeRecords = -1;
		float longestDischargeTemp = -1;
		// Double.MIN_VALUE is the smallest positive double, so only a discharge with a positive
		// total score can be chosen.
		double biggestTotalScoreYet = Double.MIN_VALUE;

		String mostRecentSelfTestDate = "1700-01-01|00:00:00";
		Integer mostRecentSelfTestID = -1;
		Integer mostRecentSelfTestLength = -1;
		// Starts at 1, unlike the discharge interval. Only mostRecentSelfTestLength, still -1,
		// decides below whether a self test was found.
		int minutesBetweenSelfTestRecords = 1;
		float mostRecentSelfTestTemp = -1;

		// Dates use a fixed-width "yyyy-MM-dd|HH:mm:ss" form, so plain string comparison orders
		// them in time. This floor loses to any real date.
		String veryMostRecentDate = "1700-01-01|00:00:00";
		Integer veryMostRecentDischargeID = -1;

		int totalNumberOfLogs = 0;

		CalendarXMUtils calendarToday = new CalendarXMUtils();
		String todaysYearString = calendarToday.getYear();
		String todaysMonthString = calendarToday.getMonthNumber();
		String todaysDayString = calendarToday.getDay();
		int todaysYear, todaysMonth, todaysDay;
		try {
			todaysYear = Utilities.parseInt(todaysYearString);
			todaysMonth = Utilities.parseInt(todaysMonthString);
			todaysDay = Utilities.parseInt(todaysDayString);
		} catch (NumberFormatException e) {
			logger.e("ERROR (X-Tract CIB Discharge Logs) Could not parse today's date. " + e.getMessage(), e);
			return false;
		}

		Set<Integer> dischargeIDs = dischargeMaps.keySet();
		for (Integer dischargeID : dischargeIDs) {
			if (extractionCanceled) {
				return false;
			}

			HashMap<Integer, DischargeLog> mapForThisDischarge = dischargeMaps.get(dischargeID);
			if (mapForThisDischarge != null) {
				// Record 0 supplies the date, interval, temperature and command. A discharge
				// without it is skipped entirely, including for the most-recent check.
				DischargeLog log = mapForThisDischarge.get(0);
				if (log == null) {
					logger.d("null log here");
					continue;
				}

				String date = log.getTimeStamp();
				int numRecords = mapForThisDischarge.size();
				int minutesBetweenRecords = log.getMinutesBetweenRecords();
				// With 10 records 5 minutes apart the length is 9 * 5 = 45 minutes, the time from
				// the first record to the last.
				int dischargeLength = (numRecords - 1) * minutesBetweenRecords;
				// Converts Celsius to Fahrenheit: 25.0 becomes 77.0.
				float temperature = (log.getTemperature() * 1.8f) + 32.0f;

				String command = log.getCommand();
				if (command.equals(APP_DISCHARGE_START_REC) || command.equals(APP_DISCHARGE_ACTIVE_REC)) {
					// Record 3 supplies the remaining runtime. Without it, the discharge is
					// skipped and also left out of the most-recent check.
					DischargeLog downTheLineLog = mapForThisDischarge.get(3);
					if (downTheLineLog == null) {
						logger.d("downTheLineLog null log here, even though there were " + dischargeLength + " records");
						continue;
					}

					// If this is 0, the division below yields Infinity or NaN rather than
					// throwing, because it is double arithmetic.
					double remainingRuntime = downTheLineLog.getLastRuntimeInMinutes();

					// Fraction of the remaining runtime that this discharge lasted
					double percentRuntimeCompleted = dischargeLength / remainingRuntime;

					// Fitted polynomial scoring that fraction
					double prcScore = (-2.6224 * (percentRuntimeCompleted * percentRuntimeCompleted * percentRuntimeCompleted * percentRuntimeCompleted)) +
									  (6.5385 * (percentRuntimeCompleted * percentRuntimeCompleted * percentRuntimeCompleted)) -
									  (6.3234 * (percentRuntimeCompleted * percentRuntimeCompleted)) +
									  (3.415 * (percentRuntimeCompleted)) +
									  0.0076;
					// Trace: length 45 against a runtime of 90 gives 0.5, and the polynomial gives
					// about 0.788. A fraction of 1.0 gives about 1.015.
					logger.d(String.format("--- PRC SCORE ---\nRemaining runtime: %f,  length: %d, %f\nPRC Score: %f", remainingRuntime, dischargeLength, percentRuntimeCompleted, prcScore));

					// Score how long ago the discharge happened, from an approximate day count (365-day years, 30-day months)
					String logYearString = date.substring(0, 4);
					// Substring positions assume the "yyyy-MM-dd" prefix; a shorter date throws
					// StringIndexOutOfBoundsException, which is not caught here.
					String logMonthString = date.substring(5, 7);
					String logDayString = date.substring(8, 10);
					int logYear, logMonth, logDay;
					try {
						logYear = Utilities.parseInt(logYearString);
						logMonth = Utilities.parseInt(logMonthString);
						logDay = Utilities.parseInt(logDayString);
					} catch (NumberFormatException e) {
						logger.e("ERROR (X-Tract CIB Discharge Logs) Could not parse log's date. " + e.getMessage(), e);
						return false;
					}
					// Trace: today in month 1 on day 5 and a log from month 12 on day 20 of the
					// year before give 365 - 330 - 15 = 20 days.
					long numDaysSinceDischarge = ((todaysYear - logYear) * 365) + ((todaysMonth - logMonth) * 30) + (todaysDay - logDay);

					// If it's been 180 days or more (six 30-day months), we don't want to use this
					if (numDaysSinceDischarge >= 180) {
						// We don't want to use this one
						logger.e("This log is too old to use");
						// A skipped old discharge is also left out of the most-recent check below.
						continue;
					}

					if (numDaysSinceDischarge <= 0) {
						// If it's right now, then we'll still let it count as 1 day
						numDaysSinceDischarge = 1;
					}

					double ndsd = numDaysSinceDischarge;
					double ndsd2 = ndsd * ndsd;
					double ndsd3 = ndsd2 * ndsd;
					double ndsd4 = ndsd3 * ndsd;
					double ndsd5 = ndsd4 * ndsd;
					double ndsd6 = ndsd5 * ndsd;
					// Sixth-degree polynomial that starts near 1.0, so one day gives about 0.9994,
					// and newer discharges weigh more.
					double numDaysScore = 2.43015774692984e-13 * ndsd6 - 8.51168721246185e-11 * ndsd5
							+ 9.52730274620534e-09 * ndsd4 - 6.15234885648075e-07 * ndsd3
							+ 1.60254876409027e-05 * ndsd2 - 0.000640362190466703 * ndsd + 1.0;

					logger.d(String.format("--- NDSD SCORE ---\nDate of discharge: %s.\nApprox. days since discharge: %d\nNDSD Score: %f.", date, numDaysSinceDischarge, numDaysScore));

					// Of the discharges scored, the one with the highest product of runtime
					// fraction score and age score is kept; ties keep the first seen in key-set
					// order.
					double totalScore = prcScore * numDaysScore;
					logger.d(String.format("=== TOTAL SCORE===\n%f = %f * %f", totalScore, prcScore, numDaysScore));
					if (totalScore > biggestTotalScoreYet) {
						biggestTotalScoreYet = totalScore;
						longestDischargeDate = date;
						longestDischargeLength = dischargeLength;
						longestDischargeID = dischargeID;
						minutesBetweenDischargeRecords = minutesBetweenRecords;
						longestDischargeTemp = temperature;
					}
				} else if (command.equals(APP_SELF_TEST_START_REC) || command.equals(APP_SELF_TEST_ACTIVE_REC)) {
					// Picks the latest self test lasting more than 3 minutes; at equal dates the
					// first one seen wins.
					if (date.compareTo(mostRecentSelfTestDate) > 0 && dischargeLength > 3) {
						mostRecentSelfTestDate = date;
						mostRecentSelfTestLength = dischargeLength;
						mostRecentSelfTestID = dischargeID;
						minutesBetweenSelfTestRecords = minutesBetweenRecords;
						mostRecentSelfTestTemp = temperature;
					}
				} else {
					logger.d(String.format("XtractCIB: WARNING- Invalid command: %s", command));
				}

				// Now regardless of the command, we need to get the very most recent discharge
				if (date.compareTo(veryMostRecentDate) > 0) {
					veryMostRecentDate = date;
					veryMostRecentDischargeID = dischargeID;
				}
			}
		}

		// Logs the value before it is raised below, so this always prints 0.
		logger.d("The total number of logs we have is: " + totalNumberOfLogs);
		boolean answerSet = false;

		if (extractionCanceled) {
			return false;
		}

		if (longestDischargeLength > -1) {
			int longestDischargePointBeforeEOD = -1;
			HashMap<Integer, DischargeLog> mapForThisDischarge = dischargeMaps.get(longestDischargeID);
			// totalNumberOfLogs is 0 before this, so the search below covers record counts 0
			// through size - 1.
			totalNumberOfLogs += mapForThisDischarge.size();

			// Find the first record of the longest discharge that was within 2.5 volts of EOD
			for (int i = 0; i < totalNumberOfLogs; i++) {
				DischargeLog log = mapForThisDischarge.get(i);

				if (log == null) {
					logger.d("Null log there");
				} else {
					if (log.getVoltsToEOD() <= 2.5) {
						longestDischargePointBeforeEOD = i;
						break;
					}
				}
			}

			reportViewModel.setAnswer("DischargeOutagePointOfJustBeforeEOD", String.valueOf(longestDischargePointBeforeEOD), true);

			// Get a big string with all of the relevant voltages for this longest discharge
			ArrayList<String> dischargeVoltages = getDischargeVoltages(dischargeMaps, longestDischargeID, longestDischargeLength, minutesBetweenDischargeRecords);

			reportViewModel.setAnswer("DischargeOutage", dischargeVoltages, true);
			reportViewModel.setAnswer("DischargeOutageDate", longestDischargeDate.replace("|", ", "), true);
			reportViewModel.setAnswer("DischargeOutageMinutesBetweenRecords", String.valueOf(minutesBetweenDischargeRecords), true);
			reportViewModel.setAnswer("DischargeOutageTemperature", String.valueOf(longestDischargeTemp), true);
			answerSet = true;
		}

		if (mostRecentSelfTestLength > -1) {
			// We'll get all the voltages from this most recent self test
			ArrayList<String> mostRecentSelfTestVoltages = getDischargeVoltages(dischargeMaps, mostRecentSelfTestID, mostRecentSelfTestLength, minutesBetweenSelfTestRecords);

			reportViewModel.setAnswer("DischargeSelfTest", mostRecentSelfTestVoltages, true);
			reportViewModel.setAnswer("DischargeSelfTestDate", mostRecentSelfTestDate.replace("|", ", "), true);
			reportViewModel.setAnswer("DischargeSelfTestMinutesBetweenRecords", String.valueOf(minutesBetweenSelfTestRecords), true);
			reportViewModel.setAnswer("DischargeSelfTestTemperature", String.valueOf(mostRecentSelfTestTemp), true);
			answerSet = true;
		}

		if (!veryMostRecentDate.equals("1700-01-01|00:00:00")) {
			HashMap<Integer, DischargeLog> mapForThisDischarge = dischargeMaps.get(veryMostRecentDischargeID);
			Set<Integer> veryMostRecentLogs = mapForThisDischarge.keySet();
			Object[] veryMostRecentLogsAsArray = veryMostRecentLogs.toArray();
			// Takes the last key in the key set's iteration order as the last record of the newest
			// discharge.
			Integer veryLastRecordID = (Integer)veryMostRecentLogsAsArray[veryMostRecentLogsAsArray.length - 1];
			DischargeLog veryLastLog = mapForThisDischarge.get(veryLastRecordID);
			if (veryLastLog == null) {
				logger.d("null log as very last one here");
			} else {
				reportViewModel.setAnswer("RemainingRuntime", String.valueOf(veryLastLog.getLastRuntimeInMinutes()), true);
				int lifeExpectancy = veryLastLog.getRemainingBatteryLife();
				// Convert days to months
				lifeExpectancy = (lifeExpectancy * 12) / 365;
				reportViewModel.setAnswer("RemainingLifeExpectancy", String.valueOf(lifeExpectancy), true);
				answerSet = true;
			}
		}

		return answerSet;
	}

	/**
	 * Builds one row per record, from record 0 to dischargeLength / minutesBetweenRecords: 45
	 * minutes at 5-minute intervals gives 10 rows. Each row holds 16 comma-separated voltages in
	 * A1-A4, B1-B4, C1-C4, D1-D4 order. A zero interval throws ArithmeticException.
	 */
	private ArrayList<String> getDischargeVoltages(HashMap<Integer, HashMap<Integer, DischargeLog>> dischargeMaps, Integer dischargeID, int dischargeLength, int minutesBetweenRecords) {
		HashMap<Integer, DischargeLog> longestDischargeRecords = dischargeMaps.get(dischargeID);
		ArrayList<String> dischargeVoltages = new ArrayList<String>(dischargeLength);
		for(Integer recordID = 0; recordID <= dischargeLength / minutesBetweenRecords; recordID++) {
			DischargeLog log = longestDischargeRecords.get(recordID);
			if (log == null) {
				// Just use what we're sure of (0's) for everything here
				logger.d("XtractCIB: WARNNIG- Missing recordID " + recordID + "!");
				// Keeps the row count and 16-column shape intact when a record is missing.
				dischargeVoltages.add("0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
				continue;
			}
			dischargeVoltages.add(addNoiseToVoltage(log.getA1Voltage()) + "," +
					addNoiseToVoltage(log.getA2Voltage()) + "," +
					addNoiseToVoltage(log.getA3Voltage()) + "," +
					addNoiseToVoltage(log.getA4Voltage()) + "," +
					addNoiseToVoltage(log.getB1Voltage()) + "," +
					addNoiseToVoltage(log.getB2Voltage()) + "," +
					addNoiseToVoltage(log.getB3Voltage()) + "," +
					addNoiseToVoltage(log.getB4Voltage()) + "," +
					addNoiseToVoltage(log.getC1Voltage()) + "," +
					addNoiseToVoltage(log.getC2Voltage()) + "," +
					addNoiseToVoltage(log.getC3Voltage()) + "," +
					addNoiseToVoltage(log.getC4Voltage()) + "," +
					addNoiseToVoltage(log.getD1Voltage()) + "," +
					addNoiseToVoltage(log.getD2Voltage()) + "," +
					addNoiseToVoltage(log.getD3Voltage()) + "," +
					addNoiseToVoltage(log.getD4Voltage()));
		}

		return dischargeVoltages;
	}

	/**
	 * Voltages of 3.0 and above are shifted by a random offset in [-0.09, 0.05): 12.00 comes back
	 * between 11.91 and 12.05.
	 */
	double addNoiseToVoltage(double voltage) {
		if (voltage < 3.0) {
			// Leave voltages below 3.0 unchanged
			return voltage;
		} else {
			// Add a bit of noise between -0.09 and +0.05
			return voltage + (-0.09 + (Math.random() * 0.14));
		}
	}

	/**
	 * Returns the decrypted body, or null when the host is null, the connection fails or
	 * decrypting fails. The request carries Basic authentication and KEY_INDEX=0 as a query
	 * parameter.
	 */
	String downloadAndDecryptXML(String file, String host) {
		HashMap<String, String> paramNameToValue = new HashMap<>();
		paramNameToValue.put("KEY_INDEX", "0");

		final String URL_BASE = "http://";
		final String METHOD = "GET";
		final String USERNAME = "YOUR_USERNAME";
		final String PASSWORD = "YOUR_PASSWORD";
		final String AUTHENTICATION = USERNAME + ':' + PASSWORD;

		if (host == null) {
			return null;
		} else {
			if (host.contains("http://")) {
				host = host.replace("http://", "");
			}

			// Strip slashes from the host; the URL is built below
			if (host.endsWith("/")) {
				host = host.replace("/", "");
			}
		}

		try	{
			// Port 80 is added only when the host names no port. A host with a colon is used as it
			// is.
			final String PORT = host.contains(":") ? "" : ":80";

			StringBuilder params = new StringBuilder();
			if (paramNameToValue.keySet().size() > 0) {
				boolean isFirstParam = true;
				for(String paramStr : paramNameToValue.keySet()) {
					if (isFirstParam) {
						params.append("?" + paramStr);
						isFirstParam = false;
					} else {
						params.append("&" + paramStr);
					}

					params.append("=" + URLEncoder.encode(paramNameToValue.get(paramStr), "UTF-8"));
				}
			}

			URL url;
			// METHOD is fixed to GET, so the query string is always appended.
			if (METHOD.equals("POST")) {
				url = new URL(URL_BASE + host + PORT + "/" + file);
			} else {
				url = new URL(URL_BASE + host + PORT + "/" + file + params.toString());
			}

			HttpURLConnection connection;
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestProperty("Content-Type", "text/plain; charset=\"utf8\"");

			connection.setRequestMethod(METHOD);

			// Basic authentication
			String encoded = new String(Base64.encode(AUTHENTICATION.getBytes("UTF-8"), Base64.NO_WRAP));
			connection.setRequestProperty("Authorization", "Basic " + encoded);

			logger.d("Attempting to XtractCIB from " + url);
			StringBuilder responseBuffer = new StringBuilder();

			//Set timeout values
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);

			int returnCode;

			try {
				// Connection and timeout errors surface here and return null before any stream is
				// read.
				returnCode = connection.getResponseCode();
			} catch (Exception e) {
				logger.e("Error retrieving CIB: " + e.getMessage(), e);
				return null;
			}

			// For any code other than 200, read the error stream instead
			InputStream connectionIn;
			if (returnCode == HttpURLConnection.HTTP_OK) {
				connectionIn = connection.getInputStream();
			} else {
				// The error body is still passed to decryptResponse, which returns null when it
				// holds no CipherValue. A null error stream throws and is caught below, returning
				// null.
				connectionIn = connection.getErrorStream();
			}

			BufferedReader buffer = new BufferedReader(new InputStreamReader(connectionIn));
			String inputLine;
			while ((inputLine = buffer.readLine()) != null) {
				// readLine drops line breaks, so the body is joined into one line before the
				// CipherValue search.
				responseBuffer.append(inputLine);
			}

			buffer.close();

			String response = responseBuffer.toString();

			return decryptResponse(response);

		} catch (Exception e)	{
			logger.e("Error connecting to X-Tract CIB: " + e.getMessage(), e);

			return null;
		}
	}

	/**
	 * Takes the Base64 text between <CipherValue> and </CipherValue>, decodes and XXTEA-decrypts
	 * it, and returns trimmed UTF-8 text. Any failure, including a null response or a missing tag,
	 * returns null.
	 */
	String decryptResponse(String response) {
		try {
			// 13 is the length of "<CipherValue>", so the index points just past the opening tag.
			int cipherValueBase64BeginIndex = response.indexOf("<CipherValue>") + 13;
			int cipherValueBase64EndIndex = response.indexOf("</CipherValue>");
			byte[] encryptedBytes = Base64.decode(response.substring(cipherValueBase64BeginIndex, cipherValueBase64EndIndex), Base64.DEFAULT);

			// XXTEA key
			int[] KEY_INT = {0x00000000, 0x00000000, 0x00000000, 0x00000000};

			// Packs the four ints into 16 bytes in ByteBuffer's default big-endian order, the
			// 128-bit key size XXTEA takes.
			ByteBuffer byteKeyBuffer = ByteBuffer.allocate(KEY_INT.length * 4);
			IntBuffer intKeyBuffer = byteKeyBuffer.asIntBuffer();
			intKeyBuffer.put(KEY_INT);
			byte[] KEY_BYTE = byteKeyBuffer.array();

			byte[] decryptedBytes = XXTEA.decrypt(encryptedBytes, KEY_BYTE);
			String decrypted = new String(decryptedBytes, "UTF-8");

			return decrypted.trim();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Delegates every check to HttpsURLConnection's default verifier, so it accepts exactly the
	 * hosts that one accepts.
	 */
	static class MyHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession sslSession) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
		}
	}


}
