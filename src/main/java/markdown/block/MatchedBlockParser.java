/*
 * Exposes paragraph text and the block parser matched for a line.
 */
package markdown.block;

public interface MatchedBlockParser {
    CharSequence getParagraphContent();

    BlockParser getMatchedBlockParser();
}
