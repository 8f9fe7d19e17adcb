import static org.junit.Assert.*;
import org.junit.Test;

public class BagTest {
	@Test
	public void countsCapAt99AndEmptyEntriesGo() {
		PlayerTeam p = new PlayerTeam(3);
		// Adding 60 twice stops at 99, equipment (0) and items (1) of one id count apart, and
		// selling a whole count removes the entry.
		p.addItem(5, 60, 1);
		p.addItem(5, 60, 1);
		assertEquals(99, p.itemCounts[0]);
		assertEquals(0, p.getFreeSpace(5, 1));
		p.addItem(5, 10, 0); // same id, other kind: counted apart
		assertEquals(89, p.getFreeSpace(5, 0));
		assertEquals(99, p.getFreeSpace(7, 1));
		p.sellItem(1, 5, 9);
		assertEquals(9, p.getFreeSpace(5, 1));
		p.sellItem(0, 5, 10);
		assertEquals(0, p.equipIds.length);
		assertEquals(1, p.itemIds.length);
	}
}
