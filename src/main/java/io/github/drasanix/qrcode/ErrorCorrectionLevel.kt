package io.github.drasanix.qrcode

/**
 * Possible values for the level of Error Correction used in a QR Code
 */
public enum class ErrorCorrectionLevel (
    public val value: Int,
    public val maxTypeNum: Int
) {
    /**
     * value is not the ordinal: L is 1 and M is 0, so never swap in ordinal.
     */
    L(1, 21),
    M(0, 25),
    Q(3, 30),
    H(2, 34);
}
