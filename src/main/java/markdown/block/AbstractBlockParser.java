package markdown.block;

import node.Block;
import visitor.Visitor;

/**
 * Partially implements {@link BlockParser} so that only {@link #tryContinue(ParserState)}
 * and {@link #getBlock()} need to be implemented.
 */
public abstract class AbstractBlockParser implements BlockParser {

    /**
     * Leaf by default; a parser that holds child blocks overrides this together with canContain.
     */
    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public boolean canContain(Block childBlock) {
        return false;
    }

    @Override
    public boolean isParagraphParser() {
        return false;
    }

    /**
     * Incoming lines are dropped unless a subclass overrides this.
     */
    @Override
    public void addLine(CharSequence line) {
    }

    @Override
    public void closeBlock() {
    }

    @Override
    public void accept(Visitor visitor) {
    }
}
