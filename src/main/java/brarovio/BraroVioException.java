package brarovio;

/**
 * Failure to load an animation scene or to read one of its parameters.
 */
public class BraroVioException extends Exception {
    private static final long serialVersionUID = 1L;

    public BraroVioException(String message) {
        super(message);
    }
}
