package com.ixvalio.antecipadosdk.Enums;

/**
 * Which tutorial ANTutorialActivity shows. Passed as a Serializable intent extra.
 */
public enum EnumTutorialType {
    /** Receipt photo (cupom fiscal) pages. */
    TUTORIAL_TYPE_COUPON,
    /** Barcode / QR-code (NF-e, NFC-e) pages. */
    TUTORIAL_TYPE_ELETRONIC,
    /** Every page; it has no seen-flag. */
    TUTORIAL_TYPE_CAMERA
}
