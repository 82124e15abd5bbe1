/*
 * Holds the string keys that name the fields of a report, plus static helpers that pick out the
 * keys for batteries and battery strings. Per-battery keys follow one pattern: "Batt", a string
 * letter A to D, a position 1 to 4, then a suffix such as "VNoLoad", "VLoad", "Mhos",
 * "MhosCorrect", "Date", "ID" or "Type". String totals use "String", the letter and "VNoLoad" or
 * "VLoad". The helpers map between these groups by exact, case-sensitive equals tests against the
 * constants. An unknown key or letter gives null or null entries rather than an exception, but a
 * null argument throws NullPointerException at the first equals call.
 */
package alpha.xm;

import java.util.ArrayList;

/**

Common IDs used as the keys of report fields, along with helpers that build
the common IDs of the batteries and battery strings.

*/

public class CommonIDMapping {
	
	/**
	 * Keys for the technician's identity and contact details; the text stored is what matters, so
	 * "PMServiceTechNum" is the real key behind infoTechNum.
	 */
	public final static String infoTechNum = "PMServiceTechNum";
	public final static String infoFirstName = "FirstName";
	public final static String infoLastName = "LastName";
	public final static String infoContactNum = "ContactNum";
	
	/**
	 * Project key, then the 21 work pairs: each Qty key is its PartNum key with "QTY" appended,
	 * e.g. "PS05BatteryChangeOut" and "PS05BatteryChangeOutQTY", which is also the text held by
	 * workItemQuantityDistinguisher.
	 */
	public final static String projectID = "ProjID";
	public final static String work1Qty = "PS01TransponderInstallActivationQTY";
	public final static String work1PartNum = "PS01TransponderInstallActivation";
	public final static String work2Qty = "PS02TransponderInstallActivationNonAlphaQTY";
	public final static String work2PartNum = "PS02TransponderInstallActivationNonAlpha";
	public final static String work3Qty = "PS03DropRiserQTY";
	public final static String work3PartNum = "PS03DropRiser";
	public final static String work4Qty = "PS04InstallTapQTY";
	public final static String work4PartNum = "PS04InstallTap";
	public final static String work5Qty = "PS05BatteryChangeOutQTY";
	public final static String work5PartNum = "PS05BatteryChangeOut";
	public final static String work6Qty = "PS06ClearAlarmsQTY";
	public final static String work6PartNum = "PS06ClearAlarms";
	public final static String work7Qty = "PS07CompletePSPM3batteryQTY";
	public final static String work7PartNum = "PS07CompletePSPM3battery";
	public final static String work8Qty = "PS08CompletePSPM6batteryQTY";
	public final static String work8PartNum = "PS08CompletePSPM6battery";
	public final static String work9Qty = "PS09InstallBattChargerSystemAlphaGuardQTY";
	public final static String work9PartNum = "PS09InstallBattChargerSystemAlphaGuard";
	public final static String work10Qty = "PS10ChangeoutcircuitbreakerQTY";
	public final static String work10PartNum = "PS10Changeoutcircuitbreaker";
	public final static String work11Qty = "PS11ChangeoutwiringQTY";
	public final static String work11PartNum = "PS11Changeoutwiring";
	public final static String work12Qty = "PS12InstallGroundRodQTY";
	public final static String work12PartNum = "PS12InstallGroundRod";
	public final static String work13Qty = "PS13InstallBondGroundQTY";
	public final static String work13PartNum = "PS13InstallBondGround";
	public final static String work14Qty = "PS14InstallNewIndicatorlampsQTY";
	public final static String work14PartNum = "PS14InstallNewIndicatorlamps";
	public final static String work15Qty = "PS15DropRepairQTY";
	public final static String work15PartNum = "PS15DropRepair";
	public final static String work16Qty = "PS16ReplaceXMwithXM2orXM3sametripQTY";
	public final static String work16PartNum = "PS16ReplaceXMwithXM2orXM3sametrip";
	public final static String work17Qty = "PS17SeparateReturnTripChargeQTY";
	public final static String work17PartNum = "PS17SeparateReturnTripCharge";
	public final static String work18Qty = "PS18FieldAuditQTY";
	public final static String work18PartNum = "PS18FieldAudit";
	public final static String work19Qty = "PS19HourlyRateQTY";
	public final static String work19PartNum = "PS19HourlyRate";
	public final static String work20Qty = "PS20MaterialTransportQTY";
	public final static String work20PartNum = "PS20MaterialTransport";
	public final static String work21Qty = "PS21TransponderInstallActivationandCompletePMQTY";
	public final static String work21PartNum = "PS21TransponderInstallActivationandCompletePM";
	
	
	/**
	 * General site and reading keys; changeOutPrefix holds only the text "old", a piece to join to
	 * other keys rather than a key itself.
	 */
	public final static String SiteId = "SiteID";
	public final static String psACInputVoltage = "InputVoltage";
	public final static String battCount = "BatteryCount";
	public final static String Date = "ReportDate";
	public final static String datePretty = "ReportDatePretty";
	public final static String Time = "ReportTime";
	public final static String CoaxTVSS = "CoaxTVSS";
	public final static String changeOutPrefix = "old";
	
