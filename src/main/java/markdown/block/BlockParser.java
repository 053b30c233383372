package markdown.block;

import node.Block;
import visitor.Visitor;

/**
 * Parser for a specific block node.
 */
public interface BlockParser {

    /**
     * @return whether this block is a container
     */
    boolean isContainer();

    /**
     * @return whether this block can contain the {@code child} block
     */
    boolean canContain(Block child);

    /**
     * @return the block that is parsed by this
     */
    Block getBlock();

    /**
     * @return true if this block is a paragraph block, false otherwise
     */
    boolean isParagraphParser();

    /**
     * Determine if the current line continues this block, or if parsing should finalize.
     *
     * @param state parser state for the next line
     * @return a {@link BlockContinue} object which signals whether and where to continue.
     */
    BlockContinue tryContinue(ParserState state);

    /**
     * Accept a line of input.
     *
     * @param line the line to add
     */
    void addLine(CharSequence line);

    /**
     * Let this parser handle block close.
     */
    void closeBlock();

    /**
     * Accept a visitor.
     *
     * @param visitor the visitor
     */
    void accept(Visitor visitor);

}
