import static org.junit.Assert.*;
import org.junit.After;
import org.junit.Test;

public class BattleTest {
	final PlayerTeam oldParty = Game.party;

	@After
	public void resetStatics() {
		// Statics a battle sets, restored so the next test starts with none.
		Game.party = oldParty;
		BattleController.turnOrder = null;
		BattleController.currentBattle = null;
		BattleController.battleRunning = true;
	}

	static BattleController battle(PlayerTeam p, EnemyTeam e, boolean auto) {
		return new BattleController(null, p, e, 0, 0, 0, auto, Monster.templates, Gear.all, Consumable.all);
	}

	@Test
	public void fasterFightersActFirst() {
		PlayerTeam p = new PlayerTeam(2);
		EnemyTeam e = new EnemyTeam(new int[0]);
		p.units[0] = new Unit();
		p.units[1] = new Unit();
		p.count = e.count = 2;
		int[] speeds = { 3, 10, 7, 1 };
		Combatant[] all = { p.units[0], p.units[1], e.units[0], e.units[1] };
		for (int i = 0; i < 4; i++)
			all[i].speedValue = speeds[i];
		// The turn order sorts both sides by speedValue, highest first.
		battle(p, e, false).sortInitiative();
		int[] expected = { 10, 7, 3, 1 };
		for (int i = 0; i < 4; i++)
			assertEquals(expected[i], BattleController.turnOrder[i].speedValue);
	}

	@Test(timeout = 20000)
	public void autoBattleRunsToAnOutcome() {
		Game.loadData();
		Game.newGame();
		// An auto battle runs to its end inside startBattle on this thread, as a win (0) or a loss
		// (1).
		BattleController b = battle(Game.party, new EnemyTeam(new int[] { 0 }), true);
		b.startBattle(0, "/battle_bg.png");
		assertTrue(b.outcome == 0 || b.outcome == 1);
		assertFalse(BattleController.battleRunning);
	}
}
