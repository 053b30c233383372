package markdown.block;

/**
 * Result object for continuing parsing of a block, see static methods for constructors.
 */
public class BlockContinue {

    /**
     * @return {@code null}, meaning no continuation result
     */
    public static BlockContinue none() {
        // Null, not an object, stands for no continuation, so callers must test for null.
        return null;
    }

    /**
     * Continue parsing at the specified index.
     *
     * @param index the index (0-based) of the next line to parse.
     * @return a result object that can be returned from {@link BlockParser#tryContinue(ParserState)}
     */
    public static BlockContinue atIndex(int index) {
        // First argument is the column and -1 leaves it unset, so only the index applies; false
        // means not finished.
        return new org.commonmark.internal.BlockContinueImpl(-1, index, false);
    }

    /**
     * Continue parsing at the specified column.
     *
     * @param column the index (0-based) of the column to continue parsing at.
     * @return a result object that can be returned from {@link BlockParser#tryContinue(ParserState)}
     */
    public static BlockContinue atColumn(int column) {
        // Index is -1 here, so parsing resumes by column only.
        return new org.commonmark.internal.BlockContinueImpl(column, -1, false);
    }

    /**
     * Signal that the block is finished.
     *
     * @return a result object that can be returned from {@link BlockParser#tryContinue(ParserState)}
     */
    public static BlockContinue finished() {
        // Neither position is set; true marks the block as closed.
        return new org.commonmark.internal.BlockContinueImpl(-1, -1, true);
    }
}