	/**
	 * Location and site description keys; several hold text unlike their names, e.g. State is
	 * "StateOrProvince", ZipCode is "Zip", Latitude is "GPSLat" and PowerCoMeter is "PWRMeter", so
	 * a search on the stored key text must use these values.
	 */
	public final static String MSOName = "MSOName";
	public final static String Region = "Region";
	public final static String System = "System";
	public final static String Hub = "Hub";
	public final static String Node = "Node";
	public final static String BusinessService = "BusinessService";
	public final static String Street = "Street";
	public final static String City = "City";
	public final static String State = "StateOrProvince";
	public final static String country = "Country";
	public final static String ZipCode = "Zip";
	public final static String AddressNotes = "AddressNotes";
	public final static String Latitude = "GPSLat";
	public final static String Longitude = "GPSLong";
	public final static String PSMapNum = "PSMapNum";
	public final static String PoleNum = "PoleNum";
	public final static String TicketNum = "TicketNum";
	public final static String TransformerNumber = "TransformerNumber";
	public final static String PowerCoMeter = "PWRMeter";
	public final static String UtilityAccountNum = "UtilityAccountNumber";
	public final static String UtilityMeterNum = "UtilityMeterNumber";
	public final static String internalBreaker = "InternalBreaker";
	public final static String externalBreaker = "ExternalBreaker";
	public final static String lockPresent = "LockPresent";
	public final static String securityBarPresent = "SecurityBarPresent";
	public final static String psEnclosureMakeModel = "EnclosureMakeModel";
	/**
	 * psUgAerial stores the key "EnclosureType"; its name does not appear in the key text.
	 */
	public final static String psUgAerial = "EnclosureType";
	public final static String psMetered = "PSMetered";
	public final static String psMakeModel = "PSMakeModel";
	public final static String psSerial = "PSSerial";
	public final static String psDateCode = "PSDateCode";
	public final static String psFirmwareVers = "PSFirmwareVer";
	/**
	 * Measured output readings; psOutputCurrent2 at the charger block pairs with psOutputCurrent1
	 * here as "OutputCurrent2".
	 */
	public final static String psOutputVoltage = "OutputVoltage";
	public final static String psOutputCurrent1 = "OutputCurrent1";
	public final static String psTotalRunDays = "TotalRunDays";
	public final static String psRefurbDate = "PSRefurbDate";
	public final static String psNumber = "PSNumber";
	/**
	 * psInterval stores "SelfTestInterval", the same "SelfTest" stem used by psSelfTestDuration
	 * and the self-test keys further down.
	 */
	public final static String psInterval = "SelfTestInterval";
	public final static String psSelfTestDuration = "SelfTestDuration";
	public final static String psCoLocateWNode = "PSCoLocateWNode";
	/**
	 * Battery keys with no string letter or position, e.g. "BattMhos" and "BattVNoLoad"; the
	 * per-battery keys below insert a letter and number after "Batt", as in "BattA1Mhos".
	 */
	public final static String battType = "BattType";
	public final static String battCapacity = "BattCapacity";
	public final static String battDate = "BattDate";
	public final static String battID = "BattID";
	public final static String battMhos = "BattMhos";
	public final static String battVNoLoad = "BattVNoLoad";
	public final static String battVLoad = "BattVLoad";
	/**
	 * Counts of strings and of batteries in each string; the per-battery helpers below only know
	 * strings A to D and positions 1 to 4.
	 */
	public final static String battNumStrings = "NumberOfBatteryStrings";
	public final static String battNumBatteriesPerString = "NumberOfBatteriesPerString";
	public final static String battTempComp = "TempComp";
	public final static String battTempTypesCombined = "BattTempTypesCombined";
	/**
	 * Upstream and downstream channel keys share suffixes, so each upstream key has a downstream
	 * twin differing only in the first word.
	 */
	public final static String upstreamFreq = "UpstreamFrequency";
	public final static String upstreamChanID = "UpstreamChanID";
	public final static String upstreamMod = "UpstreamMod";
	public final static String upstreamSymbolRate = "UpstreamSymbolRate";
	public final static String downstreamFreq = "DownstreamFrequency";
	public final static String downstreamChanID = "DownstreamChanID";
	public final static String downstreamMod = "DownstreamMod";
	public final static String downstreamSymbolRate = "DownstreamSymbolRate";
	public final static String groundCurrent = "GroundCurrent";
	
	/**
	 * Signal readings appear twice: plain keys such as "SNR" and separate lower-case "dashboard_"
	 * keys such as "dashboard_snr", which are distinct entries.
	 */
	public final static String snr = "SNR";
	public final static String txPower = "TxPower";
	public final static String rxPower = "RxPower";
	public final static String dashboard_snr = "dashboard_snr";
	public final static String dashboard_txPower = "dashboard_txPower";
	public final static String dashboard_rxPower = "dashboard_rxPower";
	public final static String t3Timeouts = "T3Timeouts";
	public final static String t4Timeouts = "T4Timeouts";
	/**
	 * Keys for validation counts and completion percentages; unlike most keys here they begin with
	 * a lower-case letter, and exact equals tests make that case matter.
	 */
	public final static String hasInvalidFields = "hasInvalidFields";
	public final static String numInvalidFields = "numInvalidFields";
	public final static String percentComplete = "percentComplete";
	public final static String percentRequiredComplete = "percentRequiredComplete";
	/**
	 * Report uptime keys are separate from the info uptime keys "TimeonSite" and
	 * "AdditionalReportTime" further down and hold different text.
	 */
	public final static String reportInitialUptime = "ReportInitialUptime";
	public final static String reportAdditionalUptime = "ReportAdditionalUptime";
	public final static String majorAlarms = "majorAlarms";
	public final static String minorAlarms = "minorAlarms";
	public static final String languageOfXtractor = "languageOfXtractor";
	public static final String webDefaultLanguage = "webDefaultLanguage";
	
	/**
	 * Four numbered keys sharing the "AlphaMIB" stem, numbered 1 to 4 like the trap keys below.
	 */
	public final static String mib1 = "AlphaMIB1";
	public final static String mib2 = "AlphaMIB2";
	public final static String mib3 = "AlphaMIB3";
	public final static String mib4 = "AlphaMIB4";
	
	/** this is always "CMMacAddress" */
	public final static String macAddr = "CMMacAddress";
	/** this is always "CMIPAddress" */
	public final static String ipAddr = "CMIPAddress";
	/**
	 * Two battery temperature keys; the second differs only by the trailing "F".
	 */
	public final static String battTemp = "BatteryTemp";
	public final static String battTempF = "BatteryTempF";
	
	/**
	 * Four numbered trap keys, "Trap1" to "Trap4".
	 */
	public final static String trap1 = "Trap1";
	public final static String trap2 = "Trap2";
	public final static String trap3 = "Trap3";
	public final static String trap4 = "Trap4";
	
	/**
	 * infoInitialUptime holds "TimeonSite" with a lower-case "o", while infoInitialUptimeStart
	 * holds "TimeOnSiteStart"; because equals is case-sensitive, appending "Start" to this key
	 * does not give that start key.
	 */
	public final static String infoInitialUptime = "TimeonSite";
	public final static String infoAdditionalUptime = "AdditionalReportTime";
	public static final String infoOpenItems = "OpenItems";
	/**
	 * No-load voltage of each battery, named "Batt" + letter + position + "VNoLoad";
	 * getBatteryVoltageCommonIDs returns these 16 in this order and getBattTotalCommonID maps each
	 * group of four to its string total.
	 */
	public final static String battA1Voltage = "BattA1VNoLoad";
	public final static String battA2Voltage = "BattA2VNoLoad";
	public final static String battA3Voltage = "BattA3VNoLoad";
	public final static String battA4Voltage = "BattA4VNoLoad";
	public final static String battB1Voltage = "BattB1VNoLoad";
	public final static String battB2Voltage = "BattB2VNoLoad";
	public final static String battB3Voltage = "BattB3VNoLoad";
	public final static String battB4Voltage = "BattB4VNoLoad";
	public final static String battC1Voltage = "BattC1VNoLoad";
	public final static String battC2Voltage = "BattC2VNoLoad";
	public final static String battC3Voltage = "BattC3VNoLoad";
	public final static String battC4Voltage = "BattC4VNoLoad";
	public final static String battD1Voltage = "BattD1VNoLoad";
	public final static String battD2Voltage = "BattD2VNoLoad";
	public final static String battD3Voltage = "BattD3VNoLoad";
	public final static String battD4Voltage = "BattD4VNoLoad";
	
	/**
	 * Under-load voltage of each battery, named "Batt" + letter + position + "VLoad";
	 * getBatteryVoltageUnderLoadCommonIDs returns these 16 in this order.
	 */
	public final static String battA1VoltageUnderLoad = "BattA1VLoad";
	public final static String battA2VoltageUnderLoad = "BattA2VLoad";
	public final static String battA3VoltageUnderLoad = "BattA3VLoad";
	public final static String battA4VoltageUnderLoad = "BattA4VLoad";
	public final static String battB1VoltageUnderLoad = "BattB1VLoad";
	public final static String battB2VoltageUnderLoad = "BattB2VLoad";
	public final static String battB3VoltageUnderLoad = "BattB3VLoad";
	public final static String battB4VoltageUnderLoad = "BattB4VLoad";
	public final static String battC1VoltageUnderLoad = "BattC1VLoad";
	public final static String battC2VoltageUnderLoad = "BattC2VLoad";
	public final static String battC3VoltageUnderLoad = "BattC3VLoad";
	public final static String battC4VoltageUnderLoad = "BattC4VLoad";
	public final static String battD1VoltageUnderLoad = "BattD1VLoad";
	public final static String battD2VoltageUnderLoad = "BattD2VLoad";
	public final static String battD3VoltageUnderLoad = "BattD3VLoad";
	public final static String battD4VoltageUnderLoad = "BattD4VLoad";
	
