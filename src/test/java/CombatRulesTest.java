import static org.junit.Assert.*;
import org.junit.Test;

public class CombatRulesTest {
	// a fighter with full 血 (100), the given attack, no crit, no luck
	static Monster fighter(int attack) {
		Monster m = new Monster();
		m.maxStats[5] = 100;
		m.reset();
		m.stats[0] = attack;
		return m;
	}

	@Test
	public void hitLowersBloodAndZeroBloodKills() {
		Monster a = fighter(50), t = fighter(0);
		int d = a.attack(t);
		t.takeDamage(d);
		t.updateState();
		// Damage varies around the attack: 50 gives 45 to 55.
		assertTrue(d >= 45 && d <= 55);
		assertEquals(100 - d, t.stats[5]);
		assertTrue(t.alive);
		// 血 stops at 0, and alive turns false in updateState.
		t.takeDamage(fighter(1000).attack(t));
		t.updateState();
		assertEquals(0, t.stats[5]);
		assertFalse(t.alive);
	}

	@Test
	public void missedAttackDoesNoDamage() {
		Monster t = fighter(0);
		t.stats[4] = 20000; // miss chance 100%
		assertEquals(0, fighter(50).attack(t));
		// Flag 2 marks a miss, and takeDamage after it changes nothing.
		assertEquals(2, t.flags);
		t.takeDamage(30);
		t.updateState();
		assertEquals(100, t.stats[5]);
	}

	@Test
	public void poisonIsAppliedByUpdateState() {
		Monster t = fighter(0);
		// Flag 0x20 with damage 15: updateState takes 15 off and clears the flags.
		t.flags = 0x20;
		t.damage = 15;
		t.updateState();
		assertEquals(85, t.stats[5]);
		assertEquals(0, t.flags);
	}

	@Test
	public void timedBuffsExpireAfterTheirTurns() {
		Gear g = new Gear();
		g.powerPercent = 20;
		g.guardPercent = 30;
		g.spBonus = 50;
		g.duration = 2;
		Monster c = fighter(10);
		int[] effect = c.calcEffect(g);
		// Bit 0x80 of effect[4] marks a timed effect.
		assertTrue((effect[4] & 0x80) != 0);
		c.applyBuffTimed(g, effect[4]);
		c.restoreBuff(g);
		assertEquals(20, c.buffs[0]);
		assertEquals(30, c.buffs[1]);
		assertEquals(50, c.sp);
		// With duration 2, one tick leaves the buffs and the second removes buffs and sp together.
		c.tickEffects();
		assertEquals(20, c.buffs[0]);
		c.tickEffects();
		assertEquals(0, c.buffs[0]);
		assertEquals(0, c.buffs[1]);
		assertEquals(0, c.sp);
	}
}
