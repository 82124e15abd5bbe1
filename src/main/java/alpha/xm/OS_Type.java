package alpha.xm;

/**
 * The desktop family ConstantsToDetermineFirst reads from the environment.
 */
public enum OS_Type {
    Windows,
    Mac,
    Linux,
    Unknown
}