	/**
	 * Pieces of the voltage keys: "Batt" + "A1" + battVoltagePartNoLoad gives "BattA1VNoLoad",
	 * equal to battA1Voltage; battVoltagePart2 "Load" ends both the no-load and under-load
	 * per-battery keys.
	 */
	public final static String battVoltagePart1 = "Batt";
	public final static String battVoltagePart2 = "Load";
	public final static String battVoltagePartNoLoad = "VNoLoad";
	
	/**
	 * Self-test timing and status keys; they do not carry the "Batt" prefix despite their field
	 * names.
	 */
	public final static String battSelfTestEndTime = "SelfTestEndTime";
	public final static String battSelfTestStartTime = "SelfTestStartTime";
	public final static String battSelfTestStatus = "SelfTestStatus";
	
	/**
	 * Discharge record keys come in two families, self test and outage, each with a date, a
	 * minutes-between-records value and a temperature; the outage family adds one more key.
	 */
	public final static String DischargeSelfTest = "DischargeSelfTest";
	public final static String DischargeSelfTestDate = "DischargeSelfTestDate";
	public final static String DischargeSelfTestMinutesBetweenRecords = "DischargeSelfTestMinutesBetweenRecords";
	public final static String DischargeSelfTestTemperature = "DischargeSelfTestTemperature";
	public final static String DischargeOutage = "DischargeOutage";
	public final static String DischargeOutageDate = "DischargeOutageDate";
	public final static String DischargeOutageMinutesBetweenRecords = "DischargeOutageMinutesBetweenRecords";
	public final static String DischargeOutagePointOfJustBeforeEOD = "DischargeOutagePointOfJustBeforeEOD";
	public final static String DischargeOutageTemperature = "DischargeOutageTemperature";

	/**
	 * Pieces of the conductance keys: "Batt" + "A1" + "Mhos" gives "BattA1Mhos", and adding
	 * battConductanceCorrectedSuffix gives "BattA1MhosCorrect", the corrected key for the same
	 * battery.
	 */
	public final static String battConductancePart = "Mhos";
	public final static String battConductanceCorrectedSuffix = "Correct";

	/**
	 * Conductance meter reading of each battery, "Batt" + letter + position + "Mhos";
	 * getBatteryCommonIDs always includes the matching entry.
	 */
	public final static String battA1ConductanceReading = "BattA1Mhos";
	public final static String battA2ConductanceReading = "BattA2Mhos";
	public final static String battA3ConductanceReading = "BattA3Mhos";
	public final static String battA4ConductanceReading = "BattA4Mhos";
	public final static String battB1ConductanceReading = "BattB1Mhos";
	public final static String battB2ConductanceReading = "BattB2Mhos";
	public final static String battB3ConductanceReading = "BattB3Mhos";
	public final static String battB4ConductanceReading = "BattB4Mhos";
	public final static String battC1ConductanceReading = "BattC1Mhos";
	public final static String battC2ConductanceReading = "BattC2Mhos";
	public final static String battC3ConductanceReading = "BattC3Mhos";
	public final static String battC4ConductanceReading = "BattC4Mhos";
	public final static String battD1ConductanceReading = "BattD1Mhos";
	public final static String battD2ConductanceReading = "BattD2Mhos";
	public final static String battD3ConductanceReading = "BattD3Mhos";
	public final static String battD4ConductanceReading = "BattD4Mhos";


	/**
	 * Corrected conductance of each battery, the reading key plus "Correct"; getBatteryCommonIDs
	 * leaves these out when it is asked for required fields.
	 */
	public final static String battA1ConductanceCorrected = "BattA1MhosCorrect";
	public final static String battA2ConductanceCorrected = "BattA2MhosCorrect";
	public final static String battA3ConductanceCorrected = "BattA3MhosCorrect";
	public final static String battA4ConductanceCorrected = "BattA4MhosCorrect";
	public final static String battB1ConductanceCorrected = "BattB1MhosCorrect";
	public final static String battB2ConductanceCorrected = "BattB2MhosCorrect";
	public final static String battB3ConductanceCorrected = "BattB3MhosCorrect";
	public final static String battB4ConductanceCorrected = "BattB4MhosCorrect";
	public final static String battC1ConductanceCorrected = "BattC1MhosCorrect";
	public final static String battC2ConductanceCorrected = "BattC2MhosCorrect";
	public final static String battC3ConductanceCorrected = "BattC3MhosCorrect";
	public final static String battC4ConductanceCorrected = "BattC4MhosCorrect";
	public final static String battD1ConductanceCorrected = "BattD1MhosCorrect";
	public final static String battD2ConductanceCorrected = "BattD2MhosCorrect";
	public final static String battD3ConductanceCorrected = "BattD3MhosCorrect";
	public final static String battD4ConductanceCorrected = "BattD4MhosCorrect";
	
	/**
	 * Date code of each battery, "Batt" + letter + position + "Date"; the unpositioned "BattDate"
	 * key above is a separate entry, and getBatteryDateCodeCommonIDs returns these 16 in this
	 * order.
	 */
	public final static String	battA1DateCode = "BattA1Date";
	public final static String	battA2DateCode = "BattA2Date";
	public final static String	battA3DateCode = "BattA3Date";
	public final static String	battA4DateCode = "BattA4Date";	
	public final static String	battB1DateCode = "BattB1Date";
	public final static String	battB2DateCode = "BattB2Date";
	public final static String	battB3DateCode = "BattB3Date";
	public final static String	battB4DateCode = "BattB4Date";							
	public final static String	battC1DateCode = "BattC1Date";
	public final static String	battC2DateCode = "BattC2Date";
	public final static String	battC3DateCode = "BattC3Date";
	public final static String	battC4DateCode = "BattC4Date";							
	public final static String	battD1DateCode = "BattD1Date";
	public final static String	battD2DateCode = "BattD2Date";
	public final static String	battD3DateCode = "BattD3Date";
	public final static String	battD4DateCode = "BattD4Date";
						
	
	/**
	 * ID of each battery, "Batt" + letter + position + "ID"; getBatteryCommonIDs leaves these out
	 * when it is asked for required fields.
	 */
	public final static String	battA1IDNumber = "BattA1ID";
	public final static String	battA2IDNumber = "BattA2ID";
	public final static String	battA3IDNumber = "BattA3ID";
	public final static String	battA4IDNumber = "BattA4ID";	
	public final static String	battB1IDNumber = "BattB1ID";
	public final static String	battB2IDNumber = "BattB2ID";
	public final static String	battB3IDNumber = "BattB3ID";
	public final static String	battB4IDNumber = "BattB4ID";							
	public final static String	battC1IDNumber = "BattC1ID";
	public final static String	battC2IDNumber = "BattC2ID";
	public final static String	battC3IDNumber = "BattC3ID";
	public final static String	battC4IDNumber = "BattC4ID";							
	public final static String	battD1IDNumber = "BattD1ID";
	public final static String	battD2IDNumber = "BattD2ID";
	public final static String	battD3IDNumber = "BattD3ID";
	public final static String	battD4IDNumber = "BattD4ID";
						
