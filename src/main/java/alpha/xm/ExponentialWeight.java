package alpha.xm;

/**
 * A weighted mean over a window of points around a centre point. Points are added in order, the
 * first at the offset given (a negative number for a window that starts before the centre); each
 * weighs the coefficient raised to its distance from the centre, so the centre weighs 1. A point
 * further than the outlier limit from the centre value counts as the centre value.
 */
public class ExponentialWeight {

    public double numerator = 0;
    public double denominator = 0;

    private final double centerValue;
    private final double weightingCoefficient;
    private final double outlierLimit;
    private int offset;

    public ExponentialWeight(double centerValue, int firstOffset, double weightingCoefficient, double outlierLimit) {
        this.centerValue = centerValue;
        this.offset = firstOffset;
        this.weightingCoefficient = weightingCoefficient;
        this.outlierLimit = outlierLimit;
    }

    /**
     * Adds the point at the current offset and moves on to the next.
     */
    public void weightAndAddPoint(double value) {
        if (Math.abs(value - centerValue) > outlierLimit)
            value = centerValue;
        double weight = Math.pow(weightingCoefficient, Math.abs(offset));
        numerator += weight * value;
        denominator += weight;
        offset++;
    }

    public double getNumerator() {
        return numerator;
    }

    public double getDenominator() {
        return denominator;
    }
}
