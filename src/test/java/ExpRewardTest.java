import static org.junit.Assert.*;
import org.junit.Test;

public class ExpRewardTest {
	@Test
	public void rewardGrowsWithLevelIsCappedAndScales() {
		Monster m = new Monster();
		m.exp = 100;
		m.level = 1;
		assertEquals(100 / 5, Unit.expReward(1, m));
		m.level = 5; // 4 levels above: +4 * expLevelPercent
		assertEquals((100 + 4 * GameData.expLevelPercent) / 5, Unit.expReward(1, m));
		m.level = 90;
		// Far above, the bonus is capped at exp times expMaxFactor.
		assertEquals(100 * GameData.expMaxFactor / 5, Unit.expReward(1, m));
		int old = Game.expMultiplier;
		try {
			Game.expMultiplier = 2;
			m.level = 1;
			assertEquals(100 * 2 / 5, Unit.expReward(1, m));
		} finally {
			Game.expMultiplier = old;
		}
	}
}