	/**
	 * Although named Manufacturer, these constants hold "Type" keys, e.g. battA1Manufacturer is
	 * "BattA1Type", so a lookup by the stored text must use "Type".
	 */
	public final static String	battA1Manufacturer = "BattA1Type";
	public final static String	battA2Manufacturer = "BattA2Type";
	public final static String	battA3Manufacturer = "BattA3Type";
	public final static String	battA4Manufacturer = "BattA4Type";	
	public final static String	battB1Manufacturer = "BattB1Type";
	public final static String	battB2Manufacturer = "BattB2Type";
	public final static String	battB3Manufacturer = "BattB3Type";
	public final static String	battB4Manufacturer = "BattB4Type";							
	public final static String	battC1Manufacturer = "BattC1Type";
	public final static String	battC2Manufacturer = "BattC2Type";
	public final static String	battC3Manufacturer = "BattC3Type";
	public final static String	battC4Manufacturer = "BattC4Type";							
	public final static String	battD1Manufacturer = "BattD1Type";
	public final static String	battD2Manufacturer = "BattD2Type";
	public final static String	battD3Manufacturer = "BattD3Type";
	public final static String	battD4Manufacturer = "BattD4Type";																
		


	/**
	 * Total voltage of each string, "String" + letter + "VNoLoad" or "VLoad"; getBattTotalCommonID
	 * maps a battery key to one of these and getBatteryIndividualCommonIDsForTotalVoltage maps
	 * back.
	 */
	public final static String battATotalVoltageNoLoad = "StringAVNoLoad";
	public final static String battBTotalVoltageNoLoad = "StringBVNoLoad";
	public final static String battCTotalVoltageNoLoad = "StringCVNoLoad";
	public final static String battDTotalVoltageNoLoad = "StringDVNoLoad";
	public final static String battATotalVoltageUnderLoad = "StringAVLoad";
	public final static String battBTotalVoltageUnderLoad = "StringBVLoad";
	public final static String battCTotalVoltageUnderLoad = "StringCVLoad";
	public final static String battDTotalVoltageUnderLoad = "StringDVLoad";
	/**
	 * Pieces of the string total keys: "String" + "A" + "V" + battStringVoltagePart2 gives
	 * "StringAVLoad"; both pieces leave out the "V" that every total key holds before "NoLoad" or
	 * "Load".
	 */
	public final static String battStringVoltagePart1 = "String";
	public final static String battStringVoltagePart2 = "Load";
	
	
	
	/**
	 * Cabinet and enclosure condition keys, each stored under a plain name with no prefix.
	 */
	public final static String psTamperSwitch = "TamperSwitch";
	public final static String logicCard = "LogicCard";
	public final static String cabinetCondition = "CabinetCondition";
	public final static String cabinetSnowShield = "CabinetSnowShield";
	public final static String cabinetDepth = "CabinetDepth";
	

	/**
	 * Rated values are kept apart from measured ones: "InputVoltageSpec" and "OutputVoltageSpec"
	 * differ from the measured "InputVoltage" and "OutputVoltage" keys above.
	 */
	public final static String psRatedACInputVoltage120Or240 = "InputVoltageSpec";
	public final static String psOutputVAC = "OutputVoltageSpec";
	public final static String generatorAccessibility = "GeneratorAccessibility";
	public final static String receptacleType = "ReceptacleType";
	public final static String transponderType = "TransponderType";
	public final static String alphaGuardInstalled = "AlphaGuard";
	public final static String DualUtilitySwitch = "DualUtilitySwitch";
	public final static String controlSwitchInstalled = "ControlSwitchInstalled";
	public final static String coLocateWVault = "CoLocateWVault";
	public final static String psOutputCurrent2 = "OutputCurrent2";
	public final static String TagNum = "TagNum";
	public final static String ACIInstalled = "ACIInstalled";
	public final static String LRIInstalled = "LRIInstalled";
	public final static String PoweringANode = "PoweringANode";
	public final static String AlarmCleared = "AlarmCleared";
	public final static String RemainingRuntime = "RemainingRuntime";
	public final static String RemainingLifeExpectancy = "RemainingLifeExpectancy";
	

	/**
	 * Battery charger settings; battChargerCurrentLimit stores "ChargerLimit" and the per-cell
	 * values store "AcceptVCell" and "FloatVCell".
	 */
	public final static String battChargerMode = "ChargerMode";
	public final static String battChargerCurrent = "ChargerCurrent";
	public final static String battChargerCurrentLimit = "ChargerLimit";
	public final static String battChargerAccept = "AcceptVCell";
	public final static String battFloat = "FloatVCell";
	public final static String battChargerRefreshVoltage = "BattChargerRefreshVoltage";
	
	/**
	 * Six numbered material type keys plus their stem: battMatTypeStart + "3" gives
	 * "BattMatType3", equal to battMatType3; the quantity keys below follow the same rule with
	 * "BattMatQty".
	 */
	public final static String battMatType1 = "BattMatType1";
	public final static String battMatType2 = "BattMatType2";
	public final static String battMatType3 = "BattMatType3";
	public final static String battMatType4 = "BattMatType4";
	public final static String battMatType5 = "BattMatType5";
	public final static String battMatType6 = "BattMatType6";
	public final static String battMatTypeStart = "BattMatType";
	public final static String battMatQty1 = "BattMatQty1";
	public final static String battMatQty2 = "BattMatQty2";
	public final static String battMatQty3 = "BattMatQty3";
	public final static String battMatQty4 = "BattMatQty4";
	public final static String battMatQty5 = "BattMatQty5";
	public final static String battMatQty6 = "BattMatQty6";
	public final static String battMatQtyStart = "BattMatQty";
	
	/**
	 * Image list key, then ten numbered work item keys and their stem; workItemStart + "10" gives
	 * "WorkItem10".
	 */
	public final static String imageList = "Images";
	public final static String workItem1 = "WorkItem1";
	public final static String workItem2 = "WorkItem2";
	public final static String workItem3 = "WorkItem3";
	public final static String workItem4 = "WorkItem4";
	public final static String workItem5 = "WorkItem5";
	public final static String workItem6 = "WorkItem6";
	public final static String workItem7 = "WorkItem7";
	public final static String workItem8 = "WorkItem8";
	public final static String workItem9 = "WorkItem9";
	public final static String workItem10 = "WorkItem10";
	public final static String workItemStart = "WorkItem";
	
	
	/**
	 * Keys that record edit state and report kind rather than site readings; isChangeOutReport
	 * stores the shorter text "isChangeOut".
	 */
	public final static String pathToDataBeforeEdit = "pathToDataBeforeEdit";
	public final static String isManualReport = "isManualReport";
	public final static String siteIDBeforeEdit = "siteIDBeforeEdit";
	public final static String isChangeOutReport = "isChangeOut";
	public final static String connectToIPAddress = "connectToIPAddress";
	public final static String registrationKey = "RegistrationKey";
	public final static String uguardOnGroundWire = "UGuardOnGroundWire";

