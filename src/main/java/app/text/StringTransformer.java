package app.text;

/**
 * Transforms strings.
 */
public abstract class StringTransformer {

    /**
     * Returns a new identity string transformer.
     */
    public static StringTransformer identity() {
        // A new instance is created on every call.
        return new IdentityTransformer();
    }

    /**
     * Implementations define the mapping; the identity one returns input as is, null included.
     */
    public abstract String transform(String input);

    /**
     * Returns the input unchanged.
     */
    public static class IdentityTransformer extends StringTransformer {

        @Override
        public String transform(String input) {
            return input;
        }
    }
}
