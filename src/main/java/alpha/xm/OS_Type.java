package alpha.xm;

/**
 * The operating system family ConstantsToDetermineFirst reads from the environment.
 */
public enum OS_Type {
    Windows,
    Mac,
    Linux,
    Unknown
}
