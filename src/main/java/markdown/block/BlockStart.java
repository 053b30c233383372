package markdown.block;

/**
 * Result object for starting parsing of a block, see static methods for constructors.
 */
public abstract class BlockStart {

    /**
     * @return result that signals that no block can be started at this position
     */
    public static BlockStart none() {
        // No match is signalled by null rather than an instance, so callers compare the result
        // with null.
        return null;
    }

    /**
     * @param blockParsers block parsers to open (first child to last child)
     * @return result that signals the start of several blocks
     */
    public static BlockStart of(BlockParser... blockParsers) {
        // The array is passed on in argument order, first child to last; index, column and
        // replacement are then set by chaining.
        return new org.commonmark.internal.BlockStartImpl(blockParsers);
    }

    /**
     * Set the new index where block parsing should continue.
     *
     * @param newIndex the next index to parse at
     * @return the current object (for chaining)
     */
    public abstract BlockStart atIndex(int newIndex);

    /**
     * Set the new column where block parsing should continue.
     *
     * @param newColumn the next column to parse at
     * @return the current object (for chaining)
     */
    public abstract BlockStart atColumn(int newColumn);

    /**
     * Signal that the active block parser should be replaced with the new parsers.
     *
     * @return the current object (for chaining)
     */
    public abstract BlockStart replaceActiveBlockParser();

}
