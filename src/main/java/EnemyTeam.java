/**
 * The enemy side: copies of monster templates in five places; places past count hold blank monsters.
 */
public class EnemyTeam extends Team {
	public EnemyTeam(int[] templateIds) {
		super(5);
		for (int i = 0; i < units.length; i++) {
			Monster m = new Monster();
			// Places past the template list keep a blank monster, so units never holds null. At
			// most five ids fit.
			if (i < templateIds.length) {
				m.copyFrom(Monster.templates[templateIds[i]]);
				m.resetStats();
				m.reset();
			}
			units[i] = m;
		}
		count = templateIds.length;
	}
}
