package ui.widget.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionMenu: the id handed to the click listener, a title and an icon.
 */
public class ActionMenuItem {
	private int actionId;
	private String title;
	private Drawable icon;

	public ActionMenuItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
