package markdown.block;

/**
 * State for one line during parsing.
 */
public interface ParserState {

    /**
     * @return the original line that is being parsed
     */
    CharSequence getLine();

    /**
     * @return the current index into the line
     */
    int getIndex();

    /**
     * @return whether the current line is blank
     */
    boolean isBlank();

    /**
     * @return the current indent
     */
    int getIndent();

    /**
     * @return the current column
     */
    int getColumn();

    /**
     * @return the active block parser for this line
     */
    BlockParser getActiveBlockParser();

    /**
     * Position of the next non-space character in the line, read alongside getIndex and getIndent.
     */
    int getNextNonSpaceIndex();
}
