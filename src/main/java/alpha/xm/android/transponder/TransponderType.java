package alpha.xm.android.transponder;

/**
 * The transponder family a reading came from.
 */
public enum TransponderType {
    Unknown,
    IDH3,
    IDH4,
    DSM3
}