	/**
	 * Fused and separator keys per string follow "String" + letter + suffix;
	 * getBatteryStringFusedCommonID("C") builds "StringCFused", equal to stringCFused, and the
	 * letterless forms are separate keys.
	 */
	public final static String cer = "CER";
	public final static String psPIM = "PIM";
	public final static String stringAFused = "StringAFused";
	public final static String stringBFused = "StringBFused";
	public final static String stringCFused = "StringCFused";
	public final static String stringDFused = "StringDFused";
	public final static String StringFused = "StringFused";
	public final static String stringABattSeparator = "StringABattSeparator";
	public final static String stringBBattSeparator = "StringBBattSeparator";
	public final static String stringCBattSeparator = "StringCBattSeparator";
	public final static String stringDBattSeparator = "StringDBattSeparator";
	public final static String StringBattSeparator = "StringBattSeparator";
	
	/**
	 * Numbered work item quantity and part number keys; their stems "WorkItemQty" and
	 * "WorkItemPartNum" both begin with workItemStart "WorkItem", so a prefix test with
	 * workItemStart alone also matches these keys.
	 */
	public final static String workItemQty1 = "WorkItemQty1";
	public final static String workItemQty2 = "WorkItemQty2";
	public final static String workItemQty3 = "WorkItemQty3";
	public final static String workItemQty4 = "WorkItemQty4";
	public final static String workItemQty5 = "WorkItemQty5";
	public final static String workItemQty6 = "WorkItemQty6";
	public final static String workItemQty7 = "WorkItemQty7";
	public final static String workItemQty8 = "WorkItemQty8";
	public final static String workItemQty9 = "WorkItemQty9";
	public final static String workItemQty10 = "WorkItemQty10";
	public final static String workItemQtyStart = "WorkItemQty";
	public final static String workItemPartNum1 = "WorkItemPartNum1";
	public final static String workItemPartNum2 = "WorkItemPartNum2";
	public final static String workItemPartNum3 = "WorkItemPartNum3";
	public final static String workItemPartNum4 = "WorkItemPartNum4";
	public final static String workItemPartNum5 = "WorkItemPartNum5";
	public final static String workItemPartNum6 = "WorkItemPartNum6";
	public final static String workItemPartNum7 = "WorkItemPartNum7";
	public final static String workItemPartNum8 = "WorkItemPartNum8";
	public final static String workItemPartNum9 = "WorkItemPartNum9";
	public final static String workItemPartNum10 = "WorkItemPartNum10";
	public final static String workItemPartNumStart = "WorkItemPartNum";
	/**
	 * The text "QTY" is upper case; a case-sensitive test for it finds the PS work keys such as
	 * "PS01TransponderInstallActivationQTY" but not "WorkItemQty1", which spells "Qty".
	 */
	public final static String workItemQuantityDistinguisher = "QTY";
	/**
	 * A separate key for the report time in 12-hour form without seconds, distinct from
	 * "ReportTime".
	 */
	public final static String time12NoSec = "ReportTime12NoSeconds";

	/**
	 * Inspection checklist keys; most stored values are short forms unlike the field names, e.g.
	 * inspGrounded is "SiteGround" and inspCleanDustDirt is "CleanedEncl".
	 */
	public final static String inspGeneratorCord = "GeneratorCord";
	public final static String inspLAPFuctioning = "LAPFunc";
	public final static String inspCleanBatts = "CleanBatt";
	public final static String inspCheckWires = "WireHarness";
	public final static String inspTapInstalled = "TapInstalled";
	public final static String inspDropInstalled = "DropInstalled";
	public final static String inspCheckPadUndermining = "PadUndermin";
	public final static String inspGrounded = "SiteGround";
	public final static String inspCleanDustDirt = "CleanedEncl";
	public final static String inspBattTempProbe = "BattTempProbe";
	public final static String inspSelfTestPerformed = "SelfTest";
	public final static String inspEnclosureTight = "EnclHardware";
	public final static String inspPadValue = "PadValue";
	public final static String inspCableSim = "CableSimValue";
	public final static String inspBattsTight = "BattHardware";
	public final static String inspEventLogCleared = "PSEventLogCleared";
	
	/**
	 * Alarm and uptime stems; like the other "Start" constants, these hold the opening of a key
	 * rather than a whole key.
	 */
	public final static String alarmNameStart = "Alarm";
	public final static String alarmSeverityStart = "MajorMinor";
	public final static String alarmActionsTakenStart = "TechNotes";
	public final static String infoAdditionalUptimeStart = "AdditionalReportTimeStart";
	public final static String infoInitialUptimeStart = "TimeOnSiteStart";
	/**
	 * Power supply event count and time keys.
	 */
	public final static String psEventsNumber = "PSEventsNum";
	public final static String psEventsTime = "PSEventsTime";
	
	/**
	 * Builds a new list on each call, so callers may change it freely; the 16 no-load keys run A1
	 * to A4, B1 to B4 and so on, so index i is string "ABCD".charAt(i / 4) and position i % 4 + 1,
	 * e.g. index 5 is B2.
	 */
	public static final ArrayList<String> getBatteryVoltageCommonIDs() {
		ArrayList<String> voltageCommonIDs = new ArrayList<String>(16);
		voltageCommonIDs.add(battA1Voltage);
		voltageCommonIDs.add(battA2Voltage);
		voltageCommonIDs.add(battA3Voltage);
		voltageCommonIDs.add(battA4Voltage);
		voltageCommonIDs.add(battB1Voltage);
		voltageCommonIDs.add(battB2Voltage);
		voltageCommonIDs.add(battB3Voltage);
		voltageCommonIDs.add(battB4Voltage);
		voltageCommonIDs.add(battC1Voltage);
		voltageCommonIDs.add(battC2Voltage);
		voltageCommonIDs.add(battC3Voltage);
		voltageCommonIDs.add(battC4Voltage);
		voltageCommonIDs.add(battD1Voltage);
		voltageCommonIDs.add(battD2Voltage);
		voltageCommonIDs.add(battD3Voltage);
		voltageCommonIDs.add(battD4Voltage);
		return voltageCommonIDs;
	}
	
