package io.github.drasanix.qrcode

/**
 * Possible values for the type of the data in a QR Code
 */
public enum class QRCodeDataType (public val value: Int) {
    /**
     * Numbers only
     */
    NUMBERS(1),
    /**
     * Uppercase alphanumerical characters only
     */
    UPPER_ALPHA_NUM(2),
    /**
     * Any character
     */
    DEFAULT(4);
}
