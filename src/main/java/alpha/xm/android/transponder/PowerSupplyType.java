/*
 * Power supply families that GeneralBaseData derives from the model name.
 */
package alpha.xm.android.transponder;

public enum  PowerSupplyType {
    Unknown,
    XM2300HP,
    XM3,
    XM2,
    XM1,
    GMX
}
