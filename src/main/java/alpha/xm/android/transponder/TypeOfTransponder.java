package alpha.xm.android.transponder;

/**
 * What detection found at the transponder address: Cheetah is an IDH3, Indian a DSM3.
 */
public enum TypeOfTransponder {
    Invalid,
    NotConnected,
    Cheetah,
    Indian,
    IDH4
}
