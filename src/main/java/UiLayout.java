import java.io.DataInputStream;

/**
 * The panels of one layout file: a count, then each panel as DetailPanel.load reads it.
 */
public class UiLayout {
	public DetailPanel[] widgets = new DetailPanel[0];
	private final Game game;

	public UiLayout(Game game) {
		this.game = game;
	}

	public void load(String path) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
			// Panels are made and loaded in file order. A read error is printed and leaves the
			// later entries null.
			widgets = new DetailPanel[in.readShort()];
			for (int i = 0; i < widgets.length; i++) {
				widgets[i] = new DetailPanel(game);
				widgets[i].load(in);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dispose() {
		for (int i = 0; i < widgets.length; i++)
			widgets[i].dispose();
		// Emptied rather than nulled, so a later loop over widgets finds no panels.
		widgets = new DetailPanel[0];
	}
}
