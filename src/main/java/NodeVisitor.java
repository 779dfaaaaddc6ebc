/**
 * Double-dispatch visitor with one callback for each concrete state or game type.
 */
public abstract class NodeVisitor {
    public NodeVisitor() {
    }

    public abstract void visitBattleScene(BattleSceneState state);

    public abstract void visitRoute(RouteState state);

    public abstract void visitReelGame(ReelGame game);

    public abstract void visitPokerGame(PokerGame game);
}
