package markdown.block;

/**
 * Factory interface for block parsers.
 * <p>
 * Implement this to specify when a parser starts (depending on the first line of a block). Other than that, see
 * {@link BlockParser}, which has similar methods.
 *
 * @see BlockStart
 */
public interface BlockParserFactory {

    /**
     * Try to start a new block at the index (in the line) that the parser state points to.
     *
     * @param state         state for the current position
     * @param matchedBlockParser matched block parser
     * @return {@link BlockStart#none()} for no match, otherwise a {@link BlockStart}
     */
    BlockStart tryStart(ParserState state, MatchedBlockParser matchedBlockParser);

}