	/**
	 * Same layout as the no-load list, with under-load keys; index 5 is "BattB2VLoad".
	 */
	public static final ArrayList<String> getBatteryVoltageUnderLoadCommonIDs() {
		ArrayList<String> voltageCommonIDs = new ArrayList<String>(16);
		voltageCommonIDs.add(battA1VoltageUnderLoad);
		voltageCommonIDs.add(battA2VoltageUnderLoad);
		voltageCommonIDs.add(battA3VoltageUnderLoad);
		voltageCommonIDs.add(battA4VoltageUnderLoad);
		voltageCommonIDs.add(battB1VoltageUnderLoad);
		voltageCommonIDs.add(battB2VoltageUnderLoad);
		voltageCommonIDs.add(battB3VoltageUnderLoad);
		voltageCommonIDs.add(battB4VoltageUnderLoad);
		voltageCommonIDs.add(battC1VoltageUnderLoad);
		voltageCommonIDs.add(battC2VoltageUnderLoad);
		voltageCommonIDs.add(battC3VoltageUnderLoad);
		voltageCommonIDs.add(battC4VoltageUnderLoad);
		voltageCommonIDs.add(battD1VoltageUnderLoad);
		voltageCommonIDs.add(battD2VoltageUnderLoad);
		voltageCommonIDs.add(battD3VoltageUnderLoad);
		voltageCommonIDs.add(battD4VoltageUnderLoad);
		return voltageCommonIDs;
	}

	
	/**
	 * Maps one battery voltage key to its string total by testing the no-load groups A to D, then
	 * the under-load groups; e.g. "BattC3VLoad" fails the four no-load groups and the A and B
	 * under-load groups, then matches C and gives "StringCVLoad".
	 */
	public static String getBattTotalCommonID(String commonID) {
		// Stays null when no group matches, which is the value returned for an unknown key after
		// the message is printed through Utilities.println.
		String totalCommonID = null;
		
		if(commonID.equals(battA1Voltage) || commonID.equals(battA2Voltage) || commonID.equals(battA3Voltage) || commonID.equals(battA4Voltage))
			totalCommonID = battATotalVoltageNoLoad;
		else if(commonID.equals(battB1Voltage) || commonID.equals(battB2Voltage) || commonID.equals(battB3Voltage) || commonID.equals(battB4Voltage))
			totalCommonID = battBTotalVoltageNoLoad;
		else if(commonID.equals(battC1Voltage) || commonID.equals(battC2Voltage) || commonID.equals(battC3Voltage) || commonID.equals(battC4Voltage))
			totalCommonID = battCTotalVoltageNoLoad;
		else if(commonID.equals(battD1Voltage) || commonID.equals(battD2Voltage) || commonID.equals(battD3Voltage) || commonID.equals(battD4Voltage))
			totalCommonID = battDTotalVoltageNoLoad;
		else if(commonID.equals(battA1VoltageUnderLoad) || commonID.equals(battA2VoltageUnderLoad) || commonID.equals(battA3VoltageUnderLoad) || commonID.equals(battA4VoltageUnderLoad))
			totalCommonID = battATotalVoltageUnderLoad;
		else if(commonID.equals(battB1VoltageUnderLoad) || commonID.equals(battB2VoltageUnderLoad) || commonID.equals(battB3VoltageUnderLoad) || commonID.equals(battB4VoltageUnderLoad))
			totalCommonID = battBTotalVoltageUnderLoad;
		else if(commonID.equals(battC1VoltageUnderLoad) || commonID.equals(battC2VoltageUnderLoad) || commonID.equals(battC3VoltageUnderLoad) || commonID.equals(battC4VoltageUnderLoad))
			totalCommonID = battCTotalVoltageUnderLoad;
		else if(commonID.equals(battD1VoltageUnderLoad) || commonID.equals(battD2VoltageUnderLoad) || commonID.equals(battD3VoltageUnderLoad) || commonID.equals(battD4VoltageUnderLoad))
			totalCommonID = battDTotalVoltageUnderLoad;
		else Utilities.println("WHAT KIND OF BATTERY COMMON ID ARE YOU FEEDING ME?!");
		
		// Callers get null for an unknown key and must test for it; a total key such as
		// "StringAVNoLoad" passed here is also unknown.
		return totalCommonID;
	}
	
	/**
	 * Reverse of getBattTotalCommonID: given a string total key it returns the four battery keys
	 * of that string and load state in position order 1 to 4, e.g. "StringBVNoLoad" gives
	 * BattB1VNoLoad to BattB4VNoLoad.
	 */
	public static ArrayList<String> getBatteryIndividualCommonIDsForTotalVoltage(String commonID) {
		ArrayList<String> individualCommonIDs = new ArrayList<String>(4);
		
		if(commonID.equals(battATotalVoltageNoLoad)) { // no load
			individualCommonIDs.add(battA1Voltage);
			individualCommonIDs.add(battA2Voltage);
			individualCommonIDs.add(battA3Voltage);
			individualCommonIDs.add(battA4Voltage);
		} else if(commonID.equals(battBTotalVoltageNoLoad)) {
			individualCommonIDs.add(battB1Voltage);
			individualCommonIDs.add(battB2Voltage);
			individualCommonIDs.add(battB3Voltage);
			individualCommonIDs.add(battB4Voltage);
		} else if(commonID.equals(battCTotalVoltageNoLoad)) {
			individualCommonIDs.add(battC1Voltage);
			individualCommonIDs.add(battC2Voltage);
			individualCommonIDs.add(battC3Voltage);
			individualCommonIDs.add(battC4Voltage);
		} else if(commonID.equals(battDTotalVoltageNoLoad)) {
			individualCommonIDs.add(battD1Voltage);
			individualCommonIDs.add(battD2Voltage);
			individualCommonIDs.add(battD3Voltage);
			individualCommonIDs.add(battD4Voltage);
		} else if(commonID.equals(battATotalVoltageUnderLoad)) { // under load
			individualCommonIDs.add(battA1VoltageUnderLoad);
			individualCommonIDs.add(battA2VoltageUnderLoad);
			individualCommonIDs.add(battA3VoltageUnderLoad);
			individualCommonIDs.add(battA4VoltageUnderLoad);
		} else if(commonID.equals(battBTotalVoltageUnderLoad)) {
			individualCommonIDs.add(battB1VoltageUnderLoad);
			individualCommonIDs.add(battB2VoltageUnderLoad);
			individualCommonIDs.add(battB3VoltageUnderLoad);
			individualCommonIDs.add(battB4VoltageUnderLoad);
		} else if(commonID.equals(battCTotalVoltageUnderLoad)) {
			individualCommonIDs.add(battC1VoltageUnderLoad);
			individualCommonIDs.add(battC2VoltageUnderLoad);
			individualCommonIDs.add(battC3VoltageUnderLoad);
			individualCommonIDs.add(battC4VoltageUnderLoad);
		} else if(commonID.equals(battDTotalVoltageUnderLoad)) {
			individualCommonIDs.add(battD1VoltageUnderLoad);
			individualCommonIDs.add(battD2VoltageUnderLoad);
			individualCommonIDs.add(battD3VoltageUnderLoad);
			individualCommonIDs.add(battD4VoltageUnderLoad);
		} else {
			// An unknown key prints a message through Utilities.println and returns null rather
			// than an empty list, so callers must test for null before looping.
			Utilities.println("WHAT KIND OF BATTERY TOTAL VOLTAGE COMMON ID ARE YOU FEEDING ME?!");
			individualCommonIDs = null;
		}
		return individualCommonIDs;
	}
	
