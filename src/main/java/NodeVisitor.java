/**
 * Declares one visit overload for each of four state and game types.
 */
public abstract class NodeVisitor {
    public NodeVisitor() {
    }

    public abstract void visit(BattleSceneState state);

    public abstract void visit(RouteState state);

    public abstract void visit(ReelGame game);

    public abstract void visit(PokerGame game);
}
