// Stand-in for a real bot: plays R first, then the opponent's last move.
import com.softwire.dynamite.game.Gamestate;
import com.softwire.dynamite.game.Move;
import com.softwire.dynamite.game.Round;
import java.util.List;

public class ExampleBot {
    public Move makeMove(Gamestate gamestate) {
        List<Round> rounds = gamestate.getRounds();
        return rounds.isEmpty() ? Move.R : rounds.get(rounds.size() - 1).getP2();
    }
}