	/**
	 * Returns a two-entry list for a string letter, no-load total first and under-load total
	 * second; "B" gives "StringBVNoLoad" then "StringBVLoad", matched case-sensitively.
	 */
	public static final ArrayList<String> getBatteryTotalCommonIDs(String stringName) {
		ArrayList<String> ids = new ArrayList<String>();
		String totalVoltageNoLoad = null, totalVoltageUnderLoad = null;
		if(stringName.equals("A")) {
			totalVoltageNoLoad = battATotalVoltageNoLoad;
			totalVoltageUnderLoad = battATotalVoltageUnderLoad;
		} else if(stringName.equals("B")) {
			totalVoltageNoLoad = battBTotalVoltageNoLoad;
			totalVoltageUnderLoad = battBTotalVoltageUnderLoad;
		} else if(stringName.equals("C")) {
			totalVoltageNoLoad = battCTotalVoltageNoLoad;
			totalVoltageUnderLoad = battCTotalVoltageUnderLoad;
		} else if(stringName.equals("D")) {
			totalVoltageNoLoad = battDTotalVoltageNoLoad;
			totalVoltageUnderLoad = battDTotalVoltageUnderLoad;
		}
		// Both entries are added even when no letter matched, so "a" or "E" yields a list of size
		// 2 holding two nulls.
		ids.add(totalVoltageNoLoad);
		ids.add(totalVoltageUnderLoad);
		return ids;
	}
	
	/**
	 * Builds the fused key by plain concatenation with no check on the letter, so "B" gives
	 * "StringBFused", equal to stringBFused, while "E" gives "StringEFused", which matches no
	 * constant.
	 */
	public static final String getBatteryStringFusedCommonID(String stringName) {
		return "String" + stringName + "Fused";
	}
	
	/**
	 * Collects the keys of one battery chosen by string letter "A" to "D" and position 1 to 4;
	 * when grabbingRequiredFields is true the ID and corrected conductance keys are skipped, so
	 * ("B", 3, true) gives BattB3Type, BattB3Date, BattB3VNoLoad, BattB3VLoad and BattB3Mhos.
	 */
	public static final ArrayList<String> getBatteryCommonIDs(String stringName, int numberInString, boolean grabbingRequiredFields) {
		ArrayList<String> ids = new ArrayList<String>();
		// All seven start null; an unknown letter or a position outside 1 to 4 leaves them null,
		// so the list then holds five or seven nulls rather than being empty.
		String manufacturerCommonID = null, dateCodeCommonID = null, IDNumberCommonID = null, voltageNoLoadCommonID = null, voltageUnderLoadCommonID = null, meterReadingBSConductanceCommonID = null, correctedBSConductanceCommonID = null;
		if(stringName.equals("A")) {
			if(numberInString == 1) {
				manufacturerCommonID = battA1Manufacturer;
				dateCodeCommonID = battA1DateCode;
				IDNumberCommonID = battA1IDNumber;
				voltageNoLoadCommonID = battA1Voltage;
				voltageUnderLoadCommonID = battA1VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battA1ConductanceReading;
				correctedBSConductanceCommonID = battA1ConductanceCorrected;
			} else if(numberInString == 2) {
				manufacturerCommonID = battA2Manufacturer;
				dateCodeCommonID = battA2DateCode;
				IDNumberCommonID = battA2IDNumber;
				voltageNoLoadCommonID = battA2Voltage;
				voltageUnderLoadCommonID = battA2VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battA2ConductanceReading;
				correctedBSConductanceCommonID = battA2ConductanceCorrected;
			} else if(numberInString == 3) {
				manufacturerCommonID = battA3Manufacturer;
				dateCodeCommonID = battA3DateCode;
				IDNumberCommonID = battA3IDNumber;
				voltageNoLoadCommonID = battA3Voltage;
				voltageUnderLoadCommonID = battA3VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battA3ConductanceReading;
				correctedBSConductanceCommonID = battA3ConductanceCorrected;
			} else if(numberInString == 4) {
				manufacturerCommonID = battA4Manufacturer;
				dateCodeCommonID = battA4DateCode;
				IDNumberCommonID = battA4IDNumber;
				voltageNoLoadCommonID = battA4Voltage;
				voltageUnderLoadCommonID = battA4VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battA4ConductanceReading;
				correctedBSConductanceCommonID = battA4ConductanceCorrected;
			}
		} else if(stringName.equals("B")) {
			if(numberInString == 1) {
				manufacturerCommonID = battB1Manufacturer;
				dateCodeCommonID = battB1DateCode;
				IDNumberCommonID = battB1IDNumber;
				voltageNoLoadCommonID = battB1Voltage;
				voltageUnderLoadCommonID = battB1VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battB1ConductanceReading;
				correctedBSConductanceCommonID = battB1ConductanceCorrected;
			} else if(numberInString == 2) {
				manufacturerCommonID = battB2Manufacturer;
				dateCodeCommonID = battB2DateCode;
				IDNumberCommonID = battB2IDNumber;
				voltageNoLoadCommonID = battB2Voltage;
				voltageUnderLoadCommonID = battB2VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battB2ConductanceReading;
				correctedBSConductanceCommonID = battB2ConductanceCorrected;
			} else if(numberInString == 3) {
				manufacturerCommonID = battB3Manufacturer;
				dateCodeCommonID = battB3DateCode;
				IDNumberCommonID = battB3IDNumber;
				voltageNoLoadCommonID = battB3Voltage;
				voltageUnderLoadCommonID = battB3VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battB3ConductanceReading;
				correctedBSConductanceCommonID = battB3ConductanceCorrected;
			} else if(numberInString == 4) {
				manufacturerCommonID = battB4Manufacturer;
				dateCodeCommonID = battB4DateCode;
				IDNumberCommonID = battB4IDNumber;
				voltageNoLoadCommonID = battB4Voltage;
				voltageUnderLoadCommonID = battB4VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battB4ConductanceReading;
				correctedBSConductanceCommonID = battB4ConductanceCorrected;
			}
		} else if(stringName.equals("C")) {
			if(numberInString == 1) {
				manufacturerCommonID = battC1Manufacturer;
				dateCodeCommonID = battC1DateCode;
				IDNumberCommonID = battC1IDNumber;
				voltageNoLoadCommonID = battC1Voltage;
				voltageUnderLoadCommonID = battC1VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battC1ConductanceReading;
				correctedBSConductanceCommonID = battC1ConductanceCorrected;
			} else if(numberInString == 2) {
				manufacturerCommonID = battC2Manufacturer;
				dateCodeCommonID = battC2DateCode;
				IDNumberCommonID = battC2IDNumber;
				voltageNoLoadCommonID = battC2Voltage;
				voltageUnderLoadCommonID = battC2VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battC2ConductanceReading;
				correctedBSConductanceCommonID = battC2ConductanceCorrected;
			} else if(numberInString == 3) {
				manufacturerCommonID = battC3Manufacturer;
				dateCodeCommonID = battC3DateCode;
				IDNumberCommonID = battC3IDNumber;
				voltageNoLoadCommonID = battC3Voltage;
				voltageUnderLoadCommonID = battC3VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battC3ConductanceReading;
				correctedBSConductanceCommonID = battC3ConductanceCorrected;
			} else if(numberInString == 4) {
				manufacturerCommonID = battC4Manufacturer;
				dateCodeCommonID = battC4DateCode;
				IDNumberCommonID = battC4IDNumber;
				voltageNoLoadCommonID = battC4Voltage;
				voltageUnderLoadCommonID = battC4VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battC4ConductanceReading;
				correctedBSConductanceCommonID = battC4ConductanceCorrected;
			}
		} else if(stringName.equals("D")) {
			if(numberInString == 1) {
				manufacturerCommonID = battD1Manufacturer;
				dateCodeCommonID = battD1DateCode;
				IDNumberCommonID = battD1IDNumber;
				voltageNoLoadCommonID = battD1Voltage;
				voltageUnderLoadCommonID = battD1VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battD1ConductanceReading;
				correctedBSConductanceCommonID = battD1ConductanceCorrected;
			} else if(numberInString == 2) {
				manufacturerCommonID = battD2Manufacturer;
				dateCodeCommonID = battD2DateCode;
				IDNumberCommonID = battD2IDNumber;
				voltageNoLoadCommonID = battD2Voltage;
				voltageUnderLoadCommonID = battD2VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battD2ConductanceReading;
				correctedBSConductanceCommonID = battD2ConductanceCorrected;
			} else if(numberInString == 3) {
				manufacturerCommonID = battD3Manufacturer;
				dateCodeCommonID = battD3DateCode;
				IDNumberCommonID = battD3IDNumber;
				voltageNoLoadCommonID = battD3Voltage;
				voltageUnderLoadCommonID = battD3VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battD3ConductanceReading;
				correctedBSConductanceCommonID = battD3ConductanceCorrected;
			} else if(numberInString == 4) {
				manufacturerCommonID = battD4Manufacturer;
				dateCodeCommonID = battD4DateCode;
				IDNumberCommonID = battD4IDNumber;
				voltageNoLoadCommonID = battD4Voltage;
				voltageUnderLoadCommonID = battD4VoltageUnderLoad;
				meterReadingBSConductanceCommonID = battD4ConductanceReading;
				correctedBSConductanceCommonID = battD4ConductanceCorrected;
			}
		}
		// Add order is fixed, but indexes shift with the flag: the no-load voltage key sits at
		// index 2 for required fields and index 3 otherwise, so the list length is 5 or 7.
		ids.add(manufacturerCommonID);
		ids.add(dateCodeCommonID);
		if(!grabbingRequiredFields)	
			ids.add(IDNumberCommonID);
		ids.add(voltageNoLoadCommonID);
		ids.add(voltageUnderLoadCommonID);
		ids.add(meterReadingBSConductanceCommonID);
		if(!grabbingRequiredFields)
			ids.add(correctedBSConductanceCommonID);
		return ids;
	}
	
