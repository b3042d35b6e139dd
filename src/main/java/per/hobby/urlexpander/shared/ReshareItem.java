package per.hobby.urlexpander.shared;

/**
 * An app that the expanded link can be reshared to, shown as one item of the grid.
 */
public class ReshareItem {
	/**
	 * What the app takes: the link as shared text, or the link to view.
	 */
	public enum InputType {
		TEXT, URL
	}

	private int id;
	private String name;
	private int drawableId;
	private String packageName;
	private String className;
	private InputType inputType;
	/**
	 * Off until a link is expanded.
	 */
	private boolean active = false;

	/**
	 * Construct an item that shares text to any app.
	 * @param id Id of the item.
	 * @param name Name shown under the icon.
	 * @param drawableId Icon of the item.
	 */
	public ReshareItem(int id, String name, int drawableId) {
		this(id, name, drawableId, null);
	}

	/**
	 * Construct an item that shares text to the given app.
	 * @param id Id of the item.
	 * @param name Name shown under the icon.
	 * @param drawableId Icon of the item.
	 * @param packageName Package of the target app.
	 */
	public ReshareItem(int id, String name, int drawableId, String packageName) {
		this(id, name, drawableId, packageName, null, InputType.TEXT);
	}

	/**
	 * Construct an item.
	 * @param id Id of the item.
	 * @param name Name shown under the icon.
	 * @param drawableId Icon of the item.
	 * @param packageName Package of the target app.
	 * @param className Activity of the target app.
	 * @param inputType What the target app takes.
	 */
	public ReshareItem(int id, String name, int drawableId, String packageName, String className, InputType inputType) {
		this.id = id;
		this.name = name;
		this.drawableId = drawableId;
		this.packageName = packageName;
		this.className = className;
		this.inputType = inputType;
	}

	public String getName() {
		return name;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	public InputType getInputType() {
		return inputType;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
