package pkcs;

/**
 * Signature algorithm names of the certificate code (CaConfig), in the form the X.509 generator
 * takes.
 */
public enum SigTypes {
    SHA256("SHA256WITHRSA"),
    SHA512("SHA512WITHRSA");

    private final String value;

    SigTypes(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