	/**
	 * Has no access modifier, so only classes in the same package can call it; like the other list
	 * builders it returns a new 16-entry list ordered A1 to D4.
	 */
	static ArrayList<String> getBatteryDateCodeCommonIDs() {
		ArrayList<String> list = new ArrayList<String>(16);
		list.add(battA1DateCode);
		list.add(battA2DateCode);
		list.add(battA3DateCode);
		list.add(battA4DateCode);	
		list.add(battB1DateCode);
		list.add(battB2DateCode);
		list.add(battB3DateCode);
		list.add(battB4DateCode);							
		list.add(battC1DateCode);
		list.add(battC2DateCode);
		list.add(battC3DateCode);
		list.add(battC4DateCode);							
		list.add(battD1DateCode);
		list.add(battD2DateCode);
		list.add(battD3DateCode);
		list.add(battD4DateCode);
		return list;
	}
	
	/**
	 * Modem firmware and channel lock keys; firmwareVers "CMFirmwareVer" shares the "CM" prefix
	 * with the MAC and IP address keys.
	 */
	public final static String firmwareVers = "CMFirmwareVer";
	public final static String downstreamLockStatus = "DownstreamLockStatus";
	public final static String upstreamLockStatus = "UpstreamLockStatus";
	
	/**
	 * Stem and duration suffix for the XM3 keys; since both are constant strings, each XM3 key
	 * below is itself a compile-time constant such as "XM3SurgeNumEvents".
	 */
	public final static String XM3Part = "XM3";
	public final static String XM3DurationPart = "Duration";
	
	
	/**
	 * For each of surge, SAG and outage there is an event count, a lifetime maximum duration and a
	 * 24-hour maximum duration, and the duration keys end with XM3DurationPart.
	 */
	public final static String XM3SurgeNumEvents = XM3Part + "SurgeNumEvents";
	public final static String XM3SurgeLifeMaximumDuration = XM3Part + "SurgeLifeMaximumDuration";
	public final static String XM3Surge24HourMaximumDuration = XM3Part + "Surge24HourMaximumDuration";
	public final static String XM3SAGNumEvents = XM3Part + "SAGNumEvents";
	public final static String XM3SAGLifeMaximumDuration = XM3Part + "SAGLifeMaximumDuration";
	public final static String XM3SAG24HourMaximumDuration = XM3Part + "SAG24HourMaximumDuration";
	public final static String XM3OutageNumEvents = XM3Part + "OutageNumEvents";
	public final static String XM3OutageLifeMaximumDuration = XM3Part + "OutageLifeMaximumDuration";
	public final static String XM3Outage24HourMaximumDuration = XM3Part + "Outage24HourMaximumDuration";
	
	/**
	 * Per-string maximum delta keys for strings A to D, then frequency shift keys with the same
	 * count and two-duration layout as the surge set.
	 */
	public final static String XM3StringAMaximumDelta = XM3Part + "StringAMaximumDelta";
	public final static String XM3StringBMaximumDelta = XM3Part + "StringBMaximumDelta";
	public final static String XM3StringCMaximumDelta = XM3Part + "StringCMaximumDelta";
	public final static String XM3StringDMaximumDelta = XM3Part + "StringDMaximumDelta";
	public final static String XM3FreqShiftsNumEvents = XM3Part + "FreqShiftsNumEvents";
	public final static String XM3FreqShiftsLifeMaximumDuration = XM3Part + "FreqShiftsLifeMaximumDuration";
	public final static String XM3FreqShifts24HourMaximumDuration = XM3Part + "FreqShifts24HourMaximumDuration";

	/**
	 * Per-string mean voltage keys for strings A to D, built as "XM3String" + letter +
	 * "MeanVoltage".
	 */
	public final static String XM3StringAMeanVoltage = XM3Part + "StringAMeanVoltage";
	public final static String XM3StringBMeanVoltage = XM3Part + "StringBMeanVoltage";
	public final static String XM3StringCMeanVoltage = XM3Part + "StringCMeanVoltage";
	public final static String XM3StringDMeanVoltage = XM3Part + "StringDMeanVoltage";

	
	/**
	 * Hardware and firmware keys for five components; each pair differs only by its "Hardware" or
	 * "Firmware" ending, e.g. "XM3SAGHardware" and "XM3SAGFirmware".
	 */
	public final static String XM3SAGHardware = XM3Part + "SAGHardware";
	public final static String XM3SAGFirmware = XM3Part + "SAGFirmware";
	
	public final static String XM3DSMHardware = XM3Part + "DSMHardware";
	public final static String XM3DSMFirmware = XM3Part + "DSMFirmware";
	
	public final static String XM3PDBHardware = XM3Part + "PDBHardware";
	public final static String XM3PDBFirmware = XM3Part + "PDBFirmware";
	
	public final static String XM3APPsHardware = XM3Part + "APPsHardware";
	public final static String XM3APPsFirmware = XM3Part + "APPsFirmware";
	
	public final static String XM3InverterHardware = XM3Part + "InverterHardware";
	public final static String XM3InverterFirmware = XM3Part + "InverterFirmware";

}
