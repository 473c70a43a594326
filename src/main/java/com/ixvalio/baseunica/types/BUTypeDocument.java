package com.ixvalio.baseunica.types;

/**
 * Kind of document BaseUnica verifies.
 */
public enum BUTypeDocument {
    BUTYPE_CPF,
    BUTYPE_CNPJ,
    /** NF-e, by its 44-digit access key. */
    BUTYPE_NFE,
    /** NFC-e, by the URL of its QR code. */
    BUTYPE_NFCE
}
