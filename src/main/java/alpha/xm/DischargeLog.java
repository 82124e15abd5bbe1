package alpha.xm;

/**
 * A discharge log record of the battery monitor, read from its payload: comma-separated values in
 * the order discharge count, record count, minutes between records, temperature (C), remaining
 * runtime (minutes), volts to end of discharge, remaining battery life (days), then the sixteen
 * battery voltages A1..A4, B1..B4, C1..C4, D1..D4.
 */
public class DischargeLog {
    private static final int VOLTAGES_START = 7;

    private final String command;
    private final String timeStamp;
    private final String[] values;

    public DischargeLog(String command, String dateTime, String payload) {
        this.command = command;
        this.timeStamp = dateTime;
        this.values = payload.split(",");
    }

    private String value(int index) {
        return values[index].trim();
    }

    private double voltage(int battery) {
        return Double.parseDouble(value(VOLTAGES_START + battery));
    }

    public String getCommand() {
        return command;
    }

    /**
     * yyyy-MM-dd|HH:mm:ss
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    public int getDischargeCount() {
        return Integer.parseInt(value(0));
    }

    public int getRecordCount() {
        return Integer.parseInt(value(1));
    }

    public int getMinutesBetweenRecords() {
        return Integer.parseInt(value(2));
    }

    public float getTemperature() {
        return Float.parseFloat(value(3));
    }

    public int getLastRuntimeInMinutes() {
        return Integer.parseInt(value(4));
    }

    public double getVoltsToEOD() {
        return Double.parseDouble(value(5));
    }

    public int getRemainingBatteryLife() {
        return Integer.parseInt(value(6));
    }

    public double getA1Voltage() { return voltage(0); }
    public double getA2Voltage() { return voltage(1); }
    public double getA3Voltage() { return voltage(2); }
    public double getA4Voltage() { return voltage(3); }
    public double getB1Voltage() { return voltage(4); }
    public double getB2Voltage() { return voltage(5); }
    public double getB3Voltage() { return voltage(6); }
    public double getB4Voltage() { return voltage(7); }
    public double getC1Voltage() { return voltage(8); }
    public double getC2Voltage() { return voltage(9); }
    public double getC3Voltage() { return voltage(10); }
    public double getC4Voltage() { return voltage(11); }
    public double getD1Voltage() { return voltage(12); }
    public double getD2Voltage() { return voltage(13); }
    public double getD3Voltage() { return voltage(14); }
    public double getD4Voltage() { return voltage(15); }
}
